// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a named team entities can be on.
package net.minecraft.world.scores;

public final class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}

// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as the client sees it (the host's copy of a joined player), written from the mod's calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class AbstractClientPlayer extends Player {
    private final PlayerSkin skin = new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/default.png")));

    public AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public PlayerSkin getSkin() { return skin; }

    /** The field of view multiplier: sprinting widens it by 15%, scaled by the FOV effect setting. */
    public float getFieldOfViewModifier(boolean firstPerson, float fovEffectScale) {
        float modifier = isSprinting() ? 1.15F : 1.0F;
        return 1.0F + (modifier - 1.0F) * fovEffectScale;
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: where an item model is shown, with its name in model JSON.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE("none"), THIRD_PERSON_LEFT_HAND("thirdperson_lefthand"), THIRD_PERSON_RIGHT_HAND("thirdperson_righthand"),
    FIRST_PERSON_LEFT_HAND("firstperson_lefthand"), FIRST_PERSON_RIGHT_HAND("firstperson_righthand"), HEAD("head"), GUI("gui"),
    GROUND("ground"), FIXED("fixed"), ON_SHELF("on_shelf");

    private final String name;

    ItemDisplayContext(String name) {
        this.name = name;
    }

    public String getSerializedName() { return name; }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: a player's render state, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class AvatarRenderState extends EntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public Identifier skin;

    public ItemStack getMainHandItemStack() { return mainHandItem; }
}

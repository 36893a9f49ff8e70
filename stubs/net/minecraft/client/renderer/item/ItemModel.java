// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModel: fills an item's render state; its unbaked form is decoded from assets/<ns>/items/*.json, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public interface ItemModel {
    void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext display, ClientLevel level, ItemOwner owner, int seed);

    interface Unbaked extends ResolvableModel {
        MapCodec<? extends Unbaked> type();

        ItemModel bake(BakingContext context, Matrix4fc transformation);
    }

    /** What baking may use: the missing item model and the block baker's missing part. */
    record BakingContext(BlockBaker blockModelBaker) {
        public ItemModel missingItemModel(Matrix4fc transformation) {
            return new ItemModels.Plain(ItemModels.MISSING, new Matrix4f(transformation));
        }
    }

    record BlockBaker(BlockPart missingBlockModelPart) {
    }

    record BlockPart(Material.Baked particleMaterial) {
    }
}

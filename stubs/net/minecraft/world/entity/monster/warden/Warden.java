// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden: a hostile mob with 500 max health.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Warden extends LivingEntity {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    @Override public float getMaxHealth() { return 500; }
}

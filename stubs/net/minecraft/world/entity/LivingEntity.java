// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, absorption, hurt cooldown and effects, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity implements ItemOwner {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    /** Ticks left of the hurt cooldown; a hit lands only once it is at 10 or below. */
    public int invulnerableTime;
    /** Ticks since death; a dead mob is removed after 20. */
    private int deathTime;
    private float health, absorption;
    private DamageSource lastDamageSource;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getMaxHealth() { return 20; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.clamp(health, 0, getMaxHealth()); }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float amount) { absorption = Math.max(0, amount); }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Absorption takes the damage first, then health; starts the 20-tick hurt cooldown. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved() || !(amount > 0) || invulnerableTime > 10) return false;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        lastDamageSource = source;
        invulnerableTime = 20;
        return true;
    }

    @Override
    public void tick() {
        double dx = getX() - xo, dz = getZ() - zo;
        super.tick();
        animateWalk(dx, dz);
        if (invulnerableTime > 0) invulnerableTime--;
        effects.values().removeIf(effect -> !effect.tick());
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player)) discard();
    }

    /** Limbs swing with the distance moved this tick. */
    public void animateWalk(double dx, double dz) { walkAnimation.update((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4, 1)); }

    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /** Adds the effect, or replaces one of the same kind that is weaker or shorter; false when nothing changed. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!isAlive()) return false;
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier() || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Mobs here hold nothing; players hold what their inventory has. */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
}

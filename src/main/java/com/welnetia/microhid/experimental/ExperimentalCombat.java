/*
 * Holds the combat rules for the disruptor and the jailbird: target filtering, damage with custom
 * damage types, ray traces that stop at unloaded chunks, hit collection along a segment, splash
 * blasts, sounds and particles. fire traces a beam with clip and collects hits with targets. It
 * then damages those hits, splashes around the first impact in disintegration mode, and broadcasts
 * the beam. swing and the jailbird dash reuse clip, targets and canDamage. Every damage call
 * passes through damage, which checks canDamage first.
 */
package com.welnetia.microhid.experimental;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class ExperimentalCombat {
    static final double DISRUPTOR_RANGE = 100, JAILBIRD_REACH = 3, BLAST_RADIUS = 2.5;
    static final float SWING_DAMAGE = 50, DASH_DAMAGE = 200, SELF_DESTRUCT_DAMAGE = 200;
    /**
     * Entities with this tag take multiplied damage: times 4 from the jailbird, 3 from a burst
     * shot, 2 from a disintegration beam and 2 from a disintegration splash.
     */
    private static final TagKey<EntityType<?>> SCP_049_2 = TagKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("welnetia_microhid", "scp_049_2"));
    private static final ResourceKey<DamageType> BURST = damageType("disruptor_burst");
    private static final ResourceKey<DamageType> DISINTEGRATION = damageType("disruptor_disintegration");
    private static final ResourceKey<DamageType> JAILBIRD = damageType("jailbird");
    private static final ResourceKey<DamageType> JAILBIRD_BLAST = damageType("jailbird_blast");

    private ExperimentalCombat() {}

    private static ResourceKey<DamageType> damageType(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("welnetia_microhid", name));
    }

    static Vec3 aim(Player player) {
        return Vec3.directionFromRotation(player.getXRot(), player.getYRot());
    }

    static void sound(ServerLevel level, Vec3 at, SoundEvent sound) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, 1, 1);
    }

    /**
     * Dead, spectating, non-attackable and creative-player targets are never hit. The owner is hit
     * only when allowSelf is set, and allies are never hit. Other players are hit only when the
     * level allows PvP and the owner can harm them.
     */
    static boolean canDamage(Player owner, LivingEntity target, boolean allowSelf) {
        if (!target.isAlive() || target.isSpectator() || !target.isAttackable()
                || target instanceof Player p && p.isCreative()) return false;
        if (target == owner) return allowSelf;
        if (owner.isAlliedTo(target)) return false;
        return !(target instanceof Player other) || owner.level() instanceof ServerLevel level
                && level.isPvpAllowed() && owner.canHarmPlayer(other);
    }

    private static boolean damage(ServerLevel level, Player owner, Entity source, LivingEntity target,
            float amount, ResourceKey<DamageType> type, boolean ignoreAbsorption) {
        // Rejects non-finite or non-positive amounts. Only blast damage may hit the owner, and
        // when it does the damage source carries no attacking entity.
        if (!Float.isFinite(amount) || amount <= 0 || !canDamage(owner, target, type == JAILBIRD_BLAST)) return false;
        DamageSource damageSource = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(type), source, type == JAILBIRD_BLAST && target == owner ? null : owner);
        // The finally block restores the saved absorption even if hurtServer throws.
        float absorption = target.getAbsorptionAmount();
        try {
            // Absorption is cleared for the hit and restored afterwards
            if (ignoreAbsorption) target.setAbsorptionAmount(0);
            return target.hurtServer(level, damageSource, amount);
        } finally {
            if (ignoreAbsorption) target.setAbsorptionAmount(absorption);
        }
    }

    static boolean jailbirdHit(ServerLevel level, Player owner, LivingEntity target, boolean charged) {
        return damage(level, owner, owner, target, jailbirdDamage(target, charged), JAILBIRD, true);
    }

    /**
     * A charged hit on a tagged target deals 200 * 4 = 800; a plain swing on an untagged one deals
     * 50.
     */
    static float jailbirdDamage(LivingEntity target, boolean charged) {
        return (charged ? DASH_DAMAGE : SWING_DAMAGE) * (target.is(SCP_049_2) ? 4 : 1);
    }

    /**
     * Walks from start toward end in half-block steps and clamps the last step onto end. It
     * returns the sample half a block before the first unloaded point, or end if every sample is
     * loaded. Example: on a 3-block segment whose point at 2.0 is unloaded, the result is start
     * plus 1.5 blocks.
     */
    static Vec3 loadedEnd(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // A zero-length segment returns start unchanged.
        if (length < 1e-6) return start;
        Vec3 direction = delta.scale(1 / length);
        for (double distance = 0; distance <= length + .5; distance += .5) {
            Vec3 point = start.add(direction.scale(Math.min(distance, length)));
            if (!level.hasChunkAt(BlockPos.containing(point))) return start.add(direction.scale(Math.max(0, distance - .5)));
        }
        return end;
    }

    /** Traces block colliders up to the last loaded point; doors are passable when throughDoors is set. */
    static Vec3 clip(ServerLevel level, Entity source, Vec3 start, Vec3 end, boolean throughDoors) {
        Vec3 loadedEnd = loadedEnd(level, start, end);
        // Uses collision shapes and ignores fluids. If no block is hit, the result is loadedEnd.
        ClipContext context = new ClipContext(start, loadedEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source) {
            @Override
            public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
                return throughDoors && state.is(BlockTags.DOORS)
                        ? Shapes.empty() : super.getBlockShape(state, level, pos);
            }
        };
        return level.clip(context).getLocation();
    }

    record Hit(LivingEntity entity, Vec3 point, double distance) {}
    /** Damageable entities whose inflated hitboxes the segment crosses with a clear line from start, nearest first. */
    static List<Hit> targets(ServerLevel level, Player owner, Vec3 start, Vec3 end,
            double tolerance, boolean throughDoors) {
        List<Hit> hits = new ArrayList<>();
        // The search box gets an extra 0.01 beyond the tolerance, so targets touching its edge are
        // still returned.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(tolerance + 0.01), living -> canDamage(owner, living, false))) {
            AABB box = target.getBoundingBox().inflate(tolerance);
            // A segment that starts inside the inflated box hits at start.
            Vec3 point = box.contains(start) ? start : box.clip(start, end).orElse(null);
            // Drops entry points that lie past end, allowing a 1e-7 margin.
            if (point == null || point.distanceToSqr(start) >= end.distanceToSqr(start) + 1e-7) continue;
            AABB actual = target.getBoundingBox();
            // Clamps the entry point onto the real hitbox, so the line-of-sight test aims at the
            // entity rather than at the tolerance shell.
            Vec3 surface = new Vec3(Math.clamp(point.x, actual.minX, actual.maxX),
                    Math.clamp(point.y, actual.minY, actual.maxY), Math.clamp(point.z, actual.minZ, actual.maxZ));
            if (clip(level, owner, start, surface, throughDoors).distanceToSqr(surface) < 1e-6) {
                hits.add(new Hit(target, point, point.distanceTo(start)));
            }
        }
        // Equal distances are ordered by entity id, so the order does not depend on the query's
        // return order.
        hits.sort(Comparator.comparingDouble(Hit::distance).thenComparingInt(hit -> hit.entity().getId()));
        return hits;
    }

    /**
     * Returns the nearest damageable living entity within jailbird reach that the eye can see, or
     * null if there is none.
     */
    static LivingEntity swing(ServerLevel level, Player owner) {
        Vec3 start = owner.getEyePosition();
        Vec3 end = clip(level, owner, start, start.add(aim(owner).scale(JAILBIRD_REACH)), false);
        for (Hit hit : targets(level, owner, start, end, 0.2, false)) {
            // 9 is the 3-block reach squared. This drops targets whose real box is out of reach
            // even though the inflated box was crossed.
            if (hit.entity().getBoundingBox().distanceToSqr(start) > 9) continue;
            Vec3 visible = clip(level, owner, start, hit.point(), false);
            if (visible.distanceToSqr(hit.point()) < 1e-4) return hit.entity();
        }
        return null;
    }

    static void fire(ServerLevel level, ServerPlayer owner, Entity source, Vec3 start, Vec3 direction, int mode) {
        boolean disintegration = mode == 1;
        Vec3 end = clip(level, source, start, start.add(direction.scale(DISRUPTOR_RANGE)), disintegration);
        // Disintegration uses a wider 0.15 tolerance and passes through doors; burst uses 0.025.
        List<Hit> hits = targets(level, owner, start, end, disintegration ? .15 : .025, disintegration);
        Set<LivingEntity> direct = new HashSet<>();
        Vec3 impact = end;
        int penetrated = 0;
        for (Hit hit : hits) {
            // impact becomes the first hit point, or stays at the beam's end if nothing was hit.
            if (penetrated == 0) impact = hit.point();
            direct.add(hit.entity());
            // Disintegration deals 800 minus 5 per block of distance, divided by 1.45 for each
            // target already pierced. A first target at 20 blocks takes 700, and a second at 30
            // blocks takes 650 / 1.45, about 448. Burst always deals 250.
            float amount = disintegration ? (float) (Math.max(0, 800 - hit.distance() * 5) / Math.pow(1.45, penetrated)) : 250;
            if (hit.entity().is(SCP_049_2)) amount *= disintegration ? 2 : 3;
            damage(level, owner, source, hit.entity(), amount, disintegration ? DISINTEGRATION : BURST, false);
            penetrated++;
            // Burst stops at the first hit and shortens the broadcast beam to that point.
            if (!disintegration) {
                end = hit.point();
                break;
            }
        }
        // Entities already hit directly are excluded from the splash.
        if (disintegration) splash(level, owner, source, impact, direct, false);
        ExperimentalBeamPayload.broadcast(owner, source, start, end, mode);
        beamParticles(level, start, end, disintegration);
        sound(level, start, disintegration ? ExperimentalSounds.DISRUPTOR_FIRE : ExperimentalSounds.DISRUPTOR_BURST);
    }

    private static void splash(ServerLevel level, Player owner, Entity source, Vec3 center, Set<LivingEntity> excluded,
            boolean selfDestruct) {
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(BLAST_RADIUS))) {
            if (excluded.contains(target) || !canDamage(owner, target, selfDestruct)) continue;
            Vec3 boxCenter = target.getBoundingBox().getCenter();
            // distance is the squared distance from the center to the nearest point of the box,
            // compared against 2.5 squared.
            double distance = target.getBoundingBox().distanceToSqr(center);
            if (distance > BLAST_RADIUS * BLAST_RADIUS
                    || clip(level, source, center, boxCenter, false).distanceToSqr(boxCenter) > 1e-3) continue;
            // Splash falls off linearly: a box 1 block away takes 175 * (1 - 1 / 2.5) = 105.
            // Self-destruct deals a flat 200 instead.
            float amount = selfDestruct ? SELF_DESTRUCT_DAMAGE : (float) (175 * (1 - Math.sqrt(distance) / BLAST_RADIUS));
            if (!selfDestruct && target.is(SCP_049_2)) amount *= 2;
            damage(level, owner, source, target, amount,
                    selfDestruct ? JAILBIRD_BLAST : DISINTEGRATION, selfDestruct);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 25, .5, .5, .5, .12);
    }

    /** Blast around the owner that can also hurt the owner. */
    static void selfDestruct(ServerLevel level, Player owner) {
        splash(level, owner, owner, owner.getBoundingBox().getCenter(), Set.of(), true);
        sound(level, owner.position(), ExperimentalSounds.JAILBIRD_BREAK);
    }

    private static void beamParticles(ServerLevel level, Vec3 start, Vec3 end, boolean heavy) {
        Vec3 delta = end.subtract(start);
        // Places one sample about every 2 blocks, plus both endpoints: a 100-block beam gives 50
        // intervals and 51 particles.
        int samples = Math.max(1, (int) Math.ceil(delta.length() / 2));
        for (int i = 0; i <= samples; i++) {
            Vec3 point = start.add(delta.scale((double) i / samples));
            // Disintegration beams use larger reddish dust; burst beams use smaller light-blue
            // dust.
            level.sendParticles(new DustParticleOptions(heavy ? 0xEE8080 : 0x82CFFF, heavy ? .65F : .4F),
                    point.x, point.y, point.z, 1, 0, 0, 0, 0);
        }
    }

    static void dashParticles(ServerLevel level, Player owner) {
        Vec3 at = owner.position().add(0, .6, 0);
        level.sendParticles(new DustParticleOptions(0x439FFF, .8F), at.x, at.y, at.z, 5, .2, .3, .2, 0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 2, .1, .2, .1, .02);
    }
}

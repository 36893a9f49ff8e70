/*
 * Fires a beam entity from a player's weapon, driven entirely from the server. spawn reuses the
 * arc stored in the owner's tracker for the same burst, or replaces it, then calls refresh.
 * refresh re-aims the beam from the muzzle, traces blocks and living entities along a 20-block
 * ray, and damages the nearest hit at most once per game tick. The beam start is the entity
 * position and the end is a synced offset, so clients rebuild it in beamStart and beamEnd. tick
 * discards the arc once refreshes stop or the owner lets go of the weapon, and the arc is neither
 * saved nor hurt.
 */
package com.welnetia.microhid.entity;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.item.MicroHidItem;
import com.welnetia.microhid.item.MicroHidState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class HidArcEntity extends Entity {
    public static final double RANGE = 20.0D;
    private static final EntityDataAccessor<Boolean> HEAVY = SynchedEntityData.defineId(HidArcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(HidArcEntity.class, EntityDataSerializers.INT);
    /**
     * Vector from the entity position (beam start) to the impact point; its length is the beam
     * length that beamEnd reuses.
     */
    private static final EntityDataAccessor<Vector3fc> END_OFFSET = SynchedEntityData.defineId(HidArcEntity.class, EntityDataSerializers.VECTOR3);
    private static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("welnetia_microhid", "micro_hid"));

    /**
     * Set only by spawn; client copies leave it null and find the player through OWNER_ID instead.
     */
    private Player owner;
    private int burstId;
    /**
     * Game times of the last refresh and the last damage; MIN_VALUE makes the first refresh always
     * differ from damagedAt.
     */
    private long refreshedAt = Long.MIN_VALUE;
    private long damagedAt = Long.MIN_VALUE;

    public HidArcEntity(EntityType<? extends HidArcEntity> type, Level level) {
        super(type, level);
        // Without gravity or collision the arc moves only where updateGeometry puts it.
        setNoGravity(true);
        noPhysics = true;
    }

    public static void spawn(Player owner, float damage, boolean heavy, int burstId) {
        // Ignores client levels, dead owners, NaN, infinite or non-positive damage.
        if (!(owner.level() instanceof ServerLevel level) || !owner.isAlive() || !Float.isFinite(damage) || damage <= 0.0F) return;
        var tracker = MicroHidItem.getTracker(owner);
        if (tracker.state != MicroHidState.LIGHT_FIRING && tracker.state != MicroHidState.HEAVY_FIRING) return;

        HidArcEntity arc = tracker.activeArc;
        // A removed arc, an arc in another level, or one from an earlier burst is discarded and
        // replaced, so each tracker drives at most one arc.
        if (arc == null || arc.isRemoved() || arc.level() != level || arc.burstId != burstId) {
            if (arc != null) arc.discard();
            arc = new HidArcEntity(ModEntities.HID_ARC, level);
            arc.owner = owner;
            arc.burstId = burstId;
            // Owner id and mode are set before the entity is added to the level.
            arc.entityData.set(OWNER_ID, owner.getId());
            arc.entityData.set(HEAVY, heavy);
            arc.setPos(muzzle(owner, 1.0F));
            tracker.activeArc = arc;
            level.addFreshEntity(arc);
        }
        // Runs for new and reused arcs alike, once per spawn call.
        arc.refresh(level, damage);
    }

    private static Vec3 aim(Player player, float partialTick) {
        return Vec3.directionFromRotation(player.getXRot(partialTick), player.getYRot(partialTick));
    }

    /**
     * Builds a right and up basis around the aim; near-vertical aim switches the reference axis to
     * Z, since crossing with Y would give a near-zero vector. For a right-handed player the muzzle
     * sits 0.45 ahead of the eye, 0.14 to the right and 0.25 down; left-handed it is 0.26 to the
     * left.
     */
    private static Vec3 muzzle(Player player, float partialTick) {
        var direction = aim(player, partialTick);
        var worldUp = Math.abs(direction.y) < 0.99D ? Vec3.Y_AXIS : Vec3.Z_AXIS;
        var right = direction.cross(worldUp).normalize();
        var up = right.cross(direction).normalize();
        var side = player.getMainArm() == HumanoidArm.RIGHT ? 0.20D : -0.20D;
        return player.getEyePosition(partialTick).add(direction.scale(0.45D)).add(right.scale(side - 0.06D)).add(up.scale(-0.25D));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HEAVY, false);
        builder.define(OWNER_ID, -1);
        builder.define(END_OFFSET, new Vector3f());
    }

    public boolean isHeavy() {
        return entityData.get(HEAVY);
    }

    public Vec3 beamStart(float partialTick) {
        var source = level().getEntity(entityData.get(OWNER_ID));
        // Falls back to the entity position when the owner is not present on this side.
        return source instanceof Player player ? muzzle(player, partialTick) : position();
    }

    /**
     * Keeps the synced beam length but follows the owner's live aim, then re-clips against blocks,
     * so the drawn beam tracks the view between server updates. It returns start when the path's
     * chunks are not loaded.
     */
    public Vec3 beamEnd(float partialTick) {
        var end = entityData.get(END_OFFSET);
        var start = beamStart(partialTick);
        var source = level().getEntity(entityData.get(OWNER_ID));
        var direction = source instanceof Player player ? aim(player, partialTick) : new Vec3(end.x(), end.y(), end.z()).normalize();
        var exit = start.add(direction.scale(end.length()));
        if (!hasLoadedPath(level(), start, exit)) return start;
        var wall = clipBlocks(level(), start, exit, this);
        return wall.getType() == HitResult.Type.BLOCK ? wall.getLocation() : exit;
    }

    private void refresh(ServerLevel level, float damage) {
        refreshedAt = level.getGameTime();
        var eye = owner.getEyePosition();
        var start = muzzle(owner, 1.0F);
        var end = start.add(aim(owner, 1.0F).scale(RANGE));
        // Both the eye-to-muzzle and muzzle-to-end segments must lie in loaded chunks; otherwise
        // the beam collapses to zero length and deals no damage.
        if (!hasLoadedPath(level, eye, start) || !hasLoadedPath(level, start, end)) {
            updateGeometry(start, start);
            return;
        }
        // A wall between eye and muzzle stops the beam, so a muzzle poking through a block cannot
        // fire past it. This path returns before the once-per-tick check, so its particles appear
        // on every call.
        var eyeWall = clipBlocks(level, eye, start, owner);
        if (eyeWall.getType() == HitResult.Type.BLOCK) {
            updateGeometry(start, start);
            blockImpact(level, eyeWall, isHeavy());
            return;
        }

        var wall = clipBlocks(level, start, end, this);
        var blockedEnd = wall.getType() == HitResult.Type.BLOCK ? wall.getLocation() : end;
        // Starting from the squared wall distance means only entities in front of the wall can
        // win.
        double nearest = wall.getType() == HitResult.Type.BLOCK ? start.distanceToSqr(blockedEnd) : Double.POSITIVE_INFINITY;
        LivingEntity target = null;
        var impact = blockedEnd;

        for (var candidate : level.getEntities(this, new AABB(start, blockedEnd).inflate(0.1D), entity -> canDamage(entity, owner))) {
            var box = candidate.getBoundingBox();
            // A box that already contains the start counts as a hit at distance 0.
            var hit = box.contains(start) ? start : box.clip(start, blockedEnd).orElse(null);
            if (hit == null) continue;
            var distance = start.distanceToSqr(hit);
            if (distance < nearest) {
                nearest = distance;
                target = (LivingEntity) candidate;
                impact = hit;
            }
        }

        updateGeometry(start, impact);
        // Geometry updates on every call, but damage lands once per game tick even when spawn runs
        // several times in that tick.
        if (damagedAt == refreshedAt) return;
        damagedAt = refreshedAt;
        if (target != null) {
            damageTarget(level, target, damage);
            impactParticles(level, impact, isHeavy());
        } else if (wall.getType() == HitResult.Type.BLOCK) {
            blockImpact(level, wall, isHeavy());
        }
    }

    private void updateGeometry(Vec3 start, Vec3 end) {
        setPos(start);
        entityData.set(END_OFFSET, end.subtract(start).toVector3f());
        // The bounding box spans the whole beam, padded by 0.1.
        setBoundingBox(new AABB(start, end).inflate(0.1D));
        syncPosition = true;
    }

    @Override
    public void tick() {
        super.tick();
        // An arc refreshed at tick t survives tick t+1 and is discarded at t+2 without another
        // refresh.
        if (level() instanceof ServerLevel && (owner == null || !owner.isAlive() || owner.isRemoved() || owner.level() != level() || !owner.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID) || level().getGameTime() - refreshedAt > 1L)) {
            discard();
        }
    }

    private static boolean canDamage(Entity candidate, Player owner) {
        // Excludes the owner, dead, non-attackable and spectating entities, and players the
        // owner's rules forbid harming.
        return candidate instanceof LivingEntity living && candidate != owner && living.isAlive() && living.isAttackable() && !living.isSpectator() && (!(living instanceof Player other) || owner.canHarmPlayer(other));
    }

    private void damageTarget(ServerLevel level, LivingEntity target, float damage) {
        // The arc is the direct cause and the owner the attacker.
        var source = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE_TYPE), this, owner);
        int invulnerability = target.invulnerableTime;
        boolean hurt;
        try {
            // Zeroing the hurt cooldown lets per-tick damage land; the finally block restores the
            // target's own value even if hurtServer throws.
            target.invulnerableTime = 0;
            hurt = target.hurtServer(level, source, damage);
        } finally {
            target.invulnerableTime = invulnerability;
        }
        // Only kills made in heavy mode against a Warden are reported for the burst.
        if (hurt && isHeavy() && target instanceof Warden && target.isDeadOrDying()) {
            MicroHidItem.recordProjectileKill(owner, target, burstId);
        }
    }

    private static BlockHitResult clipBlocks(Level level, Vec3 start, Vec3 end, Entity source) {
        // Collision shapes only, with fluids ignored, so the beam passes through water.
        return level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
    }

    private static boolean hasLoadedPath(Level level, Vec3 start, Vec3 end) {
        // The chunk check covers the segment's bounding box padded by one block on each side.
        return level.hasChunksAt(BlockPos.containing(Math.min(start.x, end.x) - 1.0D, Math.min(start.y, end.y) - 1.0D, Math.min(start.z, end.z) - 1.0D), BlockPos.containing(Math.max(start.x, end.x) + 1.0D, Math.max(start.y, end.y) + 1.0D, Math.max(start.z, end.z) + 1.0D));
    }

    private static void blockImpact(ServerLevel level, BlockHitResult hit, boolean heavy) {
        // Nudged 0.02 out along the hit face so particles spawn outside the block.
        var point = hit.getLocation().add(hit.getDirection().getUnitVec3().scale(0.02D));
        impactParticles(level, point, heavy);
        var state = level.getBlockState(hit.getBlockPos());
        if (!state.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), point.x, point.y, point.z, 6, 0.12D, 0.12D, 0.12D, 0.08D);
    }

    private static void impactParticles(ServerLevel level, Vec3 point, boolean heavy) {
        // Heavy mode raises spark and end-rod counts from 7 and 3 to 12 and 5 and tints the single
        // flash differently.
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, heavy ? 12 : 7, 0.15D, 0.15D, 0.15D, 0.12D);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, heavy ? 0xFFD8B4FE : 0xFF93C5FD), point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, heavy ? 5 : 3, 0.10D, 0.10D, 0.10D, 0.04D);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The arc cannot be damaged.
        return false;
    }

    /**
     * Any arc loaded from save data is removed at once.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { discard(); }

    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}

// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, rotation, box, id and UUID of a thing in a level, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    private double x, y, z;
    public double xo, yo, zo;
    private float xRot, yRot;
    public float xRotO, yRotO;
    private AABB box;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed, noGravity, sprinting, invisible;
    public boolean noPhysics;
    /** Set when the server changed the position itself, so the host sends it to clients. */
    public boolean syncPosition;
    /** The team this entity is on (the host sets it); null for none. */
    public PlayerTeam team;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(ValueInput input) {}

    protected void addAdditionalSaveData(ValueOutput output) {}

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /** One game tick: remembers last tick's position and rotation for interpolation. */
    public void tick() {
        // Only remembers last tick's position and rotation, unlike Minecraft, whose entity tick
        // also runs the base tick with its fire, fluid and portal handling.
        xo = x; yo = y; zo = z;
        xRotO = xRot; yRotO = yRot;
    }

    public EntityType<?> getType() { return type; }

    public boolean is(TagKey<EntityType<?>> tag) { return type.is(tag); }

    public Level level() { return level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Moves the entity and its box (sized from its type) to the given feet position. */
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = getBbWidth() / 2;
        box = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    /** Places the entity with no interpolation from where it was. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        xo = x; yo = y; zo = z;
        xRotO = this.xRot; yRotO = yRot;
    }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90F, 90F); }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot(float partialTick) { return partialTick == 1F ? xRot : xRotO + (xRot - xRotO) * partialTick; }

    public float getYRot(float partialTick) { return partialTick == 1F ? yRot : yRotO + (yRot - yRotO) * partialTick; }

    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(getXRot(partialTick), getYRot(partialTick)); }

    public float getBbWidth() { return type.width(); }

    public float getBbHeight() { return type.height(); }

    public float getEyeHeight() { return type.eyeHeight(); }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public Vec3 getEyePosition(float partialTick) {
        if (partialTick == 1F) return getEyePosition();
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick);
    }

    public AABB getBoundingBox() { return box; }

    public void setBoundingBox(AABB box) { this.box = box; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /** Moves by delta, stopped by block colliders axis by axis (Y, then X, then Z) unless noPhysics. */
    public void move(MoverType type, Vec3 delta) {
        // Always resolves Y, then X, then Z, with no step-up and no ground or collision flags,
        // unlike Minecraft, which resolves Z before X when the Z move is larger and steps entities
        // up low ledges.
        double dx = delta.x, dy = delta.y, dz = delta.z;
        if (!noPhysics) {
            List<AABB> walls = new ArrayList<>();
            for (var shape : level.getBlockCollisions(this, new AABB(box.minX + Math.min(dx, 0), box.minY + Math.min(dy, 0), box.minZ + Math.min(dz, 0), box.maxX + Math.max(dx, 0), box.maxY + Math.max(dy, 0), box.maxZ + Math.max(dz, 0)))) walls.addAll(shape.toAabbs());
            AABB moved = box;
            dy = collide(walls, moved, dy, 1);
            moved = moved.move(0, dy, 0);
            dx = collide(walls, moved, dx, 0);
            moved = moved.move(dx, 0, 0);
            dz = collide(walls, moved, dz, 2);
        }
        setPos(x + dx, y + dy, z + dz);
    }

    /** How far box can go along the axis (0 x, 1 y, 2 z) before touching one of the walls. */
    private static double collide(List<AABB> walls, AABB box, double d, int axis) {
        for (AABB w : walls) {
            boolean overlaps = (axis == 0 || w.maxX > box.minX && w.minX < box.maxX)
                    && (axis == 1 || w.maxY > box.minY && w.minY < box.maxY)
                    && (axis == 2 || w.maxZ > box.minZ && w.minZ < box.maxZ);
            if (!overlaps) continue;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double wMin = axis == 0 ? w.minX : axis == 1 ? w.minY : w.minZ, wMax = axis == 0 ? w.maxX : axis == 1 ? w.maxY : w.maxZ;
            if (d > 0 && wMin >= bMax) d = Math.min(d, wMin - bMax);
            else if (d < 0 && wMax <= bMin) d = Math.max(d, wMax - bMin);
        }
        return d;
    }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isRemoved() { return removed; }

    /**
     * Only sets the flag, unlike Minecraft, which also records a removal reason and tells the
     * level's entity callbacks.
     */
    public void discard() { removed = true; }

    public boolean isAlive() { return !removed; }

    public boolean isSpectator() { return false; }

    public boolean isAttackable() { return true; }

    public PlayerTeam getTeam() { return team; }

    public boolean isAlliedTo(Entity other) { return team != null && team == other.getTeam(); }

    /**
     * Gives only the type's name, unlike Minecraft, which uses a custom name if set, team
     * formatting and a hover event.
     */
    public Component getDisplayName() { return type.getDescription(); }

    /** True when no block collider stands between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        // Has no distance cap, unlike Minecraft's check on living entities, which gives false when
        // the eyes are more than 128 blocks apart.
        if (other.level() != level) return false;
        Vec3 to = other.getEyePosition();
        return level.clip(new ClipContext(getEyePosition(), to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + type + " at " + x + ", " + y + ", " + z + "]";
    }
}

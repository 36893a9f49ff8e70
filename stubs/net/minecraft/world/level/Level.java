// Stand-in for Minecraft's net.minecraft.world.level.Level: keeps entities, block states (air elsewhere), block entities, game time, scheduled ticks, and records sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks, block entities and entities live in plain maps and lists instead of chunks, and sound
 * and particle calls only append records to public lists. The game's neighbour updates, lighting
 * and packets are not run here.
 */
public abstract class Level implements BlockGetter {
    public record PlayedSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record SentParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
    private record ScheduledTick(BlockPos pos, Block block, long time) {}

    private final boolean clientSide;
    /** In add order; removed ones stay until a read or ServerLevel.tick drops them. */
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private long gameTime;
    /** Every sound played and particle added or sent here, in order (the host reads and clears these). */
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticle> particles = new ArrayList<>();
    /** Positions whose state or block entity clients should be sent (setBlock with UPDATE_CLIENTS, sendBlockUpdated). */
    public final Set<BlockPos> blockUpdates = new LinkedHashSet<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long time) { gameTime = time; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return registryAccess; }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        // Always returns true, whereas the game's server level returns false when an entity with
        // the same UUID is already present.
        return true;
    }

    /** Every entity not yet removed (removed ones are dropped here). */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) if (entity.getId() == id) return entity;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Sets the state; a new block drops the old block entity and makes its own (EntityBlock); the same block keeps it with the new state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only the state, the block entity and the client-update set change here, whatever the
        // flags. Unlike the game, no neighbour or shape updates run and no onPlace or onRemove
        // calls happen.
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && old.getBlock() == state.getBlock()) {
            entity.setBlockState(state);
        } else {
            if (entity != null) {
                entity.setRemoved();
                blockEntities.remove(pos);
            }
            if (state.getBlock() instanceof EntityBlock maker) {
                BlockEntity created = maker.newBlockEntity(pos, state);
                if (created != null) {
                    blockEntities.put(pos, created);
                    created.setLevel(this);
                }
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) blockUpdates.add(pos);
        return true;
    }

    /** The collision shapes, in world coordinates, of the blocks the box touches. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        // The entity argument is ignored and shapes are taken without a collision context, unlike
        // the game, which builds that context from the entity.
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        shapes.add(Shapes.box(part.minX + x, part.minY + y, part.minZ + z, part.maxX + x, part.maxY + y, part.maxZ + z));
                    }
                }
            }
        }
        return shapes;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // The moving flag is ignored and the result is always plain air, while the game puts the
        // fluid's own block in place, such as water for a waterlogged state.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos);
    }

    /** Runs block.tick at the block after delay game ticks (see tickTime); a tick already pending there is kept. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick tick : scheduled) if (tick.pos.equals(pos) && tick.block == block) return;
        scheduled.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    /** Advances the game time, then runs in order the scheduled ticks now due whose block is still in place (server levels only). */
    public void tickTime() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduled.removeIf(tick -> tick.time <= gameTime && due.add(tick));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block) && this instanceof ServerLevel server) state.tick(server, tick.pos, random);
        }
    }

    // Chunks: all loaded unless unloaded here.

    public void setChunksLoaded(BlockPos from, BlockPos to, boolean loaded) {
        for (int cx = Math.min(from.getX(), to.getX()) >> 4; cx <= Math.max(from.getX(), to.getX()) >> 4; cx++) {
            for (int cz = Math.min(from.getZ(), to.getZ()) >> 4; cz <= Math.max(from.getZ(), to.getZ()) >> 4; cz++) {
                if (loaded) unloadedChunks.remove(chunkKey(cx, cz));
                else unloadedChunks.add(chunkKey(cx, cz));
            }
        }
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

    public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int cx = from.getX() >> 4; cx <= to.getX() >> 4; cx++) {
            for (int cz = from.getZ() >> 4; cz <= to.getZ() >> 4; cz++) if (unloadedChunks.contains(chunkKey(cx, cz))) return false;
        }
        return true;
    }

    // Sounds and particles

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Particles are recorded on either side, whereas the game's Level ignores this call except
        // on the client.
        particles.add(new SentParticle(options, x, y, z, 1, xSpeed, ySpeed, zSpeed, 0));
    }
}

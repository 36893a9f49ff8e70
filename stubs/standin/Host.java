// Stand-in host part: plays the game's role for a run (test, example, console) inside a game class loader: a fresh server
// and client world, players joining, the player's actions through the game's own paths, ticks, frames and what happened.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welnetia.microhid.client.ClientHidState;
import com.welnetia.microhid.experimental.client.ExperimentalClient;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.*;
import net.fabricmc.fabric.api.client.rendering.v1.level.*;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.event.player.*;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.*;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.*;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.*;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps one server world and one client copy in step, standing in for the game for a run. Actions
 * and ticks run server logic first, then call sync, which mirrors entities, changed blocks,
 * players' state, inventories and the open menu onto the client world. collect then appends the
 * new wire packets and the server and client sounds to the host's logs, each stamped with the host
 * tick. Only one host exists at a time: create makes the previous host's players leave and stops
 * its server.
 */
public final class Host {
    /** A payload sent during host tick `tick`. */
    public record Sent(long tick, Wire.Packet packet) {
    }

    /** What one frame drew: level and hand submissions, then the GUI operations. */
    public record Frame(List<SubmitNodeCollector.Node> nodes, List<GuiGraphicsExtractor.Op> gui) {
        @Override public String toString() {
            StringBuilder out = new StringBuilder();
            nodes.forEach(node -> out.append("node ").append(node).append('\n'));
            gui.forEach(op -> out.append("gui ").append(op).append('\n'));
            return out.toString();
        }
    }

    private static Host current;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final Minecraft mc = new Minecraft();
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();
    private final Set<Entity> tracked = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<BlockPos> knownBlocks = new HashSet<>();
    private final Map<Entity, Float> seenHealth = new LinkedHashMap<>();
    private final List<Sent> packets = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private AbstractContainerMenu serverMenu;
    private long ticks;
    private int wireMark, serverSoundMark, playedMark, stoppedMark, packetStatusMark, soundStatusMark;

    private Host() {
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        mc.actions = this::perform;
    }

    /** A fresh world, stone floor at y 63 (x, z -16..15); the last host's players leave and its server stops. */
    public static Host create() {
        if (!Boot.inGame(Host.class)) throw new IllegalStateException("standin.Host must run inside a game (Boot.start)");
        if (current != null) current.shutdown();
        Wire.LOG.clear();
        Wire.NO_CLIENT.clear();
        for (KeyMapping mapping : KeyMappingHelper.registered()) while (mapping.consumeClick()) { }
        return current = new Host();
    }

    // Players

    /** Joins a player at 0 64 0 looking along +Z: the first is the local client's, later ones are other players it sees. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        player.snapTo(0, 64, 0, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        if (Wire.local == null) {
            Wire.local = player;
            mc.level = new ClientLevel();
            mc.player = new LocalPlayer(mc.level, player.getUUID(), name);
            mc.player.setId(player.getId());
            mc.level.addFreshEntity(mc.player);
            copies.put(player, mc.player);
            copyState(player, mc.player, true);
            for (BlockPos pos : knownBlocks) copyBlock(pos);
            mc.setConnection(new ClientPacketListener());
            mc.setScreen(null);
        }
        sync();
        return player;
    }

    /** The connection closes: tracking stops, the disconnect events fire; a local client leaves its world. */
    public void leave(ServerPlayer player) {
        boolean local = player == Wire.local;
        if (local) {
            mc.mouseHandler.releaseMouse();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc); // the client's last input, nothing held
        }
        Tracking.forget(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().remove(player);
        Entity copy = copies.remove(player);
        if (copy != null && !local) copy.discard();
        if (local) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
            mc.setConnection(null);
            mc.screen = null;
            mc.player = null;
            mc.level = null;
            Wire.local = null;
            Wire.clearQueues();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            copies.clear();
        }
        collect();
    }

    private void shutdown() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        Wire.clearQueues();
    }

    /** The local client's server player (null before the first join). */
    public ServerPlayer player() { return Wire.local; }

    public long ticks() { return ticks; }

    public List<Sent> packets() { return packets; }

    public List<String> sounds() { return sounds; }

    // Actions

    public ItemStack give(ServerPlayer player, ItemStack stack) {
        // The stack replaces whatever the selected slot held, unlike the game's give command,
        // which adds the items to free inventory space and drops what does not fit.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        sync();
        return stack;
    }

    public ItemStack give(ServerPlayer player, String itemId) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
        if (item == null) throw new IllegalArgumentException("Unknown item " + itemId);
        return give(player, new ItemStack(item));
    }

    public ItemStack give(String itemId) { return give(local(), itemId); }

    public void select(ServerPlayer player, int slot) {
        player.getInventory().setSelectedSlot(hotbar(slot));
        sync();
    }

    public void select(int slot) { select(local(), slot); }

    /** A creative player's clone: the held stack, components and all, copied into a hotbar slot. */
    public ItemStack copy(int slot) {
        ItemStack stack = local().getMainHandItem().copy();
        local().getInventory().setItem(hotbar(slot), stack);
        sync();
        return stack;
    }

    private static int hotbar(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot must be 0-8");
        return slot;
    }

    public Entity summon(String id, double x, double y, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id));
        if (type == null || !type.canSummon()) throw new IllegalArgumentException("Cannot summon " + id);
        Entity entity = type.create(level);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        sync();
        return entity;
    }

    /** The server moves the player (sent to clients like a teleport). */
    public void tp(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        player.connection.teleport(x, y, z, yaw, pitch);
        sync();
    }

    public void tp(double x, double y, double z, float yaw, float pitch) { tp(local(), x, y, z, yaw, pitch); }

    /** Places the held block item at the position, as a use on that spot does. */
    public InteractionResult place(int x, int y, int z) {
        ItemStack held = local().getMainHandItem();
        if (!(held.getItem() instanceof BlockItem)) throw new IllegalArgumentException("Not holding a block item: " + held);
        return done(useOn(local(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(x + 0.5, y + 0.5, z + 0.5), Direction.UP, new BlockPos(x, y, z))));
    }

    public InteractionResult breakBlock(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return done(destroy(local(), pos, facing(pos)));
    }

    /** The button (0 left, 1 right, 2 middle) goes down in the window; the next client tick makes a press attack, use or pick. */
    public void press(int button) { mc.mouseHandler.onButton(button, GLFW.GLFW_PRESS); }

    public void release(int button) { mc.mouseHandler.onButton(button, GLFW.GLFW_RELEASE); }

    /** Taps the key of the key mapping named so, or whose name ends with "." + name (e.g. "inspect"). */
    public void key(String name) {
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            if (mapping.getName().equals(name) || mapping.getName().endsWith("." + name)) {
                KeyMapping.set(mapping.getKey(), true);
                KeyMapping.set(mapping.getKey(), false);
                return;
            }
        }
        throw new IllegalArgumentException("No key mapping " + name);
    }

    /** The server handles an attack on what the crosshair points at: an entity, or a block to break. */
    public InteractionResult attack() {
        HitResult hit = crosshair();
        if (hit instanceof EntityHitResult e) return done(attack(local(), level.getEntity(e.getEntity().getId()), e));
        if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) return done(destroy(local(), b.getBlockPos(), b.getDirection()));
        return InteractionResult.PASS;
    }

    /** The server handles a main-hand use on the block's face toward the player. */
    public InteractionResult use(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        Direction face = facing(pos);
        Vec3 at = new Vec3(x + 0.5, y + 0.5, z + 0.5).add(face.getUnitVec3().scale(0.5));
        return done(useOn(local(), InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos)));
    }

    /** A click on a slot of the open menu (shift: quick move), handled by the server. */
    public void click(int slot, boolean shift) {
        if (local().containerMenu == null) throw new IllegalStateException("No menu open");
        local().containerMenu.clicked(slot, 0, shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, local());
        sync();
    }

    /** The client's screen closes and the server's menu is removed. */
    public void close() {
        mc.setScreen(null);
        local().closeContainer();
        sync();
    }

    public List<ItemStack> tab(String name) {
        CreativeModeTab tab = CreativeModeTabs.tab(switch (name) {
            case "combat" -> CreativeModeTabs.COMBAT;
            case "functional" -> CreativeModeTabs.FUNCTIONAL_BLOCKS;
            case "building" -> CreativeModeTabs.BUILDING_BLOCKS;
            default -> throw new IllegalArgumentException("Unknown tab " + name);
        });
        tab.buildContents();
        return tab.getDisplayItems();
    }

    // Ticks and frames

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Server tick, its packets reach the client, client tick (crosshair, input, tick event), its packets reach the server. */
    public void tick() {
        ticks++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
        server.tickLevels();
        sync();
        for (Entity copy : copies.values()) if (copy instanceof LivingEntity living) living.animateWalk(copy.getX() - copy.xo, copy.getZ() - copy.zo);
        Wire.deliverToClient();
        if (mc.player != null) mc.hitResult = crosshair();
        mc.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        Wire.deliverToServer();
        collect();
    }

    public Frame frame() { return frame(1F); }

    /** Level (block entities, other players), level render events, first-person hands, then the HUD elements and any screen. */
    public Frame frame(float partialTick) {
        mc.getDeltaTracker().setPartialTick(partialTick);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        PoseStack pose = new PoseStack();
        mc.gameRenderer.renderLevel(partialTick, pose, collector);
        LevelRenderEvents.END_MAIN.invoker().endMain(new LevelRenderContext(mc.gameRenderer, pose, collector));
        mc.gameRenderer.renderHands(partialTick, new PoseStack(), collector);
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (mc.level != null) for (HudElement element : HudElementRegistry.elements().values()) element.extractRenderState(gui, mc.getDeltaTracker());
        if (mc.screen != null) mc.screen.extractRenderState(gui, gui.guiWidth() / 2, gui.guiHeight() / 2, partialTick);
        collect();
        return new Frame(collector.nodes(), gui.ops);
    }

    /** Held stack, the client's view and HUD values, entities, then sounds and packets since the last status. */
    public String status() {
        collect();
        StringBuilder out = new StringBuilder("tick " + ticks + "\n");
        ServerPlayer player = player();
        if (player != null) {
            ClientHidState.ClientChargeState charge = ClientHidState.getChargeState(player.getUUID());
            out.append("held (slot ").append(player.getInventory().getSelectedSlot()).append("): ").append(player.getMainHandItem())
                    .append("\nclient: hid ").append(charge == null ? "IDLE" : charge.state() + " " + charge.ticksRemaining() + " ticks left")
                    .append(", hud energy ").append(ClientHidState.getHudEnergy())
                    .append(", screen ").append(mc.screen == null ? "none" : mc.screen.getClass().getSimpleName())
                    .append("\nclient: experimental ").append(names(String.valueOf(ExperimentalClient.state(mc.player))))
                    .append(ExperimentalClient.aiming ? " aiming" : "").append(", fov modifier ").append(mc.player.getFieldOfViewModifier(true, 1F)).append('\n');
        }
        out.append("entities:\n");
        for (Map.Entry<Entity, Float> entry : seenHealth.entrySet()) {
            Entity entity = entry.getKey();
            out.append(String.format("  #%d %s%s at %.2f %.2f %.2f", entity.getId(), entity.getType(), entity instanceof Player ? " " + name(entity) : "",
                    entity.getX(), entity.getY(), entity.getZ()));
            if (entity instanceof net.minecraft.world.entity.item.ItemEntity item) out.append(" holding ").append(item.getItem());
            if (entity instanceof LivingEntity living) {
                out.append(" health ").append(living.getHealth() != entry.getValue() ? entry.getValue() + " -> " : "")
                        .append(living.getHealth()).append('/').append(living.getMaxHealth()).append(living.isDeadOrDying() ? " dead" : "");
                entry.setValue(living.getHealth());
            }
            out.append(entity.isRemoved() ? " removed\n" : "\n");
        }
        seenHealth.keySet().removeIf(Entity::isRemoved);
        out.append("sounds:\n");
        for (String sound : sounds.subList(soundStatusMark, sounds.size())) out.append("  ").append(sound).append('\n');
        soundStatusMark = sounds.size();
        out.append("packets:\n");
        List<Sent> recent = packets.subList(packetStatusMark, packets.size());
        for (int i = 0, j; i < recent.size(); i = j) { // runs of the same packet are counted
            String text = describe(recent.get(i).packet);
            for (j = i + 1; j < recent.size() && describe(recent.get(j).packet).equals(text); ) j++;
            out.append("  t").append(recent.get(i).tick).append(' ').append(text)
                    .append(j - i > 1 ? " x" + (j - i) + " (to t" + recent.get(j - 1).tick + ")\n" : "\n");
        }
        packetStatusMark = packets.size();
        return out.toString();
    }

    private String describe(Wire.Packet packet) {
        return (packet.clientbound() ? "S->C " : "C->S ") + name(packet.player()) + " " + names(String.valueOf(packet.payload()));
    }

    private String names(String text) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) text = text.replace(player.getUUID().toString(), name(player));
        return text;
    }

    private static String name(Entity entity) { return entity == null ? "-" : entity.getDisplayName().getString(); }

    // The server side of the client's actions

    ServerPlayer local() {
        if (Wire.local == null) throw new IllegalStateException("No player has joined");
        return Wire.local;
    }

    /** A client action at the crosshair's hit, done for the local player as the server does on its packet. */
    private boolean perform(Minecraft.Action action, HitResult hit, InteractionHand hand) {
        ServerPlayer player = local();
        BlockHitResult block = hit instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK ? b : null;
        EntityHitResult entityHit = hit instanceof EntityHitResult e ? e : null;
        Entity target = entityHit == null ? null : level.getEntity(entityHit.getEntity().getId());
        InteractionResult result = switch (action) {
            case ATTACK -> attack(player, target, entityHit);
            case START_DESTROY -> block == null ? InteractionResult.PASS : destroy(player, block.getBlockPos(), block.getDirection());
            case CONTINUE_DESTROY -> block == null || level.getBlockState(block.getBlockPos()).isAir() ? InteractionResult.PASS : InteractionResult.SUCCESS;
            case STOP_DESTROY -> InteractionResult.SUCCESS;
            case USE_ON -> block != null ? useOn(player, hand, block)
                    : target != null ? UseEntityCallback.EVENT.invoker().interact(player, level, hand, target, entityHit) : InteractionResult.PASS;
            case USE_ITEM -> player.getItemInHand(hand).getItem().use(level, player, hand);
            case PICK -> pick(player, block);
        };
        done(result);
        return action == Minecraft.Action.ATTACK || action == Minecraft.Action.START_DESTROY ? result == InteractionResult.SUCCESS : result != InteractionResult.PASS;
    }

    /** Fabric's callback first; when it passes, the vanilla hit with the player's bare-hand damage (1). */
    private InteractionResult attack(ServerPlayer player, Entity target, EntityHitResult hit) {
        if (target == null) return InteractionResult.PASS;
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, target, hit);
        if (result != InteractionResult.PASS) return result;
        // The fixed damage of 1 ignores the held item, attack cooldown, critical hits,
        // enchantments and knockback, unlike the game's player attack, whose damage comes from the
        // player's attack damage attribute and weapon.
        Holder<DamageType> type = new Holder.Reference<>(ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("player_attack")),
                new DamageType("player", "when_caused_by_living_non_player", 0.1F));
        return target.hurtServer(level, new DamageSource(type, player, player), 1F) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    /** Fabric's callback, then the held item may refuse; else the block is broken at once. */
    private InteractionResult destroy(ServerPlayer player, BlockPos pos, Direction face) {
        InteractionResult result = AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, face);
        if (result != InteractionResult.PASS) return result;
        BlockState state = level.getBlockState(pos);
        ItemStack held = player.getMainHandItem();
        if (state.isAir() || !held.getItem().canDestroyBlock(held, state, level, pos, player)) return InteractionResult.FAIL;
        // removeBlock drops no loot and skips the block's playerDestroy, game mode restrictions
        // and mining time, unlike the game's block breaking, where a survival player gets the
        // block's drops.
        state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        return InteractionResult.SUCCESS;
    }

    /** Fabric's callback, then the block's own use (main hand), then placing a held block item. */
    private InteractionResult useOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result == InteractionResult.PASS && hand == InteractionHand.MAIN_HAND) result = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = player.getItemInHand(hand);
        return stack.getItem() instanceof BlockItem item ? item.place(new BlockPlaceContext(player, hand, stack, hit)) : InteractionResult.PASS;
    }

    /** Pick block: selects a hotbar slot holding the block's item. */
    private InteractionResult pick(ServerPlayer player, BlockHitResult hit) {
        Item item = hit == null ? Items.AIR : level.getBlockState(hit.getBlockPos()).getBlock().asItem();
        // Only hotbar slots that already hold the item are searched, unlike the game's pick block,
        // which can also move a match in from the main inventory and, in creative, adds the item.
        for (int slot = 0; slot < 9 && item != Items.AIR; slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                player.getInventory().setSelectedSlot(slot);
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    private InteractionResult done(InteractionResult result) {
        sync();
        return result;
    }

    private Direction facing(BlockPos pos) {
        Vec3 eye = local().getEyePosition();
        return Direction.getApproximateNearest(eye.x - pos.getX() - 0.5, eye.y - pos.getY() - 0.5, eye.z - pos.getZ() - 0.5);
    }

    /** What the local client's crosshair points at: a living entity within 3 blocks before any block, else a block within 4.5. */
    public HitResult crosshair() {
        LocalPlayer player = mc.player;
        if (player == null) return null;
        Vec3 eye = player.getEyePosition(), look = player.getViewVector(1F);
        BlockHitResult block = mc.level.clip(new ClipContext(eye, eye.add(look.scale(4.5)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double best = block.getType() == HitResult.Type.MISS ? 9 : Math.min(9, eye.distanceToSqr(block.getLocation()));
        HitResult found = block;
        for (Entity entity : mc.level.getAllEntities()) {
            // Only living entities can be targeted here, unlike the game's crosshair, which also
            // picks other pickable entities such as boats, minecarts and item frames.
            if (entity == player || !(entity instanceof LivingEntity living) || !living.isAlive()) continue;
            Vec3 at = entity.getBoundingBox().contains(eye) ? eye : entity.getBoundingBox().clip(eye, eye.add(look.scale(3))).orElse(null);
            if (at != null && eye.distanceToSqr(at) < best) {
                best = eye.distanceToSqr(at);
                found = new EntityHitResult(entity, at);
            }
        }
        return found;
    }

    // Keeping the client in step with the server

    /** What the server sends besides payloads: tracking, blocks, entities, players' state and inventories, menus. */
    private void sync() {
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(all::add);
        for (Entity entity : all) {
            seenHealth.putIfAbsent(entity, entity instanceof LivingEntity living ? living.getHealth() : 0F);
            tracked.add(entity);
            // Every entity is tracked for every other player, however far away, unlike the game,
            // where tracking is bounded by each entity type's tracking range and the view
            // distance.
            for (ServerPlayer watcher : server.getPlayerList().getPlayers()) if (watcher != entity) Tracking.start(entity, watcher);
        }
        for (Entity entity : List.copyOf(tracked)) {
            if (!all.contains(entity)) {
                Tracking.forget(entity);
                tracked.remove(entity);
                Entity copy = copies.remove(entity);
                if (copy != null) copy.discard();
            }
        }
        for (BlockPos pos : level.blockUpdates) {
            knownBlocks.add(pos);
            if (mc.level != null) copyBlock(pos);
        }
        level.blockUpdates.clear();
        if (mc.level != null) {
            mc.level.setGameTime(level.getGameTime());
            for (Entity entity : all) {
                Entity copy = copies.get(entity);
                boolean fresh = copy == null;
                if (fresh) {
                    copy = entity instanceof Player p ? new AbstractClientPlayer(mc.level, p.getUUID(), name(p)) : entity.getType().create(mc.level);
                    if (copy == null) continue;
                    copy.setId(entity.getId());
                    copy.setUUID(entity.getUUID());
                    mc.level.addFreshEntity(copy);
                    copies.put(entity, copy);
                }
                copyState(entity, copy, fresh || entity.syncPosition);
                entity.syncPosition = false;
            }
            mc.level.blockUpdates.clear();
            syncMenu();
        }
        collect();
    }

    private void copyBlock(BlockPos pos) {
        mc.level.setBlock(pos, level.getBlockState(pos), Block.UPDATE_ALL);
        BlockEntity blockEntity = level.getBlockEntity(pos), copy = mc.level.getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        if (packet != null && copy != null) copy.loadWithComponents(new ValueInput(packet.tag()));
    }

    /** Position and rotation (moving on from the copy's last unless snapped), flags, health, a player's state and inventory. */
    private static void copyState(Entity from, Entity to, boolean snap) {
        double x = to.getX(), y = to.getY(), z = to.getZ();
        float xRot = to.getXRot(), yRot = to.getYRot();
        to.snapTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
        if (!snap) {
            to.xo = x; to.yo = y; to.zo = z;
            to.xRotO = xRot; to.yRotO = yRot;
        }
        to.setBoundingBox(from.getBoundingBox());
        to.setSprinting(from.isSprinting());
        to.setInvisible(from.isInvisible());
        to.team = from.team;
        if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            target.setHealth(source.getHealth());
            target.setAbsorptionAmount(source.getAbsorptionAmount());
        }
        if (from instanceof Player source && to instanceof Player target) {
            target.setMainArm(source.getMainArm());
            target.creative = source.creative;
            target.spectator = source.spectator;
            target.hiddenModelParts.clear();
            target.hiddenModelParts.addAll(source.hiddenModelParts);
            Inventory in = source.getInventory(), out = target.getInventory();
            for (int slot = 0; slot < in.getContainerSize(); slot++) {
                if (!same(in.getItem(slot), out.getItem(slot))) out.setItem(slot, in.getItem(slot).copy());
            }
            out.setSelectedSlot(in.getSelectedSlot());
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** A menu the server opened gets a client copy and screen, a closed one closes it; slots follow the server's. */
    private void syncMenu() {
        ServerPlayer player = Wire.local;
        LocalPlayer client = mc.player;
        if (player == null || client == null) return;
        if (player.containerMenu != serverMenu) {
            serverMenu = player.containerMenu;
            client.containerMenu = null;
            mc.setScreen(null);
            if (serverMenu != null) openScreen(serverMenu.getType(), serverMenu.containerId, player.containerTitle);
        }
        if (serverMenu == null || client.containerMenu == null) return;
        for (int i = 0; i < Math.min(serverMenu.slots.size(), client.containerMenu.slots.size()); i++) {
            ItemStack stack = serverMenu.slots.get(i).getItem();
            if (!same(stack, client.containerMenu.slots.get(i).getItem())) client.containerMenu.slots.get(i).set(stack.copy());
        }
    }

    private <M extends AbstractContainerMenu> void openScreen(MenuType<M> type, int containerId, Component title) {
        M menu = type.create(containerId, mc.player.getInventory());
        mc.player.containerMenu = menu;
        MenuScreens.create(type, menu, mc.player.getInventory(), title);
    }

    /** Adds what was sent and heard since the last call to the host's logs, stamped with the host tick. */
    private void collect() {
        if (Wire.LOG.size() < wireMark) wireMark = 0;
        for (Wire.Packet packet : Wire.LOG.subList(wireMark, Wire.LOG.size())) packets.add(new Sent(ticks, packet));
        wireMark = Wire.LOG.size();
        if (level.sounds.size() < serverSoundMark) serverSoundMark = 0;
        for (Level.PlayedSound s : level.sounds.subList(serverSoundMark, level.sounds.size())) {
            sounds.add(String.format("t%d server %s at %.2f %.2f %.2f (%s, except %s)", ticks, s.sound().location(), s.x(), s.y(), s.z(), s.source(), name(s.except())));
        }
        serverSoundMark = level.sounds.size();
        List<SoundInstance> played = mc.getSoundManager().played, stopped = mc.getSoundManager().stopped;
        if (played.size() < playedMark) playedMark = 0;
        if (stopped.size() < stoppedMark) stoppedMark = 0;
        for (SoundInstance sound : played.subList(playedMark, played.size())) sounds.add("t" + ticks + " client play " + sound);
        for (SoundInstance sound : stopped.subList(stoppedMark, stopped.size())) sounds.add("t" + ticks + " client stop " + sound);
        playedMark = played.size();
        stoppedMark = stopped.size();
    }
}

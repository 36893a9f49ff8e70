// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client's state (player, level, mouse, screen) and its input actions, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    /** What a client action asks of the game: the host carries it out on the server side. */
    public enum Action { ATTACK, START_DESTROY, CONTINUE_DESTROY, STOP_DESTROY, USE_ON, USE_ITEM, PICK }

    /** Carries out an action at the crosshair's hit; returns whether something was done. */
    @FunctionalInterface
    public interface ActionHandler {
        boolean perform(Action action, HitResult hit, InteractionHand hand);
    }

    // Set by the host: the local player's client copy, the client level, what the crosshair points at.
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public ActionHandler actions;
    public AbstractContainerScreen<?> screen;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private ClientPacketListener connection;
    private boolean paused;
    private int rightClickDelay;
    private boolean destroying;

    public Minecraft() {
        instance = this;
        gameRenderer = new GameRenderer(this);
    }

    /** The current client; one is made on first use. */
    public static Minecraft getInstance() { return instance != null ? instance : new Minecraft(); }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** Non-null while joined to a server. */
    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public boolean isPaused() { return paused; }

    public void setPaused(boolean paused) { this.paused = paused; }

    /** Opens a screen (freeing the mouse) or, with null, closes it (grabbing the mouse again). */
    public void setScreen(AbstractContainerScreen<?> screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            mouseHandler.releaseMouse();
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** One client tick: queued mouse clicks become attack, use and pick; held buttons repeat; sounds tick. */
    public void tick() {
        if (rightClickDelay > 0) rightClickDelay--;
        if (player != null && screen == null && mouseHandler.isMouseGrabbed()) {
            boolean attacked = false;
            while (mouseHandler.consumeClick(0)) attacked |= startAttack();
            while (mouseHandler.consumeClick(1)) startUseItem();
            while (mouseHandler.consumeClick(2)) pickBlockOrEntity();
            // Holding use repeats it every 4 ticks.
            if (mouseHandler.isRightPressed() && rightClickDelay == 0) startUseItem();
            continueAttack(!attacked && mouseHandler.isLeftPressed());
        }
        soundManager.tick();
    }

    private boolean perform(Action action, InteractionHand hand) {
        return actions != null && actions.perform(action, hitResult, hand);
    }

    public void pickBlockOrEntity() {
        if (hitResult != null && hitResult.getType() != HitResult.Type.MISS) perform(Action.PICK, InteractionHand.MAIN_HAND);
    }

    /** Attacks the entity or starts breaking the block under the crosshair; false when nothing was started. */
    public boolean startAttack() {
        if (player == null || hitResult == null) return false;
        return switch (hitResult.getType()) {
            case ENTITY -> perform(Action.ATTACK, InteractionHand.MAIN_HAND);
            case BLOCK -> destroying = perform(Action.START_DESTROY, InteractionHand.MAIN_HAND);
            case MISS -> false;
        };
    }

    /** Keeps breaking the targeted block while the attack button is held; stops when it is not. */
    public void continueAttack(boolean leftClick) {
        if (!leftClick) {
            if (destroying) perform(Action.STOP_DESTROY, InteractionHand.MAIN_HAND);
            destroying = false;
        } else if (player != null && hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            destroying = perform(Action.CONTINUE_DESTROY, InteractionHand.MAIN_HAND);
        }
    }

    /** Uses each hand in turn on the target, then the item itself, until one of them acts. */
    public void startUseItem() {
        if (player == null) return;
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean onTarget = hitResult != null && hitResult.getType() != HitResult.Type.MISS;
            if (onTarget && perform(Action.USE_ON, hand) || perform(Action.USE_ITEM, hand)) return;
        }
    }
}

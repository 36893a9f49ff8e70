// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a name, an inventory, a game mode and an open menu, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.EnumSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity implements ContainerUser {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The menu open now (storage, ...); null while none is. */
    public AbstractContainerMenu containerMenu;
    /** The title the open menu was opened with. */
    public Component containerTitle;
    private int containerCounter;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    public boolean creative, spectator;
    public final Set<PlayerModelPart> hiddenModelParts = EnumSet.noneOf(PlayerModelPart.class);

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        this.name = name;
    }

    @Override public Component getDisplayName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    public boolean isCreative() { return creative; }

    @Override public boolean isSpectator() { return spectator; }

    public boolean isModelPartShown(PlayerModelPart part) { return !hiddenModelParts.contains(part); }

    /** Team mates cannot hurt each other; anyone else can. */
    public boolean canHarmPlayer(Player other) { return getTeam() == null || getTeam() != other.getTeam(); }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return !creative && !spectator && super.hurtServer(level, source, amount);
    }

    /** Server side: closes any open menu and opens the provider's one; returns its container id. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null || level().isClientSide()) return OptionalInt.empty();
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        containerTitle = provider.getDisplayName();
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
        containerTitle = null;
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    @Override public LivingEntity getLivingEntity() { return this; }

    @Override public double getContainerInteractionRange() { return 4.5; }
}

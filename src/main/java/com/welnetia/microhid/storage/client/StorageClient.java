/*
 * Registers on the client the screen that opens for the weapon storage menu and the renderer used
 * for weapon storage block entities.
 */
package com.welnetia.microhid.storage.client;

import com.welnetia.microhid.storage.StorageBlocks;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

public final class StorageClient {
    private StorageClient() {
    }

    public static void init() { MenuScreens.register(StorageBlocks.WEAPON_STORAGE_MENU, WeaponStorageScreen::new); BlockEntityRenderers.register(StorageBlocks.WEAPON_STORAGE, WeaponStorageRenderer::new); }
}

// Stand-in for Minecraft's net.minecraft.world.InteractionResult: how a use or attack went (PASS lets others handle it).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, FAIL, PASS }

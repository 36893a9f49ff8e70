// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection to the server; the host sets one while joined, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

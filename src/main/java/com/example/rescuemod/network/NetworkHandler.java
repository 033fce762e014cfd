/*
 * Builds the mod's single SimpleChannel and registers each packet type on it with a sequential
 * discriminator. register must run before any packet is sent. Both sides must register the same
 * classes in the same order, because each type's id depends only on its position.
 * Direction-limited registrations pass an Optional direction; RescuePacket and MaidIdlePacket are
 * registered without one.
 */
package com.example.rescuemod.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

  /**
   * The two acceptance predicates compare the peer's version with equals, so a peer reporting
   * anything other than this string is not accepted; changing it separates old and new installs.
   */
  private static final String PROTOCOL_VERSION = "1";
  public static final SimpleChannel INSTANCE =
      NetworkRegistry.newSimpleChannel(
          new ResourceLocation("maidreform", "main"),
          () -> PROTOCOL_VERSION,
          PROTOCOL_VERSION::equals,
          PROTOCOL_VERSION::equals);

  /**
   * Incremented once per registration, so RescuePacket gets 0, MarkCommandPacket gets 6 and
   * PlayerCallRescuePacket gets 12, for 13 ids in total.
   */
  private static int id = 0;

  public static void register() {
    // No direction is given, so the channel accepts this packet either way; its handler itself
    // returns when there is no server-side sender.
    INSTANCE.registerMessage(
        id++,
        RescuePacket.class,
        RescuePacket::encode,
        RescuePacket::decode,
        RescuePacket::handle);

    INSTANCE.registerMessage(
        id++,
        RescueStatePacket.class,
        RescueStatePacket::encode,
        RescueStatePacket::decode,
        RescueStatePacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_SERVER));

    INSTANCE.registerMessage(
        id++,
        MaidKnockdownSyncPacket.class,
        MaidKnockdownSyncPacket::encode,
        MaidKnockdownSyncPacket::decode,
        MaidKnockdownSyncPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        MaidRescueProgressPacket.class,
        MaidRescueProgressPacket::encode,
        MaidRescueProgressPacket::decode,
        MaidRescueProgressPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        MaidRescueMaidProgressPacket.class,
        MaidRescueMaidProgressPacket::encode,
        MaidRescueMaidProgressPacket::decode,
        MaidRescueMaidProgressPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        CommandRescuePacket.class,
        CommandRescuePacket::encode,
        CommandRescuePacket::decode,
        CommandRescuePacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_SERVER));

    INSTANCE.registerMessage(
        id++,
        MarkCommandPacket.class,
        MarkCommandPacket::encode,
        MarkCommandPacket::decode,
        MarkCommandPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_SERVER));

    // Registered without a direction, like RescuePacket. New types belong at the end so that
    // existing ids keep their values.
    INSTANCE.registerMessage(
        id++,
        MaidIdlePacket.class,
        MaidIdlePacket::encode,
        MaidIdlePacket::decode,
        MaidIdlePacket::handle);

    INSTANCE.registerMessage(
        id++,
        MaidIdleSyncPacket.class,
        MaidIdleSyncPacket::encode,
        MaidIdleSyncPacket::decode,
        MaidIdleSyncPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        PlayerKnockdownSyncPacket.class,
        PlayerKnockdownSyncPacket::encode,
        PlayerKnockdownSyncPacket::decode,
        PlayerKnockdownSyncPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        HostileMarkPacket.class,
        HostileMarkPacket::encode,
        HostileMarkPacket::decode,
        HostileMarkPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_SERVER));

    INSTANCE.registerMessage(
        id++,
        HostileMarkSyncPacket.class,
        HostileMarkSyncPacket::encode,
        HostileMarkSyncPacket::decode,
        HostileMarkSyncPacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));

    INSTANCE.registerMessage(
        id++,
        PlayerCallRescuePacket.class,
        PlayerCallRescuePacket::encode,
        PlayerCallRescuePacket::decode,
        PlayerCallRescuePacket::handle,
        Optional.of(NetworkDirection.PLAY_TO_SERVER));
  }
}

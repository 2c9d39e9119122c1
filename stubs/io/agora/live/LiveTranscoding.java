/*
 * Stand-in for the Agora RTC SDK (io.agora, native voice engine, not served on Maven Central): only
 * the members the app calls. On this machine a join succeeds at once (onJoinChannelSuccess), leaving
 * reports onLeaveChannel, and every other call returns 0. No audio is captured or played.
 */
package io.agora.live;

public class LiveTranscoding {

    public int audioChannels = 1;
}

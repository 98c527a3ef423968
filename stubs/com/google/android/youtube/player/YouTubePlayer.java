/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a Google player
 * that no registry serves. The player YouTubePlayerSupportFragment hands out keeps the player's
 * state and reports it to the listeners; it plays no video.
 */
package com.google.android.youtube.player;

/**
 * Declares only the calls the app makes; the real interface also has play, pause, loadVideo,
 * release and the FULLSCREEN_FLAG constants.
 */
public interface YouTubePlayer {

    /** What hands out players: YouTubePlayerSupportFragment or YouTubePlayerView. */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** Loads the video's place in the player, not playing. */
    void cueVideo(String videoId);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void addFullscreenControlFlag(int controlFlag);

    /** Reports a change to the OnFullscreenListener. */
    void setFullscreen(boolean fullscreen);

    boolean isPlaying();
}

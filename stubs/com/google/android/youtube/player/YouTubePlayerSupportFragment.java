/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a Google player
 * that no registry serves.
 * A support-v4 Fragment showing a YouTubePlayerView. initialize() always succeeds: the listener
 * gets the fragment's player on the main Looper, as the real fragment reports asynchronously.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final YouTubePlayerView.Player mPlayer = new YouTubePlayerView.Player();

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** The key is not checked: the stand-in talks to no service. */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The real fragment throws on an empty key and may report a failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Always false here; the real fragment passes true for a restored player.
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, mPlayer, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YouTubePlayerView view = new YouTubePlayerView(inflater.getContext());
        mPlayer.setView(view);
        return view;
    }

    /** Leaving the screen pauses the player. */
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer.isPlaying()) {
            mPlayer.togglePlayback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPlayer.setView(null);
    }
}

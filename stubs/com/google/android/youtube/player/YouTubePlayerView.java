/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a Google player
 * that no registry serves.
 * The player's screen: a black 16:9 box naming the cued video with a play or pause mark. It plays
 * nothing; a tap starts or pauses the player, whose listeners hear of it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows no video and no controls of its own, unlike the real view, and it lacks initialize, so
 * players come only from the fragment.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView mLabel;
    private Player mPlayer;

    public YouTubePlayerView(Context context) {
        // Any Context works here; the real view throws IllegalStateException unless its Activity
        // extends YouTubeBaseActivity.
        super(context);
        setBackgroundColor(Color.BLACK);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.togglePlayback();
                }
            }
        });
    }

    void setPlayer(Player player) {
        mPlayer = player;
        update();
    }

    void update() {
        if (mPlayer == null || mPlayer.mVideoId == null) {
            mLabel.setText("");
        } else {
            mLabel.setText((mPlayer.mPlaying ? "\u275A\u275A  " : "\u25B6  ") + mPlayer.mVideoId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The player state behind the view; it outlives the view, as the fragment keeps it. */
    static final class Player implements YouTubePlayer {

        String mVideoId;
        boolean mPlaying;
        private boolean mFullscreen;
        private int mFullscreenControlFlags;
        private PlaybackEventListener mPlaybackEventListener;
        private OnFullscreenListener mOnFullscreenListener;
        private YouTubePlayerView mView;

        void setView(YouTubePlayerView view) {
            mView = view;
            if (view != null) {
                view.setPlayer(this);
            }
        }

        public void cueVideo(String videoId) {
            if (mPlaying) {
                mPlaying = false;
                if (mPlaybackEventListener != null) {
                    mPlaybackEventListener.onStopped();
                }
            }
            mVideoId = videoId;
            if (mView != null) {
                mView.update();
            }
        }

        void togglePlayback() {
            if (mVideoId == null) {
                return;
            }
            mPlaying = !mPlaying;
            if (mView != null) {
                mView.update();
            }
            // onBuffering and onSeekTo are never called here, unlike during real playback.
            if (mPlaybackEventListener != null) {
                if (mPlaying) {
                    mPlaybackEventListener.onPlaying();
                } else {
                    mPlaybackEventListener.onPaused();
                }
            }
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlaybackEventListener = listener;
        }

        public void setOnFullscreenListener(OnFullscreenListener listener) {
            mOnFullscreenListener = listener;
        }

        /** Kept only: the stand-in never lays itself out fullscreen, the app's listener does. */
        public void addFullscreenControlFlag(int controlFlag) {
            mFullscreenControlFlags |= controlFlag;
        }

        public void setFullscreen(boolean fullscreen) {
            if (fullscreen != mFullscreen) {
                mFullscreen = fullscreen;
                if (mOnFullscreenListener != null) {
                    mOnFullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        public boolean isPlaying() {
            return mPlaying;
        }
    }
}

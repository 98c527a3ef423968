/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a Google player
 * that no registry serves. The stand-in's initialisation does not fail, so this only names a
 * failure for the listener's signature.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /**
     * The real enum also has SUCCESS, SERVICE_MISSING and other values, some of them recoverable.
     */
    INTERNAL_ERROR;

    /** No failure of the stand-in can be fixed by the user. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}

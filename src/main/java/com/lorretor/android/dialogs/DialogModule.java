/*
 * Builds and shows alert dialogs and a progress dialog for the module's current context, which the
 * base class sets during the host's lifecycle. The shorter message and question overloads fill in
 * the app label as title and "OK" as button text. They then pass everything to a full version,
 * which builds and shows the dialog only when a context is present and its activity is not
 * finishing, and returns null otherwise. The progress methods go through the host's support
 * fragment manager under the tag "progressDialog", so showProgress and closeDialogs act on the
 * same fragment.
 */
package com.lorretor.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lorretor.android.fragments.ProgressDialogFragment;
import com.lorretor.android.module.FuzzModule;

public class DialogModule extends FuzzModule {

    /**
     * Reads the label resource id from the application info and resolves it to a string, which the
     * shorter overloads use as the default title; it needs a non-null context.
     */
    public String getAppName() {
        int stringId = getContext().getApplicationInfo().labelRes;
        return getContext().getString(stringId);
    }

    public AlertDialog makeDialog(String message, DialogInterface.OnClickListener listener) {
        return makeDialog(message, getAppName(), "OK", listener);
    }

    public AlertDialog makeDialogWithButton(String message, String buttonText, DialogInterface.OnClickListener listener) {
        return makeDialog(message, getAppName(), buttonText, listener);
    }

    public AlertDialog makeDialog(String message, String title, DialogInterface.OnClickListener listener) {
        return makeDialog(message, title, "OK", listener);
    }

    public AlertDialog makeDialog(String message, String title, String buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;
        AlertDialog alert = null;

        // The cast requires the context to be an Activity; when the context is null or the
        // activity is finishing, nothing is shown and null is returned.
        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
            builder = new AlertDialog.Builder(this.getContext());
            // Cancelable lets back or an outside tap dismiss the dialog; with no listener, the
            // button gets one that only cancels the dialog.
            builder.setMessage(message).setCancelable(true).setTitle(title).setPositiveButton(buttonText, listener == null ? new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            } : listener);
            alert = builder.create();
            alert.show();
        }

        return alert;
    }

    /**
     * One listener serves both buttons and can tell them apart by its which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public AlertDialog makeQuestion(String message, String affirmativeLabel, String negativeLabel, DialogInterface.OnClickListener listener) {
        return makeQuestion(message, getAppName(), affirmativeLabel, negativeLabel, listener, listener);
    }

    public AlertDialog makeQuestion(String message, String affirmativeLabel, String negativeLabel, DialogInterface.OnClickListener listenerPosAnswer, DialogInterface.OnClickListener listenerNegAnswer) {
        return makeQuestion(message, getAppName(), affirmativeLabel, negativeLabel, listenerPosAnswer, listenerNegAnswer);
    }

    public AlertDialog makeQuestion(String message, String title, String affirmativeLabel, String negativeLabel, DialogInterface.OnClickListener listener) {
        return makeQuestion(message, title, affirmativeLabel, negativeLabel, listener, listener);
    }

    public AlertDialog makeQuestion(String message, String title, String affirmativeLabel, String negativeLabel, DialogInterface.OnClickListener listenerPosAnswer, DialogInterface.OnClickListener listenerNegAnswer) {

        AlertDialog.Builder builder;
        AlertDialog alert = null;

        if (getContext() != null && !((Activity) getContext()).isFinishing()) {

            builder = new AlertDialog.Builder(this.getContext());
            // Each null listener is replaced on its own, so passing null for one answer still
            // gives that button a cancel action.
            builder.setMessage(message).setCancelable(true).setTitle(title).setPositiveButton(affirmativeLabel, listenerPosAnswer == null ? new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            } : listenerPosAnswer).setNegativeButton(negativeLabel, listenerNegAnswer == null ? new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            } : listenerNegAnswer);
            alert = builder.create();
            alert.show();
        }

        return alert;

    }

    public void showProgress(String message, boolean cancelable) {
        showProgress(getAppName(), message, cancelable);
    }

    public void showProgress(String title, String message, boolean cancelable) {
        if (this.getContext() != null) {

            // Requires a FragmentActivity; the cast throws for any other context.
            FragmentTransaction ft = ((FragmentActivity) this.getContext()).getSupportFragmentManager().beginTransaction();
            Fragment prev = ((FragmentActivity) this.getContext()).getSupportFragmentManager().findFragmentByTag("progressDialog");
            // Removing an earlier progress fragment in the same transaction replaces it rather
            // than stacking a second one.
            if (prev != null) {
                ft.remove(prev);
            }
            // The back-stack entry lets the back button pop the dialog; show() adds the fragment
            // and commits this transaction.
            ft.addToBackStack(null);
            // Create and show the dialog.
            DialogFragment newFragment = ProgressDialogFragment.newInstance(title, message, cancelable);
            newFragment.show(ft, "progressDialog");
        }
    }

    public void closeDialogs() {
        if (this.getContext() != null) {

            FragmentTransaction ft = ((FragmentActivity) this.getContext()).getSupportFragmentManager().beginTransaction();
            // Only the tagged progress fragment is dismissed, so alert dialogs from the builders
            // above stay open; showProgress ensures the tagged fragment is a DialogFragment.
            DialogFragment prev = (DialogFragment) ((FragmentActivity) this.getContext()).getSupportFragmentManager().findFragmentByTag("progressDialog");
            if (prev != null) {
                prev.dismiss();
            }
        }
    }
}

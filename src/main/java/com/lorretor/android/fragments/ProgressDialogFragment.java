/*
 * Builds a ProgressDialog from the title and message stored in the fragment's arguments, so the
 * dialog can be rebuilt whenever the fragment is recreated.
 */
package com.lorretor.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog shown by DialogModule.showProgress.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String title, String message, boolean cancelable){
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		// Set on the fragment, which applies it to the dialog it shows. With false, back presses
		// and outside taps do not dismiss the dialog.
		frag.setCancelable(cancelable);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		// Indeterminate, so the dialog shows a spinner with no progress value.
		dialog.setIndeterminate(true);
		return dialog;
	}
}

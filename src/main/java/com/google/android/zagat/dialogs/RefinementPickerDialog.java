package com.google.android.zagat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.zagat.interfaces.ZagatFilterChangeListener;
import com.google.android.zagat.views.RefineButton;
import com.google.zagat.R;

import java.util.ArrayList;

/**
 * Lets the user pick several refinement values from a list.
 */
public class RefinementPickerDialog extends DialogFragment {
	private ZagatFilterChangeListener.ValueType mValType;
	private ZagatFilterChangeListener mChangeListener;
	private boolean[] mChosen;
	private RefineButton mButton;
	private int mChoiceID;
	private ArrayList<String> mChoices;
	/**
	 * Current picks. They are seeded from the chosen flags and updated on every item toggle.
	 */
	private ArrayList<String> mSelections = new ArrayList<String>();
	private String mTitle;

	/**
	 * The fragment framework recreates fragments through this constructor; it sets none of the
	 * fields, so onCreateDialog closes such a picker instead of showing it.
	 */
	public RefinementPickerDialog() {
	}

	/**
	 * The chosen array, when not null, is read in parallel with choices and must be at least as
	 * long.
	 */
	public RefinementPickerDialog(final int choiceID,
			final ArrayList<String> choices, final boolean[] chosen,
			final String title, RefineButton button,
			ZagatFilterChangeListener.ValueType valType,
			ZagatFilterChangeListener changeListener) {
		mChoiceID = choiceID;
		mChoices = choices;
		mChosen = chosen;
		mTitle = title;
		if (mChosen != null) {
			for (int i = 0; i < mChoices.size(); i++) {
				if (chosen[i]) {
					mSelections.add(mChoices.get(i));
				}
			}
		}
		mButton = button;
		mValType = valType;
		mChangeListener = changeListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mChoices == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		String[] choices = new String[mChoices.size()];
		choices = mChoices.toArray(choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		// Set the dialog title
		builder.setTitle(mTitle)

		// Specify the list array, the items to be selected by default (null
		// for none), and the listener through which to receive callbacks when
		// items are selected
		.setMultiChoiceItems(choices, mChosen,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// which indexes mChoices, because the displayed array was built from it in
						// the same order.
						String choice = mChoices.get(which);
						if (isChecked) {
							mSelections.add(choice);
						} else {
							if (mSelections.contains(choice)) {
								// Removes only the first matching entry.
								mSelections.remove(choice);
							}
						}
					}
				})

		// Set the action buttons
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// The button and the listener receive the same mSelections list instance. Cancel calls
			// neither of them.
			public void onClick(DialogInterface dialog, int id) {
				mButton.setSelections(mSelections);
				mChangeListener.valChange(mValType, mSelections);
			}
		})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		return builder.create();
	}
}

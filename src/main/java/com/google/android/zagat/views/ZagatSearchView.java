/*
 * Builds a text field and a search button in code inside a RelativeLayout. The field fills the
 * width up to the button's left edge, and the button is pinned to the right edge. The remaining
 * methods pass text, editor actions, text watchers, item clicks and the suggestion adapter
 * straight on to the field.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretor.android.widgets.TypefacedAutoCompleteTextView;
import com.google.android.zagat.adapters.SearchAdapter;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.zagat.R;

/**
 * Action bar search field: an auto-complete text field with a search button on its right. The
 * button carries the id ActionBarActions.SEARCH_ACTION, so a click listener can tell it apart.
 * Focus listeners go to the text field and click listeners to the button.
 */
public class ZagatSearchView extends RelativeLayout
{
	TypefacedAutoCompleteTextView mTextView;
	ImageView mSearchButton;

	public ZagatSearchView(Context context)
	{
		super(context);
		createUI(context);
	}

	public void createUI(Context context)
	{
		// The text field is added first so that focus requests on this view land in it.
		// It filters at any length, so that clearing the field keeps the recent searches shown
		// instead of closing the drop-down.
		mTextView = new TypefacedAutoCompleteTextView(context)
		{
			@Override
			public boolean enoughToFilter()
			{
				return true;
			}
		};
		mTextView.setSingleLine(true);
		// Puts a search key on the soft keyboard. Pressing it reaches the listener given to
		// setOnEditorActionListener with IME_ACTION_SEARCH.
		mTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mTextView.setHint(R.string.search);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setHintTextColor(Color.LTGRAY);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The rule names the button by id before the button exists. RelativeLayout resolves it at
		// layout time, which is why the button gets that id below.
		textParams.addRule(RelativeLayout.LEFT_OF, ActionBarActions.SEARCH_ACTION);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mTextView, textParams);

		mSearchButton = new ImageView(context);
		// Without this id, the field's LEFT_OF rule finds no sibling, and the full-width field
		// would lie under the button.
		mSearchButton.setId(ActionBarActions.SEARCH_ACTION);
		mSearchButton.setImageResource(R.drawable.ic_search_search);
		mSearchButton.setScaleType(ImageView.ScaleType.CENTER);
		// Full height makes the whole right end of the strip tappable, and CENTER keeps the icon
		// at its own size.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mSearchButton, buttonParams);
	}

	public TypefacedAutoCompleteTextView getTypefacedTextView()
	{
		return mTextView;
	}

	public String getText()
	{
		// Reads the field's current Editable, which is empty rather than null when nothing has
		// been typed.
		return mTextView.getText().toString();
	}

	public void setText(String text)
	{
		mTextView.setText(text);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
	{
		mTextView.setOnEditorActionListener(listener);
	}

	public void addTextChangedListener(TextWatcher watcher)
	{
		mTextView.addTextChangedListener(watcher);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		// Fires when a suggestion in the drop-down is picked, not when the button is clicked.
		mTextView.setOnItemClickListener(listener);
	}

	/**
	 * Also opens the drop-down while the field has focus, because a new adapter (recent searches
	 * for an empty field, or late suggestions) is not shown until the text changes again.
	 */
	public void setAutoCompleteAdapter(SearchAdapter adapter)
	{
		mTextView.setAdapter(adapter);
		if (mTextView.hasFocus())
		{
			mTextView.showDropDown();
		}
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		mTextView.setOnFocusChangeListener(listener);
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		mSearchButton.setOnClickListener(listener);
	}
}

/*
 * Shows one list row that holds either a spinner while more items load or a two-line "unable to
 * connect" prompt. Every constructor builds the same layout through createUI. setStatus then
 * switches between the two looks, and getStatus returns the last status stored.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;

public class LoadMoreView extends RelativeLayout
{

	public static final int NOCONNECTION = 0;
	public static final int LOADING      = 1;
	/**
	 * This starts as LOADING to match the first layout, where the spinner is visible and the text
	 * is empty.
	 */
	int mStatus = LOADING;
	
	ProgressBar pBar;
	TypefacedTextView mReload;
	
	public LoadMoreView(Context context)
	{
		super(context);
		createUI(this, context);
	}

	public LoadMoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createUI(this, context);
	}
	
	public LoadMoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
		createUI(this, context);
   }
	
	private void createUI(RelativeLayout addToMe, Context context)
	{
		// The outer params are the AbsListView kind, full width and wrapped height, so the view
		// can sit in a list as a row.
		AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(absParams);
		
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout container = new RelativeLayout(context);
		// The children refer to each other by fixed ids: the text's RIGHT_OF rule uses the
		// spinner's id 901, so both must change together.
		container.setId(900);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		container.setLayoutParams(params);
		
		params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// An 8 dp margin is converted to pixels for this device and applied on all four sides of
		// the spinner.
		int marg = DeviceInfo.dip(8, context);
		pBar = new ProgressBar(context);
		pBar.setId(901);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(marg,marg,marg,marg);
		
		container.addView(pBar, params);
		
		params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mReload = new TypefacedTextView(context);
		mReload.setId(902);
		mReload.setText("");
		mReload.setTextSize(16);
		
		params.addRule(RelativeLayout.RIGHT_OF, 901);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		container.addView(mReload, params);

		
		addToMe.addView(container);
	}

	public void setStatus(int status)
	{
		// A repeated status returns at once, leaving visibility and text as they are.
		if(mStatus != status)
		{
			mStatus = status;
			
			switch(status)
			{
				case NOCONNECTION:
				{
					// GONE rather than INVISIBLE, so the spinner takes no space while the prompt
					// shows.
					pBar.setVisibility(View.GONE);
					mReload.setText("Unable to connect.\nTAP to load more.");
				}
				break;
				
				case LOADING:
				// Any value other than NOCONNECTION counts as loading. The spinner shows and the
				// no-connection text is cleared.
				default:
				{
					pBar.setVisibility(View.VISIBLE);
					mReload.setText("");
				}
			}
		}
	}
	
	public int getStatus()
	{
		return mStatus;
	}
}

/*
 * A frame layout that stacks a single-line title text and a logo image in the same space and shows
 * one of them at a time. Every constructor builds both children through createUI. Setting a title
 * makes the text visible and hides the logo, and showLogo does the reverse. Because createUI casts
 * the context to ZagatActivity, the view can only be built with such an activity as its context.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.zagat.R;

public class ZagatTitleView extends FrameLayout
{
	TypefacedTextView mTitleView;
	ImageView mLogoView;
	
	public ZagatTitleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createUI(context);
	}

	public ZagatTitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createUI(context);
	}

	public ZagatTitleView(Context context)
	{
		super(context);
		createUI(context);
	}
	
	public void createUI(Context context)
	{
		// Any other context type throws ClassCastException here. The layout is inflated with no
		// parent, so its root layout params are dropped and the params are set on the next lines.
		mTitleView = (TypefacedTextView)(((ZagatActivity)context).getLayoutInflater().inflate(R.layout.bold_text_view, null));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        mTitleView.setLayoutParams(params);
        mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitleView.setTextColor(Color.WHITE);
        // Together with the single-line and end-ellipsize calls, this keeps long titles on one
        // line, cut off with an ellipsis.
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setSingleLine(true);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(mTitleView);
        
		mLogoView = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        mLogoView.setLayoutParams(params2);
	    mLogoView.setScaleType(ImageView.ScaleType.CENTER);

	    // The logo starts out showing the transparentdrawable resource.
	    mLogoView.setImageResource(R.drawable.transparentdrawable);

	    // Both children are visible and overlap until the first setTitle or showLogo call picks
	    // one.
	    addView(mLogoView);
	}
	
	/**
	 * Clears the text only if it still equals the given string, so a caller can remove its own
	 * title without wiping one set later. Any Throwable, such as a NullPointerException for a null
	 * argument, is swallowed and the text is left unchanged.
	 */
	public void clearTitle(String inTitleSuspected)
	{
		try
		{
			String title = mTitleView.getText().toString();
			if(inTitleSuspected.equals(title))
			{
				mTitleView.setText("");
			}
		}
		catch(Throwable e)
		{
			
		}
	}
	public void setTitle(String inTitle)
	{
		mTitleView.setText(inTitle);
		hideLogo();
	}
	
	public void showLogo()
	{
		mTitleView.setVisibility(View.GONE);
		mLogoView.setVisibility(View.VISIBLE);
	}
	
	public void hideLogo()
	{
		mTitleView.setVisibility(View.VISIBLE);
		mLogoView.setVisibility(View.GONE);
	}
	
	public void setTitle(int resId)
	{
		mTitleView.setText(resId);
		hideLogo();
	}
	
	public String getTitle()
	{
		// Returns a fresh copy of the current text, which is an empty string after clearTitle has
		// matched.
		return new String(mTitleView.getText().toString());
	}
}

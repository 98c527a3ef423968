/*
 * Renders a refine-filter button whose header is the category name plus a formatted count of
 * selections, with the selections listed comma-separated underneath. Setting either the category
 * or the selections redraws both text views through setupUI.
 */
package com.google.android.zagat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorretor.android.widgets.TypefacedTextView;
import com.google.zagat.R;

import java.util.ArrayList;

public class RefineButton extends RelativeLayout
{
	TypefacedTextView mHeader;
	TypefacedTextView mSubtext;
	
	String mCategory; 				// The category this is for
	ArrayList<String> mSelections;  // The categorys Selection for this button
	
	public RefineButton( Context ctx )
	{
		super( ctx );
		createUI( ctx );
	}
	
	public RefineButton( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs);
		createUI( ctx );
	}
	
	public RefineButton( Context ctx, AttributeSet attrs, int defStyle )
	{
		super( ctx, attrs, defStyle );
		createUI( ctx );
	}
	
	public void createUI( Context ctx )
	{
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.refine_picker_button, this, true); 
        mHeader = (TypefacedTextView) findViewById(R.id.picker_header);
        mSubtext = (TypefacedTextView) findViewById(R.id.picker_subtext);
	}
	
	/**
	 * With no selections the subtext is hidden and the header is the bare category; otherwise the
	 * filters_selected string, formatted with the count, is appended to the category.
	 */
	protected void setupUI()
	{
		String mHeaderText = mCategory;
		if( mSelections != null && mSelections.size() > 0 )
		{
			String mNum = String.format(getContext().getString(R.string.filters_selected), mSelections.size() ); 
			mHeaderText += mNum;
			mSubtext.setText(getSelectionAsString());
			mSubtext.setVisibility(View.VISIBLE);
		}
		else
			mSubtext.setVisibility(View.GONE);
		
        mHeader.setText(mHeaderText);
	}
	
	public void setCategory( String inCategory )
	{
		mCategory = inCategory;
		setupUI();
	}
	
	public void setSelections( ArrayList<String> inSelections )
	{
		mSelections = inSelections;
		setupUI();
	}
	
	/**
	 * Requires a non-empty list: each entry gets a trailing ", " and the last two characters are
	 * then cut, so ["A", "B"] builds "A, B, " and returns "A, B". An empty list would give a
	 * negative substring end and throw, which setupUI avoids by checking the size first.
	 */
	public String getSelectionAsString()
	{
		String joined = "";
		for( String selection : mSelections )
		{
			joined += selection + ", ";
		}
		
		//chop off last ,
		joined = joined.substring(0, joined.length() - 2 );
		
		return joined;
	}

	public ArrayList<String> getSelections() {
		return mSelections;
	}
}

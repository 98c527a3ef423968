/*
 * Span that carries a ready Typeface and applies it to the paint for both drawing and measuring,
 * so the measured width matches the drawn text.
 */
package com.lorretor.android.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures the spanned text with the given typeface instead of the family's.
 */
public class TypefacedSpannable extends TypefaceSpan {
	private final Typeface mTypeface;

	public TypefacedSpannable(String family, Typeface typeface){
		// The family name goes only to the superclass. Both overrides ignore it.
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds){
		ds.setTypeface(mTypeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint){
		paint.setTypeface(mTypeface);
	}
}

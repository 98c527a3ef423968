package com.lorretor.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.lorretor.android.R;
import com.lorretor.android.fonts.FontManager;

/**
 * TypefacedMultiAutoCompleteTextView is a {@link MultiAutoCompleteTextView} whose
 * typeface can be set from layout attributes or by font name.
 */
public class TypefacedMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	public TypefacedMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Without attributes init is skipped, so the inherited default typeface stays.
	 */
	public TypefacedMultiAutoCompleteTextView(Context context) {
		super(context);
	}

	public TypefacedMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Set the typeface for the TypefacedMultiAutoCompleteTextView from its attributes.
	 * Nothing is done in edit mode.
	 */
	public void init(Context context, AttributeSet attrs) {
		// Do not render when in edit mode if its not in edit mode but has
		// as attribute set attempt to get the attribute a set the typeface.
		if (!isInEditMode() && attrs != null) {
			// Indices 0 to 3 must match the attribute order of the styleable; the strings stay
			// usable after recycle.
			TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.TypefacedMultiAutoCompleteTextView, 0, 0);		 
			String typefaceName = array.getString(R.styleable.TypefacedMultiAutoCompleteTextView_typeface);
			String fontFamilyName = array.getString(R.styleable.TypefacedMultiAutoCompleteTextView_typefaceFamily);
			String fontStyleName = array.getString(R.styleable.TypefacedMultiAutoCompleteTextView_typefaceStyle);
			String fontTypeName = array.getString(R.styleable.TypefacedMultiAutoCompleteTextView_typefaceType);
			array.recycle();
			// if no attribute return after using default typeface
			if (typefaceName != null) {
				// A full typeface name wins over the family, style and type attributes.
				setTypeface(FontManager.getSharedInstance().getTypeface(
						context, typefaceName));
			} else {
				// All three parts are needed; if any is missing Typeface.DEFAULT is used.
				if ((fontFamilyName != null) && (fontStyleName != null) && (fontTypeName != null)) {
					// Joined with an underscore: Sans, Bold and ttf give Sans_Bold.ttf.
					typefaceName = fontFamilyName + "_" + fontStyleName + "." + fontTypeName;
					setTypeface(FontManager.getSharedInstance().getTypeface(
							context, typefaceName));
				} else
					setTypeface(Typeface.DEFAULT);
			}
		}
	}
	
	/**
	 * Sets a new font.
	 * 
	 * @param newFont
	 *            New font name.
	 */
	public void setFontName(String newFont) {
		if (newFont != null) {
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(),
					newFont));
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}
	
	/**
	 * Sets a new font built from family, style and file type.
	 * 
	 * @param family
	 * 				Font family
	 * @param style
	 * 				Style of the font
	 * @param type
	 * 				File type of the font
	 */
	public void setFont(String family, String style, String type) {
		if ((family != null) && (style != null) && (type != null)) {
			// Joined with a hyphen here: Sans, Bold and ttf give Sans-Bold.ttf, not the name the
			// attribute path builds.
			String newFont = family + "-" + style + "." + type;
			setTypeface(FontManager.getSharedInstance().getTypeface(getContext(),
					newFont));
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}

}

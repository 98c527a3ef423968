/*
 * Lists ten entries, each a title over a gray box of license text, read from string resources
 * looked up by name. Rows are RelativeLayouts built once and recycled; children are found again
 * through fixed view ids.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;

public class OpenSourceAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// Fixed at ten rows; positions 0–9 read resources module1..module10 and
		// license1..license10.
		return 10;
	}

	@Override
	public Object getItem( int position ) {
		return null;
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( int position, View itemView, ViewGroup viewGroup ) {
		final Context context = viewGroup.getContext();

		final RelativeLayout rl;
		final TypefacedTextView moduleText;
		final TypefacedTextView licenseText;

		// A new row builds a RelativeLayout with a title and a gray license box below it; a
		// recycled row finds the same two views by id.
		if ( itemView == null ) {
			rl = new RelativeLayout( context );
			final int margin = DeviceInfo.convertToDensity(10, context);
			final int licensePadding = DeviceInfo.convertToDensity(8, context);
			rl.setPadding( 0, margin, 0, margin );

			// Module Title
			moduleText = new TypefacedTextView( context );
			// Ids 100 and 101 tie the BELOW rule to the title and let recycled rows find their
			// children.
			moduleText.setId( 100 );
			moduleText.setTextColor( Color.BLACK );
			moduleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 );
			RelativeLayout.LayoutParams moduleParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			moduleParams.setMargins( margin, 0, 0, 0 );
			rl.addView( moduleText, moduleParams );

			licenseText = new TypefacedTextView( context );
			licenseText.setId( 101 );
			licenseText.setTextColor( Color.BLACK );
			licenseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 );
			licenseText.setBackgroundColor( Color.LTGRAY );
			licenseText.setPadding(licensePadding, licensePadding, licensePadding, licensePadding );

			RelativeLayout.LayoutParams licenseParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			licenseParams.addRule( RelativeLayout.BELOW, 100 );
			licenseParams.setMargins( margin, margin, margin, margin );
			rl.addView( licenseText, licenseParams );
		}
		else {
			rl = (RelativeLayout) itemView;
			moduleText = (TypefacedTextView) rl.findViewById( 100 );
			licenseText = (TypefacedTextView) rl.findViewById( 101 );
		}

		final String module = "module" + (position + 1);
		// Resolves the string by name at run time; getIdentifier returns 0 when no resource has
		// that name, and getString then throws Resources.NotFoundException.
		final int id_module = viewGroup.getResources().getIdentifier( module, "string", viewGroup.getContext().getPackageName() );
		// Two leading spaces indent the title past its left margin.
		moduleText.setText( "  " + viewGroup.getResources().getString( id_module ) );

		final String license = "license" + (position + 1);
		// Same name lookup as the title, e.g. position 0 reads "license1".
		final int id_license = viewGroup.getResources().getIdentifier( license, "string", viewGroup.getContext().getPackageName() );
		licenseText.setText( viewGroup.getResources().getString( id_license ) );

		return rl;
	}

}

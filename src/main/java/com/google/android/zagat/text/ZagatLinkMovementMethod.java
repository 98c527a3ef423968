/*
 * Intercepts the finger-up of a tap on linked text. It maps the touch to a character offset and
 * finds the URLSpan there; for http and https links inside a ZagatActivity, it opens the link in a
 * new InAppWebFragment placed in the content view. Every other event and link goes to
 * LinkMovementMethod.
 */
package com.google.android.zagat.text;

import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.fragments.InAppWebFragment;
import com.google.zagat.R;

/**
 * Opens tapped web links in the app's InAppWebFragment. Other links (mailto, tel, ...) and text
 * outside a ZagatActivity keep the default LinkMovementMethod handling.
 */
public class ZagatLinkMovementMethod extends LinkMovementMethod {

	private static ZagatLinkMovementMethod sInstance;

	/**
	 * Returns one shared instance, created on first use. The instance has no fields, so all text
	 * views can share it.
	 */
	public static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ZagatLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && widget.getContext() instanceof ZagatActivity) {
			// Finds the link under the finger the same way LinkMovementMethod does.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

			// Only the first span at the offset is used, and the prefix test passes both http and
			// https.
			if (links.length != 0 && links[0].getURL().startsWith("http")) {
				Bundle bndl = new Bundle();
				bndl.putString("URL", links[0].getURL());
				InAppWebFragment frag = new InAppWebFragment();
				frag.setArguments(bndl);
				((ZagatActivity) widget.getContext()).getActivityModule()
						.replaceFragment(frag, true, R.id.ContentView, "InAppWebFragment");
				// Returning true keeps super from also running the link's default action.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}

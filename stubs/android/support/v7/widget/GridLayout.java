/*
 * Stand-in for support-library gridlayout-v7 (android.support.v7.widget.GridLayout): the only
 * version a registry serves is an AAR whose dependencies clash with support-v4 19.1.0. The
 * framework's own GridLayout has everything the app calls, so this just keeps the import.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

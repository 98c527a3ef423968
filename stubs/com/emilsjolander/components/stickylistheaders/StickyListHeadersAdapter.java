/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders): the old
 * package and its ListView-based API are served by no registry.
 * A list adapter whose rows fall into sections: rows with the same header id share a header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}

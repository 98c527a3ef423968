/*
 * Lists the rejected tags, and tapping a row passes that tag and its cell to the adapter's
 * changeTag. Choosing the check action calls the adapter's updateTags and then leaves through
 * onBackPressed. The home button, shown with a cancel icon, leaves the same way without calling
 * updateTags.
 */
package com.google.android.zagat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.TagsAdapter;
import com.google.android.zagat.caches.RejectedTagsCache;
import com.google.android.zagat.model.TagObject;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.zagat.R;

import java.util.ArrayList;

public class EditTagsFragment extends ZagatFragment implements AdapterView.OnItemClickListener {
    
    TagsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and can add the check action.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, null);
        
        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setBackgroundResource(R.color.whiteColor);
        listView.setDivider(getResources().getDrawable(R.drawable.menu_divider));
        listView.setDividerHeight(DeviceInfo.dip(1, getActivity()));
        
        mAdapter = new TagsAdapter((ArrayList<TagObject>)RejectedTagsCache.getSharedInstance().getTags().clone());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        
        return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id CHECK_ACTION must match the case in onOptionsItemSelected.
        if (!isDrawerOpen() && shouldShowActions()) {
            menu.add(Menu.NONE, ActionBarActions.CHECK_ACTION, Menu.NONE, getString(R.string.accept)).setIcon(R.drawable.ic_check_state).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case ActionBarActions.CHECK_ACTION:
                // Accepting saves the tags, then closes like the home button
                mAdapter.updateTags();
            // Also reached by fall-through from CHECK_ACTION. A break after updateTags() would save without
            // closing.
            case android.R.id.home:
                ((ZagatActivity)getActivity()).onBackPressed();
                break;
            default:
                // Other items go to the base class, which decides whether they count as handled.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    @Override
    public void actionBarForFragment() {
        super.actionBarForFragment();
        ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        // The home button shows a cancel icon, and pressing it leaves without calling updateTags.
        sab.setIcon(R.drawable.ic_cancel_state);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is a TypefacedTextView that carries its TagObject as its tag. changeTag
        // receives both, so it can update the tag and its cell together.
        TypefacedTextView cell = (TypefacedTextView)view;
        TagObject tag = (TagObject)cell.getTag();
        mAdapter.changeTag(tag, cell);
    }

}

/*
 * Shows a four-row settings menu and sends each tap to a sub-screen or an external intent.
 * onCreateView calls SearchResultsCache.deleteSearchResultsCache before building the view. The
 * adapter holds string resource ids, and onItemClick reads the id at the tapped position to
 * dispatch to settings, privacy, feedback or help. actionBarForFragment turns off the title, up
 * arrow and drawer indicator and shows the settings string in the custom title view.
 */
package com.google.android.zagat.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.SettingsAdapter;
import com.google.android.zagat.caches.SearchResultsCache;
import com.google.zagat.R;

public class SettingsFragment extends ZagatFragment implements AdapterView.OnItemClickListener {

    /**
     * Its items are Integer string resource ids, so a tapped position maps back to the row's label
     * id.
     */
    SettingsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        SearchResultsCache.deleteSearchResultsCache();
        View view = inflater.inflate(R.layout.list, null);
        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView
            .setAdapter(mAdapter = new SettingsAdapter(new int[] { R.string.settings, R.string.legal_and_privacy, R.string.feedback,
                R.string.help }));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Routing uses the label id, not the position, so reordering the array does not change
        // what each row opens.
        int id = ((Integer)mAdapter.getItem(position)).intValue();
        switch (id) {
        case R.string.settings:
            settings();
            break;
        case R.string.legal_and_privacy: {
            privacy();
            break;
        }
        case R.string.help: {
            help();
            break;
        }
        case R.string.feedback: {
            feedback();
            break;
        }
        }
    }

    @Override
    public void privacy() {

        // The legal screen replaces the main content area under the tag "LegalFragment".
        LegalFragment legalFragment = new LegalFragment();
        ((ZagatActivity)getActivity()).getActivityModule().replaceFragment(legalFragment, true, R.id.ContentView,
            "LegalFragment");
    }

    @Override
    public void settings() {
        // The user options screen replaces the main content area under the tag
        // "UserOptionsFragment".
        UserOptionsFragment userOptionsFragment = new UserOptionsFragment();
        ((ZagatActivity)getActivity()).getActivityModule().replaceFragment(userOptionsFragment, true, R.id.ContentView,
            "UserOptionsFragment");
    }

    @Override
    public void help() {

        // Opens the help_url string in whatever app handles ACTION_VIEW.
        Intent help = new Intent(Intent.ACTION_VIEW);
        help.setData(Uri.parse(getString(R.string.help_url)));
        startActivity(help);

    }

    @Override
    public void feedback() {
        // Builds a plain-text send intent with recipient, subject, device brand, model, OS release
        // and app versionName, shown through a chooser; any Throwable, such as missing package
        // info or no handler, leaves the tap doing nothing.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            Intent feedback = new Intent(Intent.ACTION_SEND);
            feedback.setType("text/plain");
            String[] to = { "app-feedback@mail.example" };
            feedback.putExtra(Intent.EXTRA_EMAIL, to);
            feedback.putExtra(Intent.EXTRA_SUBJECT, "Zagat mobile app feedback");
            feedback.putExtra(Intent.EXTRA_TEXT, "Device: " + Build.BRAND + " " + Build.MODEL + " " + android.os.Build.VERSION.RELEASE + "\n" + "Version: "
                + pInfo.versionName + "\n" + "Your comments and suggestions:" + "\n\n\n");
            startActivity(Intent.createChooser(feedback, "Send with:"));
        } catch (Throwable e) {
            // Errors are ignored
        }
    }

    public void editTags() {
        // Opens the tag editor in the main content area under the tag "EditTagsFragment".
        EditTagsFragment editTagsFragment = new EditTagsFragment();
        ((ZagatActivity)getActivity()).getActivityModule().replaceFragment(editTagsFragment, true, R.id.ContentView, "EditTagsFragment");
    }

    @Override
    public void actionBarForFragment() {
        // After the base setup, this screen shows its own title in the custom view, with no up
        // arrow or drawer indicator.
        super.actionBarForFragment();
        ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
        sab.setDisplayShowCustomEnabled(true);
        sab.setDisplayShowTitleEnabled(false);
        sab.setDisplayHomeAsUpEnabled(false);
        setDrawerIndicatorEnabled(false);
        getZagatActivity().getTitleView().setTitle(R.string.settings);
    }

}

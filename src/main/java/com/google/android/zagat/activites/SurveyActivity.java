/*
 * Turns the survey link into a full-screen web page. onCreate writes the page URL and the web
 * fragment's class name into the intent's extras before calling super.onCreate, so the inherited
 * setup loads that fragment, and then disables the drawer. onBackPressed looks the fragment up by
 * the same class-name tag and lets it take back presses while it can.
 */
package com.google.android.zagat.activites;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lorretor.android.util.ClassUtil;
import com.google.android.zagat.fragments.InAppWebFragment;
import com.google.zagat.R;

/**
 * Opened from the survey notification. Shows the survey page, the intent's data, in an
 * InAppWebFragment; back steps through the page history before leaving.
 */
public class SurveyActivity extends MainZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity module loads the fragment named in these extras during super.onCreate.
        Bundle fargs = new Bundle();
        // getDataString gives null when the intent carries no data, and the fragment then gets no
        // URL.
        fargs.putString("URL", getIntent().getDataString());
        fargs.putBoolean("ShowMenu", false);
        getIntent().putExtra("fragment_load", ClassUtil.getPackageClassName(InAppWebFragment.class));
        getIntent().putExtra("fragment_extras", fargs);

        super.onCreate(savedInstanceState);

        // There is no menu here: home goes back and the drawer stays closed.
        setDrawerIndicatorEnabled(false);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onBackPressed() {
        InAppWebFragment frag = (InAppWebFragment) getSupportFragmentManager()
                .findFragmentByTag(ClassUtil.getPackageClassName(InAppWebFragment.class));
        // The screen is left through the inherited handling only when the fragment is gone or
        // goBack reports that it did not step back.
        if (frag == null || !frag.goBack()) {
            super.onBackPressed();
        }
    }
}

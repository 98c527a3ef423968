package com.google.android.zagat.activites;

/**
 * Shows the photo pager (ImageFragment) named in its "fragment_load" extra.
 */
public class GalleryZActivity extends ZagatActivity {
}

/*
 * Pages through an array of photo links. Each page is a RelativeLayout holding a full-size
 * ZagatURLImageView with a centred ProgressBar, and the bar is handed to the image view.
 * instantiateItem adds the cell to the container and returns that same cell as the page key.
 * isViewFromObject matches the key by identity, and destroyItem removes it.
 */
package com.google.android.zagat.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.zagat.request.ZagatImageRequest;
import com.google.android.zagat.widgets.ZagatURLImageView;

public class ImagePagerAdapter extends PagerAdapter {

	
	String[] mPhotos;
	
	public ImagePagerAdapter(String[] imageArray) {
		mPhotos = imageArray;
	}
	
	@Override
	public int getCount() {
		// A null array yields zero pages.
		return (mPhotos != null) ? mPhotos.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Context context = container.getContext();
		
		ProgressBar bar = new ProgressBar(context);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout cell = new RelativeLayout(context);
		cell.setLayoutParams(frameParams);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		ZagatURLImageView imageView = new ZagatURLImageView(context);
		String mLink = mPhotos[position];
		imageView.setProgressBar(bar);
		// The stored link is turned into a full-size image URL before loading starts.
		imageView.setURL(ZagatImageRequest.getImageUrl(mLink, ZagatImageRequest.Size.FULL_SIZE));
		
		// The image is added before the bar, so the bar is drawn on top of it while loading.
		cell.addView(imageView, lp);

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		final int progressBarID = 301;
		bar.setId(progressBarID);
		cell.addView(bar, relParams);
		
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// PagerAdapter expects instantiateItem itself to attach the page to the container.
		container.addView(cell, containerParams);

		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the cell returned by instantiateItem, so removing it detaches the whole page.
		container.removeView((View) object);
	}

}

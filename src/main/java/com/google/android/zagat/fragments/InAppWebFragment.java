/*
 * Shows a web page inside the app as a horizontal progress bar stacked above a WebView, both built
 * in code rather than from a layout. The page URL, an optional title and a ShowMenu flag come from
 * the fragment arguments, which onCreate and onViewCreated read, so the arguments bundle must be
 * set before the fragment is added. Two inner clients drive the page. MyWebChromeClient moves the
 * progress bar and answers JavaScript confirm dialogs. CustomWebClient sends mail, market and tel
 * links to other apps and turns some site story and place links into native fragments. Lifecycle
 * methods pause, resume and tear down the WebView, and goBack lets the host walk the page history.
 */
package com.google.android.zagat.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.activites.MainZActivity;
import com.google.zagat.R;

public class InAppWebFragment extends ZagatFragment {
    WebView mWebView;
	ProgressBar mProgress;
    /**
     * Title from the arguments; it stays null when the Title key is absent, and it is also passed
     * as the title of fragments opened from links.
     */
    String title;
    /**
     * Set by CustomWebClient when a page starts and finishes; it starts true because no page has
     * finished yet.
     */
    protected boolean loadingNow = true;
    /**
     * Defaults to true, so the full action bar setup in actionBarForFragment applies unless the
     * arguments say otherwise.
     */
    boolean mShowMenu = true;
    
    @Override  
    public void onCreate(Bundle savedInstanceState)  
    {  
    	// getArguments() is used without a null check, so this fragment must always be created
    	// with an arguments bundle.
    	if(getArguments().containsKey("Title")) {
    		title = getArguments().getString("Title");
    	}
    	if(getArguments().containsKey("ShowMenu")) {
    		mShowMenu = getArguments().getBoolean("ShowMenu");
    	}
    	super.onCreate(savedInstanceState);  
        // Retaining the instance keeps these fields and the WebView across configuration changes
        // instead of rebuilding them from the arguments.
        setRetainInstance(true);  
        setHasOptionsMenu(true);
    }  
    
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container,   
            Bundle savedInstanceState)   
    {  
    	super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout content = new LinearLayout(getActivity());
		content.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(contentParams);
		
		LinearLayout.LayoutParams progressParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The horizontal style gives a determinate bar whose value onProgressChanged sets from 0
		// to 100.
		mProgress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(false);
		content.addView(mProgress, progressParams);
		
		mWebView = new WebView(getActivity()) {
 			
            @Override
            public void destroy() {
 				// The real destroy is put off by the zoom controls timeout plus one second, so the
 				// view stays alive for that span after this returns; realDestroy then runs the
 				// platform destroy.
 				postDelayed(new Runnable() {
					public void run() {
						realDestroy();
					}
				}, ViewConfiguration.getZoomControlsTimeout() + 1000);
            }
            
            public void realDestroy() {
            	super.destroy();
            }
            
            @Override
        	protected void onDetachedFromWindow() {
        		try {
        			// mWebView is this same view, so detaching it from the window stops loading
        			// and schedules the delayed destroy above; errors are swallowed so detaching
        			// always reaches the super call.
        			if (mWebView != null) {
        				mWebView.getSettings().setBuiltInZoomControls(true);
        				mWebView.stopLoading();
        				mWebView.destroy();
        			}
        		} catch (Exception ex) {
        			
        		}
        		super.onDetachedFromWindow();
        	}
		};
		mWebView.setWebChromeClient(new MyWebChromeClient());

		LinearLayout.LayoutParams webViewParams = new
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(webViewParams);
		// zoom in and out
		mWebView.getSettings().setBuiltInZoomControls(true);
       mWebView.setWebViewClient(new CustomWebClient());
       // Replaces the default user agent, so sites see a mobile Safari browser string with
       // "android" appended.
       mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0"
    		   								+ " like Mac OS X; en-us)"
    		   								+ " AppleWebKit/532.9 (KHTML, like Gecko)"
    		   								+ " Version/4.0.5 Mobile/8A293"
    		   								+ " Safari/6531.22.7 android");
       mWebView.getSettings().setJavaScriptEnabled(true);
       mWebView.getSettings().setDomStorageEnabled(true);
       mWebView.getSettings().setAllowFileAccess(true);
       mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
       mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
       // Together with the wide viewport and overview mode set below, the page lays out at its own
       // width and opens zoomed out to fit the screen.
       mWebView.setInitialScale(1);
       mWebView.setHorizontalScrollBarEnabled(false);
       mWebView.getSettings().setLoadWithOverviewMode(true);
       mWebView.getSettings().setUseWideViewPort(true);
       mWebView.requestFocus(View.FOCUS_DOWN);

       // A tap gives the WebView focus if it lacks it; returning false leaves the event for the
       // WebView to handle as usual.
       mWebView.setOnTouchListener(new View.OnTouchListener() {
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                   case MotionEvent.ACTION_DOWN:
                   case MotionEvent.ACTION_UP:
                       if (!v.hasFocus()) {
                           v.requestFocus();
                       }
                       break;
               }
               return false;
           }
       });
       
       //make sure the webview's passwords are NEVER saved
       mWebView.getSettings().setSavePassword(false);
       mWebView.setBackgroundColor(Color.WHITE);
       content.addView(mWebView);
		
       return content;
    }  
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
            // Returning false for the home button leaves up navigation to the activity instead of
            // handling it here.
            case android.R.id.home:
            	handled = false;
                break; 
            default:
            	handled = super.onOptionsItemSelected(item);
        }
        return handled;
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	// The view exists by now, so loadUrl can reach mWebView; a missing URL argument just
    	// leaves the page blank.
    	String url = getArguments().getString("URL");
    	loadUrl(url);
    }
    
    public void loadUrl(String url) {
    	// Does nothing before the view is built, or for a null or empty URL.
    	if (mWebView != null && StringUtils.stringNotNullOrEmpty(url)) {
    		mWebView.loadUrl(url);
    	}
    }
    
	@Override
	public void onPause() {
		// pauseTimers is process-wide and stops JavaScript timers for every WebView, not only this
		// one; onResume undoes it.
		mWebView.pauseTimers();
		
    	try {
    		// The method is looked up by reflection, so the call runs only where WebView has a
    		// public onPause; any failure, a missing method included, is ignored.
    		Class.forName("android.webkit.WebView")
                .getMethod("onPause", (Class[]) null)
                .invoke(mWebView, (Object[]) null);
    	} catch (Throwable e) { }
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mWebView.resumeTimers();
		
    	try {
    		// Mirrors onPause: a reflective onResume call, with any failure ignored.
    		Class.forName("android.webkit.WebView")
                .getMethod("onResume", (Class[]) null)
                .invoke(mWebView, (Object[]) null);
    	} catch (Throwable e) { }
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Same teardown as onDetachedFromWindow; whichever path runs, the real destroy happens
		// after the delay.
		try {
			if (mWebView != null) {
				mWebView.getSettings().setBuiltInZoomControls(true);
				mWebView.stopLoading();
				mWebView.destroy();
			}
		} catch (Exception ex) {
			
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true only if the page history had an entry to go back to, so the caller can fall
	 * back to its own back handling on false.
	 */
	public boolean goBack() {
		boolean handled = false;
		if (mWebView.canGoBack()) {
        	mWebView.goBack();
        	handled = true;
        }
		return handled;
	}
 
    final class MyWebChromeClient extends WebChromeClient 
    {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
        {
            new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, 
                        new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, 
                        new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                result.cancel();
                            }
                        })
                .create()
                .show();

            // Returning true means the page's confirm() waits for this dialog. OK confirms, and
            // Cancel, back or a tap outside cancels.
            return true;
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        	// Shows the bar again when a new load starts after a finished one. For example, 30
        	// makes a hidden bar visible and sets it to 30, while 100 fills it and then hides it.
        	if (newProgress < 100 && mProgress.getVisibility() == View.GONE) {
        		mProgress.setVisibility(View.VISIBLE);
        	}
        	mProgress.setProgress(newProgress);
        	if (newProgress == 100) {
        		mProgress.setVisibility(View.GONE);
        	}
        }
    }
    
	/**
	 * Hands mailto, market and tel links to other apps and opens zagat.com
	 * story and place links as fragments inside the app.
	 */
	protected class CustomWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning true tells the WebView not to load the URL itself; only the fallthrough to
			// checkForZagatObject can make the result false.
			boolean handled = true;
			// The prefix checks are case-sensitive and match anything starting with these letters;
			// each match goes to whatever app handles an ACTION_VIEW of that URI.
			if (url.startsWith("mailto")) {
	            final Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent);
			} else if (url.startsWith("market")) {
	            final Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent);
			} else if (url.startsWith("tel")) {
	            final Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent);
			} else {
				handled = checkForZagatObject(url);
			}
			return handled;
		}
		
		/**
		 * Maps site links to native screens: /story/ gives an article, and /r/ or /h/ gives a
		 * place. Everything after the prefix, query string included, becomes the slug. For
		 * example, domain plus "/r/abc" yields slug "abc" and type "place" and opens a
		 * PlaceFragment. Any other URL returns false, so the WebView loads it.
		 */
		public boolean checkForZagatObject(String url) {
			boolean handled = false;
            String domain = "http://www.zagat.com";
            String slug = "";
            String type = null;
            // Only the plain http form of the domain matches; other schemes or hosts fall through
            // with type still null.
            if(url.startsWith(domain+"/story/")) {
                slug = url.replaceFirst(domain+"/story/","");
                type = "article";
            } else if(url.startsWith(domain + "/r/" )) {
                slug = url.replaceFirst(domain+"/r/","");
                type = "place";
            }
            else if(url.startsWith(domain + "/h/" )) {
                slug = url.replaceFirst(domain+"/h/","");
                type = "place";
            }
            
            ZagatFragment frag = null;
            if(type != null) {
            	if(type.equalsIgnoreCase("article")) {
            		frag = new ArticleFragment();
            	} else if(type.equalsIgnoreCase("place")) {
            		frag = new PlaceFragment();
            	}
            }
            // The new fragment replaces the one in ContentView and goes on the back stack, so back
            // returns to this page; the host activity must be a MainZActivity.
            if(frag != null) {
            	handled = true;
            	Bundle bndl = new Bundle();
            	bndl.putString("Slug", slug);
            	bndl.putString("Type", type);
                frag.setArguments(bndl);
            	((MainZActivity)getActivity()).getActivityModule()
            		.replaceFragment(frag, true, R.id.ContentView, title);
            }
            
			return handled;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Skipped once the activity is gone or finishing, since its options menu can no longer
			// be rebuilt.
			if (getActivity() != null && getActivity().isFinishing() == false) {
				loadingNow = false;
				// Rebuilding the options menu lets it read the updated loadingNow.
				getZagatActivity().supportInvalidateOptionsMenu();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (getActivity() != null && getActivity().isFinishing() == false) {
				loadingNow = true;
				getZagatActivity().supportInvalidateOptionsMenu();
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Never load pages whose certificate could not be verified
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void actionBarForFragment() {
		super.actionBarForFragment();
		// With the menu shown, the drawer indicator gives way to the up arrow and the state icon;
		// the title may be null here.
		if (mShowMenu == true) {
			ActionBar sab = getZagatActivity().getSupportActionBar();
			sab.setDisplayHomeAsUpEnabled(true);
			sab.setIcon(R.drawable.icon_state);
			setDrawerIndicatorEnabled(false);
			getZagatActivity().setTitle(title);
		} else {
			getZagatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Without the menu, a null title is shown as an empty string.
			if(title == null) {
				getZagatActivity().setTitle("");
			} else {
				getZagatActivity().setTitle(title);
			}
		}
		
	}
    
    

}

/*
 * Shows a paged grid of wallpapers for one tag passed in the launching intent, with a detail pager
 * laid over the same screen, and lets the user like or download items. Pages are fetched in
 * background tasks through ApiServer and appended to one shared list, listWallapers. The grid
 * adapter and the detail fragment are both given that list and are refreshed from it after each
 * change. Scrolling near the end of either view starts the next fetch, and the isUpdate flag keeps
 * a second fetch from starting while one is running. Downloads first make sure write permission is
 * granted, then either offer the file already saved or fetch it on a worker thread and record it
 * in ActivityWallpaper.database. Ads are always loaded, while analytics events are only sent when
 * R.bool.analytics is true.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers;
import com.fenmedor.wallpapers.hd.classes.str_report;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;
import com.fenmedor.wallpapers.hd.fragment.FragmentWallpaperView;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.CustomSetAs;
import com.fenmedor.wallpapers.hd.function.Download;
import com.fenmedor.wallpapers.hd.function.Utils;
import com.fenmedor.wallpapers.hd.ui.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityWallpaperTag extends AppCompatActivity{
	
	/**
	 * Intent extra key. Its value must be a serializable str_tag, and onCreate finishes the
	 * activity when it is absent.
	 */
	public static final String PARAM_TAG = "tag";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the pending download.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x37;
	
	/**
	 * Non-null only while registered after a failed page load. unregisterReceiver() resets it to
	 * null, so the failure branch never registers a second receiver.
	 */
	private CommandReceiver commandReceiver;
    private FragmentWallpaperView fragmentDetail;
	private AdapterWallpapers adapterWallpapers;
	private GridViewWithHeaderAndFooter gvGrid;
	private LinearLayout llDetail, llFooter;
	/**
	 * Wallpaper remembered while the storage permission prompt is open, so the grant callback
	 * knows what to download.
	 */
	private str_wallpaper dwnd_wallpaper;
	private List<str_wallpaper> listWallapers;
	/**
	 * Created on the UI thread, so runnables posted from the download thread and the delayed
	 * download check run on the main thread.
	 */
	private Handler handler = new Handler();
	private MoPubView moPubView;
	private MoPubInterstitial mInterstitial;
    /**
     * True while a page fetch is in flight. The scroll and pager triggers check it so they don't
     * start a second fetch.
     */
    private boolean isUpdate;
    private View footer, footerInternet;
    private str_tag tag;
	
	/**
	 * Offset of the next page asked of the server. It is advanced by count after every successful
	 * fetch: 0, 20, 40, and so on.
	 */
	private int start = 0;
	private int count = 20;
	/**
	 * How many items from the end of the list the user may get before the next page is requested.
	 */
	private int threshold = 10;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpapers_tag);
        
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        
        // Makes sure the shared database held on ActivityWallpaper is ready before any like or
        // download handler reads it.
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);
        
		// Without a tag there is nothing to query, so the else branch at the end finishes the
		// activity and nothing below is set up.
		tag = (str_tag) getIntent().getSerializableExtra(PARAM_TAG);
        if(tag != null){
        	setTitle(getString(R.string.wallpapers_tag_title)+" "+tag.getName());
			
        	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				
			llFooter = (LinearLayout) findViewById(R.id.MAIN_FOOTER);
        	llDetail = (LinearLayout) findViewById(R.id.DETAIL_VIEW);
        	gvGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.GRID_VIEW);
        	gvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					int adapt = adapterWallpapers.getCount();
					
					// Load the next page once scrolling stops near the end of the list
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						// Worked example: with 40 items, first visible 25 and 6 children, 25 + 6 =
						// 31 >= 40 - 10 = 30, so a fetch starts.
						if(first + count >= adapt - threshold){
				        	if(!isUpdate){
				        		// Set here as well as in onPreExecute, so a second idle event
				        		// before the task starts can't launch another fetch.
				        		isUpdate = true;
				        		getWallpapers();
				        	}
				        }
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
        	
        	Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			
	        // The first child of the content frame is used as the inflation parent, so the footers
	        // get layout params without being attached yet.
	        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0); 
    		footer = getLayoutInflater().inflate(R.layout.footer_loading, root, false);
    		footerInternet = getLayoutInflater().inflate(R.layout.footer_internet_error, root, false);
    		
    		TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
    		TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
    		
    		tvFooterTitle.setTypeface(robotoRegular);
    		tvFooterInternetTitle.setTypeface(robotoRegular);
    		
    		// One list instance is shared by the adapter, the detail fragment and the loader,
    		// which appends to it in place.
    		listWallapers = new ArrayList<str_wallpaper>();
        	adapterWallpapers = new AdapterWallpapers(this, listWallapers, new AdapterWallpapers.InterfaceAdapter() {
				
				@Override
				public void onOpen(View v, int position, str_wallpaper wallpaper) {
					// Moves the detail pager to the tapped item, shows the overlay and hides the
					// toolbar. onBackPressed reverses both.
					fragmentDetail.updatePosition(position);
					llDetail.setVisibility(View.VISIBLE);
					getSupportActionBar().hide();
				}
				
				@Override
				public void onLike(str_wallpaper wallpaper) {
					// An existing favorite record means the item is already liked, so this
					// toggles: no record sets a like, a record removes it.
					str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);
					
					setLike(wallpaper, favorite_item == null);
				}

                @Override
				public void onDownload(str_wallpaper wallpaper) {
                    if (ContextCompat.checkSelfPermission(ActivityWallpaperTag.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ActivityWallpaperTag.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        // The download does not start here. onRequestPermissionsResult resumes it
                        // with this wallpaper once access is granted.
                        dwnd_wallpaper = wallpaper;
                    }else downloadWallpaper(wallpaper);
				}
			});
        	gvGrid.setAdapter(adapterWallpapers);
        	
        	// The pager starts at position 0 on the same shared list. onOpen later moves it to the
        	// tapped item.
        	fragmentDetail = FragmentWallpaperView.newInstance(0, listWallapers, new FragmentWallpaperView.WallpaperInterface() {
				
				@Override
				public void onLike(int position, str_wallpaper wallpaper) {
					str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);
					setLike(wallpaper, favorite_item == null);
				}
				
				@Override
				public void onDownload(int position, final str_wallpaper wallpaper) {
					int delay = 0;
					// When an interstitial is ready it is shown first and the permission check
					// waits 3000 ms. Otherwise the delay stays 0 and the check runs on the next
					// pass of the main loop.
					if(mInterstitial != null && mInterstitial.isReady()){
						mInterstitial.show();
						delay = 3000;
					}
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
                            if (ContextCompat.checkSelfPermission(ActivityWallpaperTag.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ActivityWallpaperTag.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                dwnd_wallpaper = wallpaper;
                            }else downloadWallpaper(wallpaper);
						}
					}, delay);
				}
				
				@Override
				public void onPosition(int position) {
					// Keeps the grid scrolled to the item being viewed, so closing the overlay
					// shows it in place.
					gvGrid.setSelection(position);
					
					int adpt = adapterWallpapers.getCount();
					// The comparison is strict: with 40 items, paging to position 31 starts a
					// fetch (30 < 31) but position 30 does not.
					if(adpt - threshold < position){
			        	if(!isUpdate){
			        		isUpdate = true;
			        		getWallpapers();
			        	}
			        }
				}
				
				@Override
				public void onDelete(int position, str_wallpaper wallpaper) {
	                // Only the download record is removed. The list itself is unchanged, so the
	                // fragment is refreshed to redraw its state.
	                ActivityWallpaper.database.removeWallpaperDownloads(wallpaper);
					fragmentDetail.updateList(listWallapers);
				}
			});
			// The overlay starts hidden, and the fragment is placed into DETAIL_VIEW under the tag
			// "detail".
			llDetail.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().replace(R.id.DETAIL_VIEW, fragmentDetail, "detail").commit();
			
			// Requests the first page at offset 0.
			getWallpapers();

	        // The banner loads on every start, whatever R.bool.analytics says.
	        moPubView = (MoPubView) findViewById(R.id.adview);
	        moPubView.setAdUnitId(getString(R.string.mopub_banner));
	        moPubView.loadAd();
	        
	        mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial));
	        // Every callback below only logs an event, and only when analytics is enabled. None of
	        // them changes download behaviour.
	        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				
				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					if(getResources().getBoolean(R.bool.analytics)){
						AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
			            Bundle parameters = new Bundle();
			            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial shown");
			            logger.logEvent("Ads", parameters);
					}
				}
				
				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					if(getResources().getBoolean(R.bool.analytics)){
						AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
			            Bundle parameters = new Bundle();
			            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial loaded");
			            logger.logEvent("Ads", parameters);
					}
				}
				
				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
					if(getResources().getBoolean(R.bool.analytics)){
						AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
			            Bundle parameters = new Bundle();
			            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial failed");
			            logger.logEvent("Ads", parameters);
					}
				}
				
				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					if(getResources().getBoolean(R.bool.analytics)){
						AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
			            Bundle parameters = new Bundle();
			            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial dismissed");
			            logger.logEvent("Ads", parameters);
					}
				}
				
				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
					if(getResources().getBoolean(R.bool.analytics)){
						AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
			            Bundle parameters = new Bundle();
			            parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial clicked");
			            logger.logEvent("Ads", parameters);
					}
				}
			});
        }else finish();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty result array means the request was interrupted, so nothing is
                // downloaded.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadWallpaper(dwnd_wallpaper);
                }
            }
        }
    }

    @Override
	public void onBackPressed() {
		// Back first closes the detail overlay and restores the toolbar. Only when the overlay is
		// hidden does it leave the activity.
		if(llDetail.getVisibility() == View.VISIBLE){
			llDetail.setVisibility(View.GONE);
			getSupportActionBar().show();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onResume() {
        if(getResources().getBoolean(R.bool.analytics)){
        	if(!FacebookSdk.isInitialized()) { 
        		FacebookSdk.sdkInitialize(getApplicationContext());
			}
        	AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        
        // Each resume asks for a new interstitial, so one may be ready when a download is tapped
        // in the detail view.
        mInterstitial.load();
    	
        super.onResume();
    }
    
    @Override
	protected void onStart() {
    	if(getResources().getBoolean(R.bool.analytics)){
    		GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
			
			FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
			FlurryAgent.onPageView();
    	}

        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	if(getResources().getBoolean(R.bool.analytics)){
    		GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
	        
    		FlurryAgent.onEndSession(getApplicationContext());
    	}

        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	// Drops any retry receiver still registered. The helper does nothing when none is
    	// registered.
    	unregisterReceiver();
    	
    	// Ad objects are destroyed and set to null so they are released together with the
    	// activity.
    	if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
    	
        if (mInterstitial != null) {
        	mInterstitial.destroy();
        	mInterstitial = null;
        }
    	
        super.onDestroy();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
	    	// The toolbar's up arrow closes this screen the same way as back does with the overlay
	    	// hidden.
	    	case android.R.id.home:
	    		finish();
	    		break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("NewApi")
	private void getWallpapers(){
        // Fetches the next page. onPreExecute shows the loading footer, doInBackground calls the
        // server, and onPostExecute refreshes the views or shows the error footer.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
	    	/**
	    	 * The page fetched, appended to the shared list on the main thread in onPostExecute.
	    	 */
	    	private List<str_wallpaper> page;

	    	@Override
	    	protected void onPreExecute() {
	    		// Marks a fetch as running even when it was started by the initial call or the
	    		// retry receiver rather than by a scroll.
	    		isUpdate = true;
	    		llFooter.removeAllViews();
	    		llFooter.addView(footer);
	    		super.onPreExecute();
	    	}
	    	
	    	// 0 = full page loaded, 1 = error, 2 = last page reached
	    	@Override
			protected Integer doInBackground(Void... params) {
	    		try{
		    		ApiServer api = new ApiServer();
		        	// Asks for count items for the tag starting at offset start. This runs off the
		        	// main thread.
		        	List<str_wallpaper> result = api.getWallpapersTag(tag.getName(), start, count, getApplicationContext());
		        	// The list the grid reads grows only on the main thread, in onPostExecute,
		        	// where the adapter and fragment are told about the new items.
		        	page = result;
		        	start += count;
		        	
		        	// A full page (20 of 20) means more may follow. Fewer, including zero, marks
		        	// the end: 7 results return 2.
		        	if(result.size() == count) return 0;
					else return 2;
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		// Reached on any exception. If it happened before start was advanced, a retry asks
	    		// for the same offset again.
	    		return 1;
			}
			
	    	@Override
	    	protected void onPostExecute(Integer result) {
	    		super.onPostExecute(result);
	    		if(page != null) listWallapers.addAll(page);
	    		// Skips all view updates when the activity is already closing.
	    		if(!isFinishing()){
	    			switch (result) {
		        		case 0:
		        			fragmentDetail.updateList(listWallapers);
		        			adapterWallpapers.updateList(listWallapers);
		        			// Only a full page clears isUpdate. After the last page it stays true,
		        			// so the scroll and pager triggers never request again.
		        			isUpdate = false;
		       	            // A successful load removes any retry receiver left over from an
		       	            // earlier failure.
		       	            unregisterReceiver();
							break;
		        		case 1:
		        			Toast.makeText(getApplicationContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
							llFooter.removeAllViews();
			        		// Replaces the loading footer with the connection error footer.
			        		llFooter.addView(footerInternet);
	    	            	
		        			// Retry once connectivity is reported back
		        			if(commandReceiver == null){
		    	    	    	IntentFilter intf = new IntentFilter("internet_status");
		    		    		commandReceiver = new CommandReceiver();
		    	        		registerReceiver(commandReceiver, intf);
		    	        	}
							break;
		        		case 2:
		        			fragmentDetail.updateList(listWallapers);
		        			adapterWallpapers.updateList(listWallapers);
		        			// An empty footer shows that the end of the list has been reached.
		        			llFooter.removeAllViews();
		        			unregisterReceiver();
							break;
					}
	    		}
	    	};
        };
        // On API 11 and later the task runs on the thread pool rather than the default serial
        // executor. The NewApi lint warning is suppressed because of this branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
	}

    private void downloadWallpaper(final str_wallpaper wallpaper){
        // A stored download record means the file is already saved, so the set-as dialog is
        // offered instead of downloading again.
        str_wallpaper download_item = ActivityWallpaper.database.getWallpaperDownload(wallpaper);
        if(download_item != null){
            CustomSetAs.customDialogSetAs(download_item.getDownloadPath(), this);

            if(getResources().getBoolean(R.bool.analytics)){
                Tracker t = ((MobogemApp) getApplication()).getTracker();
                t.setScreenName(ActivityWallpaperTag.class.getName());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Wallpaper")
                        .setAction("Wallpaper set as")
                        .build());

                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("ScreenName", ActivityWallpaperTag.class.getName());
                articleParams.put("Action", "Wallpaper set as");

                FlurryAgent.onEvent("Wallpaper", articleParams);

                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper set as");
                logger.logEvent("Wallpaper", parameters);
            }
        }else{
            // The progress dialog is shown on the UI thread before the worker starts, and the
            // downloader is handed it to report progress.
            final DialogDownload dialog = new DialogDownload(this);
            dialog.show();

            new Thread(){
                public void run() {
                    Download downloader = new Download(ActivityWallpaperTag.this);
                    dialog.setDownload(downloader);
                    // Blocks this worker thread until the file is saved. A null result leads to
                    // the error toast in the else branch.
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, getApplicationContext(), dialog);

                    if(save != null){
                        if(save.getDownloadPath() != null){
                            try {
                                // Asks the media scanner to index the saved file so galleries can see it; the
                                // framework connects, scans this one path and disconnects.
                                MediaScannerConnection.scanFile(ActivityWallpaperTag.this, new String[]{save.getDownloadPath()}, null, null);
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), e.getMessage());
                            }

                            // Recording the download makes later taps on this item take the set-as
                            // route instead of downloading again.
                            ActivityWallpaper.database.addWallpaperDownloads(save);
                            // View refreshes must run on the main thread, so they are posted
                            // through handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentDetail.updateList(listWallapers);
                                    adapterWallpapers.notifyDataSetChanged();
                                }
                            });

                            if(getResources().getBoolean(R.bool.analytics)){
                                Tracker t = ((MobogemApp) getApplication()).getTracker();
                                t.setScreenName(ActivityWallpaperTag.class.getName());
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("Wallpaper")
                                        .setAction("Wallpaper download")
                                        .build());

                                Map<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("ScreenName", ActivityWallpaperTag.class.getName());
                                articleParams.put("Action", "Wallpaper download");

                                FlurryAgent.onEvent("Wallpaper", articleParams);

                                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperTag.this, getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper download");
                                logger.logEvent("Wallpaper", parameters);
                            }
                        }
                    }else{
                        // Toast is posted to the main thread because this code runs on the worker
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
            }.start();
        }
    }
	
	@SuppressLint("NewApi")
	private void setLike(final str_wallpaper wallpaper, final boolean set){
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    	}
	    	
	    	@Override
			protected Integer doInBackground(Void... params) {
	    		try{
		    		ApiServer api = new ApiServer();
		        	str_report result = api.setWallpaperLike(wallpaper.getId(), set, getApplicationContext());
		        	
		        	// Local favorites change only when the server confirms. Otherwise the task
		        	// returns 1 and the error toast is shown.
		        	if(result.isResponse()){
		        		if(set) ActivityWallpaper.database.addWallpaperFavorites(wallpaper);
		        		else ActivityWallpaper.database.removeWallpaperFavorites(wallpaper);
		        		
		        		return 0;
		        	}
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		return 1;
			}
			
	    	@Override
	    	protected void onPostExecute(Integer result) {
	    		super.onPostExecute(result);
	    		if(!isFinishing()){
	    			switch (result) {
		        		case 0:
		        			fragmentDetail.updateList(listWallapers);
							// The list contents are unchanged and only favorite state differs, so
							// a redraw is enough and no list update is needed.
							adapterWallpapers.notifyDataSetChanged();
							break;
		        		case 1:
		        			Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
							break;
					}
	    		}
	    	};
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else task.execute();
	}
	
	/**
	 * Has the same name as the Context method but takes no arguments. Any exception from
	 * unregistering is swallowed.
	 */
	private void unregisterReceiver() {
		try{
        	if (this.commandReceiver != null){
        		unregisterReceiver(this.commandReceiver);
        		this.commandReceiver = null;
        	}
        }catch(Exception e){}
	}
	
	/**
	 * Registered for "internet_status" broadcasts only after a page fetch fails.
	 */
	public class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Only the CONNECT command reloads. A missing extra makes getStringExtra return
				// null, and the resulting exception is caught and ignored. The receiver goes
				// while the reload runs, so further broadcasts start no second one; a failed
				// reload registers it again.
				if(intent.getStringExtra("command").equals("CONNECT")){
					unregisterReceiver();
					getWallpapers();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

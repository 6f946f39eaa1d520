/*
 * Shows the signed-in user's uploaded wallpapers in a paged grid, with an upload header, a footer
 * for loading, network error or empty state, and like, download and open actions on each item. The
 * user is parsed from JSON in shared preferences. getWallpapers fetches `count` items at offset
 * `start` on a background task, appends them to `list` on the main thread and chooses the footer
 * from a result code. isUpdate stops the scroll listener from starting overlapping loads. After a
 * network error a CommandReceiver listens for "internet_status" broadcasts and retries. Downloads
 * may first wait for an interstitial ad and the storage permission.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperUploadList;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers;
import com.fenmedor.wallpapers.hd.classes.str_report;
import com.fenmedor.wallpapers.hd.classes.str_user;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.CustomSetAs;
import com.fenmedor.wallpapers.hd.function.Download;
import com.fenmedor.wallpapers.hd.ui.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWallpapersProfile extends Fragment {
	
	/**
	 * Request code for the detail screen; a RESULT_OK under it refreshes the grid and scrolls back
	 * to the returned position.
	 */
	private final int DETAIL_VIEW = 1234;
	/**
	 * Request code for the upload screen; a RESULT_OK under it reloads the list from the first
	 * page.
	 */
	private final int UPLOAD = 454;
	
	/**
	 * Wallpapers loaded so far, in server order. It survives view rebuilds because onCreateView
	 * only creates it when null. The same list goes to the adapter and, through a static field, to
	 * the detail screen.
	 */
	private List<str_wallpaper> list;
	private GridViewWithHeaderAndFooter gvGrid;
	private AdapterWallpapers adapterWallpapers;
	
	private Handler handler = new Handler();
	private View footer;
	private LinearLayout llFooter;
	private View footerInternet;
	private View footerEmpty;
	private View headerUpload;
	
	/**
	 * True while a page loads. It is cleared only when a full page arrives, so after the last page
	 * or an error, scrolling starts no further load.
	 */
	private boolean isUpdate;
	/**
	 * Server offset of the next page. It grows by count after each successful fetch and goes back
	 * to 0 on an upload reload.
	 */
	private int start = 0;
	/**
	 * Page size; a reply shorter than this marks the last page.
	 */
	private int count = 20;
	/**
	 * How close to the end of the loaded items the visible range must reach before the next page
	 * is requested.
	 */
	private int threshold = 10;
	
	/**
	 * Non-null only while registered; the null check keeps the error branch from registering a
	 * second receiver.
	 */
	private CommandReceiver commandReceiver;
	
	/**
	 * Wallpaper waiting on the storage permission request, read back in
	 * onRequestPermissionsResult.
	 */
	private str_wallpaper dwnd_wallpaper;
	private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 55;

	/**
	 * Owner of the wallpapers shown. If "us_profile" is absent, Gson yields null, getId then
	 * throws inside doInBackground, and the load ends in the error branch.
	 */
	private str_user mUser;

	private MoPubInterstitial mInterstitial;

	public static FragmentWallpapersProfile newInstance() {
		return new FragmentWallpapersProfile();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		String jUser = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("us_profile", null);

		Gson gson = new Gson();
		mUser = gson.fromJson(jUser, str_user.class);

		View view = inflater.inflate(R.layout.grid_view, container, false);
		gvGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.GRID_VIEW);
		
		gvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int first = view.getFirstVisiblePosition();
			    // This local count (visible children) shadows the page-size field.
			    int count = view.getChildCount();
			    int adapt = adapterWallpapers.getCount();

				// Load the next page once scrolling stops near the end of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (first + count) >= adapt - threshold
						&& !isUpdate) {
					// The flag is set before the task starts, so another idle event arriving first
					// cannot start a second load.
					isUpdate = true;
					getWallpapers();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		llFooter = (LinearLayout) view.findViewById(R.id.MAIN_FOOTER);
		// A rebuilt view keeps the items and offset already loaded rather than starting over.
		if(list == null) {
			list = new ArrayList<str_wallpaper>();
			start = 0;
		}

		Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
			    "fonts/Roboto-Regular.ttf");
		
	    LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.MAIN_HEADER);
	    
	    // The activity's root content view only supplies layout params; the footers are attached
	    // to llFooter later, and the header to llHeader.
	    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, viewGroup, false);
		footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, viewGroup, false);
		footerEmpty = getActivity().getLayoutInflater().inflate(R.layout.footer_list_empty, viewGroup, false);
		headerUpload = getActivity().getLayoutInflater().inflate(R.layout.header_upload, llHeader, false);

		LinearLayout llHeaderUpload = (LinearLayout) headerUpload.findViewById(R.id.FOOTER_LAYOUT);
		TextView tvHeaderUploadTitle = (TextView) headerUpload.findViewById(R.id.FOOTER_TITLE);

		TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
		TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
		TextView tvFooterEmptyTitle = (TextView) footerEmpty.findViewById(R.id.FOOTER_TITLE);

		tvFooterTitle.setTypeface(robotoRegular);
		tvFooterInternetTitle.setTypeface(robotoRegular);
		tvFooterEmptyTitle.setTypeface(robotoRegular);
		tvHeaderUploadTitle.setTypeface(robotoRegular);

		tvHeaderUploadTitle.setText(getString(R.string.profile_upload) + " " + getString(R.string.menu_wallpapers));
		
		llHeaderUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), ActivityWallpaperUploadList.class), UPLOAD);
			}
		});
		

		adapterWallpapers = new AdapterWallpapers(getActivity(), list, new AdapterWallpapers.InterfaceAdapter() {
			@Override
			public void onLike(str_wallpaper wallpaper) {
				// The like state toggles from the local favorites table: no favorite row means
				// this tap likes, an existing one means it unlikes.
				str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);
				setLike(wallpaper, favorite_item == null);
			}

			@Override
			public void onDownload(final str_wallpaper wallpaper) {

				// When an interstitial is ready it is shown, and the download waits 3000 ms;
				// otherwise it runs on the next handler turn.
				int delay = 0;
				if (mInterstitial != null && mInterstitial.isReady()) {
					mInterstitial.show();
					delay = 3000;
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Without write permission the download is deferred to
						// onRequestPermissionsResult instead of running here.
						if (ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							requestPermissions(
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

							// The permission result arrives in a later callback, so the wallpaper
							// is stored before that callback can read it.
							dwnd_wallpaper = wallpaper;
						} else {
							downloadWallpaper(wallpaper);
						}

					}
				}, delay);

			}

			@Override
			public void onOpen(View view, int position, str_wallpaper wallpaper) {
				// The detail screen gets the whole list through a static field; the intent carries
				// only the tapped position.
				ActivityWallpaperView.mList = list;
				Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
				intent.putExtra("position", position);
				startActivityForResult(intent, DETAIL_VIEW);
			}
		});
		llHeader.addView(headerUpload);

		gvGrid.setAdapter(adapterWallpapers);
		// Starts the first page as soon as the adapter is attached.
		getWallpapers();

		// A view built again for the same fragment replaces the one from before, which goes first.
		if (mInterstitial != null) mInterstitial.destroy();
		// The ad listener below only logs analytics events when the R.bool.analytics flag is on;
		// it never changes the screen.
		mInterstitial = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));
		mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {

				if (getResources().getBoolean(R.bool.analytics)) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial loaded");
					logger.logEvent("Ads", parameters);
				}
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {

				if (getResources().getBoolean(R.bool.analytics)) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial failed");
					logger.logEvent("Ads", parameters);
				}
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {

				if (getResources().getBoolean(R.bool.analytics)) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial shown");
					logger.logEvent("Ads", parameters);
				}
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {

				if (getResources().getBoolean(R.bool.analytics)) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial clicked");
					logger.logEvent("Ads", parameters);
				}
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {

				if (getResources().getBoolean(R.bool.analytics)) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial dismissed");
					logger.logEvent("Ads", parameters);
				}
			}
		});

		// The ad loads now, and again on each onResume, so it can be ready by the time a download
		// is tapped.
		mInterstitial.load();

		return view;
	}

	@Override
	public void onResume() {
		// Refreshes the ad each time the fragment resumes; mInterstitial was created in
		// onCreateView, which runs before onResume.
		mInterstitial.load();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops a pending retry receiver, then the ad, so neither outlives the fragment.
		unregisterReceiver();
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
		super.onDestroy();
	}

	/**
	 * Registered only after a failed load, for the "internet_status" action; it retries the load
	 * when told the connection is back.
	 */
	public class CommandReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String command = intent.getStringExtra("command");
				
				// Only the CONNECT command retries the load. Any other command, or a missing extra
				// that makes equals throw, is ignored through the catch. The receiver goes while
				// the retry runs, so further broadcasts start no second load; a failed one
				// registers it again.
				if(command.equals("CONNECT")) {
					unregisterReceiver();
					getWallpapers();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the storage request is handled; other request codes fall through and are ignored.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// A denied or cancelled request leaves dwnd_wallpaper set but downloads
					// nothing.
					downloadWallpaper(dwnd_wallpaper);

				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DETAIL_VIEW:
				if(resultCode == Activity.RESULT_OK) {
					// The position is -1 when the extra is missing, and the selection is then
					// skipped.
					final int position = data.getIntExtra("position", -1);
					adapterWallpapers.notifyDataSetChanged();
					// The selection is posted so it runs after the grid handles the data change.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(position != -1)
							gvGrid.setSelection(position);
						}
					});
				}
				break;

			case UPLOAD:
				if(resultCode == Activity.RESULT_OK) {
					// The grid is emptied before the reload, so the refreshed uploads are not
					// appended after the stale ones.
					list.clear();
					adapterWallpapers.updateList(list);
					start = 0;
					getWallpapers();
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Any exception from unregistering is swallowed; the field is nulled only when the call
	 * succeeds.
	 */
	private void unregisterReceiver() {
		try {
			if(commandReceiver != null) {
				getActivity().unregisterReceiver(commandReceiver);
				commandReceiver = null;
			}
		} catch (Exception e) {
			// Receiver may already be unregistered
		}
	}
	
	/**
	 * Fetches one page and appends it. The footer shows loading, error, empty or nothing,
	 * depending on the outcome.
	 */
	@SuppressLint("NewApi")
	private void getWallpapers() {
		
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			/**
			 * The page fetched, appended to the adapter's list on the main thread in onPostExecute.
			 */
			private List<str_wallpaper> page;

			@Override
            protected void onPreExecute() {
        		// Shows the loading footer in place of any error or empty footer.
        		llFooter.removeAllViews();
        		llFooter.addView(footer);
        		isUpdate = true;
                super.onPreExecute();
            }
             
            // 0 = full page loaded, 1 = error, 2 = last page reached
            @Override
            protected Integer doInBackground(Void... params) {
            	
                try {
                    
                    ApiServer api = new ApiServer();
                    // Network call on the worker thread; an exception from it, or from a null
                    // user, becomes result 1.
                    List<str_wallpaper> result = api.getProfileWallpapers(
                    		mUser.getId(),
							start,
                            count, getActivity());
                    
                    // Items are appended on the main thread, in onPostExecute, where updateList
                    // shows them.
                    page = result;
                    // The offset grows by the full page size even when fewer items come back; a
                    // short page ends paging anyway.
                    start += count;
                    
                    
                    // Example: count 20 and 20 returned gives 0, so more may follow; 7 or 0
                    // returned gives 2, the last page.
                    return result.size() == count ? 0 : 2;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
             
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The page is appended before the activity check, so the list stays in step with
                // the offset even when nothing is shown. page stays null after an error.
                if(page != null) list.addAll(page);
                if(getActivity() != null && !getActivity().isFinishing()) {
                	llFooter.removeAllViews();
                	switch (result) {
						case 0:
							// The adapter is told about the grown list only here and in case 2,
							// both on the main thread.
							adapterWallpapers.updateList(list);
							isUpdate = false;
							// A successful load ends any pending retry.
							unregisterReceiver();
							break;

						case 1:
							Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
							llFooter.removeAllViews();
							llFooter.addView(footerInternet);
							
							// Registers the retry receiver once, however many loads fail in a row.
							if (commandReceiver == null) {
								final IntentFilter intf = new IntentFilter("internet_status");
								commandReceiver = new CommandReceiver();
								getActivity().registerReceiver(commandReceiver, intf);
							}
							
							break;
						case 2:
							// The last page clears the footer but leaves isUpdate set, so
							// scrolling stops asking for more.
							adapterWallpapers.updateList(list);
							llFooter.removeAllViews();
							unregisterReceiver();
							break;

						default:
							break;
				}

					// Checked after every result. With nothing loaded after an error, the empty
					// footer is stacked under the error footer.
					if(list.isEmpty()) {
						llFooter.addView(footerEmpty);
					}
                }
            }
        };
         
        // From Honeycomb on, the pool executor lets this task run alongside other AsyncTasks
        // rather than queued behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    	
    }

	/**
	 * If the wallpaper was downloaded before, offers "set as" on the saved file. Otherwise it
	 * downloads with a progress dialog, records the download and refreshes the grid.
	 */
	private void downloadWallpaper(final str_wallpaper wallpaper) {
		// A match in the local downloads table means the file is already saved, so no network is
		// used.
		str_wallpaper download = ActivityWallpaper.database.getWallpaperDownload(wallpaper);

		if (download != null) {
			CustomSetAs.customDialogSetAs(download.getDownloadPath(), getActivity());

			if(getResources().getBoolean(R.bool.analytics)) {
				// Get tracker.
				Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
				t.setScreenName(FragmentWallpapersProfile.class.getName());
				t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());

				Map<String, String> articleParams = new HashMap<>();
				articleParams.put("ScreenName", FragmentWallpapersProfile.class.getName());
				articleParams.put("Action", "Wallpaper set as");

				FlurryAgent.onEvent("Wallpaper", articleParams);

				AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
				Bundle parameters = new Bundle();
				parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper set as");
				logger.logEvent("Wallpaper", parameters);
			}

		} else {
			// The dialog is shown on the main thread before the worker starts and is handed to the
			// downloader.
			final DialogDownload dialog = new DialogDownload(getActivity());
			dialog.show();

			// The download blocks, so it runs on its own thread. UI updates from it go through
			// handler.post.
			// The worker may end after the user has left the screen and the fragment is detached,
			// so it keeps the activity it was started from.
			final Activity activity = getActivity();
			new Thread() {
				@Override
				public void run() {
					Download downloader = new Download(activity);
					dialog.setDownload(downloader);

					// A null result means the download failed and leads to the error toast. A
					// result with a null path is ignored without a message.
					final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, dialog);
					if (save != null) {
						if (save.getDownloadPath() != null) {
							try {
								// Asks the media scanner to index the saved file so galleries can see it; the
								// framework connects, scans this one path and disconnects.
								MediaScannerConnection.scanFile(activity, new String[]{save.getDownloadPath()}, null, null);
							} catch (Exception e) {
								Log.e(getClass().getName(), e.getMessage());
							}
							// Recording the download lets the next tap on this wallpaper take the
							// "set as" branch.
							ActivityWallpaper.database.addWallpaperDownloads(save);
							// Adapter changes must happen on the main thread, hence the post from
							// this worker.
							handler.post(new Runnable() {

								@Override
								public void run() {
									adapterWallpapers.notifyDataSetChanged();
								}
							});

							if (activity.getResources().getBoolean(R.bool.analytics)) {
								// Get tracker.
								Tracker t = ((MobogemApp) activity.getApplication()).getTracker();
								t.setScreenName(FragmentWallpapersProfile.class.getName());
								t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());

								Map<String, String> articleParams = new HashMap<>();
								articleParams.put("ScreenName", FragmentWallpapersProfile.class.getName());
								articleParams.put("Action", "Wallpaper download");

								FlurryAgent.onEvent("Wallpaper", articleParams);

								AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
								Bundle parameters = new Bundle();
								parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper download");
								logger.logEvent("Wallpaper", parameters);
							}
						}
					} else {
						// Toasts must be shown from the main thread, so the failure message is
						// posted as well.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Sends a like or unlike to the server and mirrors it in the local favorites table only when
	 * the server confirms.
	 */
	@SuppressLint("NewApi")
	private void setLike(final str_wallpaper wallpaper, final boolean set) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
             
            @Override
            protected Integer doInBackground(Void... params) {
            	
                try {
                    
                    ApiServer api = new ApiServer();
                    str_report result = api.setWallpaperLike(
                    		wallpaper.getId(),
                    		set,
                            getActivity());

                    // A false response and an exception both yield 1, so the local favorite state
                    // changes only on server success.
                    if(result.isResponse()) {
						if (set) {
							ActivityWallpaper.database.addWallpaperFavorites(wallpaper);
						} else {
							ActivityWallpaper.database.removeWallpaperFavorites(wallpaper);
						}
						return 0;
					}

                } catch (Exception e) {
                    e.printStackTrace();
                }
				return 1;
            }
             
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(getActivity() != null && !getActivity().isFinishing()) {
					switch (result) {
						case 0:
							// Redraws the items so the like state read from the updated table
							// shows.
							adapterWallpapers.notifyDataSetChanged();
							break;

						case 1:
							Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
					}
                }
            }
        };
         
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    	
    }

}

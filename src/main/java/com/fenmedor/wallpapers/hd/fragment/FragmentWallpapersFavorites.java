/*
 * Shows the user's favourite wallpapers in a grid read from the shared database, and lets each
 * item be liked or unliked, opened in a detail screen, or downloaded. Loading the list and
 * changing a like run as AsyncTasks, while a download runs on a plain thread that posts its UI
 * updates through the handler. An interstitial ad is built with the view, reloaded on resume,
 * shown before a download when it is ready, and destroyed with the fragment. A download that must
 * first ask for storage permission parks its wallpaper in a field until the permission answer
 * arrives.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers.InterfaceAdapter;
import com.fenmedor.wallpapers.hd.classes.str_report;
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

import static com.fenmedor.wallpapers.hd.activity.ActivityWallpaper.database;

public class FragmentWallpapersFavorites extends Fragment {
	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	private final int DETAIL_VIEW = 1234;

	public static FragmentWallpapersFavorites newInstance() {
		return new FragmentWallpapersFavorites();
	}

	private LinearLayout llFooter;
	private View footer, footerListEmpty;
	private GridViewWithHeaderAndFooter gvGrid;
	private AdapterWallpapers adapterWallpapers;
	/**
	 * Starts empty and is handed to the adapter; getWallpapers later replaces the reference with
	 * the database result and passes it on through updateList.
	 */
	private List<str_wallpaper> list;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment, and the download thread's posts rely on that looper to reach the UI.
	 */
	private Handler handler = new Handler();
	private MoPubInterstitial mInterstitial;
	/**
	 * Matched in onRequestPermissionsResult to resume a download that was waiting on storage
	 * permission.
	 */
	private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 55;
	/**
	 * Holds one pending download only, so a second request made before the permission answer
	 * replaces the first.
	 */
	private str_wallpaper dwnd_wallpaper;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.grid_view, container, false);

		gvGrid = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.GRID_VIEW);
		llFooter = (LinearLayout) rootView.findViewById(R.id.MAIN_FOOTER);

		list = new ArrayList<str_wallpaper>();

		// The footers are inflated against the content view's first child only for layout
		// parameters; attachToRoot is false, so they appear only when getWallpapers adds them to
		// llFooter.
		Typeface typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);
		ViewGroup view = (ViewGroup) root.getChildAt(0);

		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, view, false);
		footerListEmpty = getActivity().getLayoutInflater().inflate(R.layout.footer_list_empty, view, false);

		TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
		TextView tvFooterInternetTitle = (TextView) footerListEmpty.findViewById(R.id.FOOTER_TITLE);

		tvFooterTitle.setTypeface(typefaceRegular);
		tvFooterInternetTitle.setTypeface(typefaceRegular);

		adapterWallpapers = new AdapterWallpapers(getActivity(), list, new InterfaceAdapter() {

			@Override
			public void onLike(final str_wallpaper wallpaper) {
				// Toggles the like: a wallpaper missing from the favourites table is liked (set =
				// true), and one already present is unliked.
				str_wallpaper favorite_item = database.getWallpaperFavorite(wallpaper);
				setLike(wallpaper, favorite_item == null);
			}

			@Override
			public void onOpen(View v, int position, str_wallpaper wallpaper) {

				// The detail screen reads the list through this static field rather than from the
				// intent, so it shares this fragment's current list object.
				ActivityWallpaperView.mList = list;

				Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
				intent.putExtra("position", position);
				startActivityForResult(intent, DETAIL_VIEW);
			}

			@Override
			public void onDownload(final str_wallpaper wallpaper) {
				// Stays 0 when no ad is ready; after an ad is shown the permission check and
				// download wait 3000 ms.
				int delay = 0;
				if (mInterstitial != null && mInterstitial.isReady()) {
					mInterstitial.show();
					delay = 3000;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Without the permission, the request is answered later by
						// onRequestPermissionsResult, which downloads the wallpaper saved here.
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
							dwnd_wallpaper = wallpaper;
						} else {
							downloadWallpaper(wallpaper);
						}
					}
				}, delay);
			}
		});

		gvGrid.setAdapter(adapterWallpapers);

		// Each new view reloads the favourites, so the grid reflects the database at the time the
		// view is built.
		getWallpapers();

		// A view built again for the same fragment replaces the one from before, which goes first.
		if (mInterstitial != null) mInterstitial.destroy();
		mInterstitial = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));
		mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
				// Every ad callback logs to analytics only when the analytics flag resource is
				// true.
				if (getResources().getBoolean(R.bool.analytics)) {
					// Log event for facebook analytics.
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial loaded");
					logger.logEvent("Ads", params);
				}
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
				if (getResources().getBoolean(R.bool.analytics)) {
					// Log event for facebook analytics.
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial failed");
					logger.logEvent("Ads", params);
				}
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
				if (getResources().getBoolean(R.bool.analytics)) {
					// Log event for facebook analytics.
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial shown");
					logger.logEvent("Ads", params);
				}
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
				if (getResources().getBoolean(R.bool.analytics)) {
					// Log event for facebook analytics.
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial clicked");
					logger.logEvent("Ads", params);
				}
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
				if (getResources().getBoolean(R.bool.analytics)) {
					// Log event for facebook analytics.
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
					Bundle params = new Bundle();
					params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Interstitial dismissed");
					logger.logEvent("Ads", params);
				}
			}
		});
		// Starts fetching the ad; onDownload shows it only once isReady reports true.
		mInterstitial.load();

		return rootView;
	}

	@Override
	public void onResume() {
		// Assumes onCreateView has already built the interstitial; onDestroy sets the field to
		// null.
		mInterstitial.load();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Destroying releases the ad; the null assignment keeps onDownload from showing an ad that
		// has already been destroyed.
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void getWallpapers() {
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the query, replacing any footer with the loading
				// footer.
				llFooter.removeAllViews();
				llFooter.addView(footer);
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					// Returns 0 on success and 1 if the query throws; the result codes are read in
					// onPostExecute.
					list = database.getWallpaperFavorites();
					return 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				// The fragment may be detached or its activity closing by the time the query ends,
				// so the UI is left alone.
				if (null == getActivity() || getActivity().isFinishing())
					return;

				llFooter.removeAllViews();

				// On failure the loading footer is removed and nothing else is shown; on success
				// an empty result shows the empty-list footer.
				switch (result) {
					case 0:
						adapterWallpapers.updateList(list);

						if (list.size() == 0) {
							llFooter.addView(footerListEmpty);
						}
						break;
					case 1:
						break;
				}
			}
		};

		// From API 11 on, the thread-pool executor lets this task run beside other AsyncTasks
		// instead of queueing behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	private void downloadWallpaper(final str_wallpaper wallpaper) {
		// wallpaper already downloaded
		str_wallpaper download_item = database.getWallpaperDownload(wallpaper);

		// A wallpaper already saved skips the network: its stored path goes straight to the set-as
		// dialog, and the action is logged to analytics.
		if (download_item != null) {
			CustomSetAs.customDialogSetAs(download_item.getDownloadPath(), getActivity());
			if (getResources().getBoolean(R.bool.analytics)) {
				// Get tracker.
				Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();

				// Set screen name.
				t.setScreenName(FragmentWallpapersFavorites.class.getName());

				// Send an event.
				t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
				Map<String, String> urlParamMap = new HashMap<String, String>();
				urlParamMap.put("ScreenName", FragmentWallpapersFavorites.class.getName());
				urlParamMap.put("Action", "Wallpaper set as");

				// Log event for Flurry analytics.
				FlurryAgent.onEvent("Wallpaper", urlParamMap);

				// Log event for facebook analytics.
				AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
				Bundle params = new Bundle();
				params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper set as");
				logger.logEvent("Wallpaper", params);
			}
			return;
		}

		// download new wallpaper
		final DialogDownload dialog = new DialogDownload(getActivity());
		// The dialog is shown before the thread starts, and the thread passes it the Download
		// object and hands it to downloadWallpaper.
		dialog.show();

		// The download blocks, so it runs on its own thread; any UI work from here goes through
		// the handler to the main thread.
		// The worker may end after the user has left the screen and the fragment is detached,
		// so it keeps the activity it was started from.
		final Activity activity = getActivity();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// start download
				Download download = new Download(activity);
				dialog.setDownload(download);
				// A null result means the download failed and leads to the toast; a result without
				// a path leads to no action at all.
				final str_wallpaper download_item = download.downloadWallpaper(wallpaper, activity, dialog);

				if (download_item != null) {
					if (download_item.getDownloadPath() != null) {
						// add to media store library
						try {
							// Asks the media scanner to index the saved file so galleries can see it; the
							// framework connects, scans this one path and disconnects.
							MediaScannerConnection.scanFile(activity, new String[]{download_item.getDownloadPath()}, null, null);
						} catch (Exception e) {
							// Inside the anonymous Thread, getClass() names that thread subclass
							// rather than the fragment.
							Log.e(getClass().getName(), e.getMessage());
						}

						// Recording the download lets a later tap on the same wallpaper take the
						// set-as branch at the top of this method.
						database.addWallpaperDownloads(download_item);
						// The adapter is touched only on the handler's thread, not from this
						// worker.
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapterWallpapers.notifyDataSetChanged();
							}
						});
						// Uses the captured activity for resources and the tracker, since the
						// fragment may no longer be attached.
						if (activity.getResources().getBoolean(R.bool.analytics)) {
							// Get tracker.
							Tracker t = ((MobogemApp) activity.getApplication()).getTracker();

							// Set screen name.
							t.setScreenName(FragmentWallpapersFavorites.class.getName());

							// Send an event.
							t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
							Map<String, String> urlParamMap = new HashMap<String, String>();
							urlParamMap.put("ScreenName", FragmentWallpapersFavorites.class.getName());
							urlParamMap.put("Action", "Wallpaper download");

							// Log event for Flurry analytics.
							FlurryAgent.onEvent("Wallpaper", urlParamMap);

							// Log event for facebook analytics.
							AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
							Bundle params = new Bundle();
							params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Wallpaper download");
							logger.logEvent("Wallpaper", params);
						}
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// Only the first grant result is read; a denial or an empty result leaves the
				// parked wallpaper without a download.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					downloadWallpaper(dwnd_wallpaper);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DETAIL_VIEW:
				if (resultCode == Activity.RESULT_OK) {
					// The detail screen returns the position it ended on; -1 means it sent none,
					// and then the grid is not scrolled.
					final int position = data.getIntExtra("position", -1);
					adapterWallpapers.notifyDataSetChanged();

					// Posting the selection lets the grid handle the data change first, then move
					// to the returned position.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (position != -1) {
								gvGrid.setSelection(position);
							}
						}
					});
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private void setLike(final str_wallpaper wallpaper, final boolean set) {
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					ApiServer api = new ApiServer();

					// The database changes only after the server confirms the like; a negative
					// report or any exception returns 1 and shows the connection error toast.
					str_report report = api.setWallpaperLike(wallpaper.getId(), set, getActivity());

					if (report.isResponse()) {
						if (set) {
							database.addWallpaperFavorites(wallpaper);
						} else {
							database.removeWallpaperFavorites(wallpaper);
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

				// Skips the adapter refresh and toast when the fragment has lost its activity or
				// the activity is finishing.
				if (null == getActivity() || getActivity().isFinishing())
					return;

				switch (result) {
					case 0:
						adapterWallpapers.notifyDataSetChanged();
						break;
					case 1:
						Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		// Uses the same executor choice as getWallpapers, so like requests do not wait behind
		// other AsyncTasks from API 11 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}
}

/*
 * Base activity for the news screens, sharing setup, receivers, navigation and dialogs. onCreate
 * initializes Setting, the theme, DBAccess, FontHelper and the ImageLoader disk cache, then may
 * start a remote resource check whose results come back through onResourceLoaded. A connectivity
 * receiver lives from onStart to onStop and a local receiver for offline-download results lives
 * from onResume to onPause. Every launch helper is gated by the shared mClickable flag, which each
 * launch clears and onResume sets again. Screen classes and tracking come from the NewsApplication
 * config, and several events are fanned out to every attached BaseFragment.
 */
package vn.norvavan.support.app.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.insight.tools.Item;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.helper.FontHelper;
import vn.norvavan.support.app.news.item.category.Category;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.gallery.ImageGalleryActivity;
import vn.norvavan.support.app.news.service.NewsService;
import vn.norvavan.support.app.news.setting.Setting;
import vn.norvavan.support.appinfo.ResourceItem;
import vn.norvavan.support.appinfo.ResourceManager;
import vn.norvavan.support.helper.DeviceHelper;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.NetworkUtil;
import vn.norvavan.support.util.Util;

/**
 * Subclasses customize it by overriding hooks such as shouldUseTransparentTheme,
 * supportAppResourceChecker, prepareRemoteResources, onOfflineDataLoaded and onAppResourceLoaded;
 * every default here does nothing or returns a neutral value.
 */
public abstract class BaseActivity extends AppCompatActivity implements ResourceManager.OnResourceLoadListener {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Action of the local broadcast that mNewsServiceReceiver listens for; it is only received
	 * while the activity is resumed.
	 */
	public static final String INTENT_ACTION_NOTIFY_OFFLINE_RESULT = "vn.norvavan.app.support.intent.action.offline";
	/**
	 * Extra key holding the integer command of that broadcast; a missing extra reads as 0 and is
	 * treated as invalid.
	 */
	public static final String INTENT_DATA_CMD = "vn.norvavan.app.support.cmd";
	public static final int CMD_DOWNLOAD_OFFLINE = 1;

	/**
	 * Click guard: each launch helper sets it to false before starting an activity and onResume
	 * sets it back to true, so a double tap on a post opens the detail screen once rather than
	 * twice.
	 */
	private boolean mClickable = true;
	/**
	 * Set when a connectivity broadcast reports no internet and cleared when a later one reports a
	 * connection, so onInternetRecovered runs once per outage.
	 */
	private boolean mNeedInternetRecovered;

	///////////////////////////////////////////////////////////////////////////
	// BROADCAST RECEIVER
	///////////////////////////////////////////////////////////////////////////

	/*
	 * Get notification if network state changed & need internet to do
	 * some job which was canceled due no internet. (Once only)
	 */
	private BroadcastReceiver mInternetRecoveredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// check if internet available
			if (!NetworkUtil.hasInternetConnection(getApplicationContext())) {
				// Only a broadcast reporting no connection sets the flag, so a connected broadcast
				// with no earlier loss triggers nothing.
				mNeedInternetRecovered = true;
			} else {
				// if need again do job which need internet to work
				if (mNeedInternetRecovered) {
					// Cleared before the callback so a second connected broadcast in a row does
					// not repeat the recovery work.
					mNeedInternetRecovered = false;

					// do needed job
					onInternetRecovered();
				}
			}
		}
	};

	private BroadcastReceiver mNewsServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to 0 when the extra is absent, which the branch below logs and ignores.
			int cmd = intent.getIntExtra(INTENT_DATA_CMD, 0);
			if (cmd == 0) {
				Log.w("xxx", "onReceive NewsReceiver receive a broadcast with invalid command");
			} else {
				// Only CMD_DOWNLOAD_OFFLINE is dispatched; any other non-zero command falls
				// through silently.
				switch (cmd) {
					case CMD_DOWNLOAD_OFFLINE:
						onOfflineDataLoaded(intent);
						break;

				}
			}
		}
	};

	///////////////////////////////////////////////////////////////////////////
	// LIFE CYCLE
	///////////////////////////////////////////////////////////////////////////


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize setting object
		Setting.init(this);

		// set theme to default/user chosen
		int themeId = getThemeResId();
		// A non-positive id keeps the manifest theme; setTheme runs before super.onCreate so the
		// theme is in place before the window is set up.
		if (themeId > 0) {
			setTheme(themeId);
		}

		// super onCreate
		super.onCreate(savedInstanceState);

		// initialize DBAccess
		DBAccess.init(getApplicationContext());

		// initialize FontHelper
		FontHelper.getInstance().init(getApplicationContext());

		// prepare cache for ImageLoader
		try {
			// An IOException is only printed, so the activity goes on without the disk cache being
			// prepared.
			ImageLoader.getInstance().init(vn.norvavan.support.app.news.util.Util.getDiskCacheDir(this, "cache"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Empty by default; subclasses override setupWindowSoftInputMode and can call
		// setWindowSoftInputMode from it.
		setupWindowSoftInputMode();

		// check app resource
		if (supportAppResourceChecker()) {
			// Runs last, after settings, database, fonts and image cache are initialized;
			// checkAppResource tests the same hook again.
			checkAppResource();
		}
	}

	@Override
	public int getThemeResId() {
		// The stored theme choice is combined with shouldUseTransparentTheme, so a subclass
		// returning false gets the non-transparent variant.
		return Setting.getInstance().getThemeResourceId(this, shouldUseTransparentTheme());
	}

	protected boolean shouldUseTransparentTheme() {
		return true;
	}

	/**
	 * Setup value of window soft input mode
	 */
	public void setupWindowSoftInputMode() {

	}


	@Override
	protected void onStart() {
		// The connectivity receiver is registered here and removed in onStop, so outages are only
		// tracked while the activity is started.
		super.onStart();

		// register to listen about net state changed
		registerReceiver(mInternetRecoveredReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-arms the click guard whenever the activity returns to the foreground, including after
		// a screen it launched is closed.
		mClickable = true;

		// Registered in onResume and removed in onPause, so offline results sent while the
		// activity is paused are not delivered to it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNewsServiceReceiver, new IntentFilter(INTENT_ACTION_NOTIFY_OFFLINE_RESULT));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// IllegalArgumentException from unregistering a receiver that is not registered is
		// swallowed.
		try {
			if (mNewsServiceReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewsServiceReceiver);
			}
		} catch (IllegalArgumentException e) { }
		
	}

	@Override
	protected void onStop() {
		super.onStop();

		// un-register receive network state
		try {
			if (mInternetRecoveredReceiver != null) {
				unregisterReceiver(mInternetRecoveredReceiver);
			}
		} catch (IllegalArgumentException e) {  }
	}


	public boolean canHandleIntent(Intent intent) {
		// Asks the package manager which activities accept the intent; the result is true when
		// Util.isListValid accepts that list, and the share, feedback and store helpers use it
		// before launching.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		return Util.isListValid(list);
	}

	/**
	 * Default is false; subclasses override it.
	 */
	public boolean requestDownloadOffline() {
		return false;
	}

	public void startNewsService(int cmd) {
		// The service class comes from the application config; nothing starts when the application
		// is not a NewsApplication or the config or class is null, and the command travels in the
		// intent extra.
		AbstractConfig config = getConfig();
		if (config != null) {
			Class service = config.getNewsServiceClass();
			if (service != null) {
				Intent newsServiceIntent = new Intent(this, service);
				newsServiceIntent.putExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, cmd);
				startService(newsServiceIntent);
			}
		}
	}

	public void startNewsCheckerService() {
		// Same path as the other service starters, differing only in the command constant passed.
		startNewsService(NewsService.CMD_CHECK_NEW_POST);
	}


	public void startDownLoadOfflineService() {
		startNewsService(NewsService.CMD_DOWNLOAD_OFFLINE);
	}

	public boolean isDownloadingOffline() {
		return false;
	}

	/**
	 * Called from mNewsServiceReceiver with the whole broadcast intent, so overrides can read any
	 * extras the service added.
	 */
	protected void onOfflineDataLoaded(Intent intent) {
		// do nothing
	}


	///////////////////////////////////////////////////////////////////////////
	// OPEN ACTIVITY
	///////////////////////////////////////////////////////////////////////////

	public void startDetailActivity(List<? extends Post> list) {
		// Delegates with no extra bundle.
		startDetailActivity(list, null);
	}

	public void startDetailActivity(List<? extends Post> list, Bundle bundle) {
		// Launches only when a detail class is configured, the list passes Util.isListValid and
		// the click guard is open; bundle extras are added first, so a bundle entry with the posts
		// key is overwritten by the list.
		if (getDetailActivityClass() != null) {
			if (Util.isListValid(list)) {
				if (mClickable) {
					Intent intent = new Intent(this, getDetailActivityClass());
					if (bundle != null) intent.putExtras(bundle);
					// The list is cast to ArrayList, so callers pass an ArrayList of parcelable
					// posts.
					intent.putParcelableArrayListExtra(Constant.INTENT_DATA_POSTS, (ArrayList<? extends Parcelable>) list);

					mClickable = false;
					startActivity(intent);
				}
			}
		} 
	}

	public void startDetailActivity(Post post) {
		if (getDetailActivityClass() != null) {
			if (post != null) {
				if (mClickable) {
					// Wraps the single post in a one-element list and reuses the list overload,
					// which repeats the class and guard checks.
					List<Post> list = new ArrayList<Post>();
					list.add(post);
					startDetailActivity(list);
				}
			}
		}
	}

	public void startCategoryActivity(List<? extends Category> list) {
		startCategoryActivity(list, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void startCategoryActivity(List<? extends Category> list, boolean isFromDetail) {
		if (getCategoryActivityClass() != null) {
			if (Util.isListValid(list)) {
				if (mClickable) {
					Intent intent = new Intent(this, getCategoryActivityClass());
					// Tells the category screen whether it was opened from a detail screen; the
					// single-list overload passes false.
					intent.putExtra(Constant.INTENT_DATA_FROM_DETAIL, isFromDetail);
					// Raw cast, so the list must be an ArrayList of parcelable categories.
					intent.putParcelableArrayListExtra(Constant.INTENT_DATA_CATEGORIES, (ArrayList) list);

					mClickable = false;
					startActivity(intent);
				}
			}
		} 
	}

	public void startCategoryActivity(Category category) {
		startCategoryActivity(category, false);
	}

	public void startCategoryActivity(Category category, boolean isFromDetail) {
		if (category != null) {
			List<Category> categories = new ArrayList<Category>();
			categories.add(category);
			// Wraps the category in a one-element list; a null category does nothing.
			startCategoryActivity(categories, isFromDetail);
		}
	}

	public void openOfflineNews() {
		openBookmark(1);
	}

	public void openBookmark() {
		openBookmark(2);
	}

	public void openRecentNews() {
		openBookmark(3);
	}

	/**
	 * The three public methods pass 1, 2 and 3 under the plain "data" key; nothing happens without
	 * a configured bookmark class or with the guard closed.
	 */
	private void openBookmark(int start) {
		if (getBookmarkActivityClass() != null) {
			if (mClickable) {
				Intent bookmarkIntent = new Intent(this, getBookmarkActivityClass());
				bookmarkIntent.putExtra("data", start);

				mClickable = false;
				startActivity(bookmarkIntent);
			}
		}
	}

	public void startSearchActivity(String query) {
		// use default search activity
		if (getSearchActivityClass() != null) {
			// The query is passed as given, including null.
			if (mClickable) {
				Intent intent = new Intent(this, getSearchActivityClass());
				intent.putExtra(Constant.INTENT_DATA_SEARCH_QUERY, query);

				mClickable = false;
				startActivity(intent);
			}
		}
	}


	public AbstractConfig getConfig() {
		// Returns null when the application is not a NewsApplication, so callers check for null.
		return getApplication() instanceof NewsApplication ?
				((NewsApplication) getApplication()).getConfig() : null;
	}


	@Deprecated
	public void startSearchActivity(String query, Class clazz) {
		// Unlike the other overload it skips the config lookup and launches the given class
		// directly, still gated by the click guard.
		if (mClickable) {
			Intent intent = new Intent(this, clazz);
			intent.putExtra(Constant.INTENT_DATA_SEARCH_QUERY, query);

			mClickable = false;
			startActivity(intent);
		}
	}

	protected boolean supportAppResourceChecker() {
		return true;
	}

	/**
	 * This activity will use app resource checker to download/cache resource.
	 * @return link of resource to check if needed
	 */
	protected String[] prepareRemoteResources() {
		return null;
	}

	/**
	 * loading all resources
	 */
	private void checkAppResource() {
		// A null or empty list from prepareRemoteResources calls onAppResourceNotReady and creates
		// no ResourceManager.
		if (supportAppResourceChecker()) {
			String[] resources = prepareRemoteResources();
			if (resources == null || resources.length < 1) {
				onAppResourceNotReady();
				return;
			}

			Log.i(TAG, "checkAppResource() called");

			ResourceManager resourceManager = new ResourceManager();
			// This activity is both the context and the listener, so loaded items arrive through
			// onResourceLoaded.
			int code = resourceManager.startLoadingResource(this, this, resources);
			// Return codes -1, -10 and 1 fall back to onAppResourceNotReady; any other code, for
			// example 0, is only logged and the activity waits for onResourceLoaded.
			if (code == -1 ||
					code == -10 ||
					code == 1) {
				Log.e(TAG, "Resource not ready. use default");
				onAppResourceNotReady();
			} else {
				Log.e(TAG, "Resource ready. code: " + code);
			}
		}
	}

	public void onAppResourceNotReady() {

	}

	@Override
	public void onResourceLoaded(final ResourceItem resourceItem, final Bitmap bitmap) {
		// The callback may arrive off the main thread, so it is posted to the UI thread before
		// subclasses touch views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onAppResourceLoaded(resourceItem, bitmap);
			}
		});
	}

	protected void onAppResourceLoaded(final ResourceItem resourceItem, final Bitmap bitmap) {
		// do nothing

	}



	///////////////////////////////////////////////////////////////////////////
	// INTERNET RECOVERED
	///////////////////////////////////////////////////////////////////////////
	protected void onInternetRecovered() {
		// get all fragments of this activity
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Only BaseFragment instances are notified; other fragments and null entries from
		// getFragments fail the instanceof test and are skipped.
		if (Util.isListValid(fragments)) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					// notify fragment
					((BaseFragment)fragment).onInternetRecovered();
				}
			}
		}
	}


	public void showShortSnackBar(CharSequence message) {
		// Null action text means the short and long variants show no button.
		showSnackBar(message, Snackbar.LENGTH_SHORT, null, null);
	}

	public void showLongSnackBar(CharSequence message) {
		showSnackBar(message, Snackbar.LENGTH_LONG, null, null);
	}

	public void showPinnedSnackBar(CharSequence message) {
		// Indefinite snackbars stay until dismissed, so an OK action with a no-op listener is
		// added; tapping the action dismisses the snackbar.
		showSnackBar(message, Snackbar.LENGTH_INDEFINITE, getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
	}

	public void showPinnedSnackBar(CharSequence message, String actionText, View.OnClickListener clickListener) {
		// A null listener is replaced with a no-op so the action button still appears.
		showSnackBar(message, Snackbar.LENGTH_INDEFINITE, actionText, clickListener != null ? clickListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// default do nothing
			}
		});
	}

	public void showSnackBar(CharSequence message, int duration, String actionText, View.OnClickListener clickListener) {
		// Anchored to the content view; if it is missing no snackbar is shown.
		View parent = getWindow().getDecorView().findViewById(android.R.id.content);
		if (parent != null) {
			Snackbar snackbar = Snackbar.make(parent, message, duration);
			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundColor(Color.BLACK);
			// An action is added only for non-empty text; a null listener then gets a no-op so the
			// button still shows.
			if (actionText != null && actionText.length() > 0) {
				if (clickListener != null) {
					snackbar.setAction(actionText, clickListener);
				}
				else {
					snackbar.setAction(actionText, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// default do nothing
						}
					});
				}
			}
			snackbar.show();
		}
	}


	/**
	 * Default 0; subclasses return their layout resource.
	 */
	protected int getLayoutId() {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	private Class getBookmarkActivityClass() {
		// Same lookup as the three helpers below; a null result makes the matching launch method
		// do nothing.
		if (getApplication() instanceof NewsApplication) {
			AbstractConfig config = ((NewsApplication) getApplication()).getConfig();
			if (config != null) {
				return config.getBookmarkActivityClass();
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private Class getDetailActivityClass() {
		if (getApplication() instanceof NewsApplication) {
			AbstractConfig config = ((NewsApplication) getApplication()).getConfig();
			if (config != null) {
				return config.getDetailActivityClass();
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private Class getCategoryActivityClass() {
		if (getApplication() instanceof NewsApplication) {
			AbstractConfig config = ((NewsApplication) getApplication()).getConfig();
			if (config != null) {
				return config.getCategoryActivityClass();
			}
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	private Class getSearchActivityClass() {
		if (getApplication() instanceof NewsApplication) {
			AbstractConfig config = ((NewsApplication) getApplication()).getConfig();
			if (config != null) {
				return config.getSearchActivityClass();
			}
		}
		return null;
	}




	public void trackAIEvent(String screenName, String action) {
		// Fills in a null label and a value of 0.
		trackAIEvent(screenName, action, null, 0f);
	}

	public void trackAIEvent(String screenName, String action, String label) {
		trackAIEvent(screenName, action, label, 0f);
	}

	public void trackAIEvent(String screenName, String action, String label, double value, Item... items) {
		// Events are forwarded to the application only when it is a NewsApplication; otherwise
		// they are dropped.
		if (getApplication() instanceof NewsApplication) {
			((NewsApplication)getApplication()).trackAIEvent(screenName, action, label, value, items);
		}
	}

	public void trackAIEvent(TrackHelper.EventBuilder event) {
		if (getApplication() instanceof NewsApplication) {
			((NewsApplication)getApplication()).trackAIEvent(event);
		}
	}

	/**
	 * Notify base like Application the data has changed
	 * @param data either a single object or a list
	 * @param clazz post, category
	 */
	public void notifyDataChanged(Object data, Class clazz) {
		// Sends the change up to the application, whereas requestSyncData below sends it down to
		// this activity's fragments.
		if (getApplication() instanceof NewsApplication) {
			((NewsApplication) getApplication()).requestSyncData(data, clazz);
		}
	}

	/**
	 * Notify entity in fragments the data has changed and should be updated if needed.
	 * @param data
	 * @param clazz
	 */
	public void requestSyncData(Object data, Class clazz) {
		// get all fragments of this activity
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Each attached BaseFragment receives the same data and class.
		if (Util.isListValid(fragments)) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					// notify fragment
					((BaseFragment)fragment).requestSyncData(data, clazz);
				}
			}
		}
	}

	public void requestCheckNewPost() {
		if (getApplication() instanceof NewsApplication) {
			((NewsApplication)getApplication()).requestCheckNewPost();
		}
	}

	public void onNewPost(Post post) {
		// get all fragments
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Each attached BaseFragment receives the new post.
		if (Util.isListValid(fragments)) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					// notify fragment
					((BaseFragment)fragment).onNewPost(post);
				}
			}
		}
	}

	public void startClearImageCacheService() {
		startNewsService(NewsService.CMD_CLEAR_CACHE);
	}

	public void sharePlayStoreLink() {
		if (mClickable) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The store page link is built from this app's package name.
			String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

			intent.setType("text/plain");
			// The subject is a formatted string filled with the app name.
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_app_subject,
					getString(R.string.app_name)));
			intent.putExtra(Intent.EXTRA_TEXT, playStoreLink);

			// Without a handling app nothing launches and the click guard stays open.
			if (canHandleIntent(intent)) {
				mClickable = false;
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		}
	}

	public void sendFeedback() {
		String to = getString(R.string.text_feedback_to);
		String subject = getString(R.string.text_feedback_subject);
		// The feedback template is filled with manufacturer, OS version and app version in that
		// order.
		String extraText = String.format(getString(R.string.text_feedback_content),
				DeviceHelper.getManufacturer(), DeviceHelper.getOSVersion(),
				vn.norvavan.support.app.news.util.Util.getAppVersionInfo(this));
		sendFeedback(to, subject, extraText);
	}

	public void sendFeedback(String to, String subject, String extraText) {
		if (mClickable) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, extraText);

			// If no app can send it, a snackbar says so and the click guard stays open.
			if (canHandleIntent(intent)) {
				mClickable = false;
				startActivity(intent);
			} else {
				showShortSnackBar(getString(R.string.msg_no_activity_found));
			}
		}
	}

	public void openPlayStore() {
		if (mClickable) {
			// Tries the market scheme first and falls back to the store web page; if neither
			// resolves, nothing happens.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market:details?id=" + getPackageName()));
			if (canHandleIntent(intent)) {
				mClickable = false;
				startActivity(intent);
			} else {
				// fall back to the web link
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
				if (canHandleIntent(intent)) {
					mClickable = false;
					startActivity(intent);
				}
			}
		}
	}

	public String getPlayStoreLink() {
		return "https://play.google.com/store/apps/details?id=" + getPackageName();
	}

	public void showConfirmDialog(CharSequence message, DialogInterface.OnClickListener clickListener) {
		// Skipped while the activity is finishing so no dialog is attached to a window that is
		// going away.
		if (!isFinishing()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), clickListener);
			// A null negative listener makes Cancel just dismiss the dialog.
			alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
			alertDialogBuilder.show();
		}
	}

	public void showConfirmDialog(CharSequence message,
								  DialogInterface.OnClickListener okListener,
								  DialogInterface.OnClickListener cancelListener) {
		if (!isFinishing()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), okListener);
			alertDialogBuilder.setNegativeButton(getString(R.string.cancel), cancelListener);
			alertDialogBuilder.show();
		}
	}

	public void showInfoDialog(CharSequence message) {
		if (!isFinishing()) {
			// The overload repeats the finishing check.
			showInfoDialog(message, null);
		}
	}

	public void showInfoDialog(CharSequence message, DialogInterface.OnClickListener listener) {
		if (!isFinishing()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), listener);
			alertDialogBuilder.show();
		}
	}

	public void shareImage(String imagePath) {
		if (imagePath != null) {
			if (mClickable) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// A file Uri is built from the path without checking that the file exists.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));

				mClickable = false;
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		}
	}

	/**
	 * Shared a link with give subject
	 * @param subject subject of the shared link (can be null)
	 * @param link shared link, you can also share a text without been link
	 */
	public void shareLink(String subject, String link) {
		if (mClickable) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Subject is optional; when given it is set as both subject and title.
			if (subject != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TITLE, subject);
			}
			intent.putExtra(Intent.EXTRA_TEXT, link);

			mClickable = false;
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
		}
	}

	public void forceHideKeyBoard() {
		// Acts only when a view has focus; focus is cleared and that view's window token is used
		// to hide the keyboard.
		View view = getCurrentFocus();
		if (view != null) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setWindowSoftInputMode(int mode) {
		// Guards against a null window before setting the mode.
		if (getWindow() != null) {
			getWindow().setSoftInputMode(mode);
		}
	}

	protected void notifyViewTypeChanged(int viewType) {
		// Fragments are notified only when viewType differs from the stored setting; this method
		// does not update Setting itself.
		if (Setting.getInstance().getViewType() != viewType) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (Util.isListValid(fragments)) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).notifyViewTypeChanged(viewType);
					}
				}
			}
		}
	}

	public void openImageViewer(List<ImageItem> imageItems, int index) {
		// The index is passed as given, without a range check against the list.
		if (Util.isListValid(imageItems) && mClickable) {
			Intent intent = new Intent(this, ImageGalleryActivity.class);
			intent.putParcelableArrayListExtra(Constant.INTENT_DATA_IMG_ITEMS, (ArrayList<? extends Parcelable>) imageItems);
			intent.putExtra(Constant.INTENT_DATA_IMG_INDEX, index);

			mClickable = false;
			startActivity(intent);
		}
	}
}

/*
 * Runs one browser tab as a fragment: a WebView page area, a home screen with a shortcut grid and
 * particle animation, and an end-side privacy drawer, tied to toolbar views that belong to the
 * hosting activity. The fragment is the View half of WebViewPresenterImpl: user actions and
 * WebView callbacks go to the presenter, which calls back into methods such as loadUrl,
 * setToolbarUrl, updateURLBar and saveTab. The privacy level decides the cache and cookie settings
 * applied on each load and whether MyWebViewClient blocks requests that AdBlocker matches; blocked
 * counts flow from PrivacySuiteData listeners to the drawer on the UI thread. Tab entries,
 * screenshots, bookmarks and history are written into static lists held by MainActivity.
 */
package com.prirevik.ur.browser.urwebview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevik.ur.browser.MainActivity;
import com.prirevik.ur.browser.MoodGrid;
import com.prirevik.ur.browser.R;
import com.prirevik.ur.browser.SettingCenter;
import com.prirevik.ur.browser.SuggestionAdapter;
import com.prirevik.ur.browser.bookmark.BookmarkActivity;
import com.prirevik.ur.browser.bookmark.BookmarkItem;
import com.prirevik.ur.browser.history.HistoryActivity;
import com.prirevik.ur.browser.history.HistoryItem;
import com.prirevik.ur.browser.privacy.HTTPSEverywhere;
import com.prirevik.ur.browser.privacy.PrivacyDataChangedListener;
import com.prirevik.ur.browser.privacy.PrivacySuiteData;
import com.prirevik.ur.browser.tab.TabActivity;
import com.prirevik.ur.browser.tab.TabModel;
import com.valtefen.particlesdrawable.ParticlesView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being the presenter's view, the fragment is the click listener for the popup's back,
 * forward, refresh, copy-link and share buttons, the swipe-to-refresh listener, and the WebView's
 * download and context-menu listener, so each of those events arrives at a method of this class.
 */
public class WebViewFragment extends Fragment implements WebViewPresenterImpl.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DownloadListener, View.OnCreateContextMenuListener {

    private static final String TAG = "WebViewFragment";
    public static final String PRIVACY_PREFS = "PRIVACY_PREFS";
    /**
     * The three levels are ordered: bindView tests level >= MEDIUM, and the values double as
     * spinner positions, because spinnerList is filled low, medium, high and the spinner is set
     * with setSelection(privacyLevel).
     */
    public static final int PRIVACY_MODE_LOW = 0;
    private static final int PRIVACY_MODE_MEDIUM = 1;
    public static final int PRIVACY_MODE_HIGH = 2;
    /**
     * One key serves several paths: the fragment argument, the saved instance state, the result
     * extra returned by the history and bookmark screens, and the extra passed to a new
     * MainActivity in openPopup.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_COLOR = "clr";
    /**
     * The tab screen is started with the activity's startActivityForResult, so its result goes to
     * the activity and not to this fragment's onActivityResult.
     */
    public static final int REQUEST_TAB_ID = 103;
    public static final int REQUEST_CODE_HISTORY = 104;
    public static final int REQUEST_CODE_BOOKMARKS = 105;
    /**
     * File-chooser codes pair with the two pending callbacks: REQUEST_FILE_CHOOSER answers
     * filePathCallbackNormal and the Lollipop code answers filePathCallbackLollipop.
     */
    public static final int REQUEST_FILE_CHOOSER = 100;
    public static final int REQUEST_FILE_CHOOSER_FOR_LOLLIPOP = 101;
    /**
     * Used when the app details settings screen is opened after a permanent storage-permission
     * denial; its result retries the stored download.
     */
    private static final int REQUEST_PERMISSION_SETTING = 102;
    //Variables : start
    public static Map<String, Bundle> webViewStateMap;
    /**
     * Caches, per request URL, whether it was blocked, so each URL is classified by AdBlocker only
     * once per level. It is replaced with a new map whenever the level changes, so every URL is
     * judged again under the new level.
     */
    private Map<String, Boolean> loadedUrls = new HashMap<>();
    public static final boolean HOMESCREEN_ON = true;
    public static final boolean HOMESCREEN_OFF = false;
    private PrivacySuiteData privacySuiteData;
    /**
     * Holds one of the PRIVACY_MODE values; loadUrl reads it to pick WebView settings and
     * shouldInterceptRequest reads it to decide whether to block at all.
     */
    private int privacyLevel;
    /**
     * Tab id from the arguments; it keys MainActivity.webViewFragmentMap and names the screenshot
     * file uid + ".jpg" under imageDir.
     */
    private String uid;

    private ImageView shieldIcon;
    /**
     * Counts copied from the sizes of the blocked lists inside the privacy listeners; mRunnable
     * shows them on the UI thread.
     */
    private int adsBlocked;
    private int tracksBlocked;
    //Variable : end

    //Views : start
    private TextView adsValue;
    private TextView trackersValue;
    private TextView httpsValue;
    private TextView cookiesValue;
    private TextView ninjaValue;
    private TextView domain;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerHeader;
    private Spinner spinner;
    private FloatingActionMenu ninjaButton;
    /**
     * Label and card views of the drawer rows; changePrivacyDrawerUI and showPrivacyPopUp restyle
     * them for the current level and scheme.
     */
    TextView tvAdControl, tvTrackers, tvHTTPS, tvCookies, tvNinja;
    CardView cvAdControl, cvTrackers, cvHTTPS, cvCookies, cvNinja;
    LinearLayout cvAdControlLayout,
            cvTrackersLayout,
            cvHTTPSLayout,
            cvCookiesLyout,
            cvNinjaLayout;
    /**
     * Search field on the home screen; entering text there moves focus to the toolbar URL field
     * after a slide animation.
     */
    private EditText homepageEditText;
    private LinearLayout toolbarView;
    private LinearLayout searchbarView;

    //Views : end

    private boolean homescreen_state;
    /**
     * Records whether makeWebViewPrivate was the last settings switch applied, so loadUrl switches
     * only when the level and the current settings disagree.
     */
    private boolean incognitoMode;
    /**
     * Set in onCreateView; mRunnable checks it because privacy listeners registered in onCreate
     * can fire before any view exists.
     */
    private View rootView;
    private ParticlesView particlesView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CoordinatorLayout mCoordinatorLayout;
    private WebView mWebView;
    private String mUrl;
    private RelativeLayout mLlControlButtons;
    private AutoCompleteTextView mTvUrl;
    /**
     * Toolbar buttons belong to the activity layout; mBtnBack, mBtnFoward and mBtnAddBookmark are
     * found again in every new popup built by showPopup.
     */
    private AppCompatImageButton mBtnBack, mBtnAdd, mBtnFoward, mBtnAddBookmark, mBtnMore, mBtnErase;
    private FrameLayout mViewErase, mTabsBtnLayout;
    private TextView mTabsNumberTV;
    /**
     * Rebuilt on each showPopup; closeMenu and openMenu act on whichever popup was built last, so
     * they need showPopup to have run first.
     */
    private PopupWindow mPopupMenu;
    private View webpageView;
    private GridView grid;
    private View homePageView;
    /**
     * Pending file-chooser callbacks from the page. Each must get exactly one answer, a value or
     * null, and is cleared after answering so a later chooser starts fresh.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private WebViewPresenterImpl mPresenter;
    /**
     * Remembered by onDownloadStart so a download can be retried once storage permission is
     * granted, either in onRequestPermissionsResult or after the settings screen returns.
     */
    private String mDownloadMimetype;
    private String mDownloadUrl;
    private DownloadManager mDownloadManager;
    /**
     * Id returned by FileUtils.downloadFile for the latest download; the completion receiver and
     * NotifyDownloadedTask query by this id rather than the one in the broadcast.
     */
    private long mLastDownloadId;
    /**
     * Pushes blocked counts and level styling to the drawer; built in initPrivacy and posted to
     * the UI thread by each privacy listener.
     */
    private Runnable mRunnable;

    SuggestionAdapter suggestionAdapter;

    /**
     * Title from setToolbarTitle; saveTab, SaveBitmapAsync and changeHistoryItemTitle store it
     * with the tab and history entries.
     */
    String currentTitle = "";
    List<String> spinnerList = new ArrayList<>();
    /**
     * History entries this tab added, oldest first; the last one is compared with the new URL to
     * skip repeats and is renamed when the page title arrives.
     */
    public ArrayList<HistoryItem> historyTabItems = new ArrayList<>();
    /**
     * URLs offered by the URL field's autocomplete; setSuggestions only appends history URLs that
     * are not yet present, so it grows and never shrinks.
     */
    ArrayList<String> sitesSuggestions = new ArrayList<>();
    /**
     * shortcutNames, links and imageId are parallel: grid position i shows name i with icon i and
     * opens link i, so the three must keep the same length and order.
     */
    String shortcutNames[] = {
            "Wikipedia",
            "Facebook",
            "BuzzFeed",
            "Urban Dictionary"
    };
    String links[] = {
            "http://www.wikipedia.com",
            "http://www.facebook.com",
            "http://www.buzzfeed.com",
            "http://www.urbandictionary.com"
    };

    int[] imageId = {
            R.drawable.ic_wikipedia_logo,
            R.drawable.ic_facebook,
            R.drawable.ic_buzzfeed,
            R.drawable.ic_urban_dic
    };
    /**
     * On download completion, asks the manager for the file URI and MIME type of mLastDownloadId
     * and hands both to NotifyDownloadedTask for the snackbar. A click on the system download
     * notification opens the system downloads list instead.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The manager is created lazily in onDownloadStart, so a completion broadcast that
                // arrives before this tab started any download is ignored.
                if (null == mDownloadManager) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Uri uri = mDownloadManager.getUriForDownloadedFile(mLastDownloadId);
                    String type = mDownloadManager.getMimeTypeForDownloadedFile(mLastDownloadId);
                    // The URI is null when the download did not finish successfully, and then no
                    // snackbar is shown.
                    if (uri != null)
                        new NotifyDownloadedTask().execute(uri.toString(), type);
                }

            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

                Intent intentView = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // NEW_TASK is set because the activity is started from the receiver's context.
                intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentView);
            }
        }
    };

    //********************************** LifeCycle **********************************
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads URL, uid and level from the arguments, then builds the privacy data and listeners
        // before any view exists.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(EXTRA_URL);
            uid = args.getString("uid");
            privacyLevel = args.getInt("privacyLevel");
        }
        // Runs after the level is read, because initPrivacy ends by pushing privacyLevel into
        // PrivacySuiteData.
        initPrivacy();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are bound in onActivityCreated because bindView looks up toolbar
        // views through getActivity().findViewById, which need the activity's layout in place.
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init registers the download receiver, so it must stay paired with the unregister in
        // onDestroyView.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the tab becomes visible: the ninja button is rebound and the drawer,
        // shield icon, tab count and screen mode are refreshed from the current fields.
        initNinjaButton();
        showPrivacyPopUp();

        if (mUrl != null) {
            if (mUrl.contains("https://"))
                shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_green));
            else
                shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_white));
        }
        //Tabs number
        setTabsNumber();
        //Homepage related views
        setHomescreen(homescreen_state);
    }

    @Override
    public void onStop() {
        // Hides the particle animation and records the tab without a screenshot; saveTab returns
        // early when this tab's screenshot file already exists.
        displayParticleAnimation(false);
        saveTab(getActivity(), false);
        super.onStop();
    }

    //*************************************** Init ************************************

    public void init() {
        // Order matters: bindView and the setHomescreen call inside it use drawerLayout,
        // homePageView and searchbarView, so the drawer and home page views are found first.
        initPrivacyDrawer();
        initHomepage();
        bindView(rootView);
        initNinjaButton();
        // The arguments are read again for URL and uid only; the privacy level from onCreate is
        // kept.
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(EXTRA_URL);
            uid = args.getString("uid");
        }
        // The presenter is created after bindView, and loadUrl below calls into it, so the initial
        // load must come after this line.
        mPresenter = new WebViewPresenterImpl(getActivity(), this);
        // Listens for both completion and notification clicks; the receiver is registered once per
        // init and unregistered in onDestroyView.
        IntentFilter intent = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intent.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        getActivity().registerReceiver(mDownloadReceiver, intent);
        if (mUrl != null && !mUrl.equals(""))
            loadUrl(mUrl);
        // Records the tab entry right away so the tab list includes it even before any page
        // finishes loading.
        saveTab(getActivity(), false);
    }

    public void initPrivacy() {
        //Privacy object for setting up
        privacySuiteData = new PrivacySuiteData(getActivity());
        // Empty lists make the getters non-null and start both counters from zero for this tab.
        privacySuiteData.setAdsBlocked(new ArrayList<String>());
        privacySuiteData.setTrackersBlocked(new ArrayList<String>());

        // The ad and tracker lists are changed from shouldInterceptRequest, which does not run on
        // the UI thread, so every callback only updates fields and posts mRunnable to the UI
        // thread instead of touching views directly.
        privacySuiteData.addPrivacyDataListener(new PrivacyDataChangedListener() {
            @Override
            public void onAdsBlockedChanged() {
                if (privacySuiteData.getAdsBlocked() != null) {
                    adsBlocked = privacySuiteData.getAdsBlocked().size();
                    if (getActivity()!=null) {
                        getActivity().runOnUiThread(mRunnable);
                    }
                }
            }

            @Override
            public void onTrackersBlockedChanged() {
                if (privacySuiteData.getTrackersBlocked() != null) {
                    tracksBlocked = privacySuiteData.getTrackersBlocked().size();
                    if (getActivity()!=null) {
                        getActivity().runOnUiThread(mRunnable);
                    }
                }
            }

            @Override
            public void onPrivacyLevelChanged() {
                // Switching to the high level deletes this tab's entries from the global history
                // and starts an empty list, so browsing done before the switch is no longer kept.
                privacyLevel = privacySuiteData.getPrivacyLevel();
                if (privacyLevel == PRIVACY_MODE_HIGH) {
                    MainActivity.deleteTabHistoryItems(historyTabItems);
                    historyTabItems = new ArrayList<HistoryItem>();
                }
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(mRunnable);
                }
            }
        });
        // Assigned before setPrivacyLevel below, which may notify the listeners that post this
        // runnable.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    //This will automatically update the UI, so no timer neeeded
                    adsValue.setText(Integer.toString(adsBlocked));
                    trackersValue.setText(Integer.toString(tracksBlocked));
                    changePrivacyDrawerUI(privacyLevel);
                }
            }
        };


        // Pushes the level read from the arguments into the shared privacy data.
        privacySuiteData.setPrivacyLevel(privacyLevel);

    }


    //************************************ Homepage Management ********************************

    @Override
    public boolean getHomescreenState() {
        return homescreen_state;
    }

    @Override
    public void setHomescreenState(boolean value) {
        // Clears the URL bar along with switching screens, so the home screen never shows the last
        // page's address.
        setHomescreen(value);
        mTvUrl.setText("");

    }

    /**
     * true shows the home screen: page views, ninja button, progress bar and shield are hidden and
     * the drawer is locked closed so it cannot be swiped open without a page. false restores the
     * page chrome, applies the ninja-button preference, reapplies privacyLevel and unlocks the
     * drawer. homescreen_state is stored only after the views are switched.
     */
    public void setHomescreen(boolean state) {
        if (state) {
            homePageView.setVisibility(View.VISIBLE);
            webpageView.setVisibility(View.GONE);
            toolbarView.setBackgroundColor(getResources().getColor(R.color.blue_toolbar));
            ninjaButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            shieldIcon.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // The shortcut adapter is rebuilt each time the home screen is shown, from the three
            // parallel arrays.
            MoodGrid adapter = new MoodGrid(getActivity(), shortcutNames, imageId);
            grid.setAdapter(adapter);
            //Display animation
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The home-animation preference defaults to true when it has never been set.
            displayParticleAnimation(sharedPreferences.getBoolean(getResources().getString(R.string.pref_key_home_animation), true));

        } else {
            homePageView.setVisibility(View.GONE);
            webpageView.setVisibility(View.VISIBLE);
            toolbarView.setBackground(getResources().getDrawable(R.drawable.bubble_background));
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            displayNinjaButton(sharedPreferences.getBoolean(getResources().getString(R.string.pref_key_ninja_button), true));
            mProgressBar.setVisibility(View.VISIBLE);
            shieldIcon.setVisibility(View.VISIBLE);
            // Pushes the fragment's level back into the privacy data every time a page is shown,
            // which may trigger onPrivacyLevelChanged.
            privacySuiteData.setPrivacyLevel(privacyLevel);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            displayParticleAnimation(false);
        }
        homescreen_state = state;
    }


    //******************************** WebView Management *********************************

    public static void removeWebview(String uid) {
        // Static: removes the saved state Bundle of the tab with the given uid from the shared
        // map.
        if (webViewStateMap.containsKey(uid)) {
            webViewStateMap.remove(uid);
        }
    }

    /**
     * Empties the WebView's history and caches, blanks the view (clearView before API 18, loading
     * about:blank from then on), releases memory, pauses timers, and drops the reference so later
     * calls that use mWebView find it null.
     */
    public void destroyWebView() {
        if (mWebView != null) {
            mWebView.clearHistory();
            // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
            mWebView.clearCache(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.clearView();
            } else {
                mWebView.loadUrl("about:blank");
            }
            mWebView.freeMemory();
            // pauseTimers is process-wide: it pauses layout, parsing and JavaScript timers for
            // every WebView in the app, not just this tab's.
            mWebView.pauseTimers();
            mWebView = null; // Note that mWebView is an instance variable.
        }
    }

    @Override
    public void onDestroyView() {
        // Always call the superclass method first
        super.onDestroyView();
        // Deletes a fixed-name image file from the app's files directory each time the view is
        // destroyed.
        File mypath = new File(getActivity().getFilesDir(), "16842960.jpg");
        mypath.delete();

        // Undoes the registerReceiver in init; without the pairing the activity would still hold
        // this fragment's receiver.
        getActivity().unregisterReceiver(mDownloadReceiver);
    }


    //******************************** Unsorted

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The hit test describes what was under the long press (link, image, and so on); the
        // presenter decides what to do with it.
        WebView.HitTestResult result = mWebView.getHitTestResult();

        mPresenter.onLongClick(result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the URL is saved; uid and level come back from the fragment arguments.
        if (mUrl != null)
            outState.putString(EXTRA_URL, mUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Successful results: a file-chooser result goes to the waiting page callback, a settings
        // return retries the download, and a history or bookmark pick loads the chosen URL.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_FILE_CHOOSER:
                    if (null == filePathCallbackNormal) return;
                    // A result without an intent sends null, which tells the page that no file was
                    // chosen.
                    Uri result = intent == null ? null : intent.getData();
                    filePathCallbackNormal.onReceiveValue(result);
                    filePathCallbackNormal = null;
                    break;
                case REQUEST_FILE_CHOOSER_FOR_LOLLIPOP:
                    if (null == filePathCallbackLollipop) return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // parseResult turns the chooser result into a Uri array or null; below API
                        // 21 the callback is only cleared.
                        filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    }
                    filePathCallbackLollipop = null;
                    break;
                case REQUEST_PERMISSION_SETTING:
                    // Retries the download remembered in mDownloadUrl and mDownloadMimetype.
                    mLastDownloadId = FileUtils.downloadFile(getActivity(), mDownloadUrl, mDownloadMimetype);
                    break;
                // Reads the chosen URL from the result extra, shows it in the URL bar, loads it
                // and leaves the home screen.
                case REQUEST_CODE_HISTORY: {
                    String url = intent.getStringExtra(EXTRA_URL);
                    mTvUrl.setText(url);
                    loadUrl(url);
                    setHomescreen(false);

                    break;
                }
                case REQUEST_CODE_BOOKMARKS: {
                    String url = intent.getStringExtra(EXTRA_URL);
                    mTvUrl.setText(url);
                    loadUrl(url);
                    setHomescreen(false);
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;

            }
        } else {
            // Failed or cancelled results: waiting file choosers get null so the page's file input
            // is released.
            switch (requestCode) {
                case REQUEST_FILE_CHOOSER:
                    if (null == filePathCallbackNormal) return;
                    filePathCallbackNormal.onReceiveValue(null);
                    filePathCallbackNormal = null;
                    break;
                case REQUEST_FILE_CHOOSER_FOR_LOLLIPOP:
                    if (null == filePathCallbackLollipop) return;
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                    break;
                case REQUEST_PERMISSION_SETTING:
                    // The app's settings screen always answers RESULT_CANCELED
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        mLastDownloadId = FileUtils.downloadFile(getActivity(), mDownloadUrl, mDownloadMimetype);
                    else
                        Toasty.warning(getActivity(), getResources().getString(R.string.write_permission_denied_message), Toast.LENGTH_LONG).show();
                    break;
                case REQUEST_CODE_HISTORY: {
                    // A cancelled history screen dismisses the popup menu it was opened from.
                    closeMenu();
                    break;
                }
                default:
                    break;
            }

        }
    }

    //********************************* Ninja Button ***************************

    public void initNinjaButton() {
        // Called from onStart, init and bindView, so listeners and the toggle animation are
        // rebound on each call. The button is shown only when the ninja-button preference is on
        // and the home screen is not showing.
        ninjaButton = (FloatingActionMenu) rootView.findViewById(R.id.ninja_button);
        FloatingActionButton quickNinjaButtonLow = (FloatingActionButton) rootView.findViewById(R.id.fab_item_low);
        FloatingActionButton quickNinjaButtonMedium = (FloatingActionButton) rootView.findViewById(R.id.fab_item_medium);
        FloatingActionButton quickNinjaButtonHigh = (FloatingActionButton) rootView.findViewById(R.id.fab_item_high);

        ninjaButton.bringToFront();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPreferences.getBoolean(getResources().getString(R.string.pref_key_ninja_button), true) && !homescreen_state) {
            ninjaButton.setVisibility(View.VISIBLE);
        } else {
            ninjaButton.setVisibility(View.GONE);
        }

        // A long press on the menu button refreshes the drawer contents and opens the privacy
        // drawer from the end side.
        ninjaButton.setOnMenuButtonLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPrivacyPopUp();
                drawerLayout.openDrawer(GravityCompat.END);
                return true;
            }
        });
        // Maps the tapped quick button to a level. Only a real change resets state: e.g. at
        // medium, tapping high sets privacyLevel to 2, clears the URL cache, pushes the level,
        // empties both blocked lists so the counts restart at 0, and reloads the page so every
        // request is classified again. Tapping the current level just closes the menu.
        View.OnClickListener quickFabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPrivacyValue = privacyLevel;
                switch (v.getId()) {
                    case R.id.fab_item_high:
                        newPrivacyValue = PRIVACY_MODE_HIGH;
                        break;
                    case R.id.fab_item_medium:
                        newPrivacyValue = PRIVACY_MODE_MEDIUM;
                        break;
                    case R.id.fab_item_low:
                        newPrivacyValue = PRIVACY_MODE_LOW;
                        break;
                }
                if (privacyLevel != newPrivacyValue) {
                    privacyLevel = newPrivacyValue;
                    loadedUrls = new HashMap<>();
                    privacySuiteData.setPrivacyLevel(privacyLevel);
                    privacySuiteData.setAdsBlocked(new ArrayList<String>());
                    privacySuiteData.setTrackersBlocked(new ArrayList<String>());
                    mWebView.reload();
                }
                // Closes the menu with its animation whether or not the level changed.
                ninjaButton.close(true);
            }
        };

        quickNinjaButtonLow.setOnClickListener(quickFabClickListener);
        quickNinjaButtonMedium.setOnClickListener(quickFabClickListener);
        quickNinjaButtonHigh.setOnClickListener(quickFabClickListener);

        ninjaButton.setClosedOnTouchOutside(true);
        //Set up Animation
        createNinjaButtonCustomAnimation();
    }


    /**
     * Builds the menu icon toggle: the icon shrinks from full size to 0.2 in 50 ms, then grows
     * back over 150 ms. The image is swapped when the grow starts, while it is smallest, so the
     * change is hidden; it shows the ninja icon when the menu reports opened and the close icon
     * otherwise.
     */
    private void createNinjaButtonCustomAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(ninjaButton.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(ninjaButton.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(ninjaButton.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(ninjaButton.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ninjaButton.getMenuIconView().setImageResource(ninjaButton.isOpened()
                        ? R.drawable.ic_ninjamode_white
                        : R.drawable.ic_close_white);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts only after the shrink ends; the overshoot interpolator with tension
        // 2 makes the grow pass full size briefly before settling.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));
        ninjaButton.setIconToggleAnimatorSet(set);
    }


    //******************************** Bind View ****************************
    @SuppressLint("SetJavaScriptEnabled")
    public void bindView(View v) {
        webpageView = v.findViewById(R.id.webview_srl);
        // Shield, toolbar, URL field and toolbar buttons are found in the activity, so every tab
        // binds the same widgets; setOn... listeners replace the previous tab's.
        shieldIcon = (ImageView) getActivity().findViewById(R.id.shield_icon);
        toolbarView = (LinearLayout) getActivity().findViewById(R.id.toolbar_root);
        mTvUrl = (AutoCompleteTextView) getActivity().findViewById(R.id.toolbar_url);
        mTvUrl.setText(mUrl);
        mTvUrl.setFocusableInTouchMode(true);
        setSuggestions();
        mTvUrl.clearFocus();
        mTvUrl.setSelectAllOnFocus(true);
        // Captured once, before any focus change, so losing focus can restore the field's original
        // size after focus replaced it with weighted parameters.
        final ViewGroup.LayoutParams originalParams = mTvUrl.getLayoutParams();
        mTvUrl.setBackgroundResource(R.color.transparent);
        mTvUrl.setTextColor(getResources().getColor(R.color.white));
        mTvUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The toolbar is shared: a closed tab's listener stays until the next tab binds
                if (!isAdded())
                    return;
                // On focus the toolbar buttons, shield and tabs counter are hidden, the erase
                // button appears, drawers close, and the field takes the spare width with weight 1
                // and 20-pixel margins.
                if (hasFocus) {
                    mBtnAdd.setVisibility(View.GONE);
                    mBtnMore.setVisibility(View.GONE);
                    mViewErase.setVisibility(View.VISIBLE);
                    shieldIcon.setVisibility(View.GONE);
                    mTabsBtnLayout.setVisibility(View.GONE);
                    drawerLayout.closeDrawers();
                    // This method is called when the user either clicks or tabs into UrlEditText.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(20, 20, 0, 20);
                    v.setLayoutParams(lp);
                    v.setBackground(getResources().getDrawable(R.drawable.cv_background_urlbar));

                    mTvUrl.setTextColor(getResources().getColor(R.color.white));


                } else {
                    mBtnAdd.setVisibility(View.VISIBLE);
                    mBtnMore.setVisibility(View.VISIBLE);
                    mTabsBtnLayout.setVisibility(View.VISIBLE);

                    mViewErase.setVisibility(View.GONE);
                    // On losing focus a page shows the shield again; on the home screen the search
                    // bar, hidden after its slide-up, slides back down from the URL bar to its own
                    // place.
                    if (!homescreen_state)
                        shieldIcon.setVisibility(View.VISIBLE);
                    else {
                        if (searchbarView.getVisibility() != View.VISIBLE) {
                            // computeDistance(searchbar, URL field) is the searchbar's screen y
                            // minus the field's; e.g. searchbar at 600 and field at 100 gives 500,
                            // so the animation starts 500 pixels up, level with the field, and
                            // ends at 0.
                            TranslateAnimation animation = new TranslateAnimation(0, 0, -computeDistance(searchbarView, mTvUrl), 0);
                            animation.setDuration(200);
                            animation.setFillAfter(false);
                            searchbarView.startAnimation(animation);
                            searchbarView.setVisibility(View.VISIBLE);
                        }
                    }

                    v.setLayoutParams(originalParams);
                    mTvUrl.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
                    mTvUrl.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mTvUrl.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        mTvUrl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on key down hands the raw text to the presenter, which decides how to load
                // it; the keyboard is then hidden and focus left.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mPresenter.validateUrl(mTvUrl.getText().toString());
                    hideKeyboard();
                    mTvUrl.clearFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;

                }
                return false;
            }
        });
        // A suggestion tap drops focus and sends the adapter's item at that position to the
        // presenter.
        mTvUrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvUrl.clearFocus();
                mPresenter.validateUrl(suggestionAdapter.getItem(position).toString());

            }
        });
        mTvUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isAdded()) {
                    // Checked on every edit; isAdded keeps watchers of detached tabs from reading
                    // resources.
                    if (s.toString().contains("https://"))
                        shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_green));
                    else
                        shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Suggestion Grid
        grid = (GridView) v.findViewById(R.id.gridview);
        // The grid position indexes links, so the shortcut is validated, shown in the URL bar, and
        // the home screen is left if it is showing.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.validateUrl(links[position]);
                mTvUrl.setText(links[position]);
                if (homescreen_state)
                    setHomescreen(false);
            }
        });
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The shortcut grid and particle animation each follow their preference, both defaulting
        // to shown.
        displayShortcuts(sharedPreferences.getBoolean(getResources().getString(R.string.pref_key_home_shortcuts), true));

        //Particle animation
        particlesView = (ParticlesView) v.findViewById(R.id.particles_animation);
        displayParticleAnimation(sharedPreferences.getBoolean(getResources().getString(R.string.pref_key_home_animation), true));


        mCoordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.a_web_viewer_coordinatorlayout);

        mProgressBar = (ProgressBar) getActivity().findViewById(R.id.a_web_viewer_pb);
        // The page container and the refresh layout are the same view, webview_srl; setHomescreen
        // toggles it through webpageView.
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.webview_srl);
        mWebView = (WebView) v.findViewById(R.id.webview);


        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_privacy,
                R.color.blue_deep,
                R.color.blue_even_deeper);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, script-opened windows, pinch zoom without on-screen controls, and DOM
        // storage are all enabled for every tab.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        // The clients handle history, navigation rewriting and request blocking (MyWebViewClient)
        // and dialogs, file choosers, progress and titles (MyWebChromeClient).
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setDownloadListener(this);
        mWebView.setOnCreateContextMenuListener(this);

        // Hardware layers from KitKat on, software layers before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for Android KitKat and above
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            //for previous versions
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //Focus
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        // Touching the page while the URL field has focus moves focus to the page, puts the
        // current page URL back into the field (dropping typed text) and hides the keyboard;
        // returning false lets the WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mTvUrl.hasFocus()) {
                    v.requestFocusFromTouch();
                    mTvUrl.setText(mWebView.getUrl());
                    hideKeyboard();
                }
                return false;
            }
        });

        mBtnMore = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn_more);

        mBtnAdd = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn_new_tab);

        mTabsBtnLayout = (FrameLayout) getActivity().findViewById(R.id.tabs_btn_layout);

        mBtnErase = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn_erase);

        mViewErase = (FrameLayout) getActivity().findViewById(R.id.toolbar_view_erase);

        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                saveTab(v.getContext(), true);
                Intent intent = new Intent(getActivity(), TabActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_TAB_ID);
            }
        });

        mTabsNumberTV = (TextView) getActivity().findViewById(R.id.tabs_number);
        setTabsNumber();

        mBtnErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvUrl.setText("");
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 20, 20, 20);
        mViewErase.setLayoutParams(lp);
        // Medium and high levels get the private settings before anything loads; incognitoMode
        // stops them from being applied twice.
        if (privacyLevel >= PRIVACY_MODE_MEDIUM && !incognitoMode)
            makeWebViewPrivate();

        initNinjaButton();
        // A non-empty starting URL shows the page area, otherwise the home screen.
        if (mUrl != null && !mUrl.equals(""))
            setHomescreen(false);
        else {
            setHomescreen(true);
        }

        // Pull-to-refresh is enabled only when the page is at its top. It is also turned off
        // whenever the page cannot scroll further down, so a page shorter than the screen, at
        // scrollY 0 and unable to scroll down, leaves refresh disabled.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.d(TAG, "onScrollChanged: "+mWebView.canScrollVertically(1));
                if (mWebView.getScrollY() == 0)
                    mSwipeRefreshLayout.setEnabled(true);
                else
                    mSwipeRefreshLayout.setEnabled(false);
                if (!mWebView.canScrollVertically(1)) {
                    mSwipeRefreshLayout.setEnabled(false);

                }
            }
        });
    }

    /**
     * Finds the home-screen views and wires the home search field, which forwards typed text to
     * the toolbar URL field and presenter.
     */
    public void initHomepage() {
        homePageView = rootView.findViewById(R.id.homepage);
        searchbarView = (LinearLayout) rootView.findViewById(R.id.searchbar_layout);
        homepageEditText = (EditText) rootView.findViewById(R.id.homepage_searchbar);

        // Enter copies the text to the URL bar, validates it through the presenter and clears the
        // home field; other keys are not consumed.
        homepageEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mTvUrl.setText(homepageEditText.getText().toString());
                    mPresenter.validateUrl(homepageEditText.getText().toString());
                    homepageEditText.getText().clear();
                    hideKeyboard();
                    result = true;
                }
                return result;
            }
        });
        // On focus the search bar slides up over 300 ms by its distance to the URL bar; at the end
        // the toolbar field takes focus and the search bar is hidden, so typing continues in the
        // toolbar. Fill-after is false because the view is made invisible at the end anyway.
        homepageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -computeDistance(searchbarView, mTvUrl));
                    animation.setDuration(300);
                    animation.setFillAfter(false);
                    animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTvUrl.requestFocus();
                            searchbarView.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    searchbarView.startAnimation(animation);
                }

            }

        });


        //Close keyboard on touch out
        homePageView.setFocusable(true);
        homePageView.setFocusableInTouchMode(true);

        // Touches on the home screen take focus from the URL field and hide the keyboard;
        // returning false lets the home views still handle them.
        homePageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mTvUrl.hasFocus()) {
                    v.requestFocusFromTouch();
                    hideKeyboard();
                }
                return false;
            }
        });

    }

    public WebView getWebView()
    {
        return mWebView;
    }
    //******************************* Tabs Number Placed in Menu Button *****************
    public void setTabsNumber() {
        // With no tab list yet the counter shows 1; otherwise it shows the count, and 100 or more
        // tabs show "+99" so the badge stays three characters wide.
        if (MainActivity.tabItems == null) {
            mTabsNumberTV.setText("1");
        } else {
            mTabsNumberTV.setText(String.valueOf(MainActivity.tabItems.size()));
            if (MainActivity.tabItems.size() >= 100) {
                mTabsNumberTV.setText("+99");
            }
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard using the window token of whichever view currently has focus in the
        // activity.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //**************************** Private Browsing ******************************
    @SuppressWarnings("deprecation")
    private void makeWebViewPrivate() {
        // Private settings: no HTTP cache, no app cache, history, cache (disk too) and form data
        // cleared, and passwords and form data no longer saved; incognitoMode marks the switch so
        // loadUrl does not repeat it.
        incognitoMode = true;
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();

        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
    }

    @SuppressWarnings("deprecation")
    private void makeWebViewPublic() {
        // Restores default caching and saving; clearCache(false) clears only the in-memory cache.
        incognitoMode = false;
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.clearCache(false);

        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setSaveFormData(true);
    }

    private void enableThirdPartyCookies(boolean value) {
        // setAcceptThirdPartyCookies exists only from API 21; on earlier versions the cookie
        // policy is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, false);
    }
    //******************************* Utils ******************************

    private int computeDistance(View v1, View v2) {
        // Vertical distance in screen pixels from v2 to v1: positive when v1 lies below v2. Only
        // the y entries of the location arrays are used.
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        v1.getLocationOnScreen(loc1);
        v2.getLocationOnScreen(loc2);

        return loc1[1] - loc2[1];
    }

    //****************************** Save Web Page  ******************************
    public static Bitmap getScreenShot(@NonNull View view) {
        // A copy of the drawing cache is taken before the cache is disabled, since disabling
        // releases the cached bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // The cache is null for a view without size or too large to cache
        Bitmap screenshot = cache != null ? Bitmap.createBitmap(cache)
                : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.setDrawingCacheEnabled(false);
        return screenshot;
    }

    /**
     * Static helper: writes the bitmap as a JPEG named title + ".jpg" into the app-private
     * imageDir directory, overwriting any earlier file, and returns its absolute path. The path is
     * returned even when compressing or writing threw, which is only logged; the constant string
     * is returned only when the directory cannot be obtained.
     */
    public static String saveToInternalStorage(Context ctx, Bitmap bitmapImage, String title) {
        ContextWrapper cw = new ContextWrapper(ctx);
        if (cw != null) {
            if (cw.getDir("imageDir", Context.MODE_PRIVATE) != null) {
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, title + ".jpg");

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath, false);
                    // Quality 20 of 100 keeps tab thumbnails small.
                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return mypath.getAbsolutePath();
            }
        }
        return "drawable://2130837726";
    }

    //******************************* Popup Menu *******************************
    public void showPopup(View anchorView) {
        // Builds a new popup on every call and replaces mPopupMenu, so the button fields always
        // point into the popup currently shown.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_menu, null);
        mPopupMenu = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLlControlButtons = (RelativeLayout) popupView.findViewById(R.id.popup_menu_rl_arrows);
        mBtnBack = (AppCompatImageButton) popupView.findViewById(R.id.popup_menu_btn_back);
        mBtnFoward = (AppCompatImageButton) popupView.findViewById(R.id.popup_menu_btn_forward);
        mBtnAddBookmark = (AppCompatImageButton) popupView.findViewById(R.id.popup_menu_btn_add_bookmark);
        mBtnBack.setOnClickListener(this);
        mBtnFoward.setOnClickListener(this);
        popupView.findViewById(R.id.popup_menu_btn_add_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bookmark for mUrl: if the list contains an item built from mUrl it
                // is deleted and the star emptied, otherwise it is added with the page title and
                // the star filled.
                if (MainActivity.bookmarkItems.contains(new BookmarkItem(mUrl, ""))) {
                    MainActivity.deleteBookmarkItem(new BookmarkItem(mUrl, ""));
                    mBtnAddBookmark.setImageResource(R.drawable.ic_star_border_black_24dp);
                } else {
                    MainActivity.addBookmarkItem(new BookmarkItem(mUrl, mWebView.getTitle()));
                    mBtnAddBookmark.setImageResource(R.drawable.ic_star_blue_24dp);
                }
            }
        });

        // Forward is greyed when there is no forward history, except on the home screen with a
        // non-empty mUrl: there goFoward returns to the page, so the button keeps its enabled
        // look.
        if (!mWebView.canGoForward()) {
            if ((!homescreen_state) || mUrl == null || mUrl.equals("")) {
                mBtnFoward.setClickable(false);
                mBtnFoward.setImageResource(R.drawable.forward_grey);
            }
        } else {
            mBtnFoward.setClickable(true);
            mBtnFoward.setImageResource(R.drawable.forward);
        }
        // On the home screen back and bookmark are disabled and greyed, since there is no page to
        // go back from or bookmark.
        if (homescreen_state) {
            mBtnBack.setClickable(false);
            mBtnBack.setImageResource(R.drawable.back_grey);

            popupView.findViewById(R.id.popup_menu_btn_add_bookmark).setClickable(false);
            mBtnAddBookmark.setImageResource(R.drawable.ic_star_border_grey_24dp);
        } else {
            mBtnBack.setClickable(true);
            mBtnBack.setImageResource(R.drawable.back);
            popupView.findViewById(R.id.popup_menu_btn_add_bookmark).setClickable(true);
        }

        popupView.findViewById(R.id.popup_menu_btn_refresh).setOnClickListener(this);
        popupView.findViewById(R.id.popup_menu_btn_copy_link).setOnClickListener(this);
        popupView.findViewById(R.id.popup_menu_btn_share).setOnClickListener(this);
        // Opens the privacy drawer only over a page; on the home screen the drawer is locked, so a
        // warning toast is shown instead. The popup is dismissed in both cases.
        popupView.findViewById(R.id.popup_menu_btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPopUp();
                if (!homescreen_state) {
                    showPrivacyPopUp();
                    drawerLayout.openDrawer(GravityCompat.END);
                } else {
                    Toasty.warning(getActivity(), getResources().getString(R.string.privacy_not_available), Toast.LENGTH_SHORT).show();
                }
                mPopupMenu.dismiss();
            }
        });
        popupView.findViewById(R.id.popup_menu_btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                final Intent intent = new Intent(getActivity(), HistoryActivity.class);
                // The history and bookmark screens receive the static lists as the same
                // "HISTORY_LIST" extra and return the chosen URL through EXTRA_URL.
                intent.putExtra("HISTORY_LIST", MainActivity.historyItems);
                mPopupMenu.dismiss();
                startActivityForResult(intent, REQUEST_CODE_HISTORY);

            }
        });
        popupView.findViewById(R.id.popup_menu_btn_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                final Intent intent = new Intent(getActivity(), BookmarkActivity.class);
                intent.putExtra("HISTORY_LIST", MainActivity.bookmarkItems);
                mPopupMenu.dismiss();
                startActivityForResult(intent, REQUEST_CODE_BOOKMARKS);
            }
        });
        popupView.findViewById(R.id.popup_menu_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                final Intent intent = new Intent(getActivity(), SettingCenter.class);
                mPopupMenu.dismiss();
                startActivity(intent);
            }
        });


        // The star starts filled when the current URL is already bookmarked.
        if (MainActivity.bookmarkItems.contains(new BookmarkItem(mUrl, "")))
            mBtnAddBookmark.setImageResource(R.drawable.ic_star_blue_24dp);


        // Focusable plus a non-null background lets a touch outside the popup dismiss it.
        mPopupMenu.setFocusable(true);
        mPopupMenu.setBackgroundDrawable(new ColorDrawable());

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Shows the popup with its top-left corner just below the anchor, at the anchor's left
        // edge on screen.
        mPopupMenu.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());
    }

    //************************ Privacy Drawer **********************
    public void initPrivacyDrawer() {
        // Finds the drawer views and fills spinnerList; it runs before bindView, whose
        // setHomescreen call needs drawerLayout.
        domain = (TextView) rootView.findViewById(R.id.shield_domain);
        ImageButton drawerCloseButton = (ImageButton) rootView.findViewById(R.id.privacy_close_button);
        drawerHeader = (LinearLayout) rootView.findViewById(R.id.drawer_header);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        adsValue = (TextView) rootView.findViewById(R.id.ads_number);
        trackersValue = (TextView) rootView.findViewById(R.id.trackers_number);
        ninjaValue = (TextView) rootView.findViewById(R.id.ninja_value);
        cookiesValue = (TextView) rootView.findViewById(R.id.cookies_value);
        httpsValue = (TextView) rootView.findViewById(R.id.https_value);
        httpsValue = (TextView) rootView.findViewById(R.id.https_value);
        spinner = (Spinner) rootView.findViewById(R.id.spinner_drawer);
        // The list is cleared first and filled in the same order as the PRIVACY_MODE values, so
        // spinner position equals privacy level.
        spinnerList.clear();
        spinnerList.add(getString(R.string.privacy_level_low));
        spinnerList.add(getString(R.string.privacy_level_medium));
        spinnerList.add(getString(R.string.privacy_level_high));
        tvAdControl = (TextView) rootView.findViewById(R.id.tv_adcontrol);
        tvTrackers = (TextView) rootView.findViewById(R.id.tv_trackers);
        tvHTTPS = (TextView) rootView.findViewById(R.id.tv_https);
        tvCookies = (TextView) rootView.findViewById(R.id.tv_cookies);
        tvNinja = (TextView) rootView.findViewById(R.id.tv_ninja);

        cvAdControl = (CardView) rootView.findViewById(R.id.cv_adcontrol);
        cvAdControlLayout = (LinearLayout) rootView.findViewById(R.id.cv_adcontrol_layout);
        cvTrackers = (CardView) rootView.findViewById(R.id.cv_trackers);
        cvTrackersLayout = (LinearLayout) rootView.findViewById(R.id.cv_trackers_layout);
        cvHTTPS = (CardView) rootView.findViewById(R.id.cv_HTTPS);
        cvHTTPSLayout = (LinearLayout) rootView.findViewById(R.id.cv_HTTPS_layout);
        cvCookies = (CardView) rootView.findViewById(R.id.cv_cookies);
        cvCookiesLyout = (LinearLayout) rootView.findViewById(R.id.cv_cookies_layout);
        cvNinja = (CardView) rootView.findViewById(R.id.cv_ninja);
        cvNinjaLayout = (LinearLayout) rootView.findViewById(R.id.cv_ninja_layout);


        // Card backgrounds are made fully transparent so the inner layouts' backgrounds show: by
        // alpha before Lollipop, by a transparent color from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cvAdControl.getBackground().setAlpha(0);
            cvTrackers.getBackground().setAlpha(0);
            cvHTTPS.getBackground().setAlpha(0);
            cvCookies.getBackground().setAlpha(0);
            cvNinja.getBackground().setAlpha(0);
        } else {
            cvAdControl.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cvTrackers.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cvHTTPS.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cvCookies.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cvNinja.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
        //Update info if the Drawer is already opened
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            showPrivacyPopUp();
        }
        // The close button closes every open drawer.
        drawerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Refreshes the whole drawer from the current state: domain from the URL bar text, blocked
     * counts, level styling, HTTPS row and spinner. It also rebuilds the spinner adapter and
     * replaces the drawer listener on every call.
     */
    public void showPrivacyPopUp() {

        try {
            domain.setText(getDomainName(mTvUrl.getText().toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (privacySuiteData.getAdsBlocked() != null)
            adsValue.setText(String.valueOf(adsBlocked));

        if (privacySuiteData.getTrackersBlocked() != null)
            trackersValue.setText(String.valueOf(tracksBlocked));
        changePrivacyDrawerUI(privacyLevel);

        if (mTvUrl.getText().toString().startsWith("https://")) {
            httpsValue.setText(getString(R.string.privacy_on));
            cvHTTPSLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
            tvHTTPS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_https_green_32dp, 0, 0, 0);
            httpsValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_privacy));

        } else {
            httpsValue.setText(getString(R.string.privacy_off));
            cvHTTPSLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));
            tvHTTPS.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_https_grey_32dp, 0, 0, 0);
            httpsValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_dark));
        }
        //Refresh the text values even after the drawer has opened; replaces the listener set before
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Refreshing when a drag starts keeps the drawer values current each time the user
                // pulls it open by hand.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    showPrivacyPopUp();
                }
            }
        });
        //Spinner management
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.spinner_item, spinnerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                switch (position) {
                    case 0:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_orange_24dp, 0, R.drawable.ic_expand_more_black_24dp, 0);
                        break;
                    case 1:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_blue_24dp, 0, R.drawable.ic_expand_more_black_24dp, 0);

                        break;
                    case 2:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_green_24dp, 0, R.drawable.ic_expand_more_black_24dp, 0);


                }
                // Padding is in raw pixels, not density-independent units.
                textView.setPadding(62, 36, 0, 36);
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                switch (position) {
                    case 0:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_orange_24dp, 0, 0, 0);
                        break;
                    case 1:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_blue_24dp, 0, 0, 0);
                        break;
                    case 2:
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_green_24dp, 0, 0, 0);
                        break;
                }
                textView.setPadding(62, 36, 0, 36);
                return textView;
            }
        };
        spinner.setAdapter(dataAdapter);
        spinner.setPrompt("Choose your level of Privacy :");
        // The tag holds the level last applied through the spinner, so the selection callback
        // fired by setSelection or by attaching the adapter matches it and does nothing.
        spinner.setSelection(privacyLevel);
        spinner.setTag(privacyLevel);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real change resets the URL cache and both blocked lists, pushes the level and
                // reloads the page. Unlike the ninja quick buttons, the field privacyLevel is not
                // assigned here; the onPrivacyLevelChanged listener from initPrivacy copies it
                // from privacySuiteData.
                if (((Integer) spinner.getTag()) != position) {
                    //User has changed Spinner mode
                    loadedUrls = new HashMap<>();
                    privacySuiteData.setPrivacyLevel(position);
                    privacySuiteData.setAdsBlocked(new ArrayList<String>());
                    privacySuiteData.setTrackersBlocked(new ArrayList<String>());
                    spinner.setTag(position);
                    mWebView.reload();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Styles the drawer and ninja button per level: low greys every row, shows "-" for both counts
     * and turns red; medium turns ads, trackers and cookies on with ninja off, in blue; high turns
     * all four on, in green. Medium and high leave the count texts as set elsewhere, and any other
     * value changes nothing.
     */
    public void changePrivacyDrawerUI(int privacyLevel) {
        switch (privacyLevel) {
            case PRIVACY_MODE_LOW:
                adsValue.setText("-");
                drawerHeader.setBackgroundColor(getResources().getColor(R.color.red));
                //Ad Control
                tvAdControl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ads_grey_32dp, 0, 0, 0);
                trackersValue.setText("-");
                tvTrackers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trackers_grey_32dp, 0, 0, 0);
                ninjaValue.setText(R.string.privacy_off);
                ninjaValue.setTextColor(getResources().getColor(R.color.grey_dark));
                tvNinja.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ninjamode_grey_32dp, 0, 0, 0);
                cookiesValue.setText(R.string.privacy_off);
                cookiesValue.setTextColor(getResources().getColor(R.color.grey_dark));
                tvCookies.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cookies_grey_32dp, 0, 0, 0);
                //
                domain.setTextColor(getResources().getColor(R.color.red));
                ninjaButton.setMenuButtonColorNormal(getResources().getColor(R.color.red));
                ninjaButton.setMenuButtonColorPressed(getResources().getColor(R.color.red));
                cvAdControlLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));
                cvTrackersLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));
                cvCookiesLyout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));
                cvNinjaLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));

                break;

            case PRIVACY_MODE_MEDIUM:
                drawerHeader.setBackgroundColor(getResources().getColor(R.color.blue_privacy));

                tvAdControl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ads_green_32dp, 0, 0, 0);
                tvTrackers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trackers_green_32dp, 0, 0, 0);
                cookiesValue.setText(R.string.privacy_on);
                tvCookies.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cookies_green_32dp, 0, 0, 0);
                cookiesValue.setTextColor(getResources().getColor(R.color.green_privacy));
                ninjaValue.setText(R.string.privacy_off);
                tvNinja.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ninjamode_grey_32dp, 0, 0, 0);
                ninjaValue.setTextColor(getResources().getColor(R.color.grey_dark));
                //
                domain.setTextColor(getResources().getColor(R.color.blue));
                ninjaButton.setMenuButtonColorNormal(getResources().getColor(R.color.blue));
                ninjaButton.setMenuButtonColorPressed(getResources().getColor(R.color.blue));
                cvAdControlLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvTrackersLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvCookiesLyout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvNinjaLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer_deactivated));

                break;
            case PRIVACY_MODE_HIGH:

                drawerHeader.setBackgroundColor(getResources().getColor(R.color.green_privacy));
                tvAdControl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ads_green_32dp, 0, 0, 0);
                tvTrackers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trackers_green_32dp, 0, 0, 0);
                ninjaValue.setText(R.string.privacy_on);
                tvNinja.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ninjamode_green_32dp, 0, 0, 0);
                ninjaValue.setTextColor(getResources().getColor(R.color.green_privacy));
                cookiesValue.setText(R.string.privacy_on);
                tvCookies.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cookies_green_32dp, 0, 0, 0);
                cookiesValue.setTextColor(getResources().getColor(R.color.green_privacy));
                //
                domain.setTextColor(getResources().getColor(R.color.green_privacy));
                ninjaButton.setMenuButtonColorNormal(getResources().getColor(R.color.green_privacy));
                ninjaButton.setMenuButtonColorPressed(getResources().getColor(R.color.green_privacy));
                cvAdControlLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvNinjaLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvTrackersLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));
                cvCookiesLyout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_background_privacy_drawer));

                break;
        }
    }

    //******************************* Display animation ***************************

    public void displayNinjaButton(boolean display) {
        // Shows or removes the ninja menu button; GONE also frees its layout space.
        if (display)
            ninjaButton.setVisibility(View.VISIBLE);
        else
            ninjaButton.setVisibility(View.GONE);
    }


    public void displayShortcuts(boolean display) {
        if (display)
            grid.setVisibility(View.VISIBLE);
        else
            grid.setVisibility(View.GONE);
    }

    public void displayParticleAnimation(boolean display) {
        if (display)
            particlesView.setVisibility(View.VISIBLE);
        else
            particlesView.setVisibility(View.GONE);
    }

    //****************************** Utils ******************************
    public static String getDomainName(String url) throws URISyntaxException {

        // Static: parses the text as a java.net.URI and returns its host, or throws
        // URISyntaxException for text such as "two words" that is not valid URI syntax.
        return new URI(url).getHost();
    }

    //******************************* Suggestions Management ********************************
    private void setSuggestions() {
        // Appends history URLs not yet in sitesSuggestions, then attaches a new adapter. Fewer
        // than 40 suggestions complete after 1 typed character, 40 or more after 2; e.g. 39
        // entries gives threshold 1 and 40 gives 2.
        for (HistoryItem item : MainActivity.historyItems)
            if (!sitesSuggestions.contains(item.getUrl()))
                sitesSuggestions.add(item.getUrl());
        if (getActivity().getApplicationContext() != null) {
            suggestionAdapter = new SuggestionAdapter(getActivity().getApplicationContext(),
                    R.layout.activity_main, R.layout.suggestion_item, sitesSuggestions);
            mTvUrl.setAdapter(suggestionAdapter);
            if (sitesSuggestions.size() < 40)
                mTvUrl.setThreshold(1);
            else
                mTvUrl.setThreshold(2);
        }

    }


    @Override
    public void loadUrl(String url) {
        // Every load sends a "DNT: 1" header; the level then picks the settings: low switches back
        // to public settings if they were private, medium and high switch to private if they were
        // not, and all three refuse third-party cookies.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("DNT", "1");
        switch (privacyLevel) {
            case PRIVACY_MODE_LOW:
                enableThirdPartyCookies(false);
                if (incognitoMode)
                    makeWebViewPublic();
                break;
            case PRIVACY_MODE_MEDIUM:
                enableThirdPartyCookies(false);

                if (!incognitoMode)
                    makeWebViewPrivate();
                break;
            case PRIVACY_MODE_HIGH:
                enableThirdPartyCookies(false);

                if (!incognitoMode)
                    makeWebViewPrivate();
                break;
        }
        // The page area is shown only after the load starts, so the home screen never covers a
        // loading page.
        mWebView.loadUrl(url, extraHeaders);

        setHomescreen(false);
        // The shield turns green for an https URL but is not set back to white here; the URL
        // field's text watcher does that.
        if (url.contains("https://"))
            shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_green));
        // The presenter gets an empty title with the field mUrl, which onPageFinished updates
        // later, not the url argument.
        mPresenter.onReceivedTitle("", mUrl);

    }

    @Override
    public void close() {
        // Closing finishes the whole hosting activity, not just this tab.
        getActivity().finish();
    }

    @Override
    public void closeMenu() {
        // Acts on the popup built by the last showPopup, so it needs that popup to exist.
        mPopupMenu.dismiss();
    }

    @Override
    public void openMenu() {
        mPopupMenu.showAsDropDown(mBtnMore);
    }

    @Override
    public void setEnabledGoBackAndGoFoward() {
        mLlControlButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDisabledGoBackAndGoFoward() {
        mLlControlButtons.setVisibility(View.GONE);
    }

    @Override
    public void setEnabledGoBack() {
        mBtnBack.setEnabled(true);
    }

    @Override
    public void setDisabledGoBack() {
        mBtnBack.setEnabled(false);
    }

    @Override
    public void setEnabledGoFoward() {
        mBtnFoward.setEnabled(true);

    }

    @Override
    public void setDisabledGoFoward() {
        mBtnFoward.setEnabled(false);
    }

    @Override
    public void goBack() {
        mWebView.goBack();

    }

    @Override
    public void updateURLBar() {

        // Takes the URL of the current back/forward entry into mUrl; an empty list has index -1
        // and leaves mUrl as it was.
        WebBackForwardList backForwardList = mWebView.copyBackForwardList();
        if (backForwardList.getCurrentIndex() >= 0
                && backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()) != null) {
            mUrl = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getUrl();
        }
        // The URL bar is updated only over a page, and setHomescreen reapplies the current mode to
        // the views.
        if (!homescreen_state)
            mTvUrl.setText(mUrl);
        setHomescreen(homescreen_state);
    }


    @Override
    public void saveTab(Context ctx, boolean takeScreenshot) {
        // With takeScreenshot, captures the visible view (page or home screen), publishes it as
        // MainActivity.tmpBitmap and writes it to disk in the background. Without it, returns
        // early when the screenshot file for this uid already exists. Otherwise the fragment
        // replaces any earlier one under its uid, a tab entry equal to the new model is removed,
        // the new model is appended and the list is saved, so a tab already listed moves to the
        // end.
        Bitmap screenshot;
        if (takeScreenshot) {
            if (!homescreen_state)
                screenshot = getScreenShot(mWebView);
            else {
                screenshot = getScreenShot(homePageView);
            }
            MainActivity.tmpBitmap = screenshot;
            new SaveBitmapAsync(screenshot, ctx, uid).execute();
        } else {
            ContextWrapper cw = new ContextWrapper(getActivity());
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File mypath = new File(directory, uid + ".jpg");
            if (mypath.exists())
                return;
        }
        TabModel currentTab = new TabModel(currentTitle, mUrl, uid, privacyLevel);
        if (MainActivity.webViewFragmentMap.containsKey(uid)) {
                MainActivity.webViewFragmentMap.remove(uid);
        }
        MainActivity.webViewFragmentMap.put(uid, this);
        // The loop stops right after the removal, so iteration never continues over the changed
        // list.
        for (TabModel tab : MainActivity.tabItems) {
            if (currentTab.equals(tab)) {
                MainActivity.tabItems.remove(tab);
                break;
            }
        }
        MainActivity.tabItems.add(currentTab);
        MainActivity.writeTabsSaved(getActivity());
    }

    @Override
    public void goFoward() {
        // With no forward history, forward from the home screen returns to the loaded page if
        // there is one.
        if (mWebView.canGoForward())
            mWebView.goForward();
        else {
            if (homescreen_state && mUrl != null && !mUrl.equals("")) {
                setHomescreen(false);
            }
        }
    }

    @Override
    public void copyLink(String url) {
        ClipboardUtils.copyText(getActivity(), url);
    }


    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public void openBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Shares the page's current address as plain text through a chooser titled with the share
     * label.
     */
    @Override
    public void openShare(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_share)));
    }


    @Override
    public void setToolbarTitle(String title) {
        // The title is only stored; saveTab, SaveBitmapAsync and changeHistoryItemTitle read it.
        currentTitle = title;

    }

    @Override
    public void setToolbarUrl(String url) {
        // Shows the URL, refreshes the suggestions, and leaves the home screen for any non-empty
        // URL.
        mTvUrl.setText(url);
        setSuggestions();
        if (url != null && !url.equals(""))
            setHomescreen(false);
    }

    @Override
    public void onDownloadStart(String url) {
        // The short form downloads the URL as "image/jpeg" with no user agent, content disposition
        // or length.
        onDownloadStart(url, null, null, "image/jpeg", 0);
    }

    @Override
    public void setProgressBar(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }


    @Override
    public void openEmail(String email) {
        // Opens a chooser of mail apps for a mailto address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        startActivity(Intent.createChooser(intent, getString(R.string.email)));
    }

    @Override
    public void openPopup(String url) {
        // A page popup opens a new MainActivity with the URL as its extra.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(EXTRA_URL, url);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant downloads the remembered URL. A denial on API 23+ where no rationale should be
        // shown, which is the case after "don't ask again", offers a dialog to the app details
        // settings; the return is handled as REQUEST_PERMISSION_SETTING in onActivityResult.
        if (PermissionUtils.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLastDownloadId = FileUtils.downloadFile(getActivity(), mDownloadUrl, mDownloadMimetype);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.write_permission_denied_title)
                            .setMessage(R.string.write_permission_denied_message)
                            .setNegativeButton(R.string.dialog_dismiss, null)
                            .setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Remembers the URL and MIME type first, so every retry path (permission result or
        // settings return) can download the same file; the download starts here only when write
        // permission is already granted.
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        Log.d(TAG, "onDownloadStart url: " + url);
        Log.d(TAG, "onDownloadStart userAgent: " + userAgent);
        Log.d(TAG, "onDownloadStart contentDisposition: " + contentDisposition);
        Log.d(TAG, "onDownloadStart mimeType: " + mimetype);

        mDownloadUrl = url;
        mDownloadMimetype = mimetype;

        boolean hasPermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionUtils.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            mLastDownloadId = FileUtils.downloadFile(getActivity(), url, mimetype);
        }

    }

    @Override
    public void onClick(View v) {
        // Popup buttons go to the presenter with their id, the current page URL, the popup and the
        // WebView.
        mPresenter.onClick(v.getId(), mWebView.getUrl(), mPopupMenu, mWebView);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the page; the spinner is stopped through setRefreshing from the
        // presenter.
        mWebView.reload();
    }

    @Override
    public void onBackPressed() {
        mPresenter.onBackPressed(mPopupMenu, mWebView);
    }

    @Override
    public void changeHistoryItemTitle() {
        // Below the high level, if the newest entry of this tab's history is the current page, its
        // details become the current title and the same entry is written back into the global
        // history. A screenshot is then saved and the shield turned green for https.
        if (privacyLevel != PRIVACY_MODE_HIGH) {
            if (!historyTabItems.isEmpty() && historyTabItems.get(historyTabItems.size() - 1).getUrl().equals(mWebView.getUrl())) {
                HistoryItem historyItem = historyTabItems.get(historyTabItems.size() - 1);
                historyItem.setDetails(currentTitle);
                historyTabItems.set(historyTabItems.size() - 1, historyItem);
                // Other tabs may have added history since: this tab's row is found by itself
                int index = MainActivity.historyItems.indexOf(historyItem);
                if (index >= 0)
                    MainActivity.historyItems.set(index, historyItem);
                MainActivity.writeHistoryArray(getActivity());
            }
        }
        saveTab(getActivity(), true);
        if (mTvUrl.getText().toString() != null && mTvUrl.getText().toString().contains("https://")) {
            shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_green));
        }
    }


    //********************************* Inner class *******************************
    /**
     * Class that allows to save the screenshot of webview
     */
    public class SaveBitmapAsync extends AsyncTask<Void, Void, String> {
        /**
         * Writes a tab screenshot off the UI thread, then stores the file path in the tab list.
         */
        private Bitmap mBitmap;
        private Context mContext;
        private String mId;

        public SaveBitmapAsync(Bitmap bitmap, Context context, String id) {
            mBitmap = bitmap;
            mContext = context;
            mId = id;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; returns the saved file path.
            return saveToInternalStorage(mContext, mBitmap, mId);
        }

        // The tab list is changed on the main thread, which also reads and saves it
        @Override
        protected void onPostExecute(String address) {
            // Title, URL, uid and level are read when the task finishes, not when the screenshot
            // was taken; the entry is replaced only if an equal one is already listed, never
            // added.
            TabModel currentTab = new TabModel(currentTitle, mUrl, uid, address, privacyLevel);
            for (TabModel tab : MainActivity.tabItems) {
                if (currentTab.equals(tab)) {
                    MainActivity.tabItems.remove(tab);
                    MainActivity.tabItems.add(currentTab);
                    break;
                }
            }
            MainActivity.writeTabsSaved(mContext);
        }
    }

    /**
     * Looks up the finished download by mLastDownloadId on a background thread and offers a
     * snackbar with an Open action.
     */
    private class NotifyDownloadedTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String[] results = null;
            // Expects exactly two parameters, URI and MIME type; anything else returns null and no
            // snackbar is shown.
            if (params != null && params.length == 2) {
                String uriStr = params[0];
                String type = params[1];
                String fileName = "";
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(mLastDownloadId);
                    {
                        // The title is read only for a successful download; otherwise fileName
                        // stays empty and the message starts with the downloaded text alone.
                        Cursor c = mDownloadManager.query(query);
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            }
                        }
                        c.close();
                    }
                }
                results = new String[]{uriStr, fileName, type};
            }
            return results;
        }

        @Override
        protected void onPostExecute(String[] results) {
            if (results != null && results.length == 3) {
                final String uriStr = results[0];
                String fileName = results[1];
                final String type = results[2];

                // setDuration(5000) overrides LENGTH_LONG, so the snackbar shows for 5 seconds.
                // Open starts a viewer for the file URI and MIME type through the presenter.
                Snackbar.make(mCoordinatorLayout, fileName + getString(R.string.downloaded_message), Snackbar.LENGTH_LONG).setDuration(5000).setAction(getString(R.string.open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.parse(uriStr), type);
                        mPresenter.startActivity(viewIntent);
                    }
                }).show();
            }
        }
    }
    /**
     * Class that allows webviewClient (page) related callback
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * Below the high level a history entry is added unless the URL equals this tab's newest
         * entry, so a reload of the same page adds nothing. Times are in whole seconds, e.g.
         * 1,700,000,000,500 ms is stored as 1,700,000,000.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (privacyLevel != PRIVACY_MODE_HIGH)
                if (historyTabItems.isEmpty() || !historyTabItems.get(historyTabItems.size() - 1).getUrl().equals(url)) {
                    HistoryItem historyItem = new HistoryItem(url, url, System.currentTimeMillis() / 1000);
                    historyTabItems.add(historyItem);
                    MainActivity.addHistoryItem(historyItem);
                }
            mPresenter.onReceivedTitle(view.getTitle(), url);
            // mUrl follows the finished page here, which loadUrl and saveTab rely on.
            mUrl = url;
            setSuggestions();


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs ending in ".mp4" open in an external video player, and tel, sms, smsto, mms,
            // mmsto and intent links open other apps; both return true so the WebView never loads
            // them.
            if (url.endsWith(".mp4")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(i);
                return true;
            } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
                    || url.startsWith("mms:") || url.startsWith("mmsto:") || url.startsWith("intent:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    if (url.startsWith("intent:"))
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else {

                if (!url.startsWith("https")) {
                    url = HTTPSEverywhere.HttpsEverywhere(url);
                    if (url.startsWith("https")) {
                        url = HTTPSEverywhere.HttpsEverywhere(url);
                        shieldIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shield_green));
                    }

                    view.loadUrl(url);
                    // The WebView does not go on with the original address as well
                    mTvUrl.setText(url);
                    return true;
                }

                // https URLs keep the default handling after the URL bar is updated.
                mTvUrl.setText(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        // Runs on several WebView threads at once, which share the map and the blocked lists
        @Override
        public synchronized WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The low level blocks nothing. Otherwise each new URL is checked once as tracker, ad
            // and fingerprint, appended to every matching list, each list set back through its
            // setter, and cached as blocked if any check matched. A blocked URL gets AdBlocker's
            // empty resource, and the rest load normally.
            if (privacyLevel == PRIVACY_MODE_LOW) {
                return super.shouldInterceptRequest(view, url);
            }
            boolean ad;
            if (!loadedUrls.containsKey(url)) {
                boolean tracker = AdBlocker.isTracker(url);
                ad = AdBlocker.isAd(url);
                boolean fingerPrint = AdBlocker.isFingerprint(url);
                if (tracker) {
                    ArrayList<String> newList = privacySuiteData.getTrackersBlocked();
                    newList.add(url);
                    privacySuiteData.setTrackersBlocked(newList);
                }
                if (ad) {
                    ArrayList<String> newList = privacySuiteData.getAdsBlocked();
                    newList.add(url);
                    privacySuiteData.setAdsBlocked(newList);
                }
                if (fingerPrint) {
                    ArrayList<String> newList = privacySuiteData.getFingerprintBlocked();
                    newList.add(url);
                    privacySuiteData.setFingerprintBlocked(newList);
                }
                loadedUrls.put(url, ad || tracker || fingerPrint);
            }
            // ad now holds the cached blocked flag, covering all three kinds, whether just
            // computed or found in the map.
            ad = loadedUrls.get(url);
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, url);
        }
    }
    /**
     * Class that allows to manage javascript requests.
     */
    public class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            filePathCallbackNormal = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, getString(R.string.select_image)), REQUEST_FILE_CHOOSER);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier pending callback is answered with null before the new one is stored, so
            // a page never waits on a chooser that was replaced.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }
            filePathCallbackLollipop = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), REQUEST_FILE_CHOOSER_FOR_LOLLIPOP);
            // Returning true means the app will answer filePathCallback itself, in
            // onActivityResult.
            return true;
        }

        /**
         * Shows the page's alert in a native dialog that touches outside do not dismiss; the yes
         * button confirms the result, and returning true keeps the WebView from showing its own
         * dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

            // Yes confirms and no cancels, which the page sees as true or false from confirm().
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The presenter gets the refresh layout along with the progress value, not just the
            // number.
            mPresenter.onProgressChanged(mSwipeRefreshLayout, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles are forwarded with the WebView's current URL.
            mPresenter.onReceivedTitle(title, view.getUrl());

        }
    }

}

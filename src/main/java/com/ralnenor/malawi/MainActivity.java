/*
 * Shows a grid of radio stations downloaded as JSON. The user can play a station through
 * ForegroundService, keep favorites, search, set a sleep timer and answer an exit prompt, and the
 * screen carries banner, interstitial, in-grid and open-app ads. onCreate looks up the views, then
 * setupConsentForm gathers ad consent. initializeMobileAdsSdk and the initialization callback in
 * initializeUI share the isMobileAdsInitializeCalled flag, so ad loading runs once, and both paths
 * call loadRadioData so the grid is rebuilt with the ad request. Playback state moves through url,
 * the static name and ForegroundService.isPlaying, and status returns on the local "RADIO_STATUS"
 * broadcast. Lists, station name, timer text and counters are saved to SharedPreferences in onStop
 * and onBackPressed and read back in onCreate and onRestart.
 */
package com.ralnenor.malawi;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ralnenor.malawi.SharedPreferences.GetArraylist;
import com.ralnenor.malawi.SharedPreferences.SaveArraylist;
import com.ralnenor.malawi.service.ForegroundService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * onResume shows an open-app ad only when more than this many milliseconds have passed since
     * lastOpenAdRequestTime, so a freshly requested ad is not shown straight away.
     */
    private static final long MIN_OPEN_AD_INTERVAL = 30_000L;       // 30 seconds
    /**
     * When no open-app ad is cached, onResume asks for a new one only if the last request is older
     * than this, which limits reload requests to one a minute.
     */
    private static final long MIN_REQUEST_INTERVAL = 60_000L;      // 60 seconds
    /**
     * onResume blocks the open-app ad while less than this has passed since lastInterstitialTime,
     * which the tap handler stamps when it routes a tap to the interstitial.
     */
    private static final long MIN_INTERSTITIAL_INTERVAL = 10_000L; // 10 seconds
    /**
     * Static, so the countdown belongs to the class rather than one activity instance;
     * setSleepTimer cancels any previous timer before it replaces this one.
     */
    public static SleepTimer timer;
    /**
     * name is the last chosen station's title, shown when the service broadcasts PLAYING; hms is
     * the last countdown text from SleepTimer.onTick; both are written to preferences on stop and
     * on back.
     */
    static String name, hms;
    /**
     * Counts station taps across sessions, restored from "clickcountFullScreen" in onCreate; the
     * fourth tap resets it to 0 and goes through the interstitial instead of playing at once.
     */
    static int clickcount = 0;
    /**
     * Static list shared by RadioLoadTask and the main adapter; onStop and onBackPressed clear it
     * after saving it as "mangradio2", and onRestart or the next download refills it.
     */
    static ArrayList<RadioObject> mangradio = new ArrayList<RadioObject>();
    public final static int BUFFER_SEGMENT_SIZE = 64 * 1024;
    public final static int BUFFER_SEGMENT_COUNT = 256;

    /**
     * Whichever ad path reaches its loading block first sets this; getAndSet tests and sets in one
     * step, so the banners, interstitial and open-app manager are created only once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set to true by either rate action; once true, showRateAppPopup returns without counting or
     * prompting.
     */
    private static final String KEY_HAS_RATED = "hasRated";
    /**
     * Incremented by every showRateAppPopup call until the user rates; the prompt is only possible
     * from the eighth count on.
     */
    private static final String KEY_OPEN_COUNT = "openCount";
    private static final String KEY_MAXIMUM_LAUNCH = "maximumLaunch";
    /**
     * Persisted value of resumeCount, written on every counted resume and again on stop and on
     * back.
     */
    private static final String KEY_RESUME_COUNT = "resumeCount";
    /**
     * All keys in this class live in this one private preferences file, reached through
     * sharedPreferences and its single editor.
     */
    private static final String PREFS_NAME = "AppPrefs";
    private static final String KEY_FIRST_LAUNCH = "isFirstLaunch";
    /**
     * Request codes echoed back in onRequestPermissionsResult and onActivityResult to tell the
     * notification request and the update flow apart.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;
    private static final int REQUEST_UPDATE = 100;
    /**
     * adapter shows mangradio and adapterFavorites shows mangradioFavorite; both are replaced with
     * new instances, and new listeners are attached, whenever their list changes.
     */
    RadioAdapter adapter, adapterFavorites;
    /**
     * Stream address of the chosen station, set by the tap handler and startRadioService; while
     * null the play button asks the user to pick a station.
     */
    String url;
    /**
     * Dimming overlays behind the menu, the sleep-timer panel and the exit panel; tapping viewPage
     * or viewPageMo closes the panels above them.
     */
    View viewPage, viewPageMo, viewPageMoExit;
    EditText inputSearch;
    ProgressBar pbRadios;
    RecyclerView recyclerViewRadios, recyclerViewFavorites;
    TextView txtStation, txt, txtTime, txtRadios, txtMyFavorites, txtPolicy;
    InputMethodManager imm;
    LinearLayout linearSelect, layoutBanner;
    ImageButton imgbtnPlay, imgbtnSelect, imgbtnTimer, imgbtnShare, imgbtnRate, imgbtnPolicy, imgbtnFavorites, imgbtnDelete, imgbtnPower;
    RelativeLayout relativeSleepTimer, relativeActionBar, relativeExit;
    ImageView imgViewAlarmClock;
    Button btnSleepTimer15ph, btnSleepTimer30ph, btnSleepTimer45ph, btnSleepTimer60ph, btnSleepOff, btnSleepTimer75ph, btnSleepTimer90ph, btnSleepTimer120ph, btnSleepTimer240ph;
    /**
     * Favorites, filled from "mangfavorites" in initializeUI and saved on stop, on back and by the
     * exit Yes button; the long-press handler keeps urls unique on insert.
     */
    ArrayList<RadioObject> mangradioFavorite = new ArrayList<RadioObject>();

    /**
     * Toggle for the favorites button: the first tap makes it 1 and shows favorites, the second
     * makes it 2, shows all stations and resets it to 0.
     */
    int clickcountFavourite = 0;
    PhoneStateListener phoneStateListener;
    /**
     * True when the single focus request in setupAudioFocus was granted.
     */
    private boolean mFocusGranted;
    /**
     * Set on the first focus change of any kind and never cleared in this class.
     */
    private boolean mFocusChanged;
    private AudioManager mAudioManager;
    private AudioFocusListener mAudioFocusChangeListener;
    /**
     * Holds the text "txtname"; preferences here use the literal key "txtname_KEY" instead.
     */
    String txtname_KEY = "txtname";
    Button btnNo, btnYes;
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    /**
     * Read from KEY_FIRST_LAUNCH with true as default; while true, onCreate writes
     * KEY_MAXIMUM_LAUNCH as false.
     */
    private boolean isFirstLaunch = true;
    private AppUpdateManager appUpdateManager;
    /**
     * onPause sets it and onResume clears it at its end, so resumeCount grows by one for each
     * pause and resume pair.
     */
    private boolean isReturningFromBackground = false;
    /**
     * True from the fourth tap until the interstitial is dismissed, fails to show or is skipped.
     */
    private boolean justShowedInterstitial = false;
    /**
     * onBackPressed sets it so onStop does not overwrite "mangradio2" with the list it has just
     * cleared, and so onResume does not show an open-app ad; onResume resets it.
     */
    private boolean isExiting = false;
    /**
     * Number of returns after a pause, loaded from KEY_RESUME_COUNT in onCreate.
     */
    private int resumeCount = 0;
    // Flag to track if any full-screen ad is currently showing
    private boolean isAnyAdShowing = false;
    // The status receiver registered in setupListeners, unregistered in onDestroy
    private BroadcastReceiver statusReceiver;

    /**
     * Banner inside the exit panel; package-private so ExitAdListener can hide it on a failed load
     * and later call loadExitBannerAd again after 30 seconds.
     */
    AdView exitAdView;
    /**
     * Null until the ad SDK path runs buildAdRequest; while null, every ad load is skipped and
     * RadioLoadTask builds the adapter without an ad request.
     */
    private AdRequest adRequest; // Khai báo biến toàn cục
    /**
     * Written by InterstitialLoadListener: the ad on success, null on failure, with a retry 60
     * seconds later; cleared again after each show so a fresh one is loaded.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Created once in the ad setup block; onResume checks it for null before showing or reloading
     * open-app ads.
     */
    private AppOpenAdManager openAppAdManager;
    private com.google.android.gms.ads.AdView avBanner;
    /**
     * Time of the last open-app ad request or show; 0 until the first request, so the first
     * onResume interval checks pass.
     */
    private long lastOpenAdRequestTime = 0;
    private long lastInterstitialTime = 0;
    /**
     * Rate and share stamp this before opening another app; an onResume within 5 seconds skips the
     * open-app ad.
     */
    private long lastActivityLaunchTime = 0; // Track last activity launch (e.g., market, share)

    /**
     * Region part of the station list address assembled in loadRadioData.
     */
    String regionSlug = "malawi";

    /**
     * Pads views on every window insets pass of the content root, using views looked up once and
     * skipping any that are absent. The top bar gets a top margin equal to the status bar, the
     * exit ad container gets bottom padding for the navigation bar, and the menu is padded on both
     * ends below API 35 and left unpadded from API 35. The whole content root is then padded by
     * the larger of the navigation bar and the keyboard, so an open keyboard lifts the content.
     */
    private void applyInsetsToViews() {
        final View contentView = findViewById(android.R.id.content);
        final RelativeLayout actionBarLayout = findViewById(IdResources.RelativeLayout1);
        final android.view.View exitAdContainer = findViewById(IdResources.exitAdView);
        final LinearLayout linearSelectLayout = findViewById(IdResources.LinearSelect);

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());

            // Debug log
            int apiLevel = Build.VERSION.SDK_INT;
            Log.d("InsetsDebug", "API=" + apiLevel + ", systemBars: top=" + systemBars.top + ", bottom=" + systemBars.bottom + ", ime.bottom=" + ime.bottom);

            if (actionBarLayout != null) {
                // Changing topMargin rather than padding moves the whole bar below the status bar;
                // reassigning the params requests the layout pass that applies it.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionBarLayout.getLayoutParams();
                lp.topMargin = systemBars.top;
                actionBarLayout.setLayoutParams(lp);
            }

            // --- Áp dụng khoảng đệm cho thanh điều khiển cuối trang (exitAdView) ---
            if (exitAdContainer != null) {
                // Đảm bảo nó không bị tràn lên trên, chỉ có padding dưới
                exitAdContainer.setPadding(0, 0, 0, systemBars.bottom);
            }

            if (linearSelectLayout != null) {
                if (apiLevel >= 35) {
                    // Với Android 15+ (Edge-to-Edge bắt buộc), không thêm gì cả
                    // vì View sẽ tự vẽ dưới thanh hệ thống.
                    linearSelectLayout.setPadding(0, 0, 0, 0);
                } else {
                    // Với Android 14 trở xuống, thêm padding theo thanh hệ thống
                    linearSelectLayout.setPadding(0, systemBars.top, 0, systemBars.bottom);
                }
            }

            // Đẩy toàn bộ contentView khi bàn phím mở
            int bottomPadding = Math.max(systemBars.bottom, ime.bottom);
            contentView.setPadding(0, 0, 0, bottomPadding);

            // The insets are returned unconsumed, so child views can still read them.
            return insets;
        });
    }

    /**
     * Creates the one AdRequest reused by every banner, interstitial, open-app ad and in-grid ad.
     * When consent information exists and its status is anything but OBTAINED, it adds the npa=1
     * network extra through AdMobAdapter, which asks for non-personalized ads. When
     * consentInformation is null the request carries no extra.
     */
    private void buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (consentInformation != null && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED) {
            Bundle npaBundle = new Bundle();
            npaBundle.putString("npa", "1");
            builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
        }
        adRequest = builder.build();
    }

    /**
     * Picks a grid column count from the screen width in dp: one column per 90 dp, never fewer
     * than 3. Example: 1080 px at density 3 is 360 dp, giving 4 columns; a 240 dp screen gives 2,
     * raised to 3.
     */
    private int calculateSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidthDp = (int) (metrics.widthPixels / metrics.density);

        int minItemWidth = 90;
        int minSpan = 3;

        return Math.max(minSpan, screenWidthDp / minItemWidth);
    }

    /**
     * Asks the Play Core update manager for update info. Only when an update is available and the
     * immediate type is allowed does it show a dialog whose Update Now starts the full-screen flow
     * with REQUEST_UPDATE, with the outcome reported to onActivityResult. Any exception from
     * starting the flow is swallowed, so the dialog just closes; Later or cancelling does nothing.
     */
    private void checkForAppUpdate() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // Kiểm tra nếu có bản cập nhật khả dụng
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("New Update Available!")
                                .setMessage("A new version improves performance and updates radio channels. Update now?")
                                .setPositiveButton("Update Now", (dialog, which) -> {
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.IMMEDIATE, // full-screen update
                                                MainActivity.this,
                                                REQUEST_UPDATE
                                        );
                                    } catch (Exception ignored) {}
                                })
                                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                                .setCancelable(true)
                                .show();
                    }
                });
    }



    /**
     * Reads the whole response body of theUrl as text, appending "\n" after each line, and blocks
     * while doing so, which is why only RadioLoadTask.doInBackground calls it. Any exception is
     * caught and whatever was read so far is returned, possibly an empty string, which
     * showStations then fails to parse and logs.
     */
    private String docNoiDung_Tu_URL(String theUrl) {
        StringBuilder content = new StringBuilder();
        try {
            URL url = new URL(theUrl);
            URLConnection urlConnection = url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line + "\n");
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        return content.toString();
    }

    /**
     * Runs once consent allows ads; the flag makes every later call, or a call after
     * initializeUI's callback has claimed the flag, return at once. It marks requests as not
     * child-directed, starts the SDK and, when initialization completes, builds the ad request,
     * loads the main, interstitial and exit ads, creates the open-app manager with its first
     * request, and reloads the station list so the grid is rebuilt with adRequest now set.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                buildAdRequest();
                loadBannerAd();
                loadInterstitialAd();
                loadExitBannerAd();

                openAppAdManager = new AppOpenAdManager(getApplication(), adRequest);
                if (adRequest != null && !openAppAdManager.isAdAvailable()) {
                    openAppAdManager.loadAd();
                    lastOpenAdRequestTime = System.currentTimeMillis();
                    Log.d("MainActivity", "Initial Open App Ad request");
                }

                loadRadioData();
            }
        });
    }



    /**
     * Looks up every view, gives both grids the same column count with ad rows spanning a full
     * row, and adds saved favorites to mangradioFavorite. It then starts the ad SDK; in the
     * callback it loads ads if consent already allows and the shared flag is still unset, shows
     * the cached station list when offline, hides the spinner and downloads the list. The callback
     * reads consentInformation, which onCreate assigns by calling setupConsentForm right after
     * this method returns.
     */
    private void initializeUI() {
        avBanner = findViewById(IdResources.adViewBanner);

        exitAdView = findViewById(IdResources.exitAdView);

        // Khởi tạo các UI khác
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerViewRadios = findViewById(IdResources.recyclerViewRadios);
        recyclerViewFavorites = findViewById(IdResources.recyclerViewRadiosfavorites);
        pbRadios = findViewById(IdResources.progressBarRadios);
        imgbtnPlay = findViewById(IdResources.buttonPlay);
        imgbtnSelect = findViewById(IdResources.imgbuttonSelect);
        inputSearch = findViewById(IdResources.inputSearch);
        txtStation = findViewById(IdResources.textviewStation);
        txt = findViewById(IdResources.textviewRadios);
        txtTime = findViewById(IdResources.textviewTime);
        txtRadios = findViewById(IdResources.txtvRadio);
        txtMyFavorites = findViewById(IdResources.txtvMyFavorite);
        linearSelect = findViewById(IdResources.LinearSelect);
        relativeActionBar = findViewById(IdResources.RelativeLayout1);
        relativeSleepTimer = findViewById(IdResources.relativeSleepTimer);
        relativeExit = findViewById(IdResources.relativelayoutExit);
        viewPage = findViewById(IdResources.viewPage);
        viewPageMo = findViewById(IdResources.viewPageMo);
        viewPageMoExit = findViewById(IdResources.viewPageMoExit);
        imgbtnTimer = findViewById(IdResources.buttonTimer);
        imgbtnDelete = findViewById(IdResources.imageButtonDelete);
        imgbtnShare = findViewById(IdResources.imagebuttonShare);
        imgbtnRate = findViewById(IdResources.imagebuttonRate);
        imgbtnPolicy = findViewById(IdResources.imagebuttonPolicy);
        imgbtnFavorites = findViewById(IdResources.imgbuttonfavorites);
        imgbtnPower = findViewById(IdResources.imgbuttonPower);
        imgViewAlarmClock = findViewById(IdResources.imgviewAlarmClock);
        btnSleepTimer15ph = findViewById(IdResources.buttonSleep15ph);
        btnSleepTimer30ph = findViewById(IdResources.buttonSleep30ph);
        btnSleepTimer45ph = findViewById(IdResources.buttonSleep45ph);
        btnSleepTimer60ph = findViewById(IdResources.buttonSleep60ph);
        btnSleepTimer75ph = findViewById(IdResources.buttonSleep75ph);
        btnSleepTimer90ph = findViewById(IdResources.buttonSleep90ph);
        btnSleepTimer120ph = findViewById(IdResources.buttonSleep120ph);
        btnSleepTimer240ph = findViewById(IdResources.buttonSleep240ph);
        btnNo = findViewById(IdResources.buttonNo);
        btnYes = findViewById(IdResources.buttonYes);
        btnSleepOff = findViewById(IdResources.buttonSleepOff);
        // Only a log; the other ad calls check exitAdView for null themselves.
        if (exitAdView == null) {
            Log.e("MainActivity", "exitAdView not found in layout");
        } else {
            Log.d("MainActivity", "exitAdView initialized with SMART_BANNER from XML");
        }

        // Thiết lập LayoutManager cho RecyclerView Radios
        final int spanCount = calculateSpanCount();
        Log.d("MainActivity", "Span count: " + spanCount);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        // Ad rows take every column so an in-grid ad fills its own row, while stations take one
        // column; before the adapter exists every position counts as one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter != null && adapter.getItemViewType(position) == RadioAdapter.TYPE_AD) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerViewRadios.setLayoutManager(gridLayoutManager);
        // Tells the grid its size does not depend on adapter contents, so data changes skip a full
        // relayout of the list itself.
        recyclerViewRadios.setHasFixedSize(true);

        recyclerViewRadios.setItemViewCacheSize(20);
        recyclerViewRadios.setDrawingCacheEnabled(true);
        recyclerViewRadios.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // 2 px of spacing, split across columns by GridSpacingDecoration using this column count.
        recyclerViewRadios.addItemDecoration(new GridSpacingDecoration(2, spanCount));

        // Thiết lập LayoutManager cho RecyclerView Favorites
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, spanCount);
        // Same rule as the main grid, checked against the favorites adapter instead.
        gridLayoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapterFavorites != null && adapterFavorites.getItemViewType(position) == RadioAdapter.TYPE_AD) ? gridLayoutManager1.getSpanCount() : 1;
            }
        });
        recyclerViewFavorites.setLayoutManager(gridLayoutManager1);
        recyclerViewFavorites.setHasFixedSize(true);
        recyclerViewFavorites.setItemViewCacheSize(20);
        recyclerViewFavorites.setDrawingCacheEnabled(true);
        recyclerViewFavorites.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerViewFavorites.addItemDecoration(new GridSpacingDecoration(2, spanCount));

        // Returns null when nothing was ever saved under "mangfavorites", in which case the
        // favorites list stays empty.
        if (GetArraylist.getAraylist(this, "mangfavorites") != null) {
            mangradioFavorite.addAll(GetArraylist.getAraylist(this, "mangfavorites"));
        }

        final MainActivity activity = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Ads load only once consent allows them, and only once with the consent path's
                // initializeMobileAdsSdk; the rest below runs either way.
                if (consentInformation.canRequestAds() && !isMobileAdsInitializeCalled.getAndSet(true)) {
                    buildAdRequest();
                    // Kích hoạt tải Banner
                    loadBannerAd();
                    loadInterstitialAd();
                    loadExitBannerAd();

                    openAppAdManager = new AppOpenAdManager(getApplication(), adRequest);
                    if (adRequest != null && !openAppAdManager.isAdAvailable()) {
                        openAppAdManager.loadAd();
                        lastOpenAdRequestTime = System.currentTimeMillis();
                        Log.d("MainActivity", "Initial Open App Ad request");
                    }
                }

                // Kiểm tra ArrayList mangradio
                ArrayList<RadioObject> mangradioTamThoi = GetArraylist.getAraylist(activity, "mangradio2");
                // The cached list is shown only when offline; online the download started below
                // replaces the grid instead.
                if (mangradioTamThoi != null) {
                    if (!isConnected()) {
                        mangradio.addAll(mangradioTamThoi);
                        // adRequest may still be null here if consent does not allow ads, so the
                        // adapter is built with whatever request exists.
                        adapter = new RadioAdapter(getApplicationContext(), mangradio, adRequest);
                        recyclerViewRadios.setAdapter(adapter);
                        setupAdapterListeners(adapter);
                        // Reapplies any text already typed into search so the rebuilt grid matches
                        // it.
                        String query = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                        if (!query.isEmpty() && adapter != null) {
                            adapter.filter(query);
                        }
                    }
                }
                // The spinner is hidden whether or not cached stations were shown; it appears
                // again when a station starts loading.
                pbRadios.setVisibility(View.GONE);
                // Runs regardless of connectivity; with no network the download returns empty text
                // and the offline grid stays.
                loadRadioData(); // Đảm bảo Load data được gọi
            }
        });
    }

    /**
     * Skipped until both the banner view and the ad request exist; called once from the ad setup
     * block.
     */
    private void loadBannerAd() {
        if (avBanner != null && adRequest != null) {
            avBanner.loadAd(adRequest);
        }
    }

    /**
     * Shows the exit banner and starts a load, then attaches an ExitAdListener that hides it on
     * failure and calls this method again 30 seconds later, showing it again on success. The power
     * button calls it each time the exit panel opens. Without a view or an ad request it logs and
     * hides the view.
     */
    final void loadExitBannerAd() {
        if (exitAdView != null && adRequest != null) {
            exitAdView.setVisibility(View.VISIBLE);
            exitAdView.loadAd(adRequest);
            // Đăng ký AdListener để kiểm tra tình trạng
            // Chú ý: Dùng class con tùy chỉnh
            exitAdView.setAdListener(new ExitAdListener(this));
        } else {
            Log.e("MainActivity", "exitAdView or adRequest is null");
            if (exitAdView != null) {
                exitAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests one interstitial with the unit id from resources; InterstitialLoadListener stores
     * it in mInterstitialAd or, on failure, clears it and retries in 60 seconds. Nothing happens
     * until adRequest exists, and the ad callbacks call it again after each show.
     */
    final void loadInterstitialAd() {
        if (adRequest != null) {
            InterstitialAd.load(this, getString(StringResources.ad_fullscreen), adRequest,
                    new InterstitialLoadListener(this));
        }
    }

    /**
     * Starts a new RadioLoadTask for the list address built from shared string pieces and
     * regionSlug. It posts to the UI thread because callers include ad SDK callbacks and an
     * AsyncTask must be started there. onCreate and both ad setup callbacks call it, so the list
     * may be downloaded more than once, and each finished download rebuilds the grid.
     */
    private void loadRadioData() {
        final MainActivity activity = this;
        runOnUiThread(() -> new RadioLoadTask().execute(new String[]{UrlScheme.scheme + RadioAdapter.bon + ForegroundService.notificationTag + GetArraylist.mot + SaveArraylist.chin + getString(StringResources.chin) + activity.regionSlug + getString(StringResources.hai)}));
    }

    /**
     * Updates the column count of both grids for the current width; called on every configuration
     * change and at the end of every onResume.
     */
    private void refreshGridView() {
        final int spanCount = calculateSpanCount();
        GridLayoutManager rv1LayoutManager = (GridLayoutManager) recyclerViewRadios.getLayoutManager();
        rv1LayoutManager.setSpanCount(spanCount);
        GridLayoutManager rv2LayoutManager = (GridLayoutManager) recyclerViewFavorites.getLayoutManager();
        rv2LayoutManager.setSpanCount(spanCount);
    }

    /**
     * Replaces any running countdown with a new one ticking each second, shows the countdown text
     * and alarm icon, closes the timer panel and its overlays, and confirms with a toast.
     */
    private void setSleepTimer(long duration, String message) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new SleepTimer(duration, 1000);
        txtTime.setVisibility(View.VISIBLE);
        timer.start();
        relativeSleepTimer.setVisibility(View.GONE);
        imgViewAlarmClock.setVisibility(View.VISIBLE);
        viewPageMo.setVisibility(View.GONE);
        viewPage.setVisibility(View.GONE);
        Toast.makeText(this, "Radio will stop after " + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Attaches tap and long-press handlers to the given adapter. A tap while offline only shows a
     * toast. Otherwise the shared counter grows, and the fourth tap saves the station in url and
     * name and goes through showInterstitialAd, which plays it after the ad or at once; other taps
     * play directly. A long press in the favorites grid removes the station and rebuilds that
     * grid; in the main grid it adds the station unless a favorite has the same url.
     */
    private void setupAdapterListeners(RadioAdapter adapter) {
        final MainActivity activity = this;

        adapter.setOnItemClickListener((radio, position) -> {
            if (!isConnected()) {
                Toast.makeText(activity, "Cannot connect to the Stations.\nPlease check your internet connection and restart application!", Toast.LENGTH_LONG).show();
                return;
            }

            clickcount = clickcount + 1;

            long now = System.currentTimeMillis();

            // Example: with clickcount restored as 2, the next tap makes 3 and plays directly; the
            // tap after makes 4, resets it to 0 and routes to the interstitial.
            if (clickcount >= 4) {
                clickcount = 0;
                justShowedInterstitial = true;
                // Stamping here keeps the open-app ad from appearing in the onResume that follows
                // the interstitial closing.
                lastInterstitialTime = now;
                // The station is started from the ad callbacks with these values
                url = radio.url;
                name = radio.name;
                showInterstitialAd();
            } else {
                // Không hiện Interstitial → phát luôn
                startRadioService(radio.url, radio.name);
            }
        });

        adapter.setOnItemLongClickListener((radio, position) -> {
            // The parameter shadows the field, so this compares the adapter the handler was
            // attached to with the current favorites adapter.
            if (adapter == adapterFavorites) {
                mangradioFavorite.remove(radio);
                Toast.makeText(activity, "Removed from favorites", Toast.LENGTH_SHORT).show();
                // The grid is rebuilt with a new adapter and new listeners instead of being
                // notified of the removal.
                adapterFavorites = new RadioAdapter(activity.getApplicationContext(), mangradioFavorite, adRequest);
                recyclerViewFavorites.setAdapter(adapterFavorites);
                setupAdapterListeners(adapterFavorites);
            } else {
                String url = radio.url;
                // The empty-list case adds directly; otherwise the loop below blocks a second
                // entry with the same url, even under a different name.
                if (mangradioFavorite.size() == 0) {
                    mangradioFavorite.add(radio);
                    Toast.makeText(activity.getApplicationContext(), "Added to favorites", Toast.LENGTH_SHORT).show();
                } else {
                    int ktother = 0;
                    for (int i = 0; i < mangradioFavorite.size(); i++) {
                        if (url.equals(mangradioFavorite.get(i).url)) {
                            Toast.makeText(activity, "Station already added", Toast.LENGTH_SHORT).show();
                            ktother = 1;
                            break;
                        }
                    }
                    if (ktother == 0) {
                        mangradioFavorite.add(radio);
                        Toast.makeText(activity.getApplicationContext(), "Added to favorites", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Requests lasting music focus once at creation and records whether it was granted;
     * AudioFocusListener pauses playback on a transient loss.
     */
    private void setupAudioFocus() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusChangeListener = new AudioFocusListener();
        mFocusGranted = mAudioManager.requestAudioFocus(
                mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Runs the UMP consent flow, marking the user as not under the age of consent. A failed info
     * update, a failed form load, a form not being available, a loaded form that is not required,
     * and a dismissed form all end the same way: initializeMobileAdsSdk runs if canRequestAds is
     * true. The form is shown only when the status is REQUIRED. When consent never allows ads, no
     * ad is loaded on this path.
     */
    private void setupConsentForm() {
        // Set up ConsentRequestParameters to handle GDPR compliance
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)  // Assume the user is not a minor
                .build();
        final MainActivity activity = this;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // Ignore the nullable and warning for consentInformation, as it's guaranteed to be non-null
                    // by UserMessagingPlatform when this callback is invoked
                    if (consentInformation.isConsentFormAvailable()) {  // Check if the form is available
                        UserMessagingPlatform.loadConsentForm(
                                activity,
                                new ConsentForm.OnConsentFormLoadSuccessListener() {
                                    @Override
                                    public void onConsentFormLoadSuccess(@NonNull ConsentForm form) {
                                        consentForm = form;
                                        // A loaded form is shown only when consent is required;
                                        // users who already answered go straight to ad setup.
                                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                            consentForm.show(
                                                    activity,
                                                    new ConsentForm.OnConsentFormDismissedListener() {
                                                        @Override
                                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                                            // After dismissal consent may still forbid ads, and
                                                            // then nothing is loaded on this path.
                                                            if (consentInformation.canRequestAds()) {
                                                                initializeMobileAdsSdk();
                                                            }
                                                        }
                                                    }
                                            );
                                        } else if (consentInformation.canRequestAds()) {
                                            initializeMobileAdsSdk();
                                        }
                                    }
                                },
                                new ConsentForm.OnConsentFormLoadFailureListener() {
                                    @Override
                                    public void onConsentFormLoadFailure(@NonNull FormError loadError) {
                                        if (consentInformation.canRequestAds()) {
                                            initializeMobileAdsSdk();
                                        }
                                    }
                                }
                        );
                    } else if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError requestError) {
                        // Even when the info update fails, a consent state saved earlier may still
                        // allow ads.
                        if (consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk();
                        }
                    }
                }
        );
    }

    /**
     * Wires every control on the screen: search field and clear button, exit panel, service status
     * receiver, play button, menu and overlays, sleep timer buttons, rate, share, policy and the
     * favorites toggle. The status receiver is kept in statusReceiver so onDestroy can unregister
     * it.
     */
    private void setupListeners() {
        final MainActivity act = this;
        inputSearch.setOnClickListener(v -> {
            inputSearch.setCursorVisible(true);
            inputSearch.requestFocus();
            // The clear button shows only when the search field already holds text.
            imgbtnDelete.setVisibility(inputSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
            imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
        });
        inputSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                inputSearch.setCursorVisible(true);
                imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
                if (inputSearch.getText().length() > 0) {
                    imgbtnDelete.setVisibility(View.VISIBLE);
                }
            } else {
                inputSearch.setCursorVisible(false);
                imgbtnDelete.setVisibility(View.GONE);
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputSearch.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputSearch.setCursorVisible(true);
                imgbtnDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Both grids are filtered with the same lowercased query so switching between them
                // keeps the search applied; an empty list or a missing adapter is skipped.
                if (mangradio.size() > 0 && adapter != null) {
                    adapter.filter(s.toString().toLowerCase(Locale.getDefault()));
                }
                if (mangradioFavorite.size() > 0 && adapterFavorites != null) {
                    adapterFavorites.filter(s.toString().toLowerCase(Locale.getDefault()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imgbtnDelete.setOnClickListener(v -> {
            // Clearing the text also triggers onTextChanged, which filters with an empty query;
            // the explicit filter calls below repeat that for both grids.
            inputSearch.setText("");
            inputSearch.setCursorVisible(false);
            imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
            imgbtnDelete.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.filter("");
            }
            if (adapterFavorites != null) {
                adapterFavorites.filter("");
            }
        });
        // Each time the exit panel opens, a fresh exit banner load starts.
        imgbtnPower.setOnClickListener(v -> {
            viewPageMoExit.setVisibility(View.VISIBLE);
            relativeExit.setVisibility(View.VISIBLE);
            loadExitBannerAd();
        });
        // Saves favorites, asks the service to stop, pauses the exit banner and closes every
        // activity in the task. This path skips onBackPressed, so isExiting stays false and onStop
        // still saves the station list.
        btnYes.setOnClickListener(v -> {
            Toast.makeText(act, "Shutting down the app...", Toast.LENGTH_SHORT).show();
            // Lưu kết quả đã được xử lý
            SaveArraylist.saveArraylist(act, "mangfavorites", mangradioFavorite);
            Intent serviceIntent = new Intent(act, ForegroundService.class);
            serviceIntent.setAction("com.ralnenor.oman.action.stopforeground");
            act.startService(serviceIntent);

            // Dừng Banner Ad (Tối ưu hóa thời gian tắt)
            if (exitAdView != null) {
                exitAdView.pause();
            }

            finishAffinity();
        });
        btnNo.setOnClickListener(v -> {
            relativeExit.setVisibility(View.GONE);
            viewPageMoExit.setVisibility(View.GONE);
        });
        // Updates the screen from the service's status broadcasts: PLAYING hides the spinner and
        // shows the stored station name, ERROR hides the spinner, shows an offline message and
        // clears the playing flag so the next play press restarts, and LOADING shows the spinner;
        // other values are ignored.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String status = intent.getStringExtra("status");
                        switch (status) {
                            case "PLAYING":
                                pbRadios.setVisibility(View.GONE);
                                txtStation.setText(name);
                                txtStation.setSelected(true);
                                imgbtnPlay.setImageResource(DrawableResources.buttonpause);
                                break;
                            case "ERROR":
                                pbRadios.setVisibility(View.GONE);
                                txtStation.setText("Sorry, the station is offline");
                                imgbtnPlay.setImageResource(DrawableResources.buttonplay);
                                ForegroundService.isPlaying = false;
                                break;
                            case "LOADING":
                                pbRadios.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }, new IntentFilter("RADIO_STATUS"));
        // Toggles playback: when playing, sends the stop action and resets the button; when
        // stopped, restarts the last chosen station, or asks for a station if none was chosen.
        imgbtnPlay.setOnClickListener(v -> {
            Intent serviceIntent = new Intent(act, ForegroundService.class);
            if (ForegroundService.isPlaying) {
                serviceIntent.setAction("com.ralnenor.oman.action.stopforeground");
                startService(serviceIntent);
                pbRadios.setVisibility(View.GONE);
                imgbtnPlay.setImageResource(DrawableResources.buttonplay);
                txtStation.setSelected(false);
            } else {
                if (url != null) {
                    startRadioService(url, name);
                } else {
                    Toast.makeText(act, "Please select the station!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The menu and its overlay open together; tapping the overlay closes both.
        imgbtnSelect.setOnClickListener(v -> {
            linearSelect.setVisibility(View.VISIBLE);
            viewPage.setVisibility(View.VISIBLE);
        });
        viewPage.setOnClickListener(v -> {
            linearSelect.setVisibility(View.GONE);
            viewPage.setVisibility(View.GONE);
        });
        // The timer panel replaces the menu and gets its own overlay, viewPageMo.
        imgbtnTimer.setOnClickListener(v -> {
            viewPageMo.setVisibility(View.VISIBLE);
            linearSelect.setVisibility(View.GONE);
            relativeSleepTimer.setVisibility(View.VISIBLE);
        });
        // One tap on this overlay closes every panel it can sit behind, including the exit panel.
        viewPageMo.setOnClickListener(v -> {
            viewPageMo.setVisibility(View.GONE);
            relativeSleepTimer.setVisibility(View.GONE);
            relativeExit.setVisibility(View.GONE);
            linearSelect.setVisibility(View.GONE);
            viewPage.setVisibility(View.GONE);
        });
        // Each duration is one second short of its label, so the first tick of 899000 ms reads
        // 00:14:59.
        btnSleepTimer15ph.setOnClickListener(v -> setSleepTimer(899000, "15 minutes"));
        btnSleepTimer30ph.setOnClickListener(v -> setSleepTimer(1799000, "30 minutes"));
        btnSleepTimer45ph.setOnClickListener(v -> setSleepTimer(2699000, "45 minutes"));
        btnSleepTimer60ph.setOnClickListener(v -> setSleepTimer(3599000, "60 minutes"));
        btnSleepTimer75ph.setOnClickListener(v -> setSleepTimer(4499000, "75 minutes"));
        btnSleepTimer90ph.setOnClickListener(v -> setSleepTimer(5399000, "90 minutes"));
        btnSleepTimer120ph.setOnClickListener(v -> setSleepTimer(7199000, "120 minutes"));
        btnSleepTimer240ph.setOnClickListener(v -> setSleepTimer(14399000, "240 minutes"));
        // Acts only when a timer was ever created; the field still holds the cancelled timer
        // afterwards, so pressing again repeats the toast.
        btnSleepOff.setOnClickListener(v -> {
            if (timer != null) {
                timer.cancel();
                txtTime.setVisibility(View.GONE);
                relativeSleepTimer.setVisibility(View.GONE);
                imgViewAlarmClock.setVisibility(View.GONE);
                viewPageMo.setVisibility(View.GONE);
                viewPage.setVisibility(View.GONE);
                Toast.makeText(act, "The Countdown is off", Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the store page, falling back to the web page when no app handles the market
        // scheme, closes the menu and marks the app as rated as soon as the store opens.
        imgbtnRate.setOnClickListener(v -> {
            // Set last activity launch time to skip the open-app ad on return
            lastActivityLaunchTime = System.currentTimeMillis();

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store as its own document in a separate task and keep it out of
            // the history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            linearSelect.setVisibility(View.GONE);
            viewPage.setVisibility(View.GONE);
            editor.putBoolean(KEY_HAS_RATED, true).apply();
        });
        // Opens the system chooser with a text message holding the store link; the time stamp
        // keeps the open-app ad away when the user comes back.
        imgbtnShare.setOnClickListener(v -> {
            // Set last activity launch time to skip the open-app ad on return
            lastActivityLaunchTime = System.currentTimeMillis();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareMessage = "I Would like to share this with you. Here You Can Download This Application from PlayStore\n" + "http://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Your Subject here");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share using"));
            linearSelect.setVisibility(View.GONE);
            viewPage.setVisibility(View.GONE);
        });
        // Closes the menu and shows the privacy text in a dialog with a single Ok button.
        imgbtnPolicy.setOnClickListener(v -> {
            linearSelect.setVisibility(View.GONE);
            viewPage.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(act)
                    .setTitle("Privacy Policy")
                    .setMessage(StringResources.privacy_policy)
                    .setPositiveButton("Ok", (dialog, which) -> {
                    });
            AlertDialog dialog = builder.show();
            // The button exists only after show, which is why the colour is set after the dialog
            // is displayed.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            positiveButton.setTextColor(ContextCompat.getColor(MainActivity.this, ColorResources.colorPrimary));
        });
        // The first press swaps the main grid for favorites with a slide animation and a filled
        // icon; the second swaps back and resets the counter.
        imgbtnFavorites.setOnClickListener(v -> {
            clickcountFavourite = clickcountFavourite + 1;
            if (clickcountFavourite == 1) { // Show favorites
                // A new adapter is built from the current favorites so stations added by long
                // press since the last visit appear.
                adapterFavorites = new RadioAdapter(act.getApplicationContext(), mangradioFavorite, adRequest); // Re-instantiate to be safe
                recyclerViewFavorites.setAdapter(adapterFavorites);
                setupAdapterListeners(adapterFavorites);
                recyclerViewRadios.setVisibility(View.GONE);
                Animation slideIn = AnimationUtils.loadAnimation(act, AnimResources.slide_right_to_left);
                recyclerViewFavorites.setVisibility(View.VISIBLE);
                recyclerViewFavorites.startAnimation(slideIn);
                if (mangradioFavorite.size() == 0) {
                    Toast.makeText(act, "Click and hold the station to add to favorites!", Toast.LENGTH_SHORT).show();
                }
                txtRadios.setVisibility(View.GONE);
                txtMyFavorites.setVisibility(View.VISIBLE);
                imgbtnFavorites.setImageResource(DrawableResources.favorite);
            } else if (clickcountFavourite == 2) { // Hide favorites
                clickcountFavourite = 0;
                recyclerViewFavorites.setVisibility(View.GONE);
                Animation slideIn = AnimationUtils.loadAnimation(act, AnimResources.slide_left_to_right);
                recyclerViewRadios.setVisibility(View.VISIBLE);
                recyclerViewRadios.startAnimation(slideIn);
                txtMyFavorites.setVisibility(View.GONE);
                txtRadios.setVisibility(View.VISIBLE);
                // The main adapter is rebuilt too, so the grid reflects the current mangradio and
                // adRequest.
                adapter = new RadioAdapter(act.getApplicationContext(), mangradio, adRequest); // Re-instantiate
                recyclerViewRadios.setAdapter(adapter);
                setupAdapterListeners(adapter);
                imgbtnFavorites.setImageResource(DrawableResources.favouritewhite);
            }
        });
    }

    /**
     * Lets other ad code mark a full-screen ad as on screen; while true, no interstitial is shown
     * and onResume neither shows nor requests an open-app ad.
     */
    public void setAnyAdShowing(boolean showing) {
        isAnyAdShowing = showing;
    }

    /**
     * Shows the loaded interstitial when one exists, the ad request is set and no full-screen ad
     * is on screen, then attaches callbacks. Dismissal or a failure to show clears the ad, loads
     * the next one, resets both flags and starts the station saved by the tap handler. When the ad
     * cannot be shown, the station starts at once. Each path therefore ends in
     * startRadioService(url, name).
     */
    private void showInterstitialAd() {
        // Kiểm tra mọi điều kiện
        if (mInterstitialAd != null && adRequest != null && !isAnyAdShowing) {
            isAnyAdShowing = true;
            mInterstitialAd.show(MainActivity.this);

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    loadInterstitialAd();

                    justShowedInterstitial = false;
                    isAnyAdShowing = false; // Đặt lại cờ điều khiển

                    // Gọi startRadioService ngay sau khi đóng ad
                    startRadioService(url, name);
                    Log.d("MainActivity", "Interstitial Ad dismissed");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mInterstitialAd = null;
                    loadInterstitialAd();
                    justShowedInterstitial = false;
                    isAnyAdShowing = false;
                    startRadioService(url, name); // Vẫn cho phép phát nhạc nếu quảng cáo thất bại
                    Log.e("MainActivity", "Interstitial Ad failed to show: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("MainActivity", "Interstitial Ad shown successfully");
                }
            });
        } else {
            // Trường hợp Interstitial Ad không tải được hoặc do isAnyAdShowing = true,
            // cũng phải gọi startRadioService
            justShowedInterstitial = false;
            startRadioService(url, name);
            Log.d("MainActivity", "Interstitial Ad not shown: no ad available");
        }
    }

    /**
     * Counts calls, one per onCreate, in KEY_OPEN_COUNT until the user has rated. From the eighth
     * call on, each call has a 30% chance of showing a rating dialog. Example: at count 8 a random
     * value of 0.25 shows the dialog and 0.5 does not. Rate Now opens the store like the menu's
     * rate button and stops all later prompts; Later leaves the counting running.
     */
    private void showRateAppPopup() {
        if (sharedPreferences.getBoolean(KEY_HAS_RATED, false)) {
            return;
        }
        int openCount = sharedPreferences.getInt(KEY_OPEN_COUNT, 0) + 1;
        editor.putInt(KEY_OPEN_COUNT, openCount).apply();

        Random random = new Random();
        if (openCount >= 8 && openCount > 1 && random.nextFloat() < 0.3f) {
            final MainActivity activity = MainActivity.this;
            new AlertDialog.Builder(this)
                    .setTitle("Rate Our App")
                    .setMessage("Enjoying our radio app? Please take a moment to rate us on Google Play!")
                    .setPositiveButton("Rate Now", (dialog, which) -> {
                        // Set last activity launch time to skip the open-app ad on return
                        activity.lastActivityLaunchTime = System.currentTimeMillis();

                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                        activity.editor.putBoolean(KEY_HAS_RATED, true).apply();
                    })
                    .setNegativeButton("Later", null)
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Shows the spinner until the service reports a status, saves the station as the current one
     * and sends the start action with its address. isPlaying is set before the service confirms;
     * an ERROR broadcast sets it back to false.
     */
    private void startRadioService(String urlToPlay, String nameToPlay) {
        pbRadios.setVisibility(View.VISIBLE);
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        serviceIntent.setAction("com.ralnenor.oman.action.startforeground");
        serviceIntent.putExtra("url", urlToPlay);
        url = urlToPlay;
        name = nameToPlay;
        ForegroundService.isPlaying = true;
        startService(serviceIntent);
    }

    /**
     * True while the active network is connected or connecting; no active network counts as
     * offline.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Any result other than OK from the update flow, including the user cancelling it, shows the
     * failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE && resultCode != RESULT_OK) {
            Toast.makeText(this, "Update failed, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets isExiting first so the following onStop does not save the list this method clears. It
     * saves favorites and the station list, empties the in-memory list and stores name, countdown
     * text, tap count and resume count before the default back handling.
     */
    @Override
    public void onBackPressed() {
        isExiting = true;
        SaveArraylist.saveArraylist(this, "mangfavorites", mangradioFavorite);
        SaveArraylist.saveArraylist(this, "mangradio2", mangradio);
        mangradio.clear();
        editor.putString("txtname_KEY", name);
        editor.putString("txtTime_KEY", hms);
        editor.putInt("clickcountFullScreen", clickcount);  // Lưu clickcount
        editor.putInt(KEY_RESUME_COUNT, resumeCount);
        editor.apply();
        super.onBackPressed();
    }

    /**
     * Recomputes the column count for the new screen width without rebuilding the adapters.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshGridView();
    }

    /**
     * Sets up the window, edge-to-edge drawing on API 30 and above, and insets before loading
     * preferences that later steps read. Views must exist before setupConsentForm and
     * setupListeners use them. The tap count is restored, and when the service is already playing
     * the play button, station name and countdown text are restored from preferences. It then
     * requests audio focus, wires the listeners, starts the list download, records first launch,
     * creates the update manager, maybe prompts for a rating and checks for an update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        // Chỉ dùng Edge-to-Edge khi hệ thống hỗ trợ (API 30+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
                    getWindow(), getWindow().getDecorView());
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        setContentView(LayoutResources.activity_main);
        applyInsetsToViews();
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        isFirstLaunch = sharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
        resumeCount = sharedPreferences.getInt(KEY_RESUME_COUNT, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            }
        }
        if (!isConnected()) {
            Toast.makeText(this, "Cannot connect to the Stations.\nPlease check your internet connection and restart application!", Toast.LENGTH_LONG).show();
        }
        initializeUI();
        setupConsentForm();
        clickcount = sharedPreferences.getInt("clickcountFullScreen", 0);
        if (ForegroundService.isPlaying) {
            imgbtnPlay.setImageResource(DrawableResources.buttonpause);
            txtStation.setText(sharedPreferences.getString("txtname_KEY", ""));
            txtStation.setSelected(true);
            txtTime.setText(sharedPreferences.getString("txtTime_KEY", ""));
            if (hms != null) imgViewAlarmClock.setVisibility(View.VISIBLE);
        }
        setupAudioFocus();
        setupListeners();
        loadRadioData();
        if (isFirstLaunch) editor.putBoolean(KEY_MAXIMUM_LAUNCH, false).apply();
        appUpdateManager = AppUpdateManagerFactory.create(this);
        showRateAppPopup();
        checkForAppUpdate();
    }

    /**
     * Unregisters the status receiver registered in setupListeners, releases the in-grid ads of
     * both adapters and destroys both banners before the default teardown.
     */
    @Override
    public void onDestroy() {
        // Xóa tất cả Listener
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);

        // Hủy các AdView
        if (adapter != null) adapter.destroyAds();
        if (adapterFavorites != null) adapterFavorites.destroyAds();
        // Hủy Banner chính và Banner cuối trang
        if (avBanner != null) avBanner.destroy();
        if (exitAdView != null) exitAdView.destroy();

        super.onDestroy();
    }

    /**
     * Pauses both banners and marks the next onResume as a return from the background, which adds
     * to the resume count.
     */
    @Override
    public void onPause() {
        // Banner chính
        if (avBanner != null) {
            avBanner.pause();
        }
        // Banner cuối trang
        if (exitAdView != null) {
            exitAdView.pause();
        }
        isReturningFromBackground = true; // Mark that the app is going to background
        super.onPause();
    }

    /**
     * Only a denial of the notification permission is reported to the user; an empty result array,
     * as when the request is interrupted, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Notification permission denied, service may not work correctly", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * onStop empties mangradio; when no download has refilled it since, this restores it from the
     * "mangradio2" copy saved there.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (mangradio.isEmpty()) mangradio.addAll(GetArraylist.getAraylist(this, "mangradio2"));
    }

    /**
     * Counts resumes after a pause, then decides on the open-app ad. It is blocked while exiting,
     * within 5 seconds of opening another app, or within 10 seconds of a tap that led to an
     * interstitial. Otherwise an available ad is shown when more than 30 seconds have passed since
     * the last request; failing that, a new one is requested when none is available and more than
     * 60 seconds have passed. It finally clears the flags, resumes both banners and refreshes the
     * grid columns.
     */
    @Override
    public void onResume() {
        super.onResume();

        // ================= KHAI BÁO THỜI GIAN VÀ CỜ ĐIỀU KHIỂN =================

        long currentTime = System.currentTimeMillis();
        // Example: an interstitial tap 4 seconds ago gives 4000 < 10000, so the open-app ad is
        // blocked on the return from that ad.
        boolean recentlyShownInterstitial = (currentTime - lastInterstitialTime) < MIN_INTERSTITIAL_INTERVAL;

        boolean recentlyLaunchedActivity = (currentTime - lastActivityLaunchTime) < 5_000L;

        // True only when onPause ran since the last onResume; the first resume after creation is
        // not counted.
        if (isReturningFromBackground) {
            resumeCount++;
            editor.putInt(KEY_RESUME_COUNT, resumeCount).apply();
        }

        // ================= LOGIC HIỂN THỊ QUẢNG CÁO OPEN APP =================

        // Điều kiện chặn hoàn toàn để hiển thị Open App Ad
        // Chặn nếu: đang thoát ứng dụng, đang mở activity khác, vừa mới hiện Interstitial
        boolean shouldBlockOpenAd = isExiting || recentlyLaunchedActivity || recentlyShownInterstitial;

        // Example: with an ad cached and the last request 40 seconds ago, 40000 > 30000 and the ad
        // is shown; at 20 seconds the else branch runs, which requests nothing because an ad is
        // already available.
        if (!shouldBlockOpenAd &&
                openAppAdManager != null &&
                adRequest != null &&
                !isAnyAdShowing &&
                openAppAdManager.isAdAvailable() &&
                (currentTime - lastOpenAdRequestTime) > MIN_OPEN_AD_INTERVAL
        ) {
            // The callback requests the next open-app ad and restamps lastOpenAdRequestTime, which
            // restarts both intervals.
            openAppAdManager.showAd(this, () -> {
                openAppAdManager.loadAd();
                lastOpenAdRequestTime = System.currentTimeMillis();
                Log.d("MainActivity", "Open App Ad shown successfully");
            });
        } else {
            // Logic yêu cầu tải Ad mới
            if (openAppAdManager != null && adRequest != null && !isAnyAdShowing &&
                    !openAppAdManager.isAdAvailable() &&
                    (currentTime - lastOpenAdRequestTime) > MIN_REQUEST_INTERVAL) {
                // Stamping the request time here spaces further reload requests by
                // MIN_REQUEST_INTERVAL.
                openAppAdManager.loadAd();
                lastOpenAdRequestTime = currentTime;
                Log.d("MainActivity", "Requesting new Open App Ad");
            }
        }

        // ================= LOGIC DỌN DẸP VÀ KHỞI ĐỘNG LẠI =================

        isReturningFromBackground = false;
        // Reset here so that after a back press a later return can show an open-app ad again.
        isExiting = false;

        // PHỤC HỒI QUẢNG CÁO Banner Exit
        if (avBanner != null) {
            avBanner.resume();
        }
        if (exitAdView != null) {
            exitAdView.resume();
        }

        // The width may have changed while the app was away, so both grids pick up a new column
        // count.
        refreshGridView();
    }

    @Override
    public void onStop() {
        // The station list is saved to preferences and then cleared from memory. onRestart puts it
        // back unless a load has refilled it.
        SaveArraylist.saveArraylist(this, "mangfavorites", mangradioFavorite);
        // After back, onBackPressed has saved the list already and cleared it.
        if (!isExiting) SaveArraylist.saveArraylist(this, "mangradio2", mangradio);
        // Cleared after saving; onRestart or the next download fills it again.
        mangradio.clear();
        editor.putString("txtname_KEY", name);
        editor.putString("txtTime_KEY", hms);
        editor.putInt("clickcountFullScreen", clickcount); // lưu clickcount
        editor.putInt(KEY_RESUME_COUNT, resumeCount);
        editor.apply();
        super.onStop();
    }

    /**
     * Reacts only to a transient focus loss: while playing, it sends the pause action and shows
     * the play icon. Permanent loss and regaining focus leave playback unchanged.
     */
    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        public void onAudioFocusChange(int focusChange) {
            mFocusChanged = true;
            Intent serviceIntent = new Intent(MainActivity.this, ForegroundService.class);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (ForegroundService.isPlaying) {
                    serviceIntent.setAction("com.ralnenor.oman.action.pause");
                    startService(serviceIntent);
                    imgbtnPlay.setImageResource(DrawableResources.buttonplay);
                }
            }
        }
    }

    /**
     * Gives each grid cell top and bottom space equal to spacing and splits the horizontal space
     * by column, so the gaps between columns stay even. Example with spacing 2 and 3 columns,
     * using integer division: column 0 gets left 0 and right 2, column 1 gets left 0 and right 1,
     * and column 2 gets left 1 and right 0.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final int spanCount;

        public GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Raw AsyncTask: doInBackground downloads the list text on a worker thread, and onPostExecute
     * parses it and rebuilds the grid on the main thread.
     */
    public class RadioLoadTask extends AsyncTask {
        public String download(String... urls) {
            return docNoiDung_Tu_URL(urls[0]);
        }

        /**
         * Parses a JSON array whose objects carry name, link and an optional pic, replacing
         * mangradio with the result. If the text is not an array, a JSONException is logged and
         * the list and grid stay as they were. If an entry lacks name or link, getString throws,
         * the entries before it remain in mangradio and the adapter is not rebuilt.
         */
        public void showStations(String s) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                // Cleared only after the text has parsed as an array, so an empty or broken
                // download keeps the old list.
                mangradio.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRoot = jsonArray.getJSONObject(i);
                    RadioObject radioObject = new RadioObject();
                    radioObject.name = jsonRoot.getString("name");
                    radioObject.url = jsonRoot.getString("link");

                    String logoUrl = jsonRoot.optString("pic", "").trim();

                    // An empty logo, the literal text "null", a proxy-image link or a favicon path
                    // is replaced by a default logo address.
                    if (logoUrl.isEmpty() || logoUrl.equalsIgnoreCase("null") ||
                            logoUrl.contains("startpage.com/av/proxy-image") ||
                            logoUrl.endsWith("/favicon.ico")) {
                        // Nếu logo không hợp lệ, đặt lại thành link StorageGoogle mặc định
                        logoUrl = "https://cdn.example/radio-assets/radio.png";
                    }

                    radioObject.logo = logoUrl;
                    mangradio.add(radioObject);
                }

                // Both branches build the grid the same way; only the ad request differs, and it
                // is null until ad setup has run. Ad setup reloads the list so the grid gets the
                // request later.
                if (adRequest != null) {
                    adapter = new RadioAdapter(getApplicationContext(), mangradio, adRequest); // Re-instantiate
                    recyclerViewRadios.setAdapter(adapter);
                    setupAdapterListeners(adapter);
                    // The grid is rebuilt, so the current search text is applied to it again.
                    String query = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                    if (!query.isEmpty() && adapter != null) {
                        adapter.filter(query);
                    }
                } else {
                    Log.w("MainActivity", "adRequest is null, initializing RadioAdapter without ads");
                    adapter = new RadioAdapter(getApplicationContext(), mangradio, null); // Initialize without ads
                    recyclerViewRadios.setAdapter(adapter);
                    setupAdapterListeners(adapter);
                    String query = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                    if (!query.isEmpty() && adapter != null) {
                        adapter.filter(query);
                    }
                }
            } catch (JSONException e) {
                Log.e("MainActivity", "JSON parsing error: " + e.getMessage());
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return download((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showStations((String) result);
        }
    }

    /**
     * A countdown that shows the remaining time every second and, at zero, stops the radio
     * service, resets the play button and hides the countdown text and alarm icon.
     */
    public class SleepTimer extends CountDownTimer {
        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            Intent serviceIntent = new Intent(MainActivity.this, ForegroundService.class);
            serviceIntent.setAction("com.ralnenor.oman.action.stopforeground");
            ForegroundService.isPlaying = false;
            startService(serviceIntent);
            imgbtnPlay.setImageResource(DrawableResources.buttonplay);
            txtTime.setVisibility(View.GONE);
            imgViewAlarmClock.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this, "Turn off the radio", Toast.LENGTH_SHORT).show();
        }

        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds. Example: 3725000 ms is 1
            // hour with 125000 ms left, which is 2 minutes with 5000 ms left, which is 5 seconds,
            // so hms becomes "01:02:05".
            long millis = millisUntilFinished;
            long hour = TimeUnit.MILLISECONDS.toHours(millis);
            millis -= TimeUnit.HOURS.toMillis(hour);
            long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
            millis -= TimeUnit.MINUTES.toMillis(minute);
            long second = TimeUnit.MILLISECONDS.toSeconds(millis);
            hms = String.format("%02d:%02d:%02d", hour, minute, second);
            txtTime.setText(hms);
        }
    }
}

package com.ralnenor.malawi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class AdsTest extends AppTest {
    @Test
    public void afterConsentAdsLoadIntoBannersGridAndInterstitialEveryFourthTap() throws Exception {
        launch();
        // The private adRequest field is read by reflection, and its AdMob extras must carry "npa"
        // set to "1".
        AdRequest request = field(activity, "adRequest");
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.VISIBLE, view(IdResources.exitAdView).getVisibility());
        // Position 12 is the first ad row, a null item in the adapter's list, placed after the
        // first twelve stations.
        assertEquals(RadioAdapter.TYPE_AD, grid().getAdapter().getItemViewType(12));
        NativeAdView ad = (NativeAdView) row(grid(), 12);
        // The sample setup fills no headline, so the row only has to bind a NativeAdView with a
        // headline view.
        assertEquals("", ((TextView) ad.getHeadlineView()).getText().toString());

        // Taps one to three each start the playback service at once, and the stored counter
        // reaches three.
        for (int tap = 1; tap <= 3; tap++) {
            row(grid(), tap).performClick();
            assertNotNull(nextStartedService());
        }
        // The fourth tap (row 5) starts no service at once. Only after idle(10) lets the ad's
        // callbacks run is the station named and its service started with a url ending in
        // station=morningstar.
        row(grid(), 5).performClick();
        assertNull(nextStartedService());
        idle(10);
        assertEquals("Morning Star", MainActivity.name);
        assertTrue(nextStartedService().getStringExtra("url").endsWith("station=morningstar"));
        // The counter is 0 after stop() because the fourth tap reset it.
        controller.pause().stop();
        assertEquals(0, appPrefs().getInt("clickcountFullScreen", -1));
    }

    @Test
    public void tapCountCarriesAcrossLaunches() {
        // A stored count of 3 makes the first tap of this launch the fourth, so it is held back
        // until the looper runs.
        appPrefs().edit().putInt("clickcountFullScreen", 3).commit();
        launch();
        row(grid(), 0).performClick();
        assertNull(nextStartedService());
        idle(10);
        assertNotNull(nextStartedService());
        // One more tap brings the count to 1, which is what stop() leaves in AppPrefs.
        row(grid(), 1).performClick();
        controller.pause().stop();
        assertEquals(1, appPrefs().getInt("clickcountFullScreen", -1));
    }

    @Test
    public void appOpenAdShowsOnResumeOnlyAfterItsWaitAndFailedExitBannerRetries() throws Exception {
        launch();
        // The first resume only loads the app-open ad, so the manager holds an ad but shows
        // nothing yet.
        controller.pause().resume();
        idle(10);
        AppOpenAdManager manager = field(activity, "openAppAdManager");
        assertNotNull(manager.appOpenAd);
        // More than 30 s since the last request, on the wall clock that the app reads.
        Field requested = MainActivity.class.getDeclaredField("lastOpenAdRequestTime");
        requested.setAccessible(true);
        // A shift of 31 000 ms rather than 30 000 keeps the next resume clear of the boundary.
        requested.setLong(activity, requested.getLong(activity) - 31_000);
        controller.pause().resume();
        assertTrue(manager.isShowingAd);
        // The ad's own screen comes to the front before the ad closes.
        manager.onActivityResumed(Robolectric.buildActivity(Activity.class).get());
        // Once the looper runs, the closed ad is used up, and MainActivity's isAnyAdShowing is
        // false again.
        idle(10);
        assertFalse(manager.isShowingAd);
        assertNull(manager.appOpenAd);
        assertFalse(AppTest.<Boolean>field(activity, "isAnyAdShowing"));

        // With no network, the exit banner fails and stays GONE.
        setNetwork(false);
        view(IdResources.imgbuttonPower).performClick();
        idle(10);
        assertEquals(View.GONE, view(IdResources.exitAdView).getVisibility());
        setNetwork(true);
        // Reconnecting alone does not bring the banner back: it is still GONE at 29 s and VISIBLE
        // by 30 s, so the retry waits about 30 s.
        idle(29_000);
        assertEquals(View.GONE, view(IdResources.exitAdView).getVisibility());
        idle(1_000);
        assertEquals(View.VISIBLE, view(IdResources.exitAdView).getVisibility());
    }

    @Test
    public void appOpenAdManagerKeepsAdsAnHourThrottlesLoadsAndAlwaysCallsBack() {
        AppOpenAdManager manager = new AppOpenAdManager(RuntimeEnvironment.getApplication(), new AdRequest.Builder().build());
        manager.loadAd();
        idle(10);
        assertTrue(manager.isAdAvailable());
        // Shifting loadTime shows an ad is still available at 59 minutes old and gone at 61, so
        // its lifetime lies between the two.
        manager.loadTime -= 59 * 60_000;
        assertTrue(manager.isAdAvailable());
        manager.loadTime -= 2 * 60_000;
        assertFalse(manager.isAdAvailable());

        // A load right after the last attempt gives nothing. Moving lastLoadAttemptTime back a
        // minute lets the next load through.
        manager.appOpenAd = null;
        manager.loadAd();
        idle(10);
        assertNull(manager.appOpenAd);
        manager.lastLoadAttemptTime -= 60_000;
        manager.loadAd();
        idle(10);
        assertNotNull(manager.appOpenAd);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambdas count calls.
        int[] called = {0};
        // This and the next two calls each hit a case where showAd does not show: an ad already
        // showing, no ad, and a finishing activity. Each still runs the callback, so the count
        // reaches 3.
        manager.isShowingAd = true;
        manager.showAd(activity, () -> called[0]++);
        manager.isShowingAd = false;
        AppOpenAd ad = manager.appOpenAd;
        manager.appOpenAd = null;
        manager.showAd(activity, () -> called[0]++);
        manager.appOpenAd = ad;
        activity.finish();
        manager.showAd(activity, () -> called[0]++);
        assertEquals(3, called[0]);

        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        // With a live activity and an ad, showAd shows it. The close arrives on the looper, after
        // which the callback has run (4) and the ad is used up.
        manager.showAd(shown, () -> called[0]++);
        assertTrue(manager.isShowingAd);
        idle(10);
        assertEquals(4, called[0]);
        assertFalse(manager.isShowingAd);
        assertNull(manager.appOpenAd);

        // This stub ad fails in show() through the callback the manager gave it, which exercises
        // the failure path.
        manager.appOpenAd = new AppOpenAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "failed"));
            }
        };
        // A fresh loadTime keeps the stub within its lifetime, so showAd tries it.
        manager.loadTime = System.currentTimeMillis();
        manager.showAd(shown, () -> called[0]++);
        assertEquals(5, called[0]);
        assertFalse(manager.isShowingAd);
        assertNull(manager.appOpenAd);
        // The manager keeps the activity it tried to show on, even when showing failed.
        assertSame(shown, manager.activity);
    }
}

/*
 * Covers the main screen's controls after launch(). These are favourites by long press and their
 * persistence, the sleep timer, share, rate and privacy, the rate prompt by launch count, the exit
 * panel, the update offer, the notification permission, and the grid's columns, spacing and window
 * insets. A dialog counts as shown only while it is showing. Toasts, started activities and
 * services are read from Robolectric's shadows. Several tests launch more than once, so anything
 * that must carry over lives in AppPrefs or saved lists, while the MainActivity statics are reset
 * by AppTest before each test.
 */
package com.ralnenor.malawi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.ralnenor.malawi.SharedPreferences.GetArraylist;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ScreenTest extends AppTest {
    /**
     * The Play Store web link for the app's package, expected at the end of the share text and as
     * the browser fallback for rate.
     */
    static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.ralnenor.malawi";

    /**
     * Returns null once the latest dialog has been dismissed, so a dialog from an earlier launch
     * does not count.
     */
    static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesAreAddedSwitchedRemovedAndKeptForTheNextLaunch() {
        launch();
        // In the main grid a long press adds a station once. A second long press on the same row
        // only shows a toast.
        row(grid(), 0).performLongClick();
        assertEquals("Added to favorites", toast());
        row(grid(), 0).performLongClick();
        assertEquals("Station already added", toast());
        row(grid(), 2).performLongClick();
        // The favourites button swaps the grid for the favourites list and its heading. Favourites
        // keep the order in which they were added.
        view(IdResources.imgbuttonfavorites).performClick();
        RecyclerView favorites = view(IdResources.recyclerViewRadiosfavorites);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals(View.VISIBLE, view(IdResources.txtvMyFavorite).getVisibility());
        assertEquals(Arrays.asList("Lake Shore FM", "Capital Talk"), names(favorites));
        // In the favourites list a long press removes the station instead.
        row(favorites, 0).performLongClick();
        assertEquals("Removed from favorites", toast());
        assertEquals(Arrays.asList("Capital Talk"), names(favorites));
        view(IdResources.imgbuttonfavorites).performClick();
        assertEquals(View.VISIBLE, grid().getVisibility());
        // After stop and a fresh launch, the list still holds only Capital Talk, so both the
        // additions and the removal were stored.
        controller.pause().stop();
        launch();
        view(IdResources.imgbuttonfavorites).performClick();
        assertEquals(Arrays.asList("Capital Talk"), names((RecyclerView) view(IdResources.recyclerViewRadiosfavorites)));
    }

    @Test
    public void sleepTimerCountsDownStopsTheRadioAndOffCancelsIt() {
        launch();
        // The timer is reached through the select panel and then the sleep-timer panel.
        view(IdResources.imgbuttonSelect).performClick();
        assertEquals(View.VISIBLE, view(IdResources.LinearSelect).getVisibility());
        view(IdResources.buttonTimer).performClick();
        assertEquals(View.VISIBLE, view(IdResources.relativeSleepTimer).getVisibility());
        view(IdResources.buttonSleep15ph).performClick();
        TextView time = view(IdResources.textviewTime);
        // One idle second after choosing 15 minutes, the hh:mm:ss display reads 00:14:58.
        idle(1000);
        assertEquals("00:14:58", time.getText().toString());
        assertEquals(View.VISIBLE, view(IdResources.imgviewAlarmClock).getVisibility());
        // A new duration replaces the running countdown.
        view(IdResources.buttonSleep240ph).performClick();
        // idle(0) runs only what is already due, and that is enough for the new countdown to show
        // 240 minutes less one second.
        idle(0);
        assertEquals("03:59:59", time.getText().toString());
        // Off cancels the countdown, and five idle hours then bring no stop request.
        view(IdResources.buttonSleepOff).performClick();
        assertEquals("The Countdown is off", toast());
        idle(5 * 60 * 60 * 1000);
        assertNull(nextStartedService());
        // A 30-minute timer run to the end shows a toast, asks the service to stop, and hides the
        // time and the alarm icon.
        view(IdResources.buttonSleep30ph).performClick();
        idle(30 * 60 * 1000);
        assertEquals("Turn off the radio", toast());
        assertEquals("com.ralnenor.oman.action.stopforeground", nextStartedService().getAction());
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(View.GONE, view(IdResources.imgviewAlarmClock).getVisibility());
    }

    @Test
    public void menuSharesRatesAndShowsThePrivacyPolicy() {
        launch();
        view(IdResources.imagebuttonShare).performClick();
        // Share goes through a chooser that wraps the intent whose text ends with the store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));

        // With Robolectric's activity check off, the market: intent counts as started. Rating also
        // sets hasRated in AppPrefs.
        view(IdResources.imagebuttonRate).performClick();
        assertEquals("market://details?id=com.ralnenor.malawi", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(appPrefs().getBoolean("hasRated", false));
        // With no store app, only a browser takes the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the browser resolves the web link, so the market: intent cannot start, and rate
        // opens STORE_LINK instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK)), browser);
        view(IdResources.imagebuttonRate).performClick();
        assertEquals(STORE_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        // The policy dialog shows the privacy_policy string with an Ok positive button.
        view(IdResources.imagebuttonPolicy).performClick();
        AlertDialog policy = shownDialog();
        assertEquals(activity.getString(StringResources.privacy_policy), text(policy, android.R.id.message));
        assertEquals("Ok", policy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void ratePromptFromTheEighthLaunchUntilRated() {
        // Launches one to seven never show the rate prompt.
        for (int i = 1; i < 8; i++) {
            launch();
            assertNull(shownDialog());
        }
        AlertDialog prompt = null;
        // The prompt is not tied to one exact launch, so up to 40 more launches are tried until it
        // shows.
        for (int i = 0; i < 40 && prompt == null; i++) {
            launch();
            prompt = shownDialog();
        }
        assertEquals("Rate Our App", text(prompt, androidx.appcompat.R.id.alertTitle));
        // Accepting the prompt opens a market: link.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));
        // After rating, ten more launches show no prompt and leave openCount unchanged, so launch
        // counting stops once the app is rated.
        int opened = appPrefs().getInt("openCount", 0);
        for (int i = 0; i < 10; i++) {
            launch();
            assertNull(shownDialog());
        }
        assertEquals(opened, appPrefs().getInt("openCount", 0));
    }

    @Test
    public void exitPanelNoClosesItYesSavesFavouritesStopsAndCloses() {
        launch();
        // Power opens the exit panel and its overlay, and its banner is visible after idle.
        view(IdResources.imgbuttonPower).performClick();
        assertEquals(View.VISIBLE, view(IdResources.relativelayoutExit).getVisibility());
        assertEquals(View.VISIBLE, view(IdResources.viewPageMoExit).getVisibility());
        idle(10);
        assertEquals(View.VISIBLE, view(IdResources.exitAdView).getVisibility());
        // No hides both again and leaves the app running.
        view(IdResources.buttonNo).performClick();
        assertEquals(View.GONE, view(IdResources.relativelayoutExit).getVisibility());
        assertEquals(View.GONE, view(IdResources.viewPageMoExit).getVisibility());
        // A favourite is added just before Yes, so the test can check that Yes saves it under
        // "mangfavorites".
        row(grid(), 1).performLongClick();
        view(IdResources.imgbuttonPower).performClick();
        // Yes shows a toast, saves the favourites, asks the service to stop and finishes the
        // activity.
        view(IdResources.buttonYes).performClick();
        assertEquals("Shutting down the app...", toast());
        assertEquals("Highland Radio", GetArraylist.getAraylist(activity, "mangfavorites").get(0).name);
        assertEquals("com.ralnenor.oman.action.stopforeground", nextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckOffersImmediateUpdateAndFailureShowsToast() throws Exception {
        launch();
        // The fake reports version code 2 as available and is set into the private
        // appUpdateManager field. The private checkForAppUpdate is then called by reflection.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        updates.setUpdateAvailable(2);
        Field manager = MainActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(activity, updates);
        Method check = MainActivity.class.getDeclaredMethod("checkForAppUpdate");
        check.setAccessible(true);
        check.invoke(activity);
        idle(10);
        AlertDialog offer = shownDialog();
        assertEquals("New Update Available!", text(offer, androidx.appcompat.R.id.alertTitle));
        // Accepting the offer starts the fake's immediate update flow.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(updates.isImmediateFlowVisible());
        // Returning request code 100 with RESULT_CANCELED makes the app show the failure toast.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("Update failed, please try again later.", toast());
    }

    @Test
    public void notificationPermissionIsAskedAndDenialShowsToast() {
        launch();
        // The launch asks for POST_NOTIFICATIONS alone, and a denial for request code 1 shows a
        // toast.
        assertEquals(Arrays.asList(android.Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied, service may not work correctly", toast());
    }

    @Test
    @Config(qualifiers = "w411dp-h800dp")
    public void columnsFollowTheWidthAdRowsSpanTheGridAndInsetsKeepBarsClear() {
        launch();
        // At 411dp wide the grid has 4 columns.
        GridLayoutManager layout = (GridLayoutManager) grid().getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        // The first ad row sits at 12 and spans all 4 columns, while a station spans 1.
        int ad = ((RadioAdapter) grid().getAdapter()).getItems().indexOf(null);
        assertEquals(12, ad);
        assertEquals(4, layout.getSpanSizeLookup().getSpanSize(ad));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));
        // A configuration change to 800dp landscape gives 8 columns, and 200dp on resume gives 3,
        // so both paths recompute the span count.
        RuntimeEnvironment.setQualifiers("w800dp-h411dp-land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(8, layout.getSpanCount());
        RuntimeEnvironment.setQualifiers("w200dp-h800dp");
        controller.pause().resume();
        assertEquals(3, layout.getSpanCount());

        // Spacing 2 over 4 columns, as the decoration was made at launch: 0/2, 0/1, 1/1, 1/0.
        RecyclerView.ItemDecoration spacing = grid().getItemDecorationAt(0);
        // Each cell of the first row is laid out through row() before its offsets are read. Top
        // and bottom get the full 2 in every column.
        int[][] expected = {{0, 2}, {0, 1}, {1, 1}, {1, 0}};
        for (int column = 0; column < 4; column++) {
            Rect offsets = new Rect();
            spacing.getItemOffsets(offsets, row(grid(), column), grid(), new RecyclerView.State());
            assertEquals(Arrays.toString(expected[column]), Arrays.toString(new int[] {offsets.left, offsets.right}));
            assertEquals(2, offsets.top);
            assertEquals(2, offsets.bottom);
        }

        View content = activity.findViewById(android.R.id.content);
        // System bars of 24 at the top and 48 at the bottom, plus a 300 keyboard inset, are
        // dispatched to the content view.
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        // The top bar inset becomes RelativeLayout1's top margin, the bottom bar inset becomes the
        // exit banner's bottom padding, the keyboard height becomes the content's bottom padding,
        // and the select panel gets no top padding.
        assertEquals(24, ((ViewGroup.MarginLayoutParams) view(IdResources.RelativeLayout1).getLayoutParams()).topMargin);
        assertEquals(48, view(IdResources.exitAdView).getPaddingBottom());
        assertEquals(300, content.getPaddingBottom());
        assertEquals(0, view(IdResources.LinearSelect).getPaddingTop());
    }
}

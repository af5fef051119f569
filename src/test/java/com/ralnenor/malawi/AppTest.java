package com.ralnenor.malawi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnenor.malawi.service.ForegroundService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import station.StationServer;

/** Runs the app as its host would, against the station stand-in with the sample stations. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started once and shared by every test in the run. It is never stopped here.
     */
    static StationServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void pointAtStationServer() throws Exception {
        // Every test points the app at the local server over plain http before it launches.
        if (server == null) server = new StationServer("stubs/station/data");
        UrlScheme.scheme = "http";
        RadioAdapter.bon = server.host();
        // The app keeps these in static fields, which outlive one launch.
        ForegroundService.isPlaying = false;
        MainActivity.mangradio.clear();
        MainActivity.name = null;
        MainActivity.hms = null;
        MainActivity.timer = null;
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Consent and the ad SDK answer on the main looper and ask for the list again: once the
        // last load is through, the grid keeps its adapter.
        idle(10);
        // The serial executor runs queued work in order, so this latch opens only after the
        // station loads queued before it.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        waitUntil(() -> loaded.getCount() == 0);
        // Lets the results of those loads, posted to the main looper, reach the grid.
        idle(100);
        return activity;
    }

    RecyclerView grid() {
        return activity.findViewById(IdResources.recyclerViewRadios);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The station names of a grid, in order, without its ad rows. */
    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (Object item : ((RadioAdapter) grid.getAdapter()).getItems()) {
            if (item != null) names.add(((RadioObject) item).name);
        }
        return names;
    }

    /**
     * Fails with the missing name rather than returning -1.
     */
    static int positionOf(RecyclerView grid, String name) {
        List<Object> items = ((RadioAdapter) grid.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && ((RadioObject) items.get(i)).name.equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** The row of a grid at an adapter position, laid out. */
    static View row(RecyclerView grid, int position) {
        // A position that is not laid out has no view holder. Scrolling and then running the
        // looper gives it one.
        grid.scrollToPosition(position);
        idle(100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(RecyclerView grid, String name) {
        return row(grid, positionOf(grid, name));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's other threads run until the condition holds, for up to a minute. */
    static void waitUntil(BooleanSupplier condition) {
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // the test going on.
        long deadline = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (System.nanoTime() < deadline && !condition.getAsBoolean()) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences appPrefs() {
        // The app's private "AppPrefs" file, which holds the tap count, the open count and the
        // rating flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Android's part: the service that the app asked for is created and handed the intent. */
    static ServiceController<ForegroundService> runService(Intent intent) {
        // Start id 1. Later commands to the same service in the tests use ids 2, 3 and so on.
        return Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
    }
}

package com.ralnenor.malawi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import station.StationServer;

/**
 * The start: does the host's part. It serves the sample stations on this machine, launches
 * MainActivity as Android would, lets the list load, prints the stations that the grid shows and
 * writes a screenshot of the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Starts the sample-station server, points the app at it, launches MainActivity, waits for the
     * list, prints the grid and saves a screenshot.
     */
    @Test
    public void start() throws Exception {
        StationServer server = new StationServer("stubs/station/data");
        UrlScheme.scheme = "http";
        RadioAdapter.bon = server.host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is asked for again once consent and ads answer; the loads run one after another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
        // after every load queued before it has run.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        // At least 20 and at most 60 rounds: 2 to 6 s of main-looper time and 1 to 3 s of real
        // time for the other threads.
        for (int i = 0; i < 60 && (loaded.getCount() > 0 || i < 20); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        RecyclerView grid = activity.findViewById(IdResources.recyclerViewRadios);
        for (Object item : ((RadioAdapter) grid.getAdapter()).getItems()) {
            System.out.println(item == null ? "[ad row]" : ((RadioObject) item).name);
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, which has its size only after setup() has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        // The server would otherwise keep serving after the test.
        server.stop();
    }
}

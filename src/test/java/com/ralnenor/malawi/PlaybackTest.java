package com.ralnenor.malawi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnenor.malawi.service.ForegroundService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@Config(shadows = PacedAudioTrack.class)
public class PlaybackTest extends AppTest {
    TextView station() {
        return view(IdResources.textviewStation);
    }

    /**
     * Reads the resource id the play button's drawable was created from, which tells the play icon
     * from the pause icon.
     */
    int playIcon() {
        return shadowOf(((ImageButton) view(IdResources.buttonPlay)).getDrawable()).getCreatedFromResId();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the text of notification 101, the notification these tests follow for "Paused" and "is
     * Playing...".
     */
    static String notificationText() {
        return notifications().getNotification(101).extras.getString(Notification.EXTRA_TEXT);
    }

    /** Taps a station and does Android's part of starting the service. */
    ServiceController<ForegroundService> play(String name) {
        // This returns the controller, not the service, so a test can hand the same service later
        // intents.
        row(grid(), name).performClick();
        Intent intent = nextStartedService();
        assertEquals("com.ralnenor.oman.action.startforeground", intent.getAction());
        return runService(intent);
    }

    @Test
    public void tapOnStationPlaysItInTheForeground() {
        launch();
        ForegroundService service = play("Highland Radio").get();
        waitUntil(() -> station().getText().toString().equals("Highland Radio"));
        assertEquals(DrawableResources.buttonpause, playIcon());
        assertTrue(ForegroundService.isPlaying);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Play", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Stop", notification.actions[2].title);
        // A position past 300 ms shows that audio is advancing at the paced rate, not just
        // buffering.
        waitUntil(() -> service.player.getCurrentPosition() > 300);
        // A closed screen hears no more from the service.
        controller.pause().stop().destroy();
        service.sendStatusBroadcast("LOADING");
        idle(10);
        assertEquals(View.GONE, view(IdResources.progressBarRadios).getVisibility());
    }

    @Test
    public void failingStreamShowsOfflineAndNoNetworkStartsNothing() {
        launch();
        // The stream of "Offline Station" fails. The service shows the offline text on screen,
        // clears isPlaying and stops itself.
        ForegroundService service = play("Offline Station").get();
        waitUntil(() -> station().getText().toString().equals("Sorry, the station is offline"));
        assertFalse(ForegroundService.isPlaying);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // With no network, a tap only shows the connection toast and starts no service.
        setNetwork(false);
        row(grid(), 0).performClick();
        assertTrue(toast().startsWith("Cannot connect to the Stations."));
        assertNull(nextStartedService());
    }

    @Test
    public void playButtonStopsAndThenPlaysTheChosenStationAgain() {
        launch();
        // With no station chosen yet, the play button only shows a toast.
        view(IdResources.buttonPlay).performClick();
        assertEquals("Please select the station!", toast());
        ServiceController<ForegroundService> first = play("Capital Talk");
        waitUntil(() -> station().getText().toString().equals("Capital Talk"));
        // Play while playing asks the service to stop. The test delivers that intent to the same
        // service as start id 2, and the icon returns to play.
        view(IdResources.buttonPlay).performClick();
        first.withIntent(nextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        assertEquals(DrawableResources.buttonplay, playIcon());
        // Clearing the label shows that the next play still picks Capital Talk, so the chosen
        // station is kept apart from the label, which the new service sets again.
        station().setText("");
        view(IdResources.buttonPlay).performClick();
        ForegroundService second = runService(nextStartedService()).get();
        waitUntil(() -> station().getText().toString().equals("Capital Talk"));
        assertEquals(DrawableResources.buttonpause, playIcon());
        waitUntil(() -> second.player.getCurrentPosition() > 300);
    }

    @Test
    public void notificationActionsAndAudioFocusLossReachTheService() {
        launch();
        ServiceController<ForegroundService> controller = play("Valley Beats");
        ForegroundService service = controller.get();
        waitUntil(() -> service.player.isPlaying());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A transient focus loss is fed straight to the listener the app registered. The screen
        // shows play, and the app asks the service to pause, which the test delivers as start id
        // 2.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(DrawableResources.buttonplay, playIcon());
        controller.withIntent(nextStartedService()).startCommand(0, 2);
        assertFalse(service.player.isPlaying());
        assertEquals("Paused", notificationText());

        // The three actions carry Play, Pause and Stop in that order, and their saved intents are
        // replayed into the service.
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        controller.withIntent(shadowOf(actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        waitUntil(() -> service.player.isPlaying());
        // idle lets the playing status reach the screen, where it hides the progress bar.
        idle(10);
        assertEquals(View.GONE, view(IdResources.progressBarRadios).getVisibility());
        assertEquals("is Playing...", notificationText());
        controller.withIntent(shadowOf(actions[1].actionIntent).getSavedIntent()).startCommand(0, 4);
        assertEquals("Paused", notificationText());
        controller.withIntent(shadowOf(actions[2].actionIntent).getSavedIntent()).startCommand(0, 5);
        // Stop makes the service stop itself and release its player, which leaves the field null.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.player);
        // Once stopped, play and pause find no player and post nothing.
        controller.withIntent(shadowOf(actions[0].actionIntent).getSavedIntent()).startCommand(0, 6);
        controller.withIntent(shadowOf(actions[1].actionIntent).getSavedIntent()).startCommand(0, 7);
        // A count of zero also shows that stop took notification 101 down.
        assertEquals(0, notifications().size());
    }
}

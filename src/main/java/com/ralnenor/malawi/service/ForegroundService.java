/*
 * Plays one audio stream in an Android service that stays in the foreground behind an ongoing
 * notification. Intents with custom actions drive it: start loads a URL into an ExoPlayer, play
 * and pause toggle that player, and stop releases it and ends the service. A player listener
 * reports LOADING, PLAYING and ERROR as local broadcasts and redraws the notification, whose Play,
 * Pause and Stop buttons send those same actions back into onStartCommand. The foreground
 * notification and its later updates share id 101, so each update replaces the one already shown.
 */
package com.ralnenor.malawi.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.ralnenor.malawi.MainActivity;
import com.ralnenor.malawi.DrawableResources;

import androidx.media3.datasource.DefaultDataSource;

import androidx.core.app.NotificationCompat;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public class ForegroundService extends Service
{
    /**
     * Created in onCreate and set to null after release, so each later use checks for null first;
     * once released, play and pause intents do nothing.
     */
    public ExoPlayer player; // Instance của ExoPlayer
    /**
     * Static, so other classes can read it without a service reference; the start action sets it
     * true and the stop action sets it false, while play, pause and errors leave it unchanged.
     */
    public static boolean isPlaying; // Trạng thái phát nhạc
    public static String notificationTag = "nguy";

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Built once per service instance; the listener added below turns player state changes
        // into broadcasts and notification updates for the rest of the service's life.
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener()
        {

            @Override
            public void onPlayerError(PlaybackException error)
            {
                // ERROR is broadcast before the service stops; stopSelf leads to onDestroy, which
                // stops and releases the player.
                sendStatusBroadcast("ERROR");

                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onPlaybackStateChanged(int newState)
            {
                // READY follows buffering after prepare, so the notification switches to the
                // playing text; IDLE and ENDED match neither branch and send nothing.
                if (newState == Player.STATE_READY)
                {
                    sendStatusBroadcast("PLAYING");
                    showPlaybackNotification(true);
                }
                else if (newState == Player.STATE_BUFFERING)
                {
                    sendStatusBroadcast("LOADING");
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Null when the stop action has already released the player, which keeps release from
        // running twice.
        if (player != null)
        {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY lets the system restart the service after killing it, and such a restart
        // delivers a null intent, which is ignored here.
        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null) {
                switch (action)
                {
                    case "com.ralnenor.oman.action.startforeground":
                        String streamUrl = intent.getStringExtra("url");
                        // Without a URL nothing is loaded, yet the service still enters the
                        // foreground and marks itself playing.
                        if (streamUrl != null)
                        {
                            sendStatusBroadcast("LOADING");
                            playStream(streamUrl);
                        }
                        isPlaying = true;
                        // This is the only path that calls startForeground; the listener's later
                        // notify calls reuse id 101 and so replace this notification rather than
                        // adding a second one.
                        showForegroundNotification();
                        break;

                    case "com.ralnenor.oman.action.stopforeground":
                        // Releasing here and nulling the field leaves onDestroy nothing to
                        // release, and makes any later play or pause intent a no-op.
                        if (player != null)
                        {
                            player.stop();
                            player.release();
                            player = null;
                        }
                        isPlaying = false;
                        stopForeground(true);
                        stopSelf();
                        break;

                    case "com.ralnenor.oman.action.play":
                        // Skipped when already playing, so repeated taps on Play send no duplicate
                        // broadcast or notification update.
                        if (player != null && !player.isPlaying())
                        {
                            // A paused player that is still READY reports no state change, so it
                            // is PLAYING at once.
                            sendStatusBroadcast(player.getPlaybackState() == Player.STATE_READY ? "PLAYING" : "LOADING");
                            player.play();
                            showPlaybackNotification(true);
                        }
                        break;

                    case "com.ralnenor.oman.action.pause":
                        // Pause sends no status broadcast; only the notification text changes to
                        // Paused, and the same player can resume through the play action.
                        if (player != null && player.isPlaying())
                        {
                            player.pause();
                            showPlaybackNotification(false);
                        }
                        break;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service start-only; it is controlled through intents, not by
        // binding.
        return null;
    }

    /**
     * Replaces whatever the player held: setMediaSource drops the old source, prepare starts
     * buffering, and play-when-ready starts playback on reaching READY, which fires the listener's
     * PLAYING branch. Does nothing once the player has been released.
     */
    public final void playStream(String streamUrl)
    {
        if (player != null)
        {
            MediaItem mediaItem = MediaItem.fromUri(streamUrl);
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);

            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Needs API 26 or later, which both callers check before calling it. Registering an existing
     * channel ID again adds no second channel, so this can run on every notification rebuild;
     * IMPORTANCE_LOW shows the notification without sound.
     */
    public final synchronized String createNotificationChannel()
    {
        String channelID = "id";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(channelID, "RADIO_NOTIFICATION", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        if (notificationManager != null)
        {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            stopSelf();
        }
        // The ID is returned even when no NotificationManager was found and stopSelf was
        // requested.
        return channelID;

    }
    public final void sendStatusBroadcast(String status)
    {
        // Local broadcasts stay inside this process; receivers must register for RADIO_STATUS and
        // read the status extra, which this class sets to LOADING, PLAYING or ERROR.
        Intent intent = new Intent("RADIO_STATUS");
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    public final void showForegroundNotification()
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ralnenor.oman.action.main");
        // Tapping the notification opens MainActivity in a new task, clearing the task it
        // replaces.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is chosen
        // there and FLAG_UPDATE_CURRENT below it; each button repeats the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Play, Pause and Stop target this service with request codes 0, 1 and 2, so each button
        // sends its own action back into onStartCommand.
        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.ralnenor.oman.action.play");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent pauseIntent = new Intent(this, ForegroundService.class);
        pauseIntent.setAction("com.ralnenor.oman.action.pause");
        PendingIntent pausePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction("com.ralnenor.oman.action.stopforeground");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // Decoded on each build and scaled to 128 by 128 pixels for the large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), DrawableResources.flag);
        String channelID = "";
        // Channels exist only from API 26; below that the empty ID is passed and
        // NotificationCompat ignores it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            channelID = createNotificationChannel();
        }
        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("My Radios")
                .setContentText("is Playing...")
                .setSmallIcon(DrawableResources.radio)
                .setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(DrawableResources.buttonplay, "Play", playPendingIntent)
                .addAction(DrawableResources.buttonpause, "Pause", pausePendingIntent)
                .addAction(android.R.drawable.ic_delete, "Stop", stopPendingIntent)
                .build();

        // Android 14 and later take the foreground service type, here media playback; older
        // versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
        else
        {
            startForeground(101, notification);
        }
    }

    /**
     * Builds the same notification as showForegroundNotification, differing only in the text, and
     * posts it with notify under id 101 instead of startForeground, so the foreground notification
     * is replaced in place. The parameter shadows the static isPlaying field, which this method
     * never changes.
     */
    public final void showPlaybackNotification(boolean isPlaying)
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ralnenor.oman.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.ralnenor.oman.action.play");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent pauseIntent = new Intent(this, ForegroundService.class);
        pauseIntent.setAction("com.ralnenor.oman.action.pause");
        PendingIntent pausePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction("com.ralnenor.oman.action.stopforeground");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_MUTABLE);
        } else
        {
            stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), DrawableResources.flag);
        String channelID = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            channelID = createNotificationChannel();
        }
        // For example, the pause action passes false and the text becomes Paused, while READY and
        // the play action pass true.
        String contentText = isPlaying ? "is Playing..." : "Paused";
        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("My Radios")
                .setContentText(contentText)
                .setSmallIcon(DrawableResources.radio)
                .setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(DrawableResources.buttonplay, "Play", playPendingIntent)
                .addAction(DrawableResources.buttonpause, "Pause", pausePendingIntent)
                .addAction(android.R.drawable.ic_delete, "Stop", stopPendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no NotificationManager the update is dropped and the previous notification stays.
        if (notificationManager != null)
        {
            notificationManager.notify(101, notification);
        }
    }
}

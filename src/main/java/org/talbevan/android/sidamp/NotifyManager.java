/*
 * Builds the ongoing media-style notification that controls playback. build wires five buttons
 * (previous file, previous song, play or pause, next song, next file) to broadcast PendingIntents
 * that share one action string and differ only in an int extra from Notifications. A tap on the
 * notification body opens MainActivity. On Android O and later, build first registers a
 * low-importance channel. The icon and label of the play button depend on isPlaying, so the
 * notification has to be rebuilt whenever playback state changes.
 */
package org.talbevan.android.sidamp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import java.util.Random;

import org.talbevan.android.sidamp.defines.Notifications;
import org.talbevan.android.sidamp.ui.MainActivity;

public class NotifyManager {

    /**
     * Broadcast action shared by all five buttons; receivers tell the buttons apart by the int
     * extra stored under INTENT_EXTRA.
     */
    private static final String INTENT_ACTION = "org.talbevan.android.sidamp.notification.intent";
    private static final String INTENT_EXTRA = "org.talbevan.android.sidamp.notification.extra";
    private static final String NOTIFICATION_CHANNEL = "org.talbevan.android.sidamp.notification.channel";

    public Notification build(
            Context context,
            int smallIcon,
            String ticker,
            String title,
            String message,
            boolean isPlaying
    ) {
        PendingIntent intent = createActivityPendingIntent(context, MainActivity.class);
        PendingIntent loadPrevFile = createBroadcastPendingIntent(context, INTENT_ACTION, INTENT_EXTRA, Notifications.NOTIFICATION_ACTION_PREV_FILE);
        PendingIntent prevSong = createBroadcastPendingIntent(context, INTENT_ACTION, INTENT_EXTRA, Notifications.NOTIFICATION_ACTION_PREV_SONG);
        PendingIntent playPause = createBroadcastPendingIntent(context, INTENT_ACTION, INTENT_EXTRA, Notifications.NOTIFICATION_ACTION_PLAY_SONG);
        PendingIntent nextSong = createBroadcastPendingIntent(context, INTENT_ACTION, INTENT_EXTRA, Notifications.NOTIFICATION_ACTION_NEXT_SONG);
        PendingIntent loadNextFile = createBroadcastPendingIntent(context, INTENT_ACTION, INTENT_EXTRA, Notifications.NOTIFICATION_ACTION_NEXT_FILE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        // Notification channels exist only from Android O; older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(
                        NOTIFICATION_CHANNEL,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW
                ));
                builder.setChannelId(NOTIFICATION_CHANNEL);
            }
        }

        // The indexes follow the addAction order below, so the compact view shows previous song,
        // play or pause, and next song.
        MediaStyle style = new MediaStyle()
                .setShowActionsInCompactView(1, 2, 3);

        builder.setOngoing(true)
                .setSmallIcon(smallIcon)
                .setShowWhen(false)
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_skip_previous, "Previous file", loadPrevFile)
                .addAction(R.drawable.ic_fast_rewind, "Previous song", prevSong)
                .addAction(
                        (isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow),
                        (isPlaying ? "Pause song" : "Play song"),
                        playPause
                )
                .addAction(R.drawable.ic_fast_forward, "Next song", nextSong)
                .addAction(R.drawable.ic_skip_next, "Next file", loadNextFile);

        // Older platforms before Jelly Bean lack build(), so getNotification is used there.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
    }

    private PendingIntent createActivityPendingIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Brings an existing MainActivity forward by closing the activities above it, rather than
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, new Random().nextInt(65535), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createBroadcastPendingIntent(Context context, String intentAction, String intentExtra, int extra) {
        Intent intent = new Intent(intentAction);
        intent.putExtra(intentExtra, extra);
        // PendingIntents whose intents differ only in extras count as the same, so the random
        // request code in 0..65534 is what keeps the five button intents apart; if a matching one
        // already existed, FLAG_UPDATE_CURRENT would overwrite its extra.
        return PendingIntent.getBroadcast(context, new Random().nextInt(65535), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}

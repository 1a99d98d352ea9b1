/*
 * Posts a notification that opens the intent JumpUtils.parseIntent builds from the url and title.
 * When MainActivity is not the base of a running task, it wraps the intent in a TaskStackBuilder
 * back stack; otherwise it uses a plain activity PendingIntent. The shared static COUNT supplies
 * both the request code and the notification id. It advances once per call before posting.
 */
package com.lanvilin.melvilia.utils.intent_parse_utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lanvilin.melvilia.R;
import com.lanvilin.melvilia.config.MainActivity;

public class NotifyUtils {
    /**
     * Starts at 1 and lives for the process. Each call uses its current value, then increments it.
     */
    private static int COUNT = 1;

    public static void createNotify(Context context, String url, String title){
        Intent intent = JumpUtils.parseIntent(context,url,title);
        PendingIntent pendingIntent;
        // With no running MainActivity, addParentStack inserts the target's manifest-declared
        // parent activities, so Back lands inside the app.
        if (!ViewUtils.isLaunchedActivity(context, MainActivity.class)){
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addParentStack(intent.getComponent());
            builder.addNextIntent(intent);
            // Each notification gets its own request code, so FLAG_UPDATE_CURRENT does not replace
            // an earlier one's extras.
            pendingIntent = builder.getPendingIntent(COUNT, PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            pendingIntent = PendingIntent.getActivity(context,COUNT,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // One channel for every notification: creating an existing channel again changes nothing.
        String channel = "test";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,channel)
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) :title)
                .setContentText("测测")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setTicker("测测试试");

        notificationBuilder.setContentIntent(pendingIntent);
        // Tapping the notification also dismisses it.
        notificationBuilder.setAutoCancel(true);
        // On the first call COUNT is 1, so id is 1213 and COUNT becomes 2. The next call gets
        // request code 2 and id 1214, so earlier notifications stay visible.
        int id = COUNT++ + 1212;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // COUNT has already advanced, so skipping here still consumes an id.
        if (notificationManager == null){
            return;
        }
        // Channels exist only from API 26. Below that, the builder's channel id is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mNotificationChannel=new NotificationChannel(channel,"name",NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
        notificationManager.notify(id,notificationBuilder.build());
    }
}

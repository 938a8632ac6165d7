/*
 * Turns each alarm broadcast from NotificationHelper into a notification that opens the app's
 * launch activity when tapped.
 */
package com.quaratra.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

public class PushReceiver extends BroadcastReceiver {
    private NotificationManager _notificatoinMgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        _notificatoinMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Reads the extras under the keys pushMessage writes; a missing id falls back to 0.
        int id     = intent.getIntExtra("noticeID",0);
        String title  = intent.getStringExtra("noticeTitle");
        String content  = intent.getStringExtra("noticeContent");

        Intent if1 = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());

        if1.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 is shared, so every notification reuses one PendingIntent that
        // FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, if1, PendingIntent.FLAG_UPDATE_CURRENT);

        int color = Color.GREEN;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Light flashes 3000 ms on and 3000 ms off; the vibration waits 600 ms, vibrates 800 ms,
        // then pauses 1000 ms.
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(color, 3000, 3000)
                .setVibrate(new long[] { 600, 800, 1000 });

        // Posting with the same id replaces a notification still shown under that id.
        _notificatoinMgr.notify(id,builder.getNotification());
    }
}

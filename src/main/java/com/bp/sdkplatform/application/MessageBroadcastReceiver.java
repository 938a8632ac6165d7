/*
 * Turns SDK broadcasts into updates of the floating pendant and into status-bar notifications.
 * onReceive reads the "systype" extra and shows or removes the pendant through BPPendantUtil. For
 * the two message types it also raises the shared notification counter and posts a notification.
 * Both show methods use the mContext that onReceive stored, so they work only after a broadcast
 * has arrived. Each new notification cancels the one with the previous ID, so only the latest
 * stays in the bar.
 */
package com.bp.sdkplatform.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * @Title: MessageBroadcastReceiver
 * @Package com.bp.sdkplatform.application
 * @Description: Message receiver class
 */
@SuppressLint("NewApi")
public class MessageBroadcastReceiver extends BroadcastReceiver {
    private String mContent;
    public static MessageBroadcastReceiver receiver = null;

    private Context mContext;
    /**
     * Static counter shared by every instance, including receivers the system creates. It is
     * raised before each notification and used as that notification's ID, so the first one posted
     * has ID 1.
     */
    public static int mNotificationID = 0;
    private NotificationManager mNotificationManager = null;

    /**
     * Lazily creates one shared instance for code that registers the receiver itself; mContext is
     * still set only by onReceive.
     */
    public static MessageBroadcastReceiver getInstance() {
        if (receiver == null)
            receiver = new MessageBroadcastReceiver();
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mContent = intent.getStringExtra("msgcontent");
        String sysMsgType = intent.getStringExtra("systype");
        // A broadcast without a systype extra reaches only the action checks below, and an unknown
        // type does nothing.
        if (sysMsgType != null) {
            if (sysMsgType.equals("personalChat")) {

                BPPendantUtil.getInstance().BPPendantShowNew(context);
            } else if (sysMsgType.equals("markReaded")) {

            } else if ("msgcenterToMenu".equals(sysMsgType)) {

                BPPendantUtil.getInstance().BPPendantDestroyNew(context);
            } else if ("isapponforeground".equals(sysMsgType)) {

                BPPendantUtil.getInstance().BPPendantShowNew(context);
                // The counter moves up before posting, so the show method can cancel ID - 1, which
                // is the notification shown for the previous message.
                mNotificationID++;
                showNotification(mContent);
            } else if ("systemMsgType".equals(sysMsgType)) {
                BPPendantUtil.getInstance().BPPendantShowNew(context);
                String title = intent.getStringExtra("title");
                mNotificationID++;
                // In the background case the title comes from the broadcast, while the foreground
                // case uses the game name as the title.
                showNotificationOnBackgroud(title, mContent);
            }
        }

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        }

        if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
        }

    }

    /**
     * @param title
     * @param mContent
     * @Title: showNotificationOnBackgroud
     * @Description: when app is on background,this will be run.
     */
    public void showNotificationOnBackgroud(String title, String mContent) {
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(mContext.NOTIFICATION_SERVICE);

        // Example: for the third message mNotificationID is 3, so notification 2 is cancelled and
        // 3 is posted. The guard skips the cancel while no notification has been counted.
        if (mNotificationID > 0) {
            mNotificationManager.cancel(mNotificationID - 1);
        }

        Notification notification = new Notification();
        notification.tickerText = mContent;
        notification.icon = MResource.findDrawable(mContext,
                "bp_gameicon_64");
        notification.when = System.currentTimeMillis();

        notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Context context = mContext;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Reuses the host app's own launch intent, so a tap opens the game's launcher activity in
        // a new or reset task.
        final Intent i = pm.getLaunchIntentForPackage(packageName);
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final Intent clickIntent = new Intent(mContext,BPClickNoViewActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // getActivities starts the intents in array order and the last becomes the top activity,
        // so BPClickNoViewActivity runs above the game's launcher activity after a tap.
        final Intent[] intents = new Intent[]{i,clickIntent};
        final PendingIntent contentItent = PendingIntent.getActivities(mContext, 0, intents, 0);

        notification.setLatestEventInfo(mContext, title, mContent, contentItent);
        // The running count becomes the notification number, for example 3 after three messages.
        notification.number = mNotificationID;
        mNotificationManager.notify(mNotificationID, notification);

    }

    /**
     * @param mContent
     * @Title: showNotification
     * @Description: show Notification
     */
    public void showNotification(String mContent) {
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(mContext.NOTIFICATION_SERVICE);
        if (mNotificationID > 0) {
            mNotificationManager.cancel(mNotificationID - 1);
        }

        Notification notification = new Notification();

        notification.tickerText = mContent;
        notification.icon = MResource.findDrawable(mContext,
                "bp_gameicon_64");
        notification.when = System.currentTimeMillis();

        notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Context context = mContext;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent i = pm.getLaunchIntentForPackage(packageName);
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Unlike the background path, a tap here only reopens the game and does not start
        // BPClickNoViewActivity.
        PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
                i, 0);

        String gname = BPUserInfo.getInstance().getGameName();
        // A missing game name gives an empty title rather than null.
        if (gname == null) gname = "";
        notification.setLatestEventInfo(mContext, gname, mContent, contentItent);
        notification.number = mNotificationID;
        mNotificationManager.notify(mNotificationID, notification);

    }
}

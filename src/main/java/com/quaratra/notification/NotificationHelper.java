/*
 * Schedules local notifications through AlarmManager broadcasts to PushReceiver, which posts them
 * when they fire. pushMessageByJson parses a JSON description, schedules it via pushMessage and
 * can store the raw JSON in SharedPreferences under "notification" plus the id, so
 * restartAllNotification can schedule it again later. clear empties that store, cancels alarms for
 * ids 0 to 49 and removes shown notifications. setContext must be called first, because every
 * other method uses the stored context.
 */
package com.quaratra.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationHelper {

    /**
     * Repeat codes for pushMessage and the "repeatType" JSON field; any other value schedules
     * nothing.
     */
    public final static int REPEAT_TYPE_NONE = 0;
    public final static int REPEAT_TYPE_DAY = 1;
    public final static int REPEAT_TYPE_WEEK = 2;

    /**
     * Name of the SharedPreferences file that holds saved JSON; OPTION_NAME plus the id forms each
     * key, so id 7 gives "notification7".
     */
    public final static String SAVE_NAME = "sword_notification";
    public final static String OPTION_NAME = "notification";

    private static String WARN_TAG = "com.quaratra.sword.notification";
    private final static int SECONDS_IN_DAY = 60 * 60 * 24;
    private final static int SECONDS_IN_WEEK = SECONDS_IN_DAY * 7;

    /**
     * When true, setContext shows a toast to confirm the call.
     */
    private boolean _verbose = false;

    private Context _context;

    /**
     * commit writes synchronously, so the entry is stored before the method returns.
     */
    private void SaveNotification(String key, String data) {
        try {
            SharedPreferences preferences = _context.getSharedPreferences(
                    SAVE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, data);
            editor.commit();
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    /**
     * PendingIntent matching ignores extras, so a bare intent to PushReceiver with request code i
     * matches any alarm scheduled with notifyId i; only ids 0 to 49 are covered.
     */
    private void removeAllPendingAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i < 50; i++) {
                Intent intent = new Intent(_context, PushReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(_context, i, intent, 0);
                alarmManager.cancel(sender);
            }
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    private void removeAllSaveNotification() {
        try {
            SharedPreferences preferences = _context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.clear();
            preferencesEditor.commit();
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    /**
     * Saved entries go first, so a later restartAllNotification finds nothing to schedule again.
     */
    public void clear() {
        try {
            removeAllSaveNotification();
            removeAllPendingAlarm();
            NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    /**
     * Times are Unix seconds. A past time is dropped when not repeating and otherwise moved
     * forward one whole period at a time: 25 hours ago with daily repeat moves by 86400 s twice
     * and lands 23 hours ahead.
     */
    public void pushMessage(int notifyId, long datetimeStamp, String title, String content, int repeatType) {
        try {
            long currentTimeStamp = System.currentTimeMillis() / 1000;

            if (datetimeStamp <= currentTimeStamp) {
                switch (repeatType) {
                    case REPEAT_TYPE_NONE:
                        return;
                    case REPEAT_TYPE_DAY:
                        while (datetimeStamp < currentTimeStamp)
                            datetimeStamp += SECONDS_IN_DAY;
                        break;
                    case REPEAT_TYPE_WEEK:
                        while (datetimeStamp < currentTimeStamp)
                            datetimeStamp += SECONDS_IN_WEEK;
                        break;
                    // Unknown types are dropped here only for past times; a future time with such
                    // a type matches no case below, so no alarm is set.
                    default:
                        Log.i("PushMessage", "unhandle repeatType");
                        return;
                }
            }

            Intent intent = new Intent(_context, PushReceiver.class);
            intent.putExtra("noticeID", notifyId);
            intent.putExtra("noticeTitle", title);
            intent.putExtra("noticeContent", content);
            // notifyId is also the request code, and with FLAG_UPDATE_CURRENT, scheduling the same
            // id again replaces the earlier alarm and its extras.
            PendingIntent sender = PendingIntent.getBroadcast(_context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            Log.i("alert time", datetimeStamp * 1000 + "");
            switch (repeatType) {
                case REPEAT_TYPE_NONE:
                    am.set(AlarmManager.RTC_WAKEUP,datetimeStamp * 1000,sender);
                    break;
                case REPEAT_TYPE_DAY:
                    am.setRepeating(AlarmManager.RTC_WAKEUP,datetimeStamp * 1000 ,AlarmManager.INTERVAL_DAY, sender);
                    break;
                case REPEAT_TYPE_WEEK:
                    am.setRepeating(AlarmManager.RTC_WAKEUP,datetimeStamp * 1000 ,AlarmManager.INTERVAL_DAY*7, sender);
                    break;
            }
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    /**
     * id stays 0 if parsing fails before it is read, and saving comes after the try block, so it
     * runs whether or not scheduling succeeded.
     */
    public void pushMessageByJson(String json, boolean save) {
        int id = 0;
        try {
            JSONTokener jsParser = new JSONTokener(json);
            JSONObject jsBody = (JSONObject) jsParser.nextValue();

            id = jsBody.getInt("id");
            long time = jsBody.getInt("time");
            String title = jsBody.getString("title");
            String content = jsBody.getString("content");
            int repeatType = jsBody.getInt("repeatType");

            pushMessage(id, time, title, content, repeatType);
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
        String key = OPTION_NAME +  id;

        if (save) {
            SaveNotification(key, json);
        }
    }

    /**
     * save is false so the JSON is not written back while it is being read; only keys for ids 0 to
     * 49 are scanned.
     */
    public void restartAllNotification() {
        try {
            SharedPreferences pref = _context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
            for (int i = 0; i < 50; i++) {
                String key = OPTION_NAME + i;
                if (pref.contains(key)) {
                    String json = pref.getString(key, "");
                    if (json.equals("")) continue;
                    pushMessageByJson(json, false);
                }
            }
        }catch (Exception ex) {
            Log.e(WARN_TAG, ex.getMessage());
        }
    }

    /**
     * Without this call, the other methods fail inside their try blocks and only log.
     */
    public void setContext(Context c) {
        _context = c;
        if (_verbose) {
            Toast.makeText(c, "setcontext complete", Toast.LENGTH_SHORT).show();
        }
    }

}

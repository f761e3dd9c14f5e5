/*
 * Sends the text from a scheduled broadcast's extras as an SMS, then updates two notifications: id
 * 2 confirms the send and id 1 shows when the next message is due. onReceive loads the day and
 * AM/PM labels that getMyTime reads. It uses isAlarm to check whether any broadcast with request
 * codes 51 to 55 is still pending, and then either keeps the ongoing notification or clears it and
 * broadcasts SP_STOP. Last, it cancels the PendingIntent for the fired id, all while holding a
 * partial wake lock.
 */
package ae.zendavik.adparking;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmAD extends BroadcastReceiver {

    /**
     * Day names are reloaded from days_array on every onReceive, and getMyTime indexes them
     * directly by Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday), so getMyTime must run
     * after this array is loaded.
     */
    private String[] myDays = new String[] {};

    /**
     * AM/PM labels are indexed by Calendar.AM_PM, 0 for AM and 1 for PM; the array is empty until
     * onReceive fills it.
     */
    private String[] myAMPM = new String[] {};

    public void onReceive(Context context, Intent intent) {

        Resources res = context.getResources();
        myDays = res.getStringArray(R.array.days_array);
        myAMPM = res.getStringArray(R.array.ampm_array);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running until the release at the end, so the send and
        // the notifications complete even with the screen off.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Abu Dhabi Parking");

        //Acquire the lock
        wl.acquire();

        Bundle extras = intent.getExtras();
        String msgStr = "";
        Boolean isLast = false;
        Long next = 0L;
        int remaining = 0;

        //Set variables from the intent extras
        if (extras != null) {
            msgStr = extras.getString("msg");
            isLast = extras.getBoolean("isLast");
            next = extras.getLong("next");
            remaining = extras.getInt("remaining");
        }

        SmsManager smsManager = SmsManager.getDefault();
        // From API 22, asking the default manager for its subscription id can throw; in that case
        // the manager for subscription 1 is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.e("Alert","Checking SubscriptionId");
            try
            {
                Log.e("Alert","SubscriptionId is " + smsManager.getSubscriptionId() );
            }
            catch (Exception e)
            {
                Log.e("Alert", e.getMessage());
                Log.e("Alert", "Fixed SubscriptionId to 1");
                smsManager = SmsManager.getSmsManagerForSubscriptionId(1);
            }
        }

        smsManager.sendTextMessage("3009", null, msgStr, null, null);

        Toast.makeText(context, R.string.msgsent, Toast.LENGTH_LONG).show();

        showNot(2, "Abu Dhabi Parking", context.getString(R.string.msgsent), 0, false, context);
        // True if a broadcast PendingIntent for this receiver exists under any of request codes 51
        // to 55; the check runs before the fired alarm's own PendingIntent is cancelled below.
        Boolean Alarm = isAlarm(51, context) || isAlarm(52, context) || isAlarm(53, context)
                            || isAlarm(54, context) || isAlarm(55, context);
        // While more sends are expected, notification 1 stays ongoing with the next time and the
        // remaining count; otherwise it is removed and SP_STOP is broadcast.
        if (!isLast && Alarm) {
            showNot(1, "Abu Dhabi Parking", getMyTime(next, context), remaining, true, context);
        } else {
            hideNot(1, context);
            context.sendBroadcast(new Intent("SP_STOP"));
        }

        Context sendercontext = context.getApplicationContext();
        Intent senderintent = new Intent(sendercontext, AlarmAD.class);
        // Rebuilds the PendingIntent with the fired alarm's id as request code and cancels it, so
        // later isAlarm checks for that id return false.
        PendingIntent senderPendingIntent =
                PendingIntent.getBroadcast(sendercontext, extras.getInt("id"),
                        senderintent, PendingIntent.FLAG_UPDATE_CURRENT);
        senderPendingIntent.cancel();

        showNot(2, "Abu Dhabi Parking", context.getString(R.string.msgsent), 0, false, context);

        //Release the lock
        wl.release();

    }

    /**
     * Posts or replaces the notification under id; tapping it opens MainActivity, id 1 gets its
     * own icon, number sets the badge count and sticky makes it ongoing.
     */
    public void showNot(int id,String title,String text,int number,boolean sticky,
                        Context context) {
        long[] pattern = {0, 200};

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        if (id == 1) {
            mBuilder.setSmallIcon(R.mipmap.ic_silhouette2);
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_silhouette1);
        }

        mBuilder.setColor(Color.parseColor("#3E6484"));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setNumber(number);
        mBuilder.setVibrate(pattern);
        mBuilder.setOngoing(sticky);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());

    }

    public void hideNot(int id, Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }


    /**
     * Builds the next-send text from two message strings wrapped around day, hour, minute and
     * AM/PM; for example, 9:05 PM on a Tuesday gives myDays[3], "9:", "05 " and myAMPM[1].
     */
    public String getMyTime(Long time, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String day = myDays[calendar.get(Calendar.DAY_OF_WEEK)];
        String hour = calendar.get(Calendar.HOUR) + ":";
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12; 00:30 becomes "12:".
        if (calendar.get(Calendar.HOUR) == 0) {
            hour = "12:";
        }
        String minute = calendar.get(Calendar.MINUTE) + " ";
        // minute carries a trailing space, so a length of 2 means a single digit: 5 becomes "5 "
        // and then "05 ".
        if (minute.length() == 2) {
            minute = '0' + minute;
        }
        String ampm = myAMPM[calendar.get(Calendar.AM_PM)];

        String nextmsg1 = context.getString(R.string.msgNext1);
        String nextmsg2 = context.getString(R.string.msgNext2);

        return nextmsg1 + day + nextmsg2 + hour + minute + ampm;
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only reports
     * whether one with request code id already exists.
     */
    public Boolean isAlarm(int id, Context context) {
        Intent senderintent = new Intent(context, AlarmAD.class);
        PendingIntent senderPendingIntent =
                PendingIntent.getBroadcast(context, id,
                        senderintent, PendingIntent.FLAG_NO_CREATE);
        return (senderPendingIntent != null);
    }

}

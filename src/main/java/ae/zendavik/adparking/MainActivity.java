/*
 * Builds SMS parking requests, either from a car's colour, class and plate or from a nickname, and
 * sends one at once or schedules a chain of hourly broadcast alarms handled by AlarmAD. Three
 * ViewPager tabs share the activity's state: tab 0 sends now, tab 1 schedules from a chosen start,
 * and tab 2 lists cars found in SMS history so a tapped row can fill tab 0. The start button runs
 * check, which validates and confirms before calling send. The stop button and the SP_STOP
 * broadcast re-enable the form through ui. onStop saves fields to the ShjParking preferences, and
 * start restores them.
 */
package ae.zendavik.adparking;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    /**
     * Colour codes put in front of the class in a message. Spinner positions 0 to 4 index this
     * array, and position 5 is treated as nickname mode throughout, so it has no entry here.
     */
    private final String[] myColor = {"RED", "GREEN", "GREY", "ORANGE", "BLUE"};
    /**
     * Localised day names, read in onCreate and indexed directly by Calendar.DAY_OF_WEEK in
     * getMyTime.
     */
    private String[] myDays = new String[0];
    /**
     * Localised AM/PM labels. Index 0 is used for AM and index 1 for PM, matching Calendar.AM_PM
     * in getMyTime and the choices in myTime.
     */
    private String[] myAMPM = new String[0];

    TabLayout tabLayout;
    ViewPager viewPager;

    EditText plate1, plate2;
    EditText class1, class2;
    EditText nickName1, nickName2;
    Spinner color1, color2;

    RadioGroup type1, type2;
    RadioGroup hours1, hours2;
    Spinner start2;
    TextView txtTime;

    /**
     * Gap between scheduled alarms in milliseconds, set in send for tab 1.
     */
    Long interval;

    /**
     * Custom start time for tab 1 in 24-hour form, set by the time picker, persisted in onStop and
     * read by getStarttime case 3.
     */
    int starth=8;
    int startm=0;

    /**
     * Message body built by send. type holds S or P, appended after the car.
     */
    String msgStr;
    String type;

    /**
     * Last selected tab other than the list tab, so setcar can go back to it after a row fills the
     * fields.
     */
    int backTab=0;

    ListView listView;

    FloatingActionButton fabStart;
    FloatingActionButton fabStop;

    LinearLayout frag1, frag2, frag3;

    /**
     * Loads the locale arrays before anything can format a time, registers the stop receiver for
     * the activity's whole life, and wires tabs and buttons. Field views live in the pager's pages
     * and are looked up by id when needed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


//------------------------Set days and AMPM based on locale---------------------------------------
        Resources res = getResources();

        myDays = res.getStringArray(R.array.days_array);
        myAMPM = res.getStringArray(R.array.ampm_array);


        setContentView(R.layout.activity_main);


        // Paired with unregisterReceiver in onDestroy. Each SP_STOP broadcast re-enables the form
        // through ui(1).
        registerReceiver(broadcastReceiver, new IntentFilter("SP_STOP"));


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


//-----------------------------Set Tab--------------------------------------------------------------
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Tab1).setIcon(R.drawable.tab1_36dp));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Tab2).setIcon(R.drawable.tab2_36dp));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Tab3).setIcon(R.drawable.tab3_36dp));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps all three pages alive, so findViewById can reach fields on any tab and ui can
        // disable them all.
        viewPager.setOffscreenPageLimit(3);

        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // The list tab is never stored, so setcar cannot return to it.
                if (tab.getPosition() != 2) {
                    backTab = tab.getPosition();

                }

                // The list tab has nothing to send, so the start button is hidden while it is
                // shown.
                if (tab.getPosition() == 2) {
                    fabStart.setVisibility(View.GONE);
                } else {
                    fabStart.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // fabStart is assigned after the tab listener is set. That listener reads it only when a
        // tab is later selected.
        fabStart = (FloatingActionButton) findViewById(R.id.fabStart);
        fabStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                check(view);

            }
        });

        fabStop = (FloatingActionButton) findViewById(R.id.fabStop);
        fabStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stop(view);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Saves both tabs' fields and the selected tab so start can restore them. Views are looked up
     * afresh by id rather than read from the fields.
     */
    @Override
    protected void onStop() {
        super.onStop();

        plate1 = (EditText) findViewById(R.id.plate1);
        class1 = (EditText) findViewById(R.id.class1);
        nickName1 = (EditText) findViewById(R.id.nickName1);
        color1 = (Spinner) findViewById(R.id.color1);
        type1 = (RadioGroup) findViewById(R.id.type1);
        hours1 = (RadioGroup) findViewById(R.id.hours1);
        hours2 = (RadioGroup) findViewById(R.id.hours2);
        start2 = (Spinner) findViewById(R.id.start2);
        txtTime = (TextView) findViewById(R.id.txtTime);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // plate1 is null until the pages' views exist. In that case nothing is written and the
        // earlier preferences stay.
        if (plate1 != null) {

            //Save Preferences only if the fields have been created
            SharedPreferences settings = getSharedPreferences("ShjParking", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();


            //Save Tab1 Fields
            editor.putString("oldPlate", plate1.getText().toString());
            editor.putString("oldClass", class1.getText().toString());
            editor.putString("oldNickName", nickName1.getText().toString());
            editor.putInt("oldSource", color1.getSelectedItemPosition());
            // Radio choices are stored as the child index of the checked button, not its id, so
            // start can check getChildAt(index) on the same group.
            editor.putInt("oldType", type1.indexOfChild(findViewById(type1.getCheckedRadioButtonId())));
            editor.putInt("oldHours1", hours1.indexOfChild(findViewById(hours1.getCheckedRadioButtonId())));


            //Save Tab2 Fields
            editor.putInt("oldHours2", hours2.indexOfChild(findViewById(hours2.getCheckedRadioButtonId())));
            editor.putInt("oldStart", start2.getSelectedItemPosition());
            editor.putString("oldtxtTime", txtTime.getText().toString());
            editor.putInt("oldStarth", starth);
            editor.putInt("oldStartm", startm);

            editor.putInt("starttab", tabLayout.getSelectedTabPosition());


            //Commit the edits
            editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);

    }


    /**
     * A tap outside the focused EditText clears its focus and hides the keyboard. The event is
     * still passed on, so the tap also does its usual work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, the same frame as getGlobalVisibleRect.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Turns a 24-hour time into 12-hour text with a localised suffix. For example, 0:05 gives
     * 12:05 AM, 12:30 gives 12:30 PM and 17:00 gives 5:00 PM. Hours are not padded, minutes are.
     */
    public String myTime(int h, int m) {
        String hours = "" + h;
        String minute = "" + m;
        String ampm = myAMPM[0];


        if (h == 0) {
            hours = "12";
        } else if (h == 12) {
            ampm = myAMPM[1];
        } else if (h > 12) {
            hours = "" + (h - 12);
            ampm = myAMPM[1];
        }

        if (m < 10) {
            minute = "0" + m;
        }

        return hours + ":" + minute + " " + ampm;
    }

    /**
     * Opens a 12-hour time picker starting at the stored starth and startm. The picked time is
     * kept for getStarttime case 3 and shown through myTime.
     */
    public void setTime(View view) {

        final TextView txtTime = (TextView) findViewById(R.id.txtTime);
        final TimePickerDialog tpd = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                MainActivity.this.starth = hourOfDay;
                MainActivity.this.startm = minute;
                txtTime.setText(myTime(hourOfDay, minute));
            }
        }, starth, startm, false);

        tpd.show();
    }

    /**
     * Fills the list tab from SMS history, chooses the busy or idle form from pending alarms, then
     * restores the saved fields and the last tab. Every view lookup below is dereferenced without
     * a null check, so the pages' views must already exist.
     */
    public void start() {

        listCars();


        // Request codes 51 to 55 are the ones send can use for up to five alarms. If none has a
        // live PendingIntent, nothing is scheduled and the form is enabled.
        if (!isAlarm(51) && !isAlarm(52) && !isAlarm(53) && !isAlarm(54) && !isAlarm(55)) {
            ui(1);
        } else {
            ui(0);
        }

        //Load Preferences for all
        SharedPreferences settings = getSharedPreferences("ShjParking", MODE_PRIVATE);
        String oldPlate = settings.getString("oldPlate", "");
        String oldClass = settings.getString("oldClass", "");
        String oldNickName = settings.getString("oldNickName", "");
        int oldSource = settings.getInt("oldSource", 0);
        int oldType = settings.getInt("oldType", 0);
        int oldHours1 = settings.getInt("oldHours1", 0);
        int oldHours2 = settings.getInt("oldHours2", 0);
        int oldStart = settings.getInt("oldStart", 0);
        // The default text matches the initial starth 8 and startm 0 as myTime would show them.
        String oldtxtTime = settings.getString("oldtxtTime", "8:00 " + myAMPM[0]);
        starth = settings.getInt("oldStarth", 8);
        startm = settings.getInt("oldStartm", 0);
        int starttab = settings.getInt("starttab", 0);

        //Set Tab1 Fields
        plate1 = (EditText) findViewById(R.id.plate1);
        class1 = (EditText) findViewById(R.id.class1);
        nickName1 = (EditText) findViewById(R.id.nickName1);
        color1 = (Spinner) findViewById(R.id.color1);
        type1 = (RadioGroup) findViewById(R.id.type1);
        type2 = (RadioGroup) findViewById(R.id.type2);
        hours1 = (RadioGroup) findViewById(R.id.hours1);
        hours2 = (RadioGroup) findViewById(R.id.hours2);
        start2 = (Spinner) findViewById(R.id.start2);
        txtTime = (TextView) findViewById(R.id.txtTime);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        plate1.setText(oldPlate);
        class1.setText(oldClass);
        nickName1.setText(oldNickName);
        color1.setSelection(oldSource);
        // One saved type index drives both tabs' type groups, so they are restored in step.
        type1.check(type1.getChildAt(oldType).getId());
        type2.check(type2.getChildAt(oldType).getId());
        hours1.check(hours1.getChildAt(oldHours1).getId());
        hours2.check(hours2.getChildAt(oldHours2).getId());




        // Index 1 is the type that limits the hours, so changeType trims the hours options after
        // the restore.
        if (oldType == 1) {
            changeType(1);
        }

        start2.setSelection(oldStart);
        txtTime.setText(oldtxtTime);

        // Selecting the tab also runs the tab listener, which updates backTab and the start
        // button.
        tabLayout.getTabAt(starttab).select();

    }


    /**
     * Cancels all five possible alarm codes whatever count was scheduled, and removes the ongoing
     * notification with id 1 that send posts.
     */
    public void stop(View view) {
        ui(1);
        stopAlarm(51);
        stopAlarm(52);
        stopAlarm(53);
        stopAlarm(54);
        stopAlarm(55);
        hideNot(1);
    }

    /**
     * Validates the current tab's car fields and stops at the first problem with a snackbar. Only
     * when all pass is the confirm dialog shown, and send runs only on yes. No case matches tab 2,
     * so the dialog still appears there.
     */
    public void check(final View view) {


        switch (viewPager.getCurrentItem()) {
            case 0:

                color1 = (Spinner) findViewById(R.id.color1);

                // Position 5 means nickname mode: only a non-empty nickname is needed, and class
                // and plate are not checked.
                if (color1.getSelectedItemPosition() == 5) {
                    nickName1 = (EditText) findViewById(R.id.nickName1);

                    if (nickName1.getText().toString().equals("")) {
                        Snackbar.make(view, R.string.msgnickname, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;

                    }
                } else {

                    class1 = (EditText) findViewById(R.id.class1);
                    plate1 = (EditText) findViewById(R.id.plate1);


                    // Class may be empty but must hold only digits. The pattern matches any text
                    // with a non-digit, so 1A fails and an empty class passes.
                    if (class1.getText().toString().matches(".*\\D.*")) {
                        Snackbar.make(view, R.string.msgclass, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;

                    }

                    // Plate must be non-empty and all digits. For example, 12345 passes, while 12
                    // 34 and an empty plate fail.
                    if (plate1.getText().toString().equals("") || plate1.getText().toString().matches(".*\\D.*")) {
                        Snackbar.make(view, R.string.msgplate, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;
                    }


                }

                break;

            // Tab 1 applies the same rules to its own fields.
            case 1:
                color2 = (Spinner) findViewById(R.id.color2);

                if (color2.getSelectedItemPosition() == 5) {
                    nickName2 = (EditText) findViewById(R.id.nickName2);

                    if (nickName2.getText().toString().equals("")) {
                        Snackbar.make(view, R.string.msgnickname, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;

                    }
                } else {

                    class2 = (EditText) findViewById(R.id.class2);
                    plate2 = (EditText) findViewById(R.id.plate2);


                    if (class2.getText().toString().matches(".*\\D.*")) {
                        Snackbar.make(view, R.string.msgclass, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;

                    }

                    if (plate2.getText().toString().equals("") || plate2.getText().toString().matches(".*\\D.*")) {
                        Snackbar.make(view, R.string.msgplate, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;
                    }


                }
                break;
        }


        // view is final so the dialog callback can hand it to send.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msgsure)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        send(view);
                    }
                }).setNegativeButton(android.R.string.no, null).show();


    }


    /**
     * Builds the message for the current tab, then sends it now on tab 0 or schedules it on tab 1.
     * The S/P type is read from the first tab's type group in both cases.
     */
    public void send(View view) {

        switch (viewPager.getCurrentItem()) {
            case 0:

                // The form is disabled during the send and re-enabled at the end of this case.
                ui(0);
                plate1 = (EditText) findViewById(R.id.plate1);
                class1 = (EditText) findViewById(R.id.class1);
                nickName1 = (EditText) findViewById(R.id.nickName1);
                color1 = (Spinner) findViewById(R.id.color1);

                type = "S";
                if (type1.getCheckedRadioButtonId() == R.id.type1p) {
                    type = "P";
                }

                hours1 = (RadioGroup) findViewById(R.id.hours1);

                if (color1.getSelectedItemId() == 5) {
                    msgStr = nickName1.getText().toString() + " " + type;
                } else {
                    // Colour and class are joined with no space. For example, colour 0, class 5
                    // and plate 12345 give RED5 12345 S.
                    msgStr = myColor[(int) color1.getSelectedItemId()] + class1.getText() + " " + plate1.getText() + " " + type;
                }

                // Hours choice by child index: 0 adds nothing, 7 adds 24, and other positive
                // indexes add the index plus one, so index 2 adds 3.
                if (hours1.indexOfChild(findViewById(hours1.getCheckedRadioButtonId())) == 7) {
                    msgStr += " 24";
                } else if (hours1.indexOfChild(findViewById(hours1.getCheckedRadioButtonId())) > 0) {
                    msgStr += " " + (hours1.indexOfChild(findViewById(hours1.getCheckedRadioButtonId())) + 1);
                }

                SmsManager smsManager = SmsManager.getDefault();
                // From Android 5.1, reading the default subscription id is attempted. If it
                // throws, the manager for subscription id 1 is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.e("Alert", "Checking SubscriptionId");
                    try {
                        int id = smsManager.getSubscriptionId();
                        Log.e("Alert", "SubscriptionId is " + id);
                    } catch (Exception e) {
                        Log.e("Alert", e.getMessage());
                        Log.e("Alert", "Fixed SubscriptionId to 1");
                        smsManager = SmsManager.getSmsManagerForSubscriptionId(1);
                    }
                }
                // No sent or delivery intents are passed, so the result of the send is not
                // reported back here. The toast only confirms the hand-off.
                smsManager.sendTextMessage("3009", null, msgStr, null, null);

                Toast.makeText(this, R.string.msgsent, Toast.LENGTH_LONG).show();
                ui(1);
                break;
            case 1:
                ui(0);
                plate2 = (EditText) findViewById(R.id.plate2);
                class2 = (EditText) findViewById(R.id.class2);
                nickName2 = (EditText) findViewById(R.id.nickName2);
                color2 = (Spinner) findViewById(R.id.color2);

                type = "S";
                if (type1.getCheckedRadioButtonId() == R.id.type1p) {
                    type = "P";
                }

                hours2 = (RadioGroup) findViewById(R.id.hours2);
                start2 = (Spinner) findViewById(R.id.start2);

                if (color2.getSelectedItemId() == 5) {
                    msgStr = nickName2.getText().toString() + " " + type;
                } else {
                    msgStr = myColor[(int) color2.getSelectedItemId()] + class2.getText() + " " + plate2.getText() + " " + type;
                }

                // One hour plus 5 ms, which is 3600005 ms between alarms.
                interval = 60 * 60 * 1000 + 5L;

                // The time returned is moved to the next day if it has already passed today.
                Calendar starttime = getStarttime(start2.getSelectedItemPosition());

                // Number of alarms is the hours child index plus one. For example, index 2
                // schedules 3.
                int qty = hours2.indexOfChild(findViewById(hours2.getCheckedRadioButtonId())) + 1;

                // Alarm i fires at start plus i intervals, carries its successor's time, the count
                // left after it and request code 51+i. Only the last alarm is flagged isLast. With
                // qty 3 this gives codes 51, 52 and 53 with remaining 2, 1 and 0.
                for (int i = 0; i < qty; i++) {
                    startAlarm(msgStr, i + 1 == qty, starttime.getTimeInMillis() + interval * i, starttime.getTimeInMillis() + interval * (i + 1), qty - i - 1, i + 51);

                }

                Toast.makeText(this, R.string.msgScheduled, Toast.LENGTH_LONG).show();

                // An ongoing notification with id 1 shows the first firing time and the alarm
                // count. stop removes it.
                showNot(1, "Abu Dhabi Parking", getMyTime(starttime.getTimeInMillis()), qty, true);

                break;
            // The list tab has no message to build, so only an error snackbar is shown.
            case 2:
                Snackbar.make(view, "Error!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                break;
        }

    }

    /**
     * Schedules one broadcast to AlarmAD at trigger, carrying the message and its place in the
     * chain. The request code id keeps each alarm separate, and FLAG_UPDATE_CURRENT replaces the
     * extras of an existing PendingIntent with the same code.
     */
    public void startAlarm(String msg, Boolean isLast, Long trigger, Long next, int remaining, int id) {

        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, AlarmAD.class);
        intent.putExtra("msg", msg);
        intent.putExtra("isLast", isLast);
        intent.putExtra("start", trigger);
        intent.putExtra("next", next);
        intent.putExtra("remaining", remaining);
        intent.putExtra("id", id);

        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAlarmClock lets the alarm fire exactly even in Doze; its show intent opens the
            // app, as the notification does, so tapping the alarm indicator sends nothing.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger,
                    PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0)), pi);
        } else {
            // Before Lollipop a plain RTC_WAKEUP alarm is used. From KitKat on, the system may
            // batch it and deliver it after trigger.
            am.set(AlarmManager.RTC_WAKEUP, trigger, pi);
        }


    }

    /**
     * Rebuilds a matching PendingIntent, then cancels both the alarm and the PendingIntent itself.
     * Cancelling the PendingIntent is what makes isAlarm return false for this code afterwards.
     */
    public void stopAlarm(int id) {

        Context context = this.getApplicationContext();
        //we need to create same pendingIntent object,
        // so recreate it with the same request code
        Intent intent = new Intent(context, AlarmAD.class);
        // The intent must match the one used in startAlarm in component and request code (extras do
        // not count), or cancel() would not find the alarm.
        PendingIntent sender = PendingIntent.
                getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();

    }


    /**
     * Removes the notification that showNot posted under the same id.
     */
    public void hideNot(int id) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Posts a notification that opens this activity when tapped. Id 1 gets the second silhouette
     * icon and any other id the first. sticky makes it ongoing, so it stays until hideNot cancels
     * it.
     */
    public void showNot(int id, String title, String text, int number, boolean sticky) {

        // Vibration pattern: no delay, then 200 ms.
        long[] pattern = {0, 200};

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);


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

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }


    /**
     * True while a PendingIntent for AlarmAD with this request code exists. FLAG_NO_CREATE makes
     * getBroadcast return null instead of creating one, so the check does not create any
     * PendingIntent.
     */
    public Boolean isAlarm(int id) {
        Context context = this.getApplicationContext();
        Intent myIntent = new Intent(context, AlarmAD.class);
        return PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Maps the start spinner to a time. 0 is five seconds from now, 1 is 8:00, 2 is 17:00, and 3
     * is the picked starth:startm, all on today's date at first.
     */
    public Calendar getStarttime(int spin) {
        Calendar result = Calendar.getInstance();

        switch (spin) {
            case 0:
                result.add(Calendar.SECOND, 5);
                break;
            case 1:
                result.set(Calendar.HOUR_OF_DAY, 8);
                result.set(Calendar.MINUTE, 00);
                result.set(Calendar.SECOND, 00);
                result.set(Calendar.MILLISECOND, 00);
                break;
            case 2:
                result.set(Calendar.HOUR_OF_DAY, 17);
                result.set(Calendar.MINUTE, 00);
                result.set(Calendar.SECOND, 00);
                result.set(Calendar.MILLISECOND, 00);
                break;
            case 3:
                result.set(Calendar.HOUR_OF_DAY, starth);
                result.set(Calendar.MINUTE, startm);
                result.set(Calendar.SECOND, 00);
                result.set(Calendar.MILLISECOND, 00);
                break;
        }

        // A time already past moves to the next day. For example, choosing 8:00 at 9:30 gives 8:00
        // tomorrow, while case 0 is always ahead of now.
        if (result.before(Calendar.getInstance())) {
            result.add(Calendar.DATE, 1);
        }


        return result;

    }


//Get cars from received and sent SMS
    public void listCars() {
        // Reads SMS exchanged with the parking number and counts messages per distinct car. The
        // list tab shows the totals, and tapping a row passes its car text to setcar. Inbox
        // replies are parsed from their second line, and sent messages only when they are in
        // nickname form.
        Uri smsURI = Uri.parse("content://sms");
        // List required columns
        String[] reqCols = new String[]{"_id", "address", "body", "type"};
        // Get Content Resolver object, which will deal with Content Provider
        ContentResolver cr = getContentResolver();
        // Fetch SMS messages exchanged with 3009 from Built-in Content Provider
        Cursor c = cr.query(smsURI, reqCols, "address=3009", null, null);

        // Each entry is the SMS type digit (1 inbox, 2 sent) followed by the body. Other types are
        // dropped by cursorToArray.
        String[] carsms = cursorToArray(c);


        // cars and tickets are parallel lists: tickets at index k counts the messages for cars at
        // index k.
        ArrayList<String> cars = new ArrayList<>();
        ArrayList<Integer> tickets = new ArrayList<>();

        // The bodies are already copied into carsms, so the cursor is no longer needed.
        c.close();

        for (String s : carsms) {
//-----------------------------Split off SMS type prefix--------------------------------------------
            int smsType = Integer.parseInt(s.substring(0, 1));
            s = s.substring(1);
//-----------------------------Check SMS type-------------------------------------------------------
            switch (smsType) {
                case 1:
//-----------------------------Inbox----------------------------------------------------------------
                    if (s.length() < 25 || (!s.contains("Confirmation\n") && !s.contains("Extension\n"))) {
                        break;
                    }

                    String carall = s;
                    try {
                        if (carall.contains("\n")) {
                            // Keeps only the second line, which is expected to hold the colour and
                            // class, a space, then the plate.
                            carall = carall.substring(carall.indexOf("\n") + 1);

                            if (carall.contains("\n")) {
                                carall = carall.substring(0, carall.indexOf("\n"));

                                String carcolor, carclass;

                                // With a class, the line is 3 to 6 capitals, 1 or 2 digits, a
                                // space and 1 to 7 digits. For example, RED5 12345 splits at the
                                // first digit into colour RED and class 5, with plate 12345.
                                if (carall.matches("^[A-Z]{3,6}[0-9]{1,2}[ ][0-9]{1,7}$")) {
                                    String carcolorclass = carall.substring(0, carall.indexOf(" "));

                                    carcolor = carcolorclass.substring(0, indexOfPattern(carcolorclass, "\\d"));

                                    if (Arrays.asList(myColor).indexOf(carcolor) == -1) {
                                        // This break leaves the switch, so a colour not in myColor
                                        // skips the message.
                                        break;
                                    }
                                    carclass = carcolorclass.substring(indexOfPattern(carcolorclass, "\\d"));

                                } else if (carall.matches("^[A-Z]{3,6}[ ][0-9]{1,7}$")) {
                                    String carcolorclass = carall.substring(0, carall.indexOf(" "));
                                    carcolor = carcolorclass;

                                    if (Arrays.asList(myColor).indexOf(carcolor) == -1) {
                                        break;
                                    }

                                    carclass = "";
                                } else {
                                    break;
                                }

                                String carplate = carall.substring(carall.indexOf(" ") + 1);

                                // The key is colour, space, class, then space-dash-space and the
                                // plate, such as RED 5 - 12345 or GREY  - 12345. setcar parses
                                // this same format.
                                if (cars.contains(carcolor + " " + carclass + " - " + carplate)) {
                                    tickets.set(cars.indexOf(carcolor + " " + carclass + " - " + carplate), tickets.get(cars.indexOf(carcolor + " " + carclass + " - " + carplate)) + 1);
                                } else {
                                    cars.add(carcolor + " " + carclass + " - " + carplate);
                                    tickets.add(1);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e("SMS Error", e.toString());
                    }


                    break;
                case 2:
//-----------------------------Sent-----------------------------------------------------------------
                    s = s.trim();

                    // Accepts one 1 to 10 character alphanumeric word, a space and S or P,
                    // optionally followed by a space and 1 or 2 digits. Colour-and-plate messages
                    // such as RED5 12345 S have two words before the type, so only nickname
                    // messages match.
                    if (!s.matches("^[A-Za-z0-9]{1,10}[ ][s,S,p,P]$") && !s.matches("^[A-Za-z0-9]{1,10}[ ][s,S,p,P][ ][0-9]{1,2}$")) {
                        break;
                    }
                    try {
                        // The first word becomes the key. For example, Home P 3 counts toward
                        // Nickname - Home.
                        String carNickName = s.substring(0, s.indexOf(" "));

                        if (cars.contains("Nickname - " + carNickName)) {
                            tickets.set(cars.indexOf("Nickname - " + carNickName), tickets.get(cars.indexOf("Nickname - " + carNickName)) + 1);
                        } else {
                            cars.add("Nickname - " + carNickName);
                            tickets.add(1);
                        }
                    } catch (Exception e) {
                        Log.e("SMS Error", e.toString());
                    }
                    break;
            }
        }


        // SimpleCursorAdapter needs an _id column. qty and car are bound to the row's two text
        // views.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "qty", "car"});
        int i = 0;
        for (String s : cars) {
            matrixCursor.addRow(new Object[]{i, tickets.get(i), s});
            i++;
        }

        SimpleCursorAdapter adapter1 = new SimpleCursorAdapter(this, R.layout.row, matrixCursor, new String[]{"car", "qty"}, new int[]{R.id.text1, R.id.text2}, 0);
        matrixCursor.close();

        listView = (ListView) findViewById(R.id.list);

        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter item is the cursor moved to the tapped row, and column 2 is car.
                MatrixCursor itemValue = (MatrixCursor) listView.getItemAtPosition(position);
                setcar(itemValue.getString(2));
            }

        });


    }

    /**
     * Fills tab 0 from a row string built by listCars, then returns to backTab. A nickname row
     * sets the nickname and spinner position 5. Otherwise the text is split at the first space and
     * the dash, so RED 5 - 12345 gives colour RED, class 5 and plate 12345. Short or unparseable
     * rows return early, and exceptions are logged.
     */
    public void setcar(String p) {

        try {
            if (p.contains("Nickname - ")) {

                // At least one character must follow the prefix.
                if (p.length() < "Nickname - A".length()) {
                    return;
                }

                nickName1 = (EditText) findViewById(R.id.nickName1);

                // Text after the dash and its following space is the nickname.
                String setNickName = p.substring(p.indexOf("-") + 2);

                if (setNickName.length() < 1) return;


                nickName1.setText(setNickName);
                color1.setSelection(5);

            } else {
                // Rows shorter than 9 characters cannot hold a colour, the separator and a plate.
                if (p.length() < 9) {
                    return;
                }

                color1 = (Spinner) findViewById(R.id.color1);
                class1 = (EditText) findViewById(R.id.class1);
                plate1 = (EditText) findViewById(R.id.plate1);


                String setPlate = p.substring(p.indexOf("-") + 2);
                if (setPlate.length() < 1) return;

                plate1.setText(setPlate);

                // Class lies between the first space and the space before the dash. For GREY  -
                // 12345 it is empty.
                String setClass = p.substring(p.indexOf(" ") + 1, p.indexOf("-") - 1);
                class1.setText(setClass);


                int setColor = Arrays.asList(myColor).indexOf(p.substring(0, p.indexOf(" ")));
                // An unknown colour leaves the spinner unchanged and skips the tab switch.
                if (setColor < 0) return;
                color1.setSelection(setColor);

            }

            //Return to the previous tab
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            // Goes back to the sending tab the user came from.
            tabLayout.getTabAt(backTab).select();
        } catch (Exception e) {
            Log.e("set car Error", e.toString());
        }

    }

    /**
     * Formats a time as localised next-run text: msgNext1, the weekday name, msgNext2, then
     * 12-hour h:mm and the AM/PM label. Calendar.HOUR 0 is shown as 12.
     */
    public String getMyTime(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        String day = myDays[calendar.get(Calendar.DAY_OF_WEEK)];
        String hour = calendar.get(Calendar.HOUR) + ":";
        if (calendar.get(Calendar.HOUR) == 0) {
            hour = "12:";
        }

        String minute = calendar.get(Calendar.MINUTE) + " ";
        // The minute carries a trailing space, so length 2 means a single digit. For example, 7
        // becomes 07 followed by a space before the AM/PM label.
        if (minute.length() == 2) {
            minute = "0" + minute;
        }

        String ampm = myAMPM[calendar.get(Calendar.AM_PM)];


        String nextmsg1 = getString(R.string.msgNext1);
        String nextmsg2 = getString(R.string.msgNext2);

        return nextmsg1 + day + nextmsg2 + hour + minute + ampm;

    }


    /**
     * State 0 disables every control on all three pages and shows only the stop button. State 1
     * enables them and shows start except on the list tab. Other values change nothing.
     */
    public void ui(int state) {
        frag1 = (LinearLayout) findViewById(R.id.frag1);
        frag2 = (LinearLayout) findViewById(R.id.frag2);
        frag3 = (LinearLayout) findViewById(R.id.frag3);
        switch (state) {
            case 0:
                setViewAndChildrenEnabled(frag1, false);
                setViewAndChildrenEnabled(frag2, false);
                setViewAndChildrenEnabled(frag3, false);
                fabStart.setVisibility(View.GONE);
                fabStop.setVisibility(View.VISIBLE);
                break;
            case 1:
                setViewAndChildrenEnabled(frag1, true);
                setViewAndChildrenEnabled(frag2, true);
                setViewAndChildrenEnabled(frag3, true);
                if (tabLayout.getSelectedTabPosition() == 2) {
                    fabStart.setVisibility(View.GONE);
                } else {
                    fabStart.setVisibility(View.VISIBLE);
                }

                fabStop.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Recurses through the whole view tree, since disabling a ViewGroup alone leaves its children
     * enabled.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    /**
     * Walks the cursor from its first row and keeps inbox (type 1) and sent (type 2) bodies, each
     * prefixed with its type digit so listCars can tell them apart. An empty cursor yields an
     * empty array.
     */
    public String[] cursorToArray(Cursor cursor) {
        cursor.moveToFirst();
        ArrayList<String> sms = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            int smsType = cursor.getInt(cursor.getColumnIndex("type"));
            if (smsType == 1 || smsType == 2) {
                sms.add(smsType + cursor.getString(cursor.getColumnIndex("body")));
            }
            cursor.moveToNext();
        }
        return sms.toArray(new String[sms.size()]);
    }

    /**
     * Type 0 shows the hours15 to hours18 options. Type 1 hides them, first moving any choice past
     * index 3 down to index 3 so a hidden option does not stay checked.
     */
    public void changeType(int type) {
        switch (type) {
            case 0:
                findViewById(R.id.hours15).setVisibility(View.VISIBLE);
                findViewById(R.id.hours16).setVisibility(View.VISIBLE);
                findViewById(R.id.hours17).setVisibility(View.VISIBLE);
                findViewById(R.id.hours18).setVisibility(View.VISIBLE);
                break;
            case 1:
                hours1 = (RadioGroup) findViewById(R.id.hours1);
                if (hours1.indexOfChild(findViewById(hours1.getCheckedRadioButtonId())) > 3) {
                    hours1.check(hours1.getChildAt(3).getId());
                }
                findViewById(R.id.hours15).setVisibility(View.GONE);
                findViewById(R.id.hours16).setVisibility(View.GONE);
                findViewById(R.id.hours17).setVisibility(View.GONE);
                findViewById(R.id.hours18).setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Position 5 switches both tabs to nickname entry and hides plate and class. Any other
     * position shows plate and class and hides the nickname.
     */
    public void changeColor(int color) {

        switch (color) {
            case 5:
                findViewById(R.id.nickName1).setVisibility(View.VISIBLE);
                findViewById(R.id.nickName2).setVisibility(View.VISIBLE);
                findViewById(R.id.plate1).setVisibility(View.GONE);
                findViewById(R.id.plate2).setVisibility(View.GONE);
                findViewById(R.id.class1).setVisibility(View.GONE);
                findViewById(R.id.class2).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.nickName1).setVisibility(View.GONE);
                findViewById(R.id.nickName2).setVisibility(View.GONE);
                findViewById(R.id.plate1).setVisibility(View.VISIBLE);
                findViewById(R.id.plate2).setVisibility(View.VISIBLE);
                findViewById(R.id.class1).setVisibility(View.VISIBLE);
                findViewById(R.id.class2).setVisibility(View.VISIBLE);
                break;
        }

    }



    /**
     * Returns the start of the first regex match, or -1 if none. For example, RED5 with \d gives
     * 3, where listCars splits colour from class.
     */
    public int indexOfPattern(String s, String r){
        int position = -1;
        Pattern p = Pattern.compile(r);
        Matcher m = p.matcher(s);

        if (m.find()) {
            position = m.start();
        }

        return position;
    }

    /**
     * Registered for SP_STOP in onCreate. It re-enables the form as stop does, but cancels no
     * alarm and no notification.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ui(1);
        }
    };


}

/*
 * Drives the app through its jobs on Robolectric shadows: paying at once, scheduling a run of SMS
 * alarms, firing them, stopping them and listing paid cars. It also covers choosing a car from
 * that list, keeping the two form tabs in step, picking a start time, saving the form across
 * restarts and dropping focus on an outside tap. Each test launches the activity, then fills
 * fields through the base helpers. The scheduling tests share schedule, read alarms in trigger
 * order through scheduled and judge the lock through assertLocked.
 */
package ae.zendavik.adparking;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One short test for each of the app's jobs. */
public class JobsTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduledAlarm> scheduled() {
        List<ScheduledAlarm> list = alarms().getScheduledAlarms();
        // Sorted in place by trigger time, so index 0 is the first SMS and the last index the
        // final one.
        Collections.sort(list);
        return list;
    }

    /** Fills tab 2 with a car and the given hours and start, then confirms. */
    private void schedule(int hoursIndex, int start) {
        // Selects tab 2 first because its plate, hours and start views are the ones filled.
        // hoursIndex is the child index in the hours group and start the spinner row, both passed
        // on unchanged.
        selectTab(1);
        setText(R.id.plate2, "777");
        clickRadio(R.id.hours2, hoursIndex);
        select(R.id.start2, start);
        startAndConfirm();
    }

    private void assertLocked(boolean locked) {
        // Locked means both tabs' inputs are disabled and the stop button shows; unlocked means
        // the reverse, with stop gone.
        assertEquals(!locked, activity.findViewById(R.id.frag1).isEnabled());
        assertEquals(!locked, activity.findViewById(R.id.plate2).isEnabled());
        assertEquals(locked ? View.VISIBLE : View.GONE, activity.findViewById(R.id.fabStop).getVisibility());
    }

    @Test
    public void startOpensTheTabsAndLocksTheFormWhileAnAlarmIsPending() {
        launch();
        assertNotNull(activity.getActionBar());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabStart).getVisibility());
        assertLocked(false);

        // Sets a pending alarm a minute ahead without using the form. The fresh activity that
        // launches next must find it and start locked, with the start button hidden.
        activity.startAlarm("RED 777 S", true, System.currentTimeMillis() + 60000, 0L, 0, 53);
        launch();
        assertLocked(true);
        assertEquals(View.GONE, activity.findViewById(R.id.fabStart).getVisibility());
    }

    @Test
    public void payNowSendsTheSmsTo3009() {
        launch();
        setText(R.id.class1, "12");
        setText(R.id.plate1, "34567");
        // Class 12, plate 34567 and the fourth hours button (index 3), with the default colour and
        // type, give RED12 34567 S 4. The SMS is sent at once with no alarm, so the form stays
        // unlocked.
        clickRadio(R.id.hours1, 3);
        startAndConfirm();

        assertEquals("3009: RED12 34567 S 4", sentSms());
        assertEquals(activity.getString(R.string.msgsent), ShadowToast.getTextOfLatestToast());
        assertLocked(false);
    }

    @Test
    public void scheduleSetsAnAlarmAnHourFromTheStartAndLocksTheForm() {
        launch();
        // Hours index 2 with start choice 1 (08:00, per RulesTest) gives three alarms. The first
        // falls at the next 08:00 within a day; the third comes two steps of 3600005 ms, an hour
        // and five seconds each, later.
        schedule(2, 1);

        List<ScheduledAlarm> list = scheduled();
        assertEquals(3, list.size());
        long first = list.get(0).triggerAtTime;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(first);
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        assertTrue(first > System.currentTimeMillis() && first <= System.currentTimeMillis() + 86400000);
        assertEquals(first + 2 * 3600005, list.get(2).triggerAtTime);
        assertTrue(shadowOf(list.get(0).showIntent).isActivity());

        // Notification 1 is ongoing, names the first trigger time through getMyTime and counts the
        // three SMS to come. Nothing is sent before the first alarm fires.
        Notification next = notification(1);
        assertEquals(activity.getMyTime(first), next.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, next.number);
        assertTrue((next.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(sentSms());
        assertLocked(true);
    }

    @Test
    public void eachAlarmSendsItsSmsAndTheLastUnlocksTheForm() {
        launch();
        // Hours index 1 with start choice 0 gives two alarms, the first a few seconds ahead.
        schedule(1, 0);
        List<ScheduledAlarm> list = scheduled();

        // Firing the first alarm sends the SMS and posts msgsent as notification 2. It also moves
        // notification 1 to the second trigger with one SMS left, and the form stays locked.
        alarms().fireAlarm(list.get(0));
        idle();
        assertEquals("3009: RED 777 S", sentSms());
        assertEquals(activity.getString(R.string.msgsent), notification(2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getMyTime(list.get(1).triggerAtTime), notification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, notification(1).number);
        assertLocked(true);

        // Cleared so the next assertion proves the second alarm sent its own SMS rather than
        // reading the first one's.
        smsManager().clearLastSentTextMessageParams();
        alarms().fireAlarm(list.get(1));
        idle();
        assertEquals("3009: RED 777 S", sentSms());
        // After the last alarm, notification 1 is cancelled and the form unlocks.
        assertNull(notification(1));
        assertLocked(false);
    }

    @Test
    public void stopCancelsTheAlarmsAndUnlocksTheForm() {
        launch();
        // Hours index 4 with start choice 2 (17:00). Stop must leave no alarm scheduled, no
        // notification 1, and isAlarm false for every id from 51 to 55.
        schedule(4, 2);
        activity.findViewById(R.id.fabStop).performClick();

        assertTrue(scheduled().isEmpty());
        for (int id = 51; id <= 55; id++) {
            assertFalse(activity.isAlarm(id));
        }
        assertNull(notification(1));
        assertLocked(false);
    }

    @Test
    public void carListCountsThePaidCarsAndRefreshesOnPull() {
        // One received confirmation and one sent nickname SMS give one row each before any
        // refresh.
        storeSms(1, "Parking Confirmation\nRED12 34567\nZone 1 until 10:00");
        storeSms(2, "BOB S");
        launch();
        selectTab(2);
        assertEquals(Arrays.asList("RED 12 - 34567 = 1", "Nickname - BOB = 1"), carRows());

        storeSms(1, "Parking Extension\nRED12 34567\nZone 1 until 11:00");
        View swipe = activity.findViewById(R.id.swiperefresh);
        // Down at y 10, a move to y 200 and up make a 190-pixel downward drag on the swipe view.
        // That drag sets off the refresh, after which the extension counts as a second payment.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(Arrays.asList("RED 12 - 34567 = 2", "Nickname - BOB = 1"), carRows());
    }

    @Test
    public void pickingACarFillsTab1AndReturnsToTheFormTab() {
        // Picking the row for ORANGE3 4444 must set colour row 3, class 3 and plate 4444 on tab 1
        // and leave tab position 1 selected.
        storeSms(1, "Parking Confirmation\nORANGE3 4444\nZone 1 until 10:00");
        launch();
        selectTab(1);
        selectTab(2);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();

        assertEquals(3, selected(R.id.color1));
        assertEquals("3", text(R.id.class1));
        assertEquals("4444", text(R.id.plate1));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void formTabsStayInStep() {
        launch();
        // A value typed in either tab appears in the matching field of the other.
        setText(R.id.plate1, "123");
        setText(R.id.class2, "4");
        setText(R.id.nickName1, "BOB");
        assertEquals("123", text(R.id.plate2));
        assertEquals("4", text(R.id.class1));
        assertEquals("BOB", text(R.id.nickName2));

        // Hours index 7, then type P from tab 2: tab 1's type follows, the hours15 button hides
        // and the checked hours drop to index 3.
        clickRadio(R.id.hours1, 7);
        activity.findViewById(R.id.type2p).performClick();
        assertEquals(R.id.type1p, ((RadioGroup) activity.findViewById(R.id.type1)).getCheckedRadioButtonId());
        assertEquals(View.GONE, activity.findViewById(R.id.hours15).getVisibility());
        assertEquals(3, checkedIndex(R.id.hours1));

        // Colour row 5 on tab 1 also selects it on tab 2, where the nickname field shows and the
        // plate hides.
        select(R.id.color1, 5);
        assertEquals(5, selected(R.id.color2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nickName2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.plate2).getVisibility());
    }

    @Test
    public void chosenStartTimeIsPickedAndUsed() {
        launch();
        selectTab(1);
        // Start choice 3 shows the time field. The picker's 14:05 reads 2:05 PM, and the first
        // scheduled alarm then triggers at 14:05.
        select(R.id.start2, 3);
        View txtTime = activity.findViewById(R.id.txtTime);
        assertEquals(View.VISIBLE, txtTime.getVisibility());

        txtTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2:05 PM", text(R.id.txtTime));

        schedule(0, 3);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(scheduled().get(0).triggerAtTime);
        assertEquals(14, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, start.get(Calendar.MINUTE));
    }

    @Test
    public void leavingSavesTheFormAndTheNextStartRestoresIt() {
        // Class, plate, hours, start row and tab are set, then pause, stop and destroy run. The
        // next launch must show them again, with plate 555 on tab 2 as well.
        launch();
        setText(R.id.class1, "7");
        setText(R.id.plate1, "555");
        clickRadio(R.id.hours1, 2);
        selectTab(1);
        select(R.id.start2, 2);
        controller.pause().stop().destroy();

        launch();
        assertEquals("7", text(R.id.class1));
        assertEquals("555", text(R.id.plate2));
        assertEquals(2, checkedIndex(R.id.hours1));
        assertEquals(2, selected(R.id.start2));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void tapOutsideTheFieldTakesItsFocusAndHidesTheKeyboard() {
        launch();
        EditText plate = activity.findViewById(R.id.plate1);
        plate.requestFocus();
        // Sets the current focus on the activity's shadow so getCurrentFocus returns the plate
        // field.
        shadowOf(activity).setCurrentFocus(plate);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(plate, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // A touch down at x 10, y 460, which the test takes to lie outside the field, must clear
        // its focus and hide the soft keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 460, 0));
        assertFalse(plate.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}

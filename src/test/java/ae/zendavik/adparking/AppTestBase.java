package ae.zendavik.adparking;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import phone.SmsStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the launcher does, with the SMS store stand-in registered, and works its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    private SmsStore smsStore;

    @Before
    public void registerSmsStore() {
        smsStore = Robolectric.setupContentProvider(SmsStore.class, "sms");
        // Starting with no recorded send lets sentSms return null until the test itself sends.
        smsManager().clearLastSentTextMessageParams();
    }

    @After
    public void closeSmsStore() {
        smsStore.shutdown();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Calling launch again,
     * as tests do after destroying the old controller, builds a fresh activity and replaces both
     * fields.
     */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the main looper; without it, work the app posts would not have run
     * by the time the test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a message exchanged with 3009 in the phone's store; type 1 received, 2 sent. */
    static void storeSms(int type, String body) {
        ContentValues values = new ContentValues();
        values.put("address", "3009");
        values.put("body", body);
        values.put("type", type);
        // Goes through the content resolver, so it needs the provider from registerSmsStore. A
        // message stored after launch shows in the car list only once the app reads again, as the
        // pull-to-refresh test shows.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values);
    }

    void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    /**
     * The index counts every child of the group, not a radio id. The click checks that button and
     * fires the group's listener at once, with no idle.
     */
    void clickRadio(int group, int index) {
        ((RadioGroup) activity.findViewById(group)).getChildAt(index).performClick();
    }

    /**
     * Runs the looper after setSelection so any selection callback and layout the change sets off
     * have run before the caller checks.
     */
    void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    int selected(int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    /**
     * Maps the checked button back to its child index. With nothing checked the id is -1, no view
     * is found and the result is -1.
     */
    int checkedIndex(int group) {
        RadioGroup radioGroup = activity.findViewById(group);
        return radioGroup.indexOfChild(activity.findViewById(radioGroup.getCheckedRadioButtonId()));
    }

    void setText(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the start button and the confirm dialog's positive button. */
    void startAndConfirm() {
        // Assumes the click opens an AlertDialog. When the app's check refuses the form no dialog
        // appears, so refusal tests click fabStart themselves instead.
        activity.findViewById(R.id.fabStart).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Under Robolectric no default subscription is set, so the app sends through subscription 1. */
    static ShadowSmsManager smsManager() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
    }

    static String sentSms() {
        // Reads only the most recent send as address, colon, text, for example "3009: RED12 34567
        // S 4"; null when nothing was sent since the last clear.
        ShadowSmsManager.TextSmsParams sms = smsManager().getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
    }

    Notification notification(int id) {
        // Gives the notification now posted under that id, or null once it is cancelled or if it
        // was never posted.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The car list's rows as "car = count". */
    List<String> carRows() {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Builds each row through the adapter with no view to reuse, so even rows off screen are
        // read, and joins its two text views with " = ".
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text1)).getText() + " = "
                    + ((TextView) row.findViewById(R.id.text2)).getText());
        }
        return rows;
    }
}

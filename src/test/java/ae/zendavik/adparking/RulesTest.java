/*
 * Checks the rules under the jobs by driving the launched activity. It covers how the SMS text is
 * built from colour, class, plate, type and hours, and which form mistakes stop a send. It also
 * covers the start time each choice gives, how times are written, how stored SMS become car rows
 * and how a row's label fills the form again. Several tests call getStarttime, myTime, getMyTime
 * and setcar, or set starth and startm, directly.
 */
package ae.zendavik.adparking;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on: the SMS text, the checks, the times, the car list's parsing. */
public class RulesTest extends AppTestBase {

    @Test
    public void smsTextForNicknameAndForColourWithoutClass() {
        launch();
        // Colour row 5 with nickname BOB and type P sends just BOB P.
        select(R.id.color1, 5);
        setText(R.id.nickName1, "BOB");
        activity.findViewById(R.id.type1p).performClick();
        startAndConfirm();
        assertEquals("3009: BOB P", sentSms());

        // Colour row 2 with no class and plate 555 gives GREY 555, with a space where a class
        // would join the colour; type S and hours index 7 add S 24.
        select(R.id.color1, 2);
        setText(R.id.plate1, "555");
        activity.findViewById(R.id.type1s).performClick();
        clickRadio(R.id.hours1, 7);
        startAndConfirm();
        assertEquals("3009: GREY 555 S 24", sentSms());
    }

    @Test
    public void checkRefusesEachMistakeAndSendsNothing() {
        launch();
        // Each mistake gets its own toast: colour 5 without a nickname, class 1A, then an empty
        // plate on tab 2. No dialog opens and nothing is sent.
        select(R.id.color1, 5);
        activity.findViewById(R.id.fabStart).performClick();
        assertEquals(activity.getString(R.string.msgnickname), ShadowToast.getTextOfLatestToast());

        select(R.id.color1, 0);
        setText(R.id.class1, "1A");
        activity.findViewById(R.id.fabStart).performClick();
        assertEquals(activity.getString(R.string.msgclass), ShadowToast.getTextOfLatestToast());

        setText(R.id.class1, "1");
        selectTab(1);
        activity.findViewById(R.id.fabStart).performClick();
        assertEquals(activity.getString(R.string.msgplate), ShadowToast.getTextOfLatestToast());

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(sentSms());
    }

    @Test
    public void startTimeForEachChoiceAndPastTimeMovesToTomorrow() {
        launch();
        long now = System.currentTimeMillis();
        // Choice 0 starts about five seconds from now, checked as between four and six.
        long soon = activity.getStarttime(0).getTimeInMillis() - now;
        assertTrue(soon >= 4000 && soon <= 6000);
        // Each row holds choice, hour and minute: choices 1 and 3 give 08:00 and choice 2 gives
        // 17:00, each within the next day. Choice 3 reads starth and startm.
        int[][] choices = {{1, 8, 0}, {2, 17, 0}, {3, 8, 0}};
        for (int[] choice : choices) {
            Calendar start = activity.getStarttime(choice[0]);
            assertEquals(choice[1], start.get(Calendar.HOUR_OF_DAY));
            assertEquals(choice[2], start.get(Calendar.MINUTE));
            assertTrue(start.getTimeInMillis() > now && start.getTimeInMillis() <= now + 86400000);
        }

        // A chosen time an hour ago has passed today, so choice 3 moves to tomorrow, 22 to 23
        // hours ahead.
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        activity.starth = hourAgo.get(Calendar.HOUR_OF_DAY);
        activity.startm = hourAgo.get(Calendar.MINUTE);
        long ahead = activity.getStarttime(3).getTimeInMillis() - now;
        assertTrue(ahead > 22 * 3600000L && ahead <= 23 * 3600000L);
    }

    @Test
    public void timesShowIn12HourForm() {
        launch();
        // Hour 0 shows as 12 AM, hour 12 as 12 PM and hour 13 as 1 PM, with minutes padded to two
        // digits.
        assertEquals("12:05 AM", activity.myTime(0, 5));
        assertEquals("12:30 PM", activity.myTime(12, 30));
        assertEquals("1:07 PM", activity.myTime(13, 7));

        // The fixed day is a Monday, so the label names that weekday before the 12-hour time.
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 14, 0, 5);
        assertEquals("Next SMS: Monday at 12:05 AM", activity.getMyTime(monday.getTimeInMillis()));
        monday.set(Calendar.HOUR_OF_DAY, 12);
        monday.set(Calendar.MINUTE, 30);
        assertEquals("Next SMS: Monday at 12:30 PM", activity.getMyTime(monday.getTimeInMillis()));
    }

    @Test
    public void carListParsesConfirmationsExtensionsAndSentNicknames() {
        // The RED12 34567 confirmation and extension count 2 under RED 12 - 34567, and GREY
        // without a class shows two spaces before the dash. The sent BOB S and BOB P 3 count 2
        // under Nickname. PINK1 999, the message without Parking and the sent RED12 34567 P add no
        // row.
        storeSms(1, "Parking Confirmation\nRED12 34567\nZone 1 until 10:00");
        storeSms(1, "Parking Extension\nRED12 34567\nZone 1 until 11:00");
        storeSms(1, "Parking Confirmation\nGREY 555\nZone 2 until 10:00");
        storeSms(1, "Parking Confirmation\nPINK1 999\nZone 2 until 10:00");
        storeSms(1, "Confirmation\nBLUE 1\nok");
        storeSms(2, "BOB S");
        storeSms(2, "BOB P 3");
        storeSms(2, "RED12 34567 P");
        launch();

        assertEquals(Arrays.asList("RED 12 - 34567 = 2", "GREY  - 555 = 1", "Nickname - BOB = 2"), carRows());
    }

    @Test
    public void setcarFillsTab1FromEitherRowForm() {
        launch();
        // Both label forms parse back: colour, optional class and plate around the dash, or
        // Nickname and a name, which selects colour row 5.
        activity.setcar("GREY  - 555");
        idle();
        assertEquals(2, selected(R.id.color1));
        assertEquals("", text(R.id.class1));
        assertEquals("555", text(R.id.plate1));

        activity.setcar("Nickname - BOB");
        idle();
        assertEquals(5, selected(R.id.color1));
        assertEquals("BOB", text(R.id.nickName1));
    }
}

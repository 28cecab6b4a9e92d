/*
 * Robolectric tests for the quote of the day, sharing a quote, the Santa screens and the to-do
 * list. They reuse MainActivityTest's preference and view helpers and reset the Joda clock after
 * each test. The Santa test depends on the real date and on values stored in the default
 * preferences. The to-do test checks that items survive a new instance of the screen.
 */
package fenvedex.tools.xmascountdown;

import static fenvedex.tools.xmascountdown.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QuoteSantaToDoTest {

    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void quoteOfTheDayFollowsTheDayOfTheMonth() {
        // initializeData has to come first, since setQuotes appends to the list it creates.
        InitializeData.initializeData();
        InitializeData.setQuotes();
        // Days 1 and 31 are the two ends, which read indexes 0 and 30.
        for (int day : new int[] { 1, 31 }) {
            DateTimeUtils.setCurrentMillisFixed(new LocalDate(2026, 12, day).toDateTimeAtStartOfDay().getMillis());
            QuoteActivity q = Robolectric.buildActivity(QuoteActivity.class).setup().get();
            Quote expected = InitializeData.getQuotes().get(day - 1);
            // The size staying at 31 after each activity start shows that the list was not filled
            // a second time.
            assertEquals(31, InitializeData.getQuotes().size());
            assertEquals(expected.getQuote(), MainActivityTest.text(q, R.id.quote));
            assertEquals(expected.getAuthor(), MainActivityTest.text(q, R.id.author));
        }
    }

    @Test
    public void sendAsksForPermissionThenSharesTheQuote() {
        MainActivityTest.fixExternalStorage();
        ActivityController<QuoteActivity> c = Robolectric.buildActivity(QuoteActivity.class).setup();
        QuoteActivity q = c.get();
        q.findViewById(R.id.send).performClick();
        // QuoteActivity asks with code 77, so the grant below is sent back with that same code.
        assertEquals(77, shadowOf(q).getLastRequestedPermission().requestCode);
        shadowOf(q).getNextStartedActivity(); // the permission request itself

        q.onRequestPermissionsResult(77, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        MainActivityTest.assertShared(q);
        // Pausing stands for the chooser coming up; by then the waiting dialog must have been
        // dismissed.
        c.pause(); // the chooser comes up
        assertFalse(q.shareWaitDialog.isShowing());
    }

    @Test
    public void preSantaSpinsThenOpensSanta() {
        PreSantaActivity p = Robolectric.buildActivity(PreSantaActivity.class).setup().get();
        // Three seconds of looper time allow PreSantaActivity's delayed step to run. It must start
        // SantaActivity and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SantaActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void santaStaysTenMinutesThenANewOneComes() {
        SantaActivity first = Robolectric.buildActivity(SantaActivity.class).setup().get();
        String shown = MainActivityTest.text(first, R.id.santatxt);
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        // On 24 and 25 December Santa shows a fixed text and stores nothing, so the rest of the
        // test is skipped on those days.
        if (today.get(Calendar.MONTH) == Calendar.DECEMBER && (day == 24 || day == 25)) {
            assertEquals("Santa is on his way!", shown);
            return;
        }
        // The default 999 lies outside the actions array, so a missing santaID ends the test with
        // an index error.
        int id = prefs().getInt("santaID", 999);
        assertTrue(shown.startsWith(first.getResources().getStringArray(R.array.santaactions)[id].trim()));
        assertEquals(shown, prefs().getString("santaText", ""));
        long endTime = prefs().getLong("endTime", 0);
        // endTime has to lie about 600000 ms, ten minutes, ahead of now, within 5 seconds of
        // slack.
        assertTrue(Math.abs(endTime - System.currentTimeMillis() - 600000) < 5000);

        // A second visit inside the ten minutes must show the stored text and say that nothing has
        // changed.
        SantaActivity again = Robolectric.buildActivity(SantaActivity.class).setup().get();
        assertEquals(shown, MainActivityTest.text(again, R.id.santatxt));
        assertEquals("Nothing has changed. Check back later.", ShadowToast.getTextOfLatestToast());

        // Setting endTime to 0 and clearing the text makes the stored Santa count as expired.
        prefs().edit().putLong("endTime", 0).putString("santaText", "").commit();
        SantaActivity later = Robolectric.buildActivity(SantaActivity.class).setup().get();
        // The expired entry is replaced: a new endTime, the new text stored, and newSanta set.
        assertNotEquals(0, prefs().getLong("endTime", 0));
        assertEquals(MainActivityTest.text(later, R.id.santatxt), prefs().getString("santaText", ""));
        assertTrue(prefs().getBoolean("newSanta", false));
    }

    @Test
    public void toDoListAddsRefusesEmptyRemovesAndKeepsItems() {
        ToDoList list = Robolectric.buildActivity(ToDoList.class).setup().get();
        EditText input = list.findViewById(R.id.todoinput);
        for (String item : new String[] { "Buy the tree", "  ", "Bake cookies" }) {
            input.setText(item);
            list.findViewById(R.id.todoadd).performClick();
        }
        assertEquals(list.getString(R.string.todoempty), ShadowToast.getTextOfLatestToast());
        ListView view = list.findViewById(R.id.todolist);
        assertEquals(2, view.getAdapter().getCount());
        // Tapping position 0 removes "Buy the tree" and saves at once.
        view.performItemClick(null, 0, 0);

        // A new instance reads the list back from preferences, which shows that the removal was
        // stored.
        ToDoList reopened = Robolectric.buildActivity(ToDoList.class).setup().get();
        ListView kept = reopened.findViewById(R.id.todolist);
        assertEquals(1, kept.getAdapter().getCount());
        assertEquals("Bake cookies", kept.getAdapter().getItem(0));
    }
}

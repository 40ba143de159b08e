/*
 * Robolectric tests of the countdown screen. They check how timeLeft splits the gap into months
 * and units, and that Save in Settings opens a countdown showing the saved values. Event fields
 * are committed to the default preferences before StartExample.launch, since MainActivity reads
 * them in onResume. timeLeft is then called with a fixed now, so the results do not depend on the
 * clock.
 */
package fenvedex.tools.birthdaycountdown;

import static fenvedex.tools.birthdaycountdown.SettingsTest.click;
import static fenvedex.tools.birthdaycountdown.SettingsTest.open;
import static fenvedex.tools.birthdaycountdown.SettingsTest.picture;
import static fenvedex.tools.birthdaycountdown.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        StartExample.bindStore(new StoreStandIn());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes month 1 to 12 as stored in preferences and zeroes seconds and milliseconds, matching
     * how readSettings builds the target.
     */
    static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    MainActivity launchWithEvent(int year, int month, int day, int hour, int minute) throws Exception {
        prefs.edit().putInt("year", year).putInt("month", month).putInt("day", day)
                .putInt("hour", hour).putInt("minute", minute).commit();
        return (MainActivity) StartExample.launch();
    }

    @Test
    public void timeLeftWithAllUnitsOn() throws Exception {
        MainActivity main = launchWithEvent(2030, 3, 15, 10, 30);
        // 10 Jan 08:00 to 15 Mar 10:30: two whole months reach 10 Mar 08:00, and the rest is 5
        // days 2 h 30 min.
        assertEquals("2 Months\n5 Days\n2 Hours\n30 Minutes\n0 Seconds", main.timeLeft(at(2030, 1, 10, 8, 0)));
    }

    @Test
    public void unitsThatAreOffFoldIntoTheNextSmallerOne() throws Exception {
        prefs.edit().putBoolean("showMonths", false).putBoolean("showHours", false).putBoolean("showSecs", false).commit();
        MainActivity main = launchWithEvent(2030, 3, 15, 10, 30);
        // 64 days is 21 left in January, 28 in February 2030 and 15 in March. The 2 h 30 min fold
        // into 150 Minutes because hours are off, and seconds are not shown.
        assertEquals("64 Days\n150 Minutes", main.timeLeft(at(2030, 1, 10, 8, 0)));
    }

    @Test
    public void pastBirthDateCountsDownToTheNextBirthday() throws Exception {
        prefs.edit().putBoolean("showMonths", false).commit();
        MainActivity main = launchWithEvent(1990, 6, 20, 0, 0);
        // 20 June 1990 plus 40 years is before this now, so 41 years are added. From 21 June 2030,
        // 20 June 2031 is 364 days ahead.
        assertEquals("364 Days\n0 Hours\n0 Minutes\n0 Seconds", main.timeLeft(at(2030, 6, 21, 0, 0)));
    }

    @Test
    public void saveInSettingsOpensTheCountdownWithTheNewValues() throws Exception {
        // Theme numbers start at 0, so theme 2 is expected to show bg3. Unchecking the seconds box
        // before Save must drop the Seconds line.
        prefs.edit().putString("name", "Ana").putString("monthname", "March").putInt("day", 15)
                .putString("timeStr", "3:30 PM").putInt("theme", 2).putInt("tColor", 0xff00ff00).commit();
        Settings settings = open();
        click(settings.getWindow().getDecorView(), R.id.cbsecs);
        click(settings.getWindow().getDecorView(), R.id.save);
        // Starts the intent that Save launched, so the countdown opens the way it would after
        // Settings.
        MainActivity countdown = (MainActivity) StartExample.start(shadowOf(settings).getNextStartedActivity());
        View main = countdown.getWindow().getDecorView();
        assertEquals("Ana", text(main, R.id.name));
        assertEquals("March 15 3:30 PM", text(main, R.id.eventdatefield1));
        assertEquals(R.drawable.bg3, picture(main, R.id.bgimage));
        assertEquals(0xff00ff00, ((TextView) main.findViewById(R.id.countdown)).getCurrentTextColor());
        assertFalse(text(main, R.id.countdown).contains("Seconds"));
        click(main, R.id.settingsBtn);
        assertEquals(Settings.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Shows the time left to a date and time saved in the default shared preferences, which the
 * Settings screen writes. onResume reloads every setting through readSettings and then starts a
 * one-second tick that redraws the countdown text. onPause stops the tick, so it only runs while
 * the screen is in front. timeLeft moves the saved moment forward by whole years until it lies
 * after now, then splits the gap into months and the enabled units. The settings button opens
 * Settings, and returning resumes this screen, which rereads everything.
 */
package fenvedex.tools.birthdaycountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

// The countdown screen: the time left to the event saved in Settings, or to its next yearly return.
public class MainActivity extends Activity {
    /**
     * Unit lengths in milliseconds. UNIT_SIZES, UNIT_NAMES and bshowUnits share one index, largest
     * unit first; timeLeft relies on that order so each remainder passes down to smaller units.
     */
    static final long SEC = 1000, MIN = 60 * SEC, HOUR = 60 * MIN, DAY = 24 * HOUR;
    static final long[] UNIT_SIZES = {DAY, HOUR, MIN, SEC};
    static final String[] UNIT_NAMES = {"Days", "Hours", "Minutes", "Seconds"};
    SharedPreferences sP;
    ImageView bgImage;
    TextView nameTV, phraseTV, dateTV, countdownTV;
    Button settingsButton;
    Calendar target;
    boolean bshowMonths;
    boolean[] bshowUnits;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself one second after each redraw, so it keeps going until onPause removes it from
     * the handler.
     */
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            countdownTV.setText(timeLeft(Calendar.getInstance()));
            handler.postDelayed(this, SEC);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        bgImage = findViewById(R.id.bgimage);
        nameTV = findViewById(R.id.name);
        phraseTV = findViewById(R.id.phrase2);
        dateTV = findViewById(R.id.eventdatefield1);
        countdownTV = findViewById(R.id.countdown);
        settingsButton = findViewById(R.id.settingsBtn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), Settings.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        readSettings();
        // Has to run after readSettings, because timeLeft needs target and bshowUnits; this first
        // draw is immediate rather than a second late.
        tick.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    void readSettings() {
        // Fills the background table that setUserTheme indexes; without this call first, that
        // table would be unset.
        Misc.setImgReferences();
        bgImage.setImageResource(Misc.setUserTheme(sP.getInt("theme", 0)));
        nameTV.setText(sP.getString("name", ""));
        phraseTV.setText(sP.getString("cdphrase", getResources().getString(R.string.cdphrase)));
        int month = sP.getInt("month", 1);
        int day = sP.getInt("day", 1);
        dateTV.setText(sP.getString("monthname", Misc.getMonthName(month)) + " " + day + " " + sP.getString("timeStr", "12:00 AM"));
        int textColor = sP.getInt("tColor", Color.YELLOW);
        for (TextView tv : new TextView[]{nameTV, phraseTV, dateTV, countdownTV}) tv.setTextColor(textColor);
        bshowMonths = sP.getBoolean("showMonths", true);
        bshowUnits = new boolean[]{sP.getBoolean("showDays", true), sP.getBoolean("showHours", true),
                sP.getBoolean("showMins", true), sP.getBoolean("showSecs", true)};
        target = Calendar.getInstance();
        // Months are stored as 1 to 12, but Calendar months start at 0. Seconds and milliseconds
        // are zeroed, so gaps are whole minutes. The default year 1970 puts the target in the
        // past, so timeLeft counts to its next yearly return.
        target.set(sP.getInt("year", 1970), month - 1, day, sP.getInt("hour", 0), sP.getInt("minute", 0), 0);
        target.set(Calendar.MILLISECOND, 0);
    }

    // The units that are on, largest first; what a unit that is off would hold goes to the next smaller one on.
    String timeLeft(Calendar now) {
        Calendar next = (Calendar) target.clone();
        // Each try adds the year count to the original target, not to the last try. A 29 February
        // date that Calendar clamps to the 28th therefore comes back as the 29th in leap years. A
        // target exactly equal to now counts as passed.
        for (int years = 1; !next.after(now); years++) {
            next = (Calendar) target.clone();
            next.add(Calendar.YEAR, years);
        }
        StringBuilder text = new StringBuilder();
        Calendar from = now;
        // Counts whole calendar months. With now at 10 Jan 08:00 and next at 15 Mar 10:30, now
        // plus 2 months stays on or before next and plus 3 does not. That gives 2 Months, and the
        // rest is measured from 10 Mar 08:00: 5 days 2 h 30 min.
        if (bshowMonths) {
            int months = 0;
            while (!plusMonths(now, months + 1).after(next)) months++;
            from = plusMonths(now, months);
            text.append(months).append(" Months\n");
        }
        long left = next.getTimeInMillis() - from.getTimeInMillis();
        // A unit that is off is skipped without taking its share, so it folds into the next unit
        // that is on. With hours off, 5 days 2 h 30 min shows as 5 Days and 150 Minutes. With
        // months and every unit off, the text is empty.
        for (int i = 0; i < UNIT_SIZES.length; i++) {
            if (bshowUnits[i]) {
                text.append(left / UNIT_SIZES[i]).append(' ').append(UNIT_NAMES[i]).append('\n');
                left %= UNIT_SIZES[i];
            }
        }
        // Drops the newline left after the last unit.
        return text.toString().trim();
    }

    private static Calendar plusMonths(Calendar from, int months) {
        // Clones so the caller's Calendar is untouched. Calendar.add clamps the day, so 31 Jan
        // plus one month is the last day of February.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.MONTH, months);
        return c;
    }
}

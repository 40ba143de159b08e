/*
 * Robolectric tests of the Settings screen. They check that it shows what the preferences hold,
 * that its dialogs and pickers save edits, that the unit checkboxes follow their rules, and how
 * the banner, invite and back button behave. The helpers open, text, click, press and picture are
 * shared with the other test classes. click and press idle the main looper after the click, so
 * posted work such as dialog dismissal and saving finishes before any assert.
 */
package fenvedex.tools.birthdaycountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.StoreStandIn;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        StartExample.bindStore(new StoreStandIn());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper; asserts made
     * without it could see the state from before the click.
     */
    static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // button: android.R.id.button1 (positive) or button2 (negative), in every kind of alert dialog
    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the image's drawable was created from, as recorded by Robolectric's
     * shadow, so tests can compare it with R.drawable ids.
     */
    static int picture(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensShowingWhatWasSaved() {
        // The saved eventDate string is expected on screen exactly as stored. Theme 4 is New
        // Beginning with picture bg5, and the test expects it both in the theme row and as the
        // background.
        prefs.edit().putString("name", "Ana").putString("cdphrase", "to go").putString("eventDate", "03/15/2031")
                .putInt("theme", 4).putBoolean("showHours", false).putInt("tColor", 0xff00ff00).putInt("style", 1).commit();
        View s = open().getWindow().getDecorView();
        assertEquals("Ana", text(s, R.id.name));
        assertEquals("to go", text(s, R.id.phrase2));
        assertEquals("03/15/2031", text(s, R.id.eventdatefield1));
        assertEquals("New Beginning", text(s, R.id.themename));
        assertEquals(R.drawable.bg5, picture(s, R.id.themeimg));
        assertEquals(R.drawable.bg5, picture(s, R.id.bgimage));
        assertFalse(((CheckBox) s.findViewById(R.id.cbhours)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.cbdays)).isChecked());
        assertEquals(0xff00ff00, ((ColorDrawable) s.findViewById(R.id.pick).getBackground()).getColor());
        assertEquals(1, ((Spinner) s.findViewById(R.id.spinnerstyle)).getSelectedItemPosition());
    }

    @Test
    public void nameAndPhraseDialogsSaveOnSaveAndCancelChangesNothing() {
        View s = open().getWindow().getDecorView();
        click(s, R.id.edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.userInputDialog);
        assertEquals("your name", input.getHint().toString());
        input.setText("Ben");
        press(dialog, android.R.id.button1);
        click(s, R.id.edit);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Carl");
        press(dialog, android.R.id.button2);
        assertEquals("Ben", text(s, R.id.name));
        assertEquals("Ben", prefs.getString("name", null));

        click(s, R.id.editphrase);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Phrase", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("days to go");
        press(dialog, android.R.id.button1);
        assertEquals("days to go", text(s, R.id.phrase2));
        assertEquals("days to go", prefs.getString("cdphrase", null));
    }

    @Test
    public void datePickerOpensAtTheSavedDateAndSavesTheNewOne() {
        prefs.edit().putInt("year", 2020).putInt("month", 7).putInt("day", 4).commit();
        View s = open().getWindow().getDecorView();
        click(s, R.id.date1);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, dialog.getDatePicker().getYear());
        // DatePicker months start at 0: stored month 7 opens as 6, and updateDate(2031, 2, 15) is
        // expected to be saved as month 3 together with the name March.
        assertEquals(6, dialog.getDatePicker().getMonth());
        assertEquals(4, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2031, 2, 15);
        press(dialog, android.R.id.button1);
        assertEquals("03/15/2031", text(s, R.id.eventdatefield1));
        assertEquals("03/15/2031", prefs.getString("eventDate", null));
        assertEquals("March", prefs.getString("monthname", null));
        assertEquals(3, prefs.getInt("month", 0));
        assertEquals(2031, prefs.getInt("year", 0));
        assertEquals(15, prefs.getInt("day", 0));
        click(s, R.id.date1);
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2031, dialog.getDatePicker().getYear());
        assertEquals(2, dialog.getDatePicker().getMonth());
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
    }

    @Test
    public void timePickerOpensAtTheSavedTimeAndSavesTwelveHourTime() {
        prefs.edit().putInt("hour", 9).putInt("minute", 45).commit();
        View s = open().getWindow().getDecorView();
        // Each round's dialog opens at the time the previous round saved. The cases cover a
        // morning time, midnight shown as 12 AM, noon shown as 12 PM and an afternoon hour shown
        // minus 12.
        int[][] times = {{9, 45}, {0, 5}, {12, 0}, {15, 30}};
        String[] shown = {"9:45 AM", "12:05 AM", "12:00 PM", "3:30 PM"};
        for (int i = 0; i < times.length; i++) {
            click(s, R.id.time1);
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The first round has no previous round, so it expects the 9:45 written before
            // opening.
            int[] opensAt = times[Math.max(i - 1, 0)];
            assertEquals(opensAt[0], shadowOf(dialog).getHourOfDay());
            assertEquals(opensAt[1], shadowOf(dialog).getMinute());
            dialog.updateTime(times[i][0], times[i][1]);
            press(dialog, android.R.id.button1);
            assertEquals(shown[i], text(s, R.id.eventtimefield1));
            assertEquals(shown[i], prefs.getString("timeStr", null));
            assertEquals(times[i][0], prefs.getInt("hour", -1));
            assertEquals(times[i][1], prefs.getInt("minute", -1));
        }
    }

    @Test
    public void colourPickerOkSavesTheColourAndColoursTheSwatch() {
        View s = open().getWindow().getDecorView();
        click(s, R.id.pick);
        // Pressing OK on a picker left untouched is expected to save opaque yellow, the same
        // colour MainActivity falls back to.
        press(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertEquals(0xffffff00, prefs.getInt("tColor", 0));
        assertEquals(0xffffff00, ((ColorDrawable) s.findViewById(R.id.pick).getBackground()).getColor());
    }

    @Test
    public void unitRulesAreSavedBySave() {
        View s = open().getWindow().getDecorView();
        // Unchecking minutes is expected to uncheck seconds as well, and both are expected off
        // after Save while hours stay on.
        click(s, R.id.cbmins);
        assertFalse(((CheckBox) s.findViewById(R.id.cbsecs)).isChecked());
        click(s, R.id.save);
        assertFalse(prefs.getBoolean("showMins", true));
        assertFalse(prefs.getBoolean("showSecs", true));
        assertTrue(prefs.getBoolean("showHours", false));

        click(s, R.id.cbmins);
        click(s, R.id.cbhours);
        // With hours and minutes already unchecked, the minutes box is expected to be disabled,
        // and Save keeps months on.
        assertFalse(s.findViewById(R.id.cbmins).isEnabled());
        click(s, R.id.save);
        assertFalse(prefs.getBoolean("showHours", true));
        assertFalse(prefs.getBoolean("showMins", true));
        assertTrue(prefs.getBoolean("showMonths", false));

        // Unchecking days is expected to turn months off too in what Save writes.
        click(s, R.id.cbdays);
        click(s, R.id.save);
        assertFalse(prefs.getBoolean("showDays", true));
        assertFalse(prefs.getBoolean("showMonths", true));
    }

    @Test
    public void styleIsSavedAndRestored() {
        Spinner spinner = open().findViewById(R.id.spinnerstyle);
        // setSelection only takes effect once the looper runs, so idling lets the selection
        // listener save the style before the check; the second open expects it restored.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("style", 0));
        assertEquals(1, ((Spinner) open().findViewById(R.id.spinnerstyle)).getSelectedItemPosition());
    }

    @Test
    public void bannerShowsUnlessAdsWereRemoved() {
        LinearLayout container = open().findViewById(R.id.adContainer);
        assertTrue(container.getChildAt(0) instanceof AdView);
        prefs.edit().putBoolean("purchased2020", true).commit();
        // Once purchased2020 is set, a freshly opened screen is expected to add no banner at all,
        // rather than a hidden one.
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.adContainer)).getChildCount());
    }

    @Test
    public void inviteSendsAMailOrSaysThereIsNoMailApp() {
        Settings settings = open();
        click(settings.getWindow().getDecorView(), R.id.inviteBtn);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Birthday Countdown App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("details?id=fenvedex.tools.birthdaycountdown"));

        // With checkActivities on, Robolectric's startActivity throws when no activity can handle
        // the intent, so the second invite is expected to show the no-mail toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings.getWindow().getDecorView(), R.id.inviteBtn);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backSavesTheUnitsUnbindsBillingAndCloses() {
        Settings settings = open();
        click(settings.getWindow().getDecorView(), R.id.cbsecs);
        settings.onBackPressed();
        assertFalse(prefs.getBoolean("showSecs", true));
        // Reads the screen's mServiceConn to check that back unbound the billing connection before
        // finishing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(settings.mServiceConn));
        assertTrue(settings.isFinishing());
    }
}

package fenvedex.tools.birthdaycountdown;

import static fenvedex.tools.birthdaycountdown.BillingTest.showThemes;
import static fenvedex.tools.birthdaycountdown.SettingsTest.open;
import static fenvedex.tools.birthdaycountdown.SettingsTest.picture;
import static fenvedex.tools.birthdaycountdown.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Before
    public void setUp() {
        StartExample.bindStore(new StoreStandIn());
    }

    @Test
    public void freeThemeIsSavedAndSettingsReopensWithIt() throws Exception {
        Settings settings = open();
        GridView grid = showThemes(settings);
        // Grid position 2 is expected to be the "Abstract" theme, whose pictures are bg3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Picking a theme starts Settings again, and the recorded intent is built into the
        // reopened screen.
        View reopened = StartExample.start(shadowOf(settings).getNextStartedActivity()).getWindow().getDecorView();
        assertEquals("Abstract", text(reopened, R.id.themename));
        assertEquals(R.drawable.bg3, picture(reopened, R.id.themeimg));
        assertEquals(R.drawable.bg3, picture(reopened, R.id.bgimage));
    }

    @Test
    public void ownedThemeIsShownUnlockedAndSaved() {
        // commit writes synchronously, before open, so Settings reads the flag when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bg6purchased", true).commit();
        Settings settings = open();
        GridView grid = showThemes(settings);
        assertEquals("Sunset", text(grid.getChildAt(5), R.id.themename));
        // Only bg6 is flagged, so the next theme keeps its "(buy)" label.
        assertEquals("Party\n(buy)", text(grid.getChildAt(6), R.id.themename));
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // The stored "theme" value is the grid position 5; 0 is only the default used when nothing
        // is stored.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(settings).getInt("theme", 0));
    }
}

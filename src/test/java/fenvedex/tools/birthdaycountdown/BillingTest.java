/*
 * Robolectric tests of the purchases on the Settings screen: removing the ads and buying locked
 * backgrounds. Before each test, the store object is handed to StartExample.bindStore. That store
 * records in asked every sku it is asked a buy intent for, so tests can check which product a
 * click reached. Tests check toasts, view visibility and the saved preference flags. Some call
 * onActivityResult directly to play the store's reply.
 */
package fenvedex.tools.birthdaycountdown;

import static fenvedex.tools.birthdaycountdown.SettingsTest.click;
import static fenvedex.tools.birthdaycountdown.SettingsTest.open;
import static fenvedex.tools.birthdaycountdown.SettingsTest.picture;
import static fenvedex.tools.birthdaycountdown.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Skus in the order getBuyIntent was called; a test that expects a single buy checks the whole
     * list.
     */
    final List<String> asked = new ArrayList<>();
    final StoreStandIn store = new StoreStandIn() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            asked.add(sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        }
    };
    SharedPreferences prefs;

    @Before
    public void setUp() {
        StartExample.bindStore(store);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens Settings with a position extra, the same extra the locked-theme test finds on the
     * intent that reopens Settings.
     */
    static Settings openAt(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class).putExtra("position", position);
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /**
     * Opens the theme grid, and populateItems lays out the adapter's cells so getChildAt can reach
     * them by position.
     */
    static GridView showThemes(Settings settings) {
        click(settings.getWindow().getDecorView(), R.id.reltheme);
        GridView grid = settings.findViewById(R.id.grid);
        shadowOf(grid).populateItems();
        return grid;
    }

    @Test
    public void removingAdsUnpaidFailsAndKeepsTheAd() {
        Settings settings = open();
        click(settings.getWindow().getDecorView(), R.id.buyButton);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertEquals(View.VISIBLE, ((LinearLayout) settings.findViewById(R.id.adContainer)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relnoads).getVisibility());
        assertFalse(prefs.getBoolean("purchased2020", false));
    }

    @Test
    public void removingAdsAlreadyOwnedHidesThem() {
        Settings settings = open();
        store.markOwned("removeads2020");
        click(settings.getWindow().getDecorView(), R.id.buyButton);
        assertEquals(List.of("removeads2020"), asked);
        assertTrue(prefs.getBoolean("purchased2020", false));
        assertEquals(View.GONE, ((LinearLayout) settings.findViewById(R.id.adContainer)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.relnoads).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already paid to remove the ads"));
    }

    @Test
    public void lockedThemeIsNotSavedAndSettingsReopensToBuyIt() throws Exception {
        Settings settings = open();
        GridView grid = showThemes(settings);
        // Position 3 is the first theme that is not free. The click is expected to leave the saved
        // theme at 0 and close Settings, so the purchase happens in the reopened screen.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(0, prefs.getInt("theme", 0));
        assertTrue(settings.isFinishing());
        // The reopen intent carries the position, and starting it is expected to ask for
        // bgchampagne's buy intent, which this store refuses.
        Intent reopen = shadowOf(settings).getNextStartedActivity();
        assertEquals(3, reopen.getIntExtra("position", 99));
        StartExample.start(reopen);
        assertEquals(List.of("bgchampagne"), asked);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(prefs.getBoolean("bg4purchased", false));
    }

    @Test
    public void restoringMarksOwnedBackgroundsTheLastOneTooAsUnlocked() {
        store.markOwned("removeads2020");
        store.markOwned("bgocean");
        Settings settings = open();
        assertTrue(prefs.getBoolean("purchased2020", false));
        assertTrue(prefs.getBoolean("bg15purchased", false));
        assertEquals(View.GONE, settings.findViewById(R.id.relnoads).getVisibility());
        GridView grid = showThemes(settings);
        // Cell 14 is owned and shows its plain name; cell 13 is not owned and keeps the buy mark.
        assertEquals("Ocean", text(grid.getChildAt(14), R.id.themename));
        assertEquals("Lake\n(buy)", text(grid.getChildAt(13), R.id.themename));
    }

    @Test
    public void cancelledAnswerSavesNothingAndPaidAnswerSavesTheBackgroundAndTheme() {
        // Plays the store's reply to request code 10001 directly; the toasts and saves asserted
        // below show that it reaches the purchase listener.
        Settings settings = openAt(3);
        ShadowToast.reset();
        // An empty Intent has no RESPONSE_CODE, which reads as OK, and RESULT_CANCELED then turns
        // it into a user cancel, so nothing is saved.
        settings.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(prefs.getBoolean("bg4purchased", false));
        // A paid reply: response 0 with purchase JSON whose productId bgchampagne is expected to
        // unlock and select theme 3, whose picture is bg4.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"bgchampagne\",\"purchaseState\":0}");
        settings.onActivityResult(10001, Activity.RESULT_OK, paid);
        assertEquals(3, prefs.getInt("theme", 0));
        assertTrue(prefs.getBoolean("bg4purchased", false));
        assertEquals("Champagne", text(settings.getWindow().getDecorView(), R.id.themename));
        assertEquals(R.drawable.bg4, picture(settings.getWindow().getDecorView(), R.id.bgimage));
        assertEquals("Thank you. You can use this background now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundAlreadyOwnedIsUnlocked() {
        Settings settings = openAt(14);
        store.markOwned("bgocean");
        settings.buyItem("bgocean");
        assertEquals(14, prefs.getInt("theme", 0));
        assertTrue(prefs.getBoolean("bg15purchased", false));
        assertEquals(R.drawable.bg15, picture(settings.getWindow().getDecorView(), R.id.bgimage));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already paid for this background"));
    }

    @Test
    public void withNoStoreSettingsOpensAndAPurchaseFails() {
        // With null bound as the store, the test expects Settings to open anyway and a purchase to
        // fail with the error toast.
        StartExample.bindStore(null);
        Settings settings = open();
        click(settings.getWindow().getDecorView(), R.id.buyButton);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(prefs.getBoolean("purchased2020", false));
    }
}

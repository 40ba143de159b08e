/*
 * Runs the app under Robolectric and prints screens instead of asserting anything. bindStore must
 * run before launch so that the billing service is bound when the launcher activity starts. start
 * builds whichever activity an intent names, and print walks that activity's view tree depth
 * first. ThemeTest also calls bindStore and start.
 */
package fenvedex.tools.birthdaycountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does the host's part and no more. It hands Robolectric the store stand-in as the billing
// service, launches the launcher activity, prints its screen, opens Settings through its control and prints that.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    // the service that Android binds for the store's billing intent; null for none
    static void bindStore(IBinder store) {
        // Robolectric hands the service only to a bind whose intent has this action and package,
        // so both must match the ones the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", StoreStandIn.class.getName()), store);
    }

    // starts the activity that the intent names, as Android would
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component that is an Activity subclass; asSubclass
        // throws ClassCastException otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist and are laid out before anyone reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the activity that the manifest marks as the launcher.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        // Views with an id print it by resource name, as in "Button #settingsBtn".
        if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof ImageView) {
            // The shadow returns the resource id the drawable was created from, and a value of 0
            // or less when there is none, so no picture name is printed then.
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (picture > 0) line += " picture " + view.getResources().getResourceEntryName(picture);
        }
        if (view instanceof Spinner) line += " selected \"" + ((Spinner) view).getSelectedItem() + "\"";
        System.out.println(indent + line);
        // Spinner children are adapter rows, so they are not walked; the selected item printed
        // above stands for them.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void start() throws Exception {
        bindStore(new StoreStandIn());
        Activity main = launch();
        System.out.println("== " + main.getClass().getSimpleName());
        print(main.findViewById(android.R.id.content), "");
        main.findViewById(R.id.settingsBtn).performClick();
        // Robolectric records the intent that the click starts rather than opening the screen, so
        // the activity is built from it here.
        Activity settings = start(shadowOf(main).getNextStartedActivity());
        System.out.println("== " + settings.getClass().getSimpleName());
        print(settings.findViewById(android.R.id.content), "");
    }
}

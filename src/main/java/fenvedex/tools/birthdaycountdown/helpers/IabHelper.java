/*
 * Wraps the store's billing service. startSetup binds the service and keeps the binder in mService
 * only if it reports in-app billing as supported. queryInventoryAsync and launchPurchaseFlow call
 * that binder and report billing as unavailable while mService is null, so they need a successful
 * setup first. launchPurchaseFlow stores the request code and listener, and the activity must hand
 * its onActivityResult arguments to handleActivityResult, which parses the store's answer and
 * calls that listener. dispose unbinds and forgets the service and the listener.
 */
package fenvedex.tools.birthdaycountdown.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

// Talks to the store's in-app billing service (API 3): binds it, reads the owned purchases and buys.
// Every outcome, failures included, reaches the caller through its listener.
public class IabHelper {
    /**
     * The store's own response codes; the negative ones are made here for failures the store does
     * not report itself, such as a malformed answer or a cancelled purchase.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * Request code and listener of the last purchase flow. They stay set after a launch that
     * failed, so a later activity result with the same code still reaches that listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // base64PublicKey: the app's licence key; no key ships, and what is owned is what the store answers.
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * The listener is called from the connection callback once the service connects, or at once if
     * binding fails. A later disconnect only clears mService, so calls made after it report
     * billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // Only a binder that supports in-app billing is kept, so every other method's null
                // check also covers a store without billing.
                if (response != BILLING_RESPONSE_RESULT_OK) mService = null;
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not available."));
            }
        };
        // The service intent names the store's package explicitly, since newer Android versions
        // reject binding a service through an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection callback will follow, so the listener is
        // answered here and the connection is dropped.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    /**
     * Runs on the calling thread and calls the listener before returning. The inventory passed on
     * is empty unless the store answered OK with a purchase list.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        IabResult result = unavailable();
        try {
            if (mService != null) {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt("RESPONSE_CODE");
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory.");
                } else if (purchases == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "The store's answer lists no purchase data.");
                } else {
                    // A purchase whose JSON fails to parse ends the loop with a JSONException.
                    // Purchases added before it stay in the inventory, but the result reports a
                    // parse error.
                    for (String json : purchases) inventory.addPurchase(new Purchase(json));
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                }
            }
        } catch (RemoteException e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
        }
        logDebug("Inventory: " + result);
        listener.onQueryInventoryFinished(result, inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        IabResult result = unavailable();
        try {
            if (mService != null) {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // On success the listener is not called here. The store's answer comes back
                    // through the activity's onActivityResult, which must pass it to
                    // handleActivityResult.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response, "Unable to buy item.");
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send the purchase intent.");
        }
        logDebug("Purchase of " + sku + ": " + result);
        // Every failure path ends here and answers the listener at once with a null purchase.
        listener.onIabPurchaseFinished(result, null);
    }

    // The store's answer to the last purchase flow; false for any other request.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // Null data counts as a bad response, and data without a RESPONSE_CODE extra counts as OK.
        // An OK code becomes a user cancel when the activity result is not RESULT_OK, so
        // RESULT_CANCELED with an empty Intent gives -1005.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) response = IABHELPER_USER_CANCELLED;
        Purchase purchase = null;
        // data cannot be null here, because null data never leaves the response at OK.
        String purchaseData = response == BILLING_RESPONSE_RESULT_OK ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        try {
            if (purchaseData != null) purchase = new Purchase(purchaseData);
            else if (response == BILLING_RESPONSE_RESULT_OK) response = IABHELPER_BAD_RESPONSE;
        } catch (JSONException e) {
            response = IABHELPER_BAD_RESPONSE;
        }
        // Only the message depends on whether a purchase was parsed; isSuccess on the result goes
        // by the response code alone.
        IabResult result = new IabResult(response, purchase != null ? "Success" : "Problem purchasing item.");
        logDebug("Purchase result: " + result);
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() {
        // The connection is cleared after unbinding, so a second dispose does not unbind again.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}

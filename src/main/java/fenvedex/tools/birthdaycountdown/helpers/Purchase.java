package fenvedex.tools.birthdaycountdown.helpers;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as the store describes it in its purchase data.
public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPurchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}

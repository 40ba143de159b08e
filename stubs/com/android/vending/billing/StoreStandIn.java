// Stand-in for the store's billing service: it takes no payment. It lists no purchases and answers a buy
// as not paid (1), unless a test's own call to markOwned has marked a sku owned: then the purchases list it
// and a buy of it answers 7 (already owned). The host hands it to the app as the bound billing service.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StoreStandIn extends IInAppBillingService.Stub {
    private final Set<String> owned = new LinkedHashSet<>();

    public void markOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String sku : owned) {
            data.add(new JSONObject(Map.of("productId", sku, "packageName", packageName, "purchaseState", 0)).toString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }
}

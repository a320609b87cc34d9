// Stand-in for the Play Store's billing service, which is not rebuilt: it sells from a catalogue given by its caller
// and answers unpaid: nothing is owned until a test's own call to buy() pays for a product.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    private record Product(long priceMicros, String currencyCode) {}

    private final Application mApplication;
    private final Map<String, Product> mCatalogue = new LinkedHashMap<>();
    private final Map<String, String> mOwnedByToken = new LinkedHashMap<>();

    private InAppBillingService(Application application) {
        mApplication = application;
    }

    /** Makes the service found and bound for the billing BIND intent, as the device would. */
    public static InAppBillingService bind(Application application) {
        InAppBillingService service = new InAppBillingService(application);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
        return service;
    }

    public InAppBillingService addProduct(String sku, long priceMicros, String currencyCode) {
        mCatalogue.put(sku, new Product(priceMicros, currencyCode));
        return this;
    }

    /** Pays for a product; returns what the store's purchase screen hands back. */
    public synchronized Intent buy(String sku) {
        String token = UUID.randomUUID().toString();
        mOwnedByToken.put(token, sku);
        // INAPP_DATA_SIGNATURE is empty here, whereas the Play Store signs the purchase data.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(token))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    public synchronized boolean owns(String sku) {
        return mOwnedByToken.containsValue(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Product product = mCatalogue.get(sku);
            if (product == null)
                continue;
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(product.currencyCode()));
            details.add(new JSONObject(Map.of("productId", sku,
                    "price", format.format(product.priceMicros() / 1e6),
                    "price_amount_micros", product.priceMicros(),
                    "price_currency_code", product.currencyCode())).toString());
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        if (!mCatalogue.containsKey(sku))
            return response(4);
        if (owns(sku))
            return response(7);
        Bundle result = response(0);
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mApplication, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String token : mOwnedByToken.keySet())
            data.add(purchaseData(token));
        Bundle result = response(0);
        // The stub ignores the continuation token and returns every owned purchase at once, with
        // no INAPP_DATA_SIGNATURE_LIST. The Play Store pages long lists through a continuation
        // token and sends a signature for each purchase.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwnedByToken.values()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwnedByToken.remove(purchaseToken) != null ? 0 : 8;
    }

    private String purchaseData(String token) {
        return new JSONObject(Map.of("productId", mOwnedByToken.get(token), "purchaseToken", token)).toString();
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}

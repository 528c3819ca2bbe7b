// Stand-in for com.android.billingclient.api.BillingClient of Play Billing 7.1.1. The store's billing
// service is not on this machine, so the library's API is stood in for. It answers plainly: the
// connection is set up (OK, on the main looper), no purchase is listed (every product counts as not
// purchased) and no product details are found. A purchase screen cannot be shown: launchBillingFlow
// answers BILLING_UNAVAILABLE, to its caller and to the PurchasesUpdatedListener.
//
// Only a test's own call sets purchases or product details (static hooks, kept for the process):
//   BillingClient.setPurchasesForTest(ProductType.INAPP or SUBS, purchases)  - what purchase queries list;
//       consuming one removes it, acknowledging one marks it acknowledged; other tokens are ITEM_NOT_OWNED.
//   BillingClient.setProductDetailsForTest(productDetailsJsonList) - products (the store's JSON) that
//       product-detail queries find, by product id and type.
// Passing an empty list clears them. A purchase the user makes is delivered by the test itself, by
// calling the app's PurchasesUpdatedListener as the store would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, List<Purchase>> purchasesForTest = new HashMap<>();
    private static final List<ProductDetails> productDetailsForTest = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test hook: the purchases that queries of this product type list. */
    public static synchronized void setPurchasesForTest(String productType, List<Purchase> purchases) {
        purchasesForTest.put(productType, new ArrayList<>(purchases));
    }

    /** Test hook: the products (each the store's product JSON) that product-detail queries can find. */
    public static synchronized void setProductDetailsForTest(List<String> productDetailsJson) {
        productDetailsForTest.clear();
        for (String json : productDetailsJson) {
            try {
                productDetailsForTest.add(new ProductDetails(json));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = findProductDetails(params);
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "The store's purchase screen is not available on this machine.");
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    // The billing-ktx suspend functions (BillingClientKotlin.kt) answer from these.

    static synchronized List<Purchase> purchasesFor(String productType) {
        List<Purchase> purchases = purchasesForTest.get(productType);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    static synchronized List<ProductDetails> findProductDetails(QueryProductDetailsParams params) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : productDetailsForTest) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        return found;
    }

    static synchronized BillingResult consume(String purchaseToken) {
        for (List<Purchase> purchases : purchasesForTest.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    purchases.remove(purchase);
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        for (List<Purchase> purchases : purchasesForTest.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    try {
                        String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
                        purchases.set(i, new Purchase(json, purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}

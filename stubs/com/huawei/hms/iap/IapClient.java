// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap): the IAP client. There is no store
// here: the catalogue and the owned purchases are empty, so every check answers unpaid, and a
// purchase never completes (it ends as cancelled). Only a test's own call to setTestStore puts
// products or purchases in.
package com.huawei.hms.iap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapClient {
    private static final int ORDER_STATE_SUCCESS = 0;
    private static final int ORDER_STATE_CANCEL = 60000;

    private static final List<ProductInfo> products = new ArrayList<>();
    private static final List<String> ownedPurchases = new ArrayList<>();

    public interface PriceType {
        int IN_APP_SUBSCRIPTION = 2;
    }

    IapClient() {
    }

    /**
     * Test hook: replaces the store's catalogue and the purchases the user owns (each an
     * InAppPurchaseData JSON string). Empty lists give back the unpaid store.
     */
    public static synchronized void setTestStore(List<ProductInfo> catalogue, List<String> owned) {
        products.clear();
        products.addAll(catalogue);
        ownedPurchases.clear();
        ownedPurchases.addAll(owned);
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        IsEnvReadyResult result = new IsEnvReadyResult();
        result.setReturnCode(ORDER_STATE_SUCCESS);
        return Tasks.forResult(result);
    }

    /** The owned purchases whose kind is the requested price type. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        List<String> matching = new ArrayList<>();
        synchronized (IapClient.class) {
            for (String json : ownedPurchases) {
                try {
                    if (new JSONObject(json).optInt("kind", -1) == req.getPriceType()) {
                        matching.add(json);
                    }
                } catch (JSONException e) {
                    return Tasks.forException(e);
                }
            }
        }
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        result.setInAppPurchaseDataList(matching);
        return Tasks.forResult(result);
    }

    /** The catalogue products whose ids were asked for. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (IapClient.class) {
            for (ProductInfo product : products) {
                if (req.getProductIds().contains(product.getProductId())) {
                    found.add(product);
                }
            }
        }
        ProductInfoResult result = new ProductInfoResult();
        result.setProductInfoList(found);
        return Tasks.forResult(result);
    }

    /** No payment screen exists here: the purchase ends as cancelled. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Tasks.forException(new IapApiException(
                new Status(ORDER_STATE_CANCEL, "purchase of " + req.getProductId() + " cancelled: no payment service")));
    }

    /** No subscription management screen exists here. */
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return Tasks.forException(new IapApiException(
                new Status(ORDER_STATE_CANCEL, "no IAP activity of type " + req.getType())));
    }
}

package premium

import com.huawei.hms.iap.entity.ProductInfo

/**
 * It is used as a data class for Premium subscriptions that can
 * be purchased through Huawei IAP.
 *
 * @param plan The premium plan.
 * @param details The Huawei IAP product information of the plan.
 */
data class PremiumSubscription(
    val plan: PremiumPlan,
    val details: ProductInfo
)

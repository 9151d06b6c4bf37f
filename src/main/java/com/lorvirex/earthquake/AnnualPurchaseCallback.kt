/*
 * Handler the annual premium card passes to BillingManager.purchase; its body is empty.
 */
package com.lorvirex.earthquake

import com.android.billingclient.api.Purchase

internal object AnnualPurchaseCallback
{
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
    {

    }
}

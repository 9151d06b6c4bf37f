/*
 * Handler the monthly premium card passes to BillingManager.purchase; its body is empty.
 */
package com.lorvirex.earthquake

import com.android.billingclient.api.Purchase

internal object MonthlyPurchaseCallback
{
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
    {

    }
}

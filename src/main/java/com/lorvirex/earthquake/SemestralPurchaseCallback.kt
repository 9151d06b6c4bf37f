/*
 * Handler the semestral premium card passes to BillingManager.purchase; its body is empty.
 */
package com.lorvirex.earthquake

import com.android.billingclient.api.Purchase

internal object SemestralPurchaseCallback
{
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
    {

    }
}

package com.lorvirex.earthquake

import com.android.billingclient.api.a_2

/**
 * Purchase result handler for the six-month plan. Its body is empty.
 */
internal object SemestralPurchaseCallback
{
    fun onPurchaseResult(responseCode: Int, purchase: a_2?)
    {

    }
}

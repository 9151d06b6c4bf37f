/*
 * Answers every billing request inside the call, with the fixed unavailable code and a null
 * purchase, and keeps no connection or state. requestUpgrade is the only method that has an
 * effect.
 */
package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.Purchase
import com.lorvirex.earthquake.PremiumDetailActivity

/**
 * The oldest version's billing helper. No store is reachable here, so every answer is unpaid:
 * connect and purchase report billing unavailable with no purchase, and no one is premium.
 */
class BillingManager {
    /** Calls back with the response code (3, billing unavailable) and no purchase to launch. */
    fun connect(context: Context, onConnected: (Int, Purchase?) -> Unit) = onConnected(BILLING_UNAVAILABLE, null)

    /** Hands a pending purchase on to the store; with no store there is nothing to launch. */
    fun launch(purchase: Purchase, activity: Activity) {}

    /** Asks the store for [sku]: answered unavailable, with no purchase. */
    fun purchase(sku: String, activity: Activity, onResult: (Int, Purchase?) -> Unit) = onResult(BILLING_UNAVAILABLE, null)

    /**
     * Always false, because no purchase is ever recorded.
     */
    fun isPremium(context: Context): Boolean = false

    /** Shows the premium plans to a user who asked for a premium-only setting. */
    fun requestUpgrade(activity: Activity) = activity.startActivity(Intent(activity, PremiumDetailActivity::class.java))

    companion object {
        // Equals the billing library's BILLING_UNAVAILABLE response code, so callers can compare
        // it with the library constant.
        const val BILLING_UNAVAILABLE = 3
        // by lazy builds the instance on first read, synchronised by default, so every caller
        // shares one object.
        val instance: BillingManager by lazy { BillingManager() }
    }
}

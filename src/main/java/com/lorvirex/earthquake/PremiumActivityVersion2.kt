/*
 * Screen offering three premium subscriptions. initViews picks a light or dark header image from
 * isDarkTheme and wires each card to a companion handler. Each handler starts a BillingManager
 * purchase with its SKU and callback object, then logs a purchase-intent event with the same SKU.
 * The callback objects have empty bodies, so purchase results are not acted on here.
 */
package com.lorvirex.earthquake

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.card.MaterialCardView
import common.Analytics
import common.BillingManager

class PremiumActivityVersion2 : AppCompatActivity()
{

    private lateinit var headerImage: ImageView

    private lateinit var annualButton: MaterialCardView

    private lateinit var semestralButton: MaterialCardView

    private lateinit var monthlyButton: MaterialCardView

    /**
     * This instance is used only for the dark-theme check; events go through Analytics.log.
     */
    private val analytics = Analytics()

    private fun initViews()
    {
        headerImage = findViewById(R.id.PremiumHeader)
        annualButton = findViewById(R.id.PremiumAnualBuyButton)
        semestralButton = findViewById(R.id.PremiumSemestralBuyButton)
        monthlyButton = findViewById(R.id.PremiumMensualBuyButton)
        annualButton.setOnClickListener { purchaseAnnual(this, it) }
        semestralButton.setOnClickListener { purchaseSemestral(this, it) }
        monthlyButton.setOnClickListener { purchaseMonthly(this, it) }
        // A dark theme selects the title image meant for dark backgrounds.
        when(analytics.isDarkTheme(this))
        {
            true ->   headerImage.setImageResource(R.drawable.sassla_premium_title_dark)
            else ->   headerImage.setImageResource(R.drawable.sassla_premium_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_version_2)
        initViews()
        Analytics.log("sassla_premium_activity_launched", null, this)
    }

    companion object
    {
        // The intent event is logged right after purchase returns, whatever the later billing
        // outcome.
        private fun purchaseAnnual(activity: PremiumActivityVersion2, view: View)
        {
            BillingManager.instance.purchase(
                "sassla_premium_annual_03_2021",
                activity,
                AnnualPurchaseCallback::onPurchaseResult
            )
            Analytics.log(
                "sassla_premium_purchase_intent",
                mapOf(Pair("sku", "sassla_premium_annual_03_2021")),
                activity
            )
        }

        // Same flow as purchaseAnnual, with the biannual SKU and SemestralPurchaseCallback.
        private fun purchaseSemestral(activity: PremiumActivityVersion2, view: View)
        {
            BillingManager.instance.purchase(
                "sassla_premium_biannual_03_2021",
                activity,
                SemestralPurchaseCallback::onPurchaseResult
            )
            Analytics.log(
                "sassla_premium_purchase_intent",
                mapOf(Pair("sku", "sassla_premium_biannual_03_2021")),
                activity
            )
        }

        // Same flow, with the monthly SKU and MonthlyPurchaseCallback.
        private fun purchaseMonthly(activity: PremiumActivityVersion2, view: View)
        {
            BillingManager.instance.purchase(
                "sassla_premium_monthly_03_2021",
                activity,
                MonthlyPurchaseCallback::onPurchaseResult
            )
            Analytics.log(
                "sassla_premium_purchase_intent",
                mapOf(Pair("sku", "sassla_premium_monthly_03_2021")),
                activity
            )
        }
    }
}

/*
 * Shows the premium upsell screen. It fills its texts from remote config, renders feature rows
 * and, after the store session is ready, queries the yearly and then the monthly product. Each
 * product result is posted to the application handler and fills one plan card with a price line.
 * The two cards share the selection kept in currentSubscription: updateSubscription only stores
 * the first plan it receives and starts a purchase on later ones, while the positive button buys
 * whatever is current. onResume leaves for the dashboard as soon as premium is active.
 */
package com.lorvirex.earthquake.usecases.premium

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import analytics.AnalyticsTracker
import com.huawei.hms.iap.entity.ProductInfo
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCore
import app.binding.CardDetailBinding
import featureui.FeatureRenderer as FeatureToggleRenderer
import features.FeatureRegistry as FeatureToggles
import features.FeatureId as ToggleId
import java.text.NumberFormat
import java.util.Locale
import premium.PremiumPlan
import premium.PremiumSubscription
import premium.StoreProviderSession
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import ui.ViewUtils as DimensionUtils

class PremiumActivity : AppCompatActivity() {
    private lateinit var binding: CardDetailBinding
    /**
     * Set by showYearlyPlan and stays null until that product loads, so a card tap before then
     * only changes the card styling.
     */
    private var yearlySubscription: PremiumSubscription? = null
    private var monthlySubscription: PremiumSubscription? = null
    /**
     * The plan that the purchase button buys. Its null state is what updateSubscription uses to
     * tell the first preselection from a later user choice.
     */
    private var currentSubscription: PremiumSubscription? = null

    private lateinit var scaleUpAnimation: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CardDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val toggles = FeatureToggles.featuresFor(this)
        // Every toggle except the ALWAYS_ON one becomes a row in listContainer, in the order
        // featuresFor returns them.
        toggles.forEach { toggle ->
            if (toggle.id == ToggleId.ALWAYS_ON.id) return@forEach
            FeatureToggleRenderer.render(binding.listContainer, toggle)
        }

        // Content now draws behind the system bars, and applyWindowInsets pads the bottom so the
        // layout clears the navigation bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        applyWindowInsets()

        binding.closeButton.setOnClickListener {
            // The source extra is null when the activity was started without extras, and it is
            // passed on as null.
            AnalyticsTracker.trackPremiumFlowCanceled(intent.extras?.getString(ARG_PREMIUM_SOURCE))
            finish()
        }

        binding.toolbar.setNavigationOnClickListener {
            AnalyticsTracker.trackPremiumFlowCanceled(intent.extras?.getString(ARG_PREMIUM_SOURCE))
            finish()
        }

        binding.detail7.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_SPEED_COMPARISON_TITLE)
        binding.detail4.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_SPEED_COMPARISON_FREE_USERS_TITLE)
        binding.detail3.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_SPEED_COMPARISON_FREE_USERS_DESCRIPTION)
        binding.detail6.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_SPEED_COMPARISON_PREMIUM_USERS_TITLE)
        binding.detail5.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_SPEED_COMPARISON_PREMIUM_USERS_DESCRIPTION)
        binding.footerNote.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_ACTIVITY_TITLE)
        binding.footerText.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_ACTIVITY_SUBTITLE)
        binding.detail2.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PLAN_LIST_TITLE)
        binding.headerText.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PRICE_PER_DAY_SUMMARY)

        // Does nothing until a plan has loaded, because currentSubscription is still null.
        binding.positiveButton.setOnClickListener {
            currentSubscription?.let {
                StoreProviderSession.launchPurchase(this, it.details, intent.extras?.getString(ARG_PREMIUM_SOURCE))
            }
        }

        scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up)

        // The progress indicator stays visible until showMonthlyPlan hides it and reveals both
        // cards; the yearly result alone never hides it.
        binding.progressIndicator.visibility = View.VISIBLE

        // The yearly card starts checked, which matches showYearlyPlan preselecting the yearly
        // plan.
        binding.firstCard.isChecked = true
        binding.secondCard.isChecked = false

        binding.firstCard.setOnClickListener {
            // Once a plan is current, this call goes through updateSubscription to startPurchase,
            // so the tap buys at once rather than only selecting.
            yearlySubscription?.let {
                updateSubscription(it)
            }
            // The selected card gets a 5 dp stroke and the other card gets none.
            binding.firstCard.strokeWidth = DimensionUtils.dpToPx(5.0f, this)
            binding.secondCard.strokeWidth = DimensionUtils.dpToPx(0.0f, this)
            binding.firstCard.isChecked = true
            binding.secondCard.isChecked = false
            // Clearing the animation first lets the scale animation restart when the card is
            // tapped again.
            binding.firstCard.clearAnimation()
            binding.firstCard.startAnimation(scaleUpAnimation)
        }

        binding.secondCard.setOnClickListener {
            monthlySubscription?.let {
                updateSubscription(it)
            }
            binding.secondCard.strokeWidth = DimensionUtils.dpToPx(5.0f, this)
            binding.firstCard.strokeWidth = DimensionUtils.dpToPx(0.0f, this)
            binding.secondCard.isChecked = true
            binding.firstCard.isChecked = false
            binding.secondCard.clearAnimation()
            binding.secondCard.startAnimation(scaleUpAnimation)
        }

        binding.footerSubtext.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PLAN_LIST_TERMS_TITLE)
        binding.positiveButton.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PLAN_LIST_CTA_BUTTON)
        binding.detail1.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PLAN_LIST_ONE_YEAR_TITLE)
        binding.subtitle.text =
            RemoteConfigHelper.getString(UiStringKey.PREMIUM_PLAN_LIST_ONE_MONTH_TITLE)

        // Products are queried only from the callback that ensurePremium runs.
        StoreProviderSession.ensurePremium(this) { loadPremiumProducts() }

        AnalyticsTracker.trackPremiumFlow(false, intent.extras?.getString(ARG_PREMIUM_SOURCE))
        AnalyticsTracker.trackPremiumFlowStep("PremiumActivity")
    }

    private fun loadPremiumProducts() {
        // The monthly query starts inside the yearly callback, so the two requests run one after
        // the other. Each result is posted on its own, and a null result leaves that card
        // unfilled.
        loadProduct("sassla_premium_yearly_01_2023") { productInfo ->
            loadProduct("sassla_premium_monthly_01_2023") { foregoneProductInfo ->
                foregoneProductInfo?.let {
                    ApplicationCore.applicationHandler?.post { showMonthlyPlan(it) }
                }
            }
            productInfo?.let {
                ApplicationCore.applicationHandler?.post { showYearlyPlan(it) }
            }
        }
    }

    private fun notifyProductResult(
        cancelBlock: (ProductInfo?) -> Unit,
        success: Boolean,
        productInfo: ProductInfo?
    ) {
        // A success with null info is handled like a failure, so the listener gets null.
        if (success && productInfo != null) {
            productInfo.toString()
            productInfo.productId
            productInfo.subFreeTrialPeriod
            return cancelBlock(productInfo)
        }
        return cancelBlock(null)
    }

    private fun loadProduct(
        productId: String,
        listener: (ProductInfo?) -> Unit,
    ) {
        StoreProviderSession.queryProductInfo(productId) { success, productInfo ->
            notifyProductResult(listener, success, productInfo)
        }
    }

    private fun showMonthlyPlan(info: ProductInfo) {
        // The result can arrive after the screen has closed, so views are touched only while the
        // activity is alive.
        if (isFinishing || isDestroyed)
            return
        monthlySubscription = PremiumSubscription(
            PremiumPlan.MONTHLY,
            info
        )
        binding.progressIndicator.visibility = View.GONE
        binding.firstCard.visibility = View.VISIBLE
        binding.secondCard.visibility = View.VISIBLE
        if (RemoteConfigHelper.getBoolean(UiStringKey.PREMIUM_DISPLAY_PRICE_PER_DAY)) {
            // microsPrice is the price in millionths of the currency unit. For example, 4990000
            // micros gives 4.99 / 31 ≈ 0.161, which is shown as 0.2.
            val oneDayPrice = info.microsPrice / 1000000.0 / 31.0
            binding.detail9.text = resources.getString(
                R.string.premium_price_per_day,
                String.format(Locale.getDefault(), "%.1f", oneDayPrice)
            )
        } else {
            // Twice the real price, struck through, in front of the real price
            val price = info.microsPrice / 1000000.0 * 2
            // The number is formatted with the default locale's currency format; for example, a
            // price of 4.99 becomes 9.98 before formatting.
            val formatted = NumberFormat.getCurrencyInstance().format(price)
            val text: SpannableString = SpannableString("$formatted ${info.price}")
            // The strikethrough covers only the formatted doubled price and not the store's price
            // string that follows the space.
            text.setSpan(
                StrikethroughSpan(), 0, formatted.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.detail9.text = text
        }
    }

    private fun showYearlyPlan(info: ProductInfo) {
        if (isDestroyed || isFinishing) return
        val subscription = PremiumSubscription(PremiumPlan.YEARLY, info)
        yearlySubscription = subscription
        // When the yearly plan first arrives this only preselects it, because currentSubscription
        // is still null unless a plan was set earlier.
        updateSubscription(subscription)
        val displayPricePerDay = RemoteConfigHelper.getBoolean(UiStringKey.PREMIUM_DISPLAY_PRICE_PER_DAY)
        if (displayPricePerDay) {
            binding.detail8.visibility = View.GONE
            // For example, 39990000 micros gives 39.99 / 365 ≈ 0.110, which is shown as 0.1.
            val oneDayPrice = info.microsPrice / 1000000.0 / 365.0
            binding.detail10.text = resources.getString(
                R.string.premium_price_per_day,
                String.format(Locale.getDefault(), "%.1f", oneDayPrice)
            )
        } else {
            binding.detail8.visibility = View.VISIBLE
            // This is Long arithmetic, so the fraction is dropped before dividing by 12. For
            // example, 39990000 micros gives 39 / 12 = 3, followed by the currency code.
            binding.detail8.text =
                getString(R.string.premium_price_per_month, "${(info.microsPrice / 1000000) / 12} ${info.currency}")
            val price = info.microsPrice / 1000000.0 * 2
            val formatted = NumberFormat.getCurrencyInstance().format(price)
            val text: SpannableString = SpannableString("$formatted ${info.price}")
            text.setSpan(
                StrikethroughSpan(), 0, formatted.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.detail10.text = text
        }
    }

    // The first selected plan is only preselected; any later selection starts the purchase
    fun updateSubscription(subscription: PremiumSubscription) {
        val isFirstSelection = currentSubscription == null
        currentSubscription = subscription
        if (!isFirstSelection) {
            startPurchase()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to this screen after premium has become active
        // sends the user to the dashboard.
        checkPremium()
    }

    private fun checkPremium() {
        if (!StoreProviderSession.isPremiumActive())
            return
        val premiumIntent = Intent(this, PremiumDashboardActivity::class.java)
        startActivity(premiumIntent)
        // Finishing removes this screen, so Back from the dashboard does not return to the upsell.
        finish()
    }

    /**
     * Makes the same call as the positive button and is reached only through updateSubscription.
     */
    private fun startPurchase() {
        currentSubscription?.let {
            StoreProviderSession.launchPurchase(this, it.details, intent.extras?.getString(ARG_PREMIUM_SOURCE))
        }
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            applyInsetsPadding(view, windowInsets)
        }
    }

    private fun applyInsetsPadding(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the bottom padding follows the system bar inset, and the other sides keep their
        // layout padding.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }

    companion object {
        /**
         * Key of the string extra that names where the premium flow was opened. It is forwarded to
         * analytics and to launchPurchase.
         */
        private const val ARG_PREMIUM_SOURCE = "source"
    }
}

/*
 * Renders one day header of a timeline list and, for today's header, fills a slot with either a
 * native ad or a delayed highlight animation, chosen by a remote-config string. bind decides the
 * case from header.daysAgo, sets adShowPending and then calls loadOrShowAd or setAdVisible. Loaded
 * native ads go through onNativeAdLoaded into the app-wide ApplicationCore.cachedNativeAd and are
 * drawn by populateNativeAdView, which keeps the inflated view in MenuActivity.nativeAdView. The
 * holder registers itself with the activity and with EqwAlertManager, and their visibility
 * callbacks only show or hide the ad after bind has set adShowPending to true.
 */
package app.alerts.map

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alertmanager.EqwAlertManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import app.resources.MenuResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.time.ServerTimeSync
import ui.ViewUtils
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.card.MaterialCardView
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import concurrency.AppScope
import ads.AdImpressionEvent
import ads.HighlightAnimator
import ads.NativeAdLayoutResolver
import logging.ErrorLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import premium.StoreProviderSession
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import ads.AdClient
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import app.popup.PopUpClient

/**
 * Implements PopUpClient and AdClient so that the activity and the alert manager can push
 * visibility changes, which arrive as onVisibilityChanged and onPopUpVisibilityChanged.
 */
class TimelineHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), PopUpClient, AdClient {

    /**
     * Every context lookup in this class reads rootView.context and casts it with as? to
     * MenuActivity, so any other context type makes those steps do nothing.
     */
    val rootView: View = view

    /** Container shown for today's header */
    private val headerContainer: LinearLayout = view.findViewById(ColorResourceIds.timeline_header_container)

    /** Highlight label animated for today's header */
    private val highlightLabel: TextView = view.findViewById(ColorResourceIds.timeline_header_highlight)

    /** Date label of the header */
    private val dateLabel: TextView = view.findViewById(ColorResourceIds.timeline_header_date)

    /**
     * Used only when the remote-config switch is not "1": it is shown and attached in loadOrShowAd
     * and hidden by setAdVisible(false).
     */
    private val highlightAnimator = HighlightAnimator()

    /**
     * Becomes true only in bind for a today header that is past first open, and is reset to false
     * by every other bind path. Both visibility callbacks return early while it is false, so
     * headers that are not today's ignore popup and activity changes.
     */
    private var adShowPending = false

    // -------------------------------------------------------------------------

    init {
        // The safe cast gives null when the item view's context is not a MenuActivity, and then
        // only the alert manager registration runs. Each holder instance registers itself once,
        // when it is created.
        val activity = view.context as? MenuActivity
        activity?.addClient(this)
        EqwAlertManager.registerPopUpClient(this)
    }

    // -------------------------------------------------------------------------
    // Ad logic
    // -------------------------------------------------------------------------

    private var adLoader: AdLoader? = null

    /**
     * Runs the early exits in order: premium active, the popup-alerts preference set to true, then
     * the activity's visible or focused flag being true. Any one of them stops the method before
     * it loads or shows anything. Past these checks, the remote-config string picks the native-ad
     * path or the highlight path.
     */
    private fun loadOrShowAd() {

        if (StoreProviderSession.isPremiumActive()) return
        if (PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, false)) return

        val activity = rootView.context as? MenuActivity
        if (activity?.visible == true) return

        val menuActivity = rootView.context as? MenuActivity
        if (menuActivity?.focused == true) return

        // Only the exact string "1" selects the native-ad path, and any other value falls through
        // to the highlight animation.
        if (RemoteConfigHelper.getString(UiStringKey.ADS_BANNER_OR_NATIVE) == "1") {

            // Reuse an ad already kept in the shared native-ad cache before asking the loader for a
            // new one; when there is none, destroy any leftover ad the state still returns.
            if (ApplicationCore.cachedNativeAd.hasAd()) {
                // The non-null assertion on ad depends on hasAd() being true only when ad is set.
                // The cached ad is drawn at once, and a new request is still sent at the loadAd
                // call below.
                populateNativeAdView(
                    rootView.findViewById(ColorResourceIds.native_ad_container),
                    ApplicationCore.cachedNativeAd.ad!!
                )
            } else {
                ApplicationCore.cachedNativeAd.ad?.let { it.destroy() }
            }

            // When a loader already exists it is kept, but loadAd still runs on every call. A
            // cached ad shown above can therefore be replaced shortly after by onNativeAdLoaded.
            if (adLoader == null) {

                adLoader = AdLoader.Builder(rootView.context, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd { onNativeAdLoaded(it) }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            adError.toString()
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setMediaAspectRatio(2)
                            .setAdChoicesPlacement(1)
                            .build()
                    )
                    .build()
            }

            // Each call sends a fresh request, and results arrive through the forNativeAd callback
            // into onNativeAdLoaded.
            adLoader?.loadAd(AdRequest.Builder().build())

        } else {

            // The wait lets the layout settle. Because the holder can be detached or recycled
            // during it, the attach check comes after the delay.
            AppScope.scope.launch {

                delay(500L)

                try {
                    if (!rootView.isAttachedToWindow) return@launch

                    // The 200 passed here is forwarded unchanged to HighlightAnimator.show, and
                    // attach then ties the animator to this holder's root view.
                    highlightAnimator.show(rootView.context, 200)
                    highlightAnimator.attach(rootView)

                } catch (ex: Exception) {
                    // An exception from show or attach is logged here and the coroutine ends
                    // without rethrowing.
                    ErrorLogger.log(ex)
                }
            }
        }
    }

    /**
     * Rejects the ad, and destroys it, when the activity is finishing or destroyed or the root
     * view is detached, so a rejected ad is never stored. The same three checks run again inside
     * the coroutine because activity and view state can change between this callback and the
     * coroutine running.
     */
    private fun onNativeAdLoaded(ad: NativeAd) {
        ad.toString()

        val activity = rootView.context as? MenuActivity
        if (activity != null && activity.isFinishing) {
            ad.destroy()
            return
        }

        val menuActivity = rootView.context as? MenuActivity
        if (menuActivity != null && menuActivity.isDestroyed) {
            ad.destroy()
            return
        }

        if (!rootView.isAttachedToWindow) {
            ad.destroy()
            return
        }

        AppScope.scope.launch {

            val activityForFinishingCheck = rootView.context as? MenuActivity
            if (activityForFinishingCheck != null && activityForFinishingCheck.isFinishing) {
                ad.destroy()
                return@launch
            }

            val activityForDestroyedCheck = rootView.context as? MenuActivity
            if (activityForDestroyedCheck != null && activityForDestroyedCheck.isDestroyed) {
                ad.destroy()
                return@launch
            }

            if (!rootView.isAttachedToWindow) {
                ad.destroy()
                return@launch
            }

            // Store the ad in the shared native-ad cache only after every lifecycle check has
            // passed, so a view holder that outlives its activity never publishes an ad that
            // nothing will display.
            // Destroy whatever ad the shared state still holds before storing the new one, so at
            // most one loaded ad stays alive across all header holders.
            ApplicationCore.cachedNativeAd.ad?.let { it.destroy() }
            // Pairs the ad with a server-corrected timestamp, and this record becomes the ad that
            // loadOrShowAd reuses on later calls from any header holder.
            ApplicationCore.cachedNativeAd = AdImpressionEvent(ad, ServerTimeSync.getCorrectedCurrentTimeMillis())

            // The container is looked up again from rootView, so the ad goes into this holder's
            // own native_ad_container.
            populateNativeAdView(rootView.findViewById(ColorResourceIds.native_ad_container), ad)
        }
    }

    /**
     * The remote-config long is narrowed to Int and mapped by NativeAdLayoutResolver to a layout
     * resource. The when below registers asset views only for the four known layouts. A resource
     * outside those four is still inflated, bound and added, but with no asset views registered.
     */
    private fun populateNativeAdView(
        newAdContainerView: ViewGroup,
        nativeAd: NativeAd
    ) {
        val layoutVersion = RemoteConfigHelper.getLong(UiStringKey.ADS_NATIVE_LAYOUT_VERSION).toInt()

        val adLayoutRes = NativeAdLayoutResolver.resolve(layoutVersion)

        val layoutInflater = LayoutInflater.from(rootView.context)

        // Inflated with no parent because the view is added to the container at the end. The
        // resolved layout's root must be a NativeAdView, or the cast throws.
        val adView = layoutInflater.inflate(adLayoutRes, null) as NativeAdView

        when (adLayoutRes) {
            MenuResourceIds.native_ad_layout_v1 -> {
                // --- 1) MediaView for images/video
                val mediaView: MediaView = adView.findViewById(ColorResourceIds.native_ad_media)
                // Registering the MediaView lets the ad SDK render the ad's main image or video
                // into it.
                adView.mediaView = mediaView
                // imágenes responsive
                adView.mediaView?.setOnHierarchyChangeListener(object :
                    ViewGroup.OnHierarchyChangeListener {
                    // The SDK adds the media children itself, so adjustViewBounds is set here as
                    // each ImageView child arrives, letting the image keep its aspect ratio inside
                    // the MediaView.
                    override fun onChildViewAdded(parent: View?, child: View?) {
                        if (child is ImageView) {
                            (child as ImageView).adjustViewBounds = true
                        }
                    }

                    override fun onChildViewRemoved(parent: View?, child: View?) {}
                })

                // --- 2) Ad icon
                val adAppIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_icon)
                // The whole icon card is hidden when there is no icon, so no empty frame stays in
                // the layout. iconView is registered only when a drawable exists.
                val adAppIconCard: MaterialCardView = adView.findViewById(ColorResourceIds.native_ad_icon_card)
                // the Icon of the Ad can be null
                if (nativeAd.getIcon()?.drawable != null) {
                    adAppIcon.setImageDrawable(nativeAd.getIcon()!!.drawable)
                    adView.iconView = adAppIcon
                    adAppIconCard.visibility = View.VISIBLE
                } else {
                    adAppIconCard.visibility = View.GONE
                }

                // --- 3) Headline (TITLE)
                val adHeadline: TextView = adView.findViewById(ColorResourceIds.native_ad_headline)
                adHeadline.text = nativeAd.getHeadline()
                // Assigning the headline view registers it as the headline asset.
                adView.headlineView = adHeadline

                // --- 4) Attribution (Advertiser or Store)
                val adAttribution: TextView = adView.findViewById(ColorResourceIds.native_ad_attribution)
                // Store is used only when it is non-empty and the advertiser is empty. For
                // example, with both store and advertiser set, the else-if branch shows the
                // advertiser and registers advertiserView.
                if (!nativeAd.getStore()
                        .isNullOrEmpty() && (nativeAd.getAdvertiser().isNullOrEmpty())
                ) {
                    // prefer Store if present
                    adAttribution.text = nativeAd.getStore()
                    adView.storeView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else if (!nativeAd.getAdvertiser().isNullOrEmpty()) {
                    adAttribution.text = nativeAd.getAdvertiser()
                    adView.advertiserView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else {
                    adAttribution.text = ""
                    adAttribution.visibility = View.GONE
                }

                // --- 5) Star Rating OR Attribution
                val adRating: RatingBar = adView.findViewById(ColorResourceIds.native_ad_rating)
                // A rating above 0.0 replaces the attribution line. A null or 0.0 rating hides the
                // bar and sets the attribution to VISIBLE, even when step 4 had set it to GONE
                // with empty text. With no store, no advertiser and no rating, an empty
                // attribution line is shown.
                if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                    adRating.rating = nativeAd.getStarRating()!!.toFloat()
                    adRating.visibility = View.VISIBLE

                    adAttribution.visibility = View.GONE
                } else {
                    // Hide star-rating UI if not present
                    adRating.visibility = View.GONE

                    adAttribution.visibility = View.VISIBLE
                }

                // --- 6) Call To Action
                val adCallToAction: Button = adView.findViewById(ColorResourceIds.native_ad_call_to_action)
                adCallToAction.text = nativeAd.getCallToAction()
                adView.callToActionView = adCallToAction

                // --- 7) Premium button opens the premium screen
                val makeItSafeButton: TextView = adView.findViewById(ColorResourceIds.native_ad_premium_button)
                // Only layout v1 has a premium button, and it opens the premium screen with the v1
                // source extra.
                makeItSafeButton.setOnClickListener { v -> openPremiumFromAdV1(v) }
            }
            // Layout v2 adds a body text. Its rating never changes the attribution's visibility,
            // so the rating bar and the attribution line can both show.
            MenuResourceIds.native_ad_layout_v2 -> {
                // --- 1) MediaView for images/video
                val mediaView: MediaView = adView.findViewById(ColorResourceIds.native_ad_media)
                adView.mediaView = mediaView
                // imágenes responsive
                adView.mediaView?.setOnHierarchyChangeListener(object :
                    ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View?, child: View?) {
                        if (child is ImageView) {
                            (child as ImageView).adjustViewBounds = true
                        }
                    }

                    override fun onChildViewRemoved(parent: View?, child: View?) {}
                })

                // --- 2) Ad icon
                val adAppIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_icon)
                val adAppIconCard: MaterialCardView = adView.findViewById(ColorResourceIds.native_ad_icon_card)
                // the Icon of the Ad can be null
                if (nativeAd.getIcon()?.drawable != null) {
                    adAppIcon.setImageDrawable(nativeAd.getIcon()!!.drawable)
                    adView.iconView = adAppIcon
                    adAppIconCard.visibility = View.VISIBLE
                } else {
                    adAppIconCard.visibility = View.GONE
                }

                // --- 3) Headline (TITLE)
                val adHeadline: TextView = adView.findViewById(ColorResourceIds.native_ad_headline)
                adHeadline.text = nativeAd.getHeadline()
                adView.headlineView = adHeadline

                // --- 4) Attribution (Advertiser or Store)
                val adAttribution: TextView = adView.findViewById(ColorResourceIds.native_ad_attribution)
                if (!nativeAd.getStore()
                        .isNullOrEmpty() && (nativeAd.getAdvertiser().isNullOrEmpty())
                ) {
                    // prefer Store if present
                    adAttribution.text = nativeAd.getStore()
                    adView.storeView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else if (!nativeAd.getAdvertiser().isNullOrEmpty()) {
                    adAttribution.text = nativeAd.getAdvertiser()
                    adView.advertiserView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else {
                    adAttribution.text = ""
                    adAttribution.visibility = View.GONE
                }

                // --- 5) Body (DESCRIPTION)
                val adBody: TextView = adView.findViewById(ColorResourceIds.native_ad_body)
                // The body view is registered as an asset only when there is body text, and it
                // stays hidden otherwise.
                if (!nativeAd.getBody().isNullOrEmpty()) {
                    adBody.text = nativeAd.getBody()
                    adView.bodyView = adBody
                    adBody.visibility = View.VISIBLE
                } else {
                    adBody.text = ""
                    adBody.visibility = View.GONE
                }

                // --- 6) Star Rating (only if present)
                val adRating: RatingBar = adView.findViewById(ColorResourceIds.native_ad_rating)
                // Unlike v1 and v3, the attribution set in step 4 is left as it is whatever the
                // rating.
                if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                    adRating.rating = nativeAd.getStarRating()!!.toFloat()
                    adRating.visibility = View.VISIBLE
                } else {
                    adRating.visibility = View.GONE
                }

                // --- 7) Call To Action
                val adCallToAction: Button = adView.findViewById(ColorResourceIds.native_ad_call_to_action)
                adCallToAction.text = nativeAd.getCallToAction()
                adView.callToActionView = adCallToAction

                // --- 8) Info icon opens the premium screen
                val infoIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_info_icon)
                // The info icon, instead of a premium button, opens the premium screen with the v2
                // source extra.
                infoIcon.setOnClickListener { v -> openPremiumFromAdV2(v) }
            }
            // Layout v3 combines v2's body text with v1's rule that the rating and the attribution
            // replace each other.
            MenuResourceIds.native_ad_layout_v3 -> {
                // --- 1) MediaView for images/video
                val mediaView: MediaView = adView.findViewById(ColorResourceIds.native_ad_media)
                adView.mediaView = mediaView
                // imágenes responsive
                adView.mediaView?.setOnHierarchyChangeListener(object :
                    ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View?, child: View?) {
                        if (child is ImageView) {
                            (child as ImageView).adjustViewBounds = true
                        }
                    }

                    override fun onChildViewRemoved(parent: View?, child: View?) {}
                })

                // --- 2) Ad icon
                val adAppIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_icon)
                val adAppIconCard: MaterialCardView = adView.findViewById(ColorResourceIds.native_ad_icon_card)
                // the Icon of the Ad can be null
                if (nativeAd.getIcon()?.drawable != null) {
                    adAppIcon.setImageDrawable(nativeAd.getIcon()!!.drawable)
                    adView.iconView = adAppIcon
                    adAppIconCard.visibility = View.VISIBLE
                } else {
                    adAppIconCard.visibility = View.GONE
                }

                // --- 3) Headline (TITLE)
                val adHeadline: TextView = adView.findViewById(ColorResourceIds.native_ad_headline)
                adHeadline.text = nativeAd.getHeadline()
                adView.headlineView = adHeadline

                // --- 4) Attribution (Advertiser or Store)
                val adAttribution: TextView = adView.findViewById(ColorResourceIds.native_ad_attribution)
                if (!nativeAd.getStore()
                        .isNullOrEmpty() && (nativeAd.getAdvertiser().isNullOrEmpty())
                ) {
                    // prefer Store if present
                    adAttribution.text = nativeAd.getStore()
                    adView.storeView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else if (!nativeAd.getAdvertiser().isNullOrEmpty()) {
                    adAttribution.text = nativeAd.getAdvertiser()
                    adView.advertiserView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else {
                    adAttribution.text = ""
                    adAttribution.visibility = View.GONE
                }

                // --- 5) Body (DESCRIPTION)
                val adBody: TextView = adView.findViewById(ColorResourceIds.native_ad_body)
                if (!nativeAd.getBody().isNullOrEmpty()) {
                    adBody.text = nativeAd.getBody()
                    adView.bodyView = adBody
                    adBody.visibility = View.VISIBLE
                } else {
                    adBody.text = ""
                    adBody.visibility = View.GONE
                }

                // --- 6) Star Rating OR Attribution
                val adRating: RatingBar = adView.findViewById(ColorResourceIds.native_ad_rating)
                // Same rule as v1: a rating above 0.0 hides the attribution, and anything else
                // shows the attribution, even with empty text.
                if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                    adRating.rating = nativeAd.getStarRating()!!.toFloat()
                    adRating.visibility = View.VISIBLE

                    adAttribution.visibility = View.GONE
                } else {
                    // Hide star-rating UI if not present
                    adRating.visibility = View.GONE

                    adAttribution.visibility = View.VISIBLE
                }

                // --- 6) Call To Action
                val adCallToAction: Button = adView.findViewById(ColorResourceIds.native_ad_call_to_action)
                adCallToAction.text = nativeAd.getCallToAction()
                adView.callToActionView = adCallToAction

                // --- 7) Info icon opens the premium screen
                val infoIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_info_icon)
                infoIcon.setOnClickListener { v -> openPremiumFromAdV3(v) }
            }
            // Layout v4 registers no MediaView and has no premium or info control. Its icon,
            // headline, attribution, rating and call-to-action steps follow v1.
            MenuResourceIds.native_ad_layout_v4 -> {
                // --- 1) This layout has no MediaView

                // --- 2) Ad icon
                val adAppIcon: ImageView = adView.findViewById(ColorResourceIds.native_ad_icon)
                val adAppIconCard: MaterialCardView = adView.findViewById(ColorResourceIds.native_ad_icon_card)
                if (nativeAd.getIcon()?.drawable != null) {
                    adAppIcon.setImageDrawable(nativeAd.getIcon()!!.drawable)
                    adView.iconView = adAppIcon
                    adAppIconCard.visibility = View.VISIBLE
                } else {
                    adAppIconCard.visibility = View.GONE
                }

                // --- 3) Headline (TITLE)
                val adHeadline: TextView = adView.findViewById(ColorResourceIds.native_ad_headline)
                adHeadline.text = nativeAd.getHeadline()
                adView.headlineView = adHeadline

                // --- 4) Attribution (Advertiser or Store)
                val adAttribution: TextView = adView.findViewById(ColorResourceIds.native_ad_attribution)
                if (!nativeAd.getStore()
                        .isNullOrEmpty() && (nativeAd.getAdvertiser().isNullOrEmpty())
                ) {
                    adAttribution.text = nativeAd.getStore()
                    adView.storeView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else if (!nativeAd.getAdvertiser().isNullOrEmpty()) {
                    adAttribution.text = nativeAd.getAdvertiser()
                    adView.advertiserView = adAttribution
                    adAttribution.visibility = View.VISIBLE
                } else {
                    adAttribution.text = ""
                    adAttribution.visibility = View.GONE
                }

                // --- 5) Star Rating (with graceful fallback to Attribution when 0.0)
                val adRating: RatingBar = adView.findViewById(ColorResourceIds.native_ad_rating)
                // For example, a rating of 0.0 fails the > 0.0 test, so the bar is hidden and the
                // attribution line is set to VISIBLE.
                if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                    adRating.rating = nativeAd.getStarRating()!!.toFloat()
                    adRating.visibility = View.VISIBLE

                    adAttribution.visibility = View.GONE
                } else {
                    adRating.visibility = View.GONE

                    adAttribution.visibility = View.VISIBLE
                }

                // --- 6) Call To Action
                val adCallToAction: Button = adView.findViewById(ColorResourceIds.native_ad_call_to_action)
                adCallToAction.text = nativeAd.getCallToAction()
                adView.callToActionView = adCallToAction
            }
        }

        // The activity holds one NativeAdView shared by every header holder, so the ad view drawn
        // before is destroyed and cleared before the new one is stored.
        val baseActivity = rootView.context as? MenuActivity
        if (baseActivity?.nativeAdView != null) {
            // clean old ad
            val activityForAdDestroy = rootView.context as? MenuActivity
            activityForAdDestroy?.nativeAdView?.destroy()
            val activityForAdClear = rootView.context as? MenuActivity
            activityForAdClear?.nativeAdView = null
        }

        // Bind the ad to its view
        adView.setNativeAd(nativeAd)

        // Clear previous views, keep a reference in the activity and add the inflated view to the container
        newAdContainerView.removeAllViews()

        val menuActivity = rootView.context as? MenuActivity
        // Storing the view on the activity lets setAdVisible and the next populate call reach it
        // from any header holder.
        menuActivity?.nativeAdView = adView
        newAdContainerView.addView(adView)
    }

    /**
     * Each of the three premium openers differs only in the "source" extra, which records the
     * layout version the tap came from. The screen is started from the holder's context, not from
     * the tapped view.
     */
    private fun openPremiumFromAdV2(view: View) {
        val context = rootView.context
        context.startActivity(Intent(rootView.context, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v2") })
    }

    private fun openPremiumFromAdV3(view: View) {
        val context = rootView.context
        context.startActivity(Intent(rootView.context, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v3") })
    }

    private fun openPremiumFromAdV1(view: View) {
        val context = rootView.context
        context.startActivity(Intent(rootView.context, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v1") })
    }

    /**
     * On the native path, this only sets the visibility of the activity's stored ad view and never
     * loads a new ad. On the highlight path, true runs the full loadOrShowAd, so its premium,
     * preference and activity checks apply again, and false hides the animator.
     */
    private fun setAdVisible(visible: Boolean) {
        if (RemoteConfigHelper.getString(UiStringKey.ADS_BANNER_OR_NATIVE) == "1") {
            if (visible) {
                (rootView.context as? MenuActivity)?.nativeAdView?.visibility = View.VISIBLE
            } else {
                (rootView.context as? MenuActivity)?.nativeAdView?.visibility = View.GONE
            }
        } else {
            if (visible) {
                loadOrShowAd()
            } else {
                highlightAnimator.hide(rootView)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Public bind method
    // -------------------------------------------------------------------------

    fun bind(header: TimelineEventType.Header) {

        // -----------------------------------------------------------------
        // 1) Header from yesterday or earlier → hide card, highlight & ad
        // -----------------------------------------------------------------
        if (header.daysAgo >= 2) {
            // Branch order matters here. daysAgo 2 or more takes this branch, and exactly 1 takes
            // the next. For example, daysAgo = 3 shows the older label, hides the container and
            // turns the ad off.
            headerContainer.visibility = View.GONE
            // clearAnimation stops a highlight fade left over from the previous header this
            // recycled holder showed.
            highlightLabel.clearAnimation()
            dateLabel.text = rootView.context.resources.getString(StringRes.timeline_header_older)
            // Reset before hiding, so later visibility callbacks cannot show the ad on this
            // non-today row again.
            adShowPending = false
            setAdVisible(false)
            return
        } else if (header.daysAgo >= 1) {
            headerContainer.visibility = View.GONE
            highlightLabel.clearAnimation()
            dateLabel.text = rootView.context.resources.getString(StringRes.timeline_header_yesterday)
            adShowPending = false
            setAdVisible(false)
            return
        }

        // -----------------------------------------------------------------
        // 2) TODAY → highlight + ad
        // -----------------------------------------------------------------
        if (header.daysAgo >= 0) {

            // Only daysAgo == 0 can reach this point, because the branches above return for every
            // value of 1 or more.
            headerContainer.visibility = View.VISIBLE

            highlightLabel.clearAnimation()
            // The fade restarts from 0.25 alpha on every bind, because the clearAnimation call
            // just before drops any animation still running.
            highlightLabel.startAnimation(ViewUtils.fadeIn(fromAlpha = 0.25f))

            dateLabel.text = rootView.context.resources.getString(StringRes.timeline_header_today)

            // The default of true means a missing preference counts as first open. No ad or
            // highlight is shown until FIRST_OPEN is stored as false.
            if (PreferenceStore.getBoolean(PreferenceKey.FIRST_OPEN, true)) {
                adShowPending = false
                setAdVisible(false)
                return
            }

            // The flag is set before loading, so the popup and activity callbacks that arrive
            // later can show or hide this holder's ad.
            adShowPending = true
            loadOrShowAd()
            return
        }

        // -----------------------------------------------------------------
        // Fallback for negative days: the date label is left unchanged
        // -----------------------------------------------------------------
        headerContainer.visibility = View.GONE
        // Reached only for negative daysAgo: the container is hidden, the animation is cleared and
        // the ad is turned off.
        highlightLabel.clearAnimation()

        rootView.context.resources.getString(StringRes.timeline_header_older)
        adShowPending = false
        setAdVisible(false)
    }

    // -------------------------------------------------------------------------
    // PopUpClient & AdClient callbacks
    // -------------------------------------------------------------------------

    override fun onVisibilityChanged(visible: Boolean) {

        // Ignored unless bind last saw today's header past first open.
        if (adShowPending == false) {
            return
        }

        // The flag is inverted before use: visible = true calls setAdVisible(false), and visible =
        // false calls setAdVisible(true).
        setAdVisible(!visible)
    }

    override fun onPopUpVisibilityChanged(resumed: Boolean) {

        // Same gate as onVisibilityChanged, so only a pending today header reacts to popup
        // changes.
        if (adShowPending == false) {
            return
        }

        // resumed = true hides the ad, and false shows it again, either as the stored native view
        // or by running loadOrShowAd on the highlight path.
        setAdVisible(!resumed)
    }

    companion object
}

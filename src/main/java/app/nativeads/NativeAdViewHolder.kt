/*
 * Shows a native ad, or a fallback highlight animation, inside a RecyclerView header item. Which
 * one appears depends on a remote-config switch, on premium state and on whether an emergency
 * pop-up is showing. Both refreshAd and pop-up visibility callbacks lead to loadNativeAd. In
 * native mode it binds the app-wide cached ad at once and then requests a fresh one; otherwise it
 * starts the highlight after a short delay. A loaded ad passes through onNativeAdLoaded, which
 * checks the host is still alive, swaps the ad into the shared cache in ApplicationCore and hands
 * it to bindNativeAdView. The bound NativeAdView is stored on the hosting MenuActivity, so the
 * next bind can destroy it and pop-up changes can show or hide it.
 */
package app.nativeads

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alertmanager.EqwAlertManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import app.resources.MenuResourceIds
import app.time.ServerTimeSync
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import premium.StoreProviderSession
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import logging.ErrorLogger
import concurrency.AppScope
import ads.AdImpressionEvent
import ads.HighlightAnimator
import ads.NativeAdLayoutResolver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.popup.PopUpClient
import java.util.Objects

/**
 * Each holder wraps one header item view, and rootView is also the source of the context used to
 * reach the hosting MenuActivity, inflate layouts and start the premium screen.
 */
class NativeAdViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), PopUpClient {

    /**
     * Drives the fallback highlight animation; it is started and stopped only on paths where the
     * remote-config switch is not "1", when no native ad is requested.
     */
    private val adViewManager: HighlightAnimator = HighlightAnimator()
    /**
     * Built on the first native-mode load and reused for every later request from this holder, so
     * repeated calls issue new requests through one loader whose successes all end in
     * onNativeAdLoaded.
     */
    private var adLoader: AdLoader? = null

    init {
        // Registration happens in init, so a holder receives onPopUpVisibilityChanged from
        // construction onward, even before it is bound to an adapter position.
        EqwAlertManager.registerPopUpClient(this)
    }

    /**
     * Shared path for refreshAd and a pop-up closing. It does nothing for premium users or while
     * the stored pop-up-visible flag is true, so no ad is shown or animated alongside an emergency
     * alert; otherwise the remote-config value picks between a native ad and the highlight
     * fallback.
     */
    private fun loadNativeAd() {
        // The preference defaults to false, so a missing flag counts as no pop-up showing.
        if (StoreProviderSession.isPremiumActive() || PreferenceStore.getBoolean(
                PreferenceKey.POP_UP_ALERTS_VISIBLE,
                false
            )
        ) {
            return
        }
        // Only the exact string "1" selects native ads; any other value falls through to the
        // highlight animation.
        if (RemoteConfigHelper.getString(UiStringKey.ADS_BANNER_OR_NATIVE) == "1") {
            // A valid cached ad is bound immediately so the slot fills without waiting for the
            // network; the code still goes on to request a fresh ad, which replaces it when it
            // arrives.
            if (ApplicationCore.cachedNativeAd.isValid()) {
                val adContainer = rootView.findViewById<ViewGroup>(ColorResourceIds.nativeAdContainer)
                val cachedAd = ApplicationCore.cachedNativeAd.ad
                bindNativeAdView(adContainer, cachedAd!!)
            } else {
                // An invalid cached ad is released rather than shown; the cache entry itself is
                // reassigned only when the next ad loads in onNativeAdLoaded.
                val cachedAd = ApplicationCore.cachedNativeAd.ad
                cachedAd?.destroy()
            }

            if (adLoader == null) {
                // The builder routes each successful load to onNativeAdLoaded; the failure
                // listener neither retries nor changes any view, so the slot keeps whatever was
                // bound before.
                adLoader = AdLoader.Builder(rootView.context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd { onNativeAdLoaded(it) }
                    .withAdListener(
                        object : AdListener() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Objects.toString(adError)
                            }
                        }
                    )
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setMediaAspectRatio(2)
                            .setAdChoicesPlacement(1)
                            .build()
                    )
                    .build()
            }
            // A new request is made on every native-mode call, including right after a cached ad
            // was bound.
            val loader = adLoader
            loader?.loadAd(AdRequest.Builder().build())
        } else {
            // With native ads off, the highlight starts after a 500 ms delay. The attachment check
            // after the delay skips it if the item view has left its window in the meantime, and
            // any exception from setting up or starting the animation is logged instead of
            // propagating.
            AppScope.scope.launch {
                delay(500L)
                try {
                    if (!rootView.isAttachedToWindow) return@launch
                    adViewManager.setUp(rootView.context, 200)
                    adViewManager.start(rootView)
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            }
        }
    }

    /**
     * Called by the loader for each successful load. The first check drops the ad when a
     * MenuActivity host is finishing or destroyed or the view is detached; a host that is not a
     * MenuActivity is rejected only on detachment.
     */
    private fun onNativeAdLoaded(ad: NativeAd) {
        Objects.toString(ad)

        val activity = rootView.context as? MenuActivity
        if (activity != null && activity.isFinishing || (rootView.context as? MenuActivity)?.isDestroyed == true || !rootView.isAttachedToWindow) {
            ad.destroy()
            return
        }

        // The same checks run again inside the coroutine, because the activity or view may have
        // changed between the callback and the coroutine running; a rejected ad is destroyed and
        // never cached.
        AppScope.scope.launch {
            val currentActivity = rootView.context as? MenuActivity
            if (currentActivity != null && currentActivity.isFinishing || (rootView.context as? MenuActivity)?.isDestroyed == true || !rootView.isAttachedToWindow) {
                ad.destroy()
                return@launch
            }

            // The new ad replaces the cached state together with a server-corrected timestamp, so
            // later calls to loadNativeAd can rebind it without waiting for a load. The previous
            // ad is destroyed only now, so a dropped new ad leaves the cached one valid.
            ApplicationCore.cachedNativeAd.ad?.destroy()
            ApplicationCore.cachedNativeAd = AdImpressionEvent(ad, ServerTimeSync.getCorrectedCurrentTimeMillis())
            // Binds the ad just cached; later calls to loadNativeAd may bind it again from the
            // cache.
            val adContainer = rootView.findViewById<ViewGroup>(ColorResourceIds.nativeAdContainer)
            bindNativeAdView(adContainer, ad)
        }
    }

    /**
     * Inflates the layout chosen by the remote-config layout version, registers each asset view
     * with the NativeAdView, then attaches the ad. The version is read as a long and narrowed to
     * Int before NativeAdLayoutResolver maps it to a layout id. Each branch registers an icon,
     * store, advertiser or body view only when the ad supplies that asset, so an absent one is
     * hidden rather than registered empty. A layout id matching none of the four branches still
     * gets the ad attached and added, with no asset views registered.
     */
    private fun bindNativeAdView(adContainer: ViewGroup, ad: NativeAd) {
        val layoutVersion = RemoteConfigHelper.getLong(UiStringKey.ADS_NATIVE_LAYOUT_VERSION).toInt()
        val layoutId = NativeAdLayoutResolver.layoutIdFor(layoutVersion)
        val inflater = LayoutInflater.from(rootView.context)
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // addView below gives it the container's default layout params.
        val adView = inflater.inflate(layoutId, null) as NativeAdView

        if (layoutId == MenuResourceIds.nativeAdLayoutV1) {
            // Layout v1
            val mediaView = adView.findViewById<MediaView>(ColorResourceIds.adMediaView)
            adView.setMediaView(mediaView)
            // The media view adds its content child at runtime; this listener sets
            // adjustViewBounds on any ImageView child so an image keeps its aspect ratio within
            // the media view. The v2 and v3 branches install the same listener.
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {
                }
            })

            // The icon view is registered and its card shown only when the ad has an icon
            // drawable; otherwise the whole card is gone and no icon view is registered.
            val iconView = adView.findViewById<ImageView>(ColorResourceIds.adIconView)
            val iconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconCard)
            val drawable = ad.icon?.drawable
            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                adView.setIconView(iconView)
                iconContainer.visibility = View.VISIBLE
            } else {
                iconContainer.visibility = View.GONE
            }

            val headlineView = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            headlineView.text = ad.headline
            adView.setHeadlineView(headlineView)

            val storeView = adView.findViewById<TextView>(ColorResourceIds.adStore)
            // Store and advertiser share one text view, and the advertiser wins. For example,
            // store "S" with a null advertiser shows "S" as the store view; store "S" with
            // advertiser "A" shows "A" as the advertiser view; both empty hides the view.
            if (!ad.store.isNullOrEmpty() && ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.store
                adView.setStoreView(storeView)
                storeView.visibility = View.VISIBLE
            } else if (!ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.advertiser
                adView.setAdvertiserView(storeView)
                storeView.visibility = View.VISIBLE
            } else {
                storeView.text = ""
                storeView.visibility = View.GONE
            }

            val ratingBar = adView.findViewById<RatingBar>(ColorResourceIds.adRating)
            val rating = ad.starRating
            // In v1 a positive star rating takes the place of the store line: a rating of 4.5
            // shows the bar and hides the store view set above. A null or 0.0 rating hides the bar
            // and makes the store view visible again, even when the branch above had hidden it
            // with empty text. The rating bar is never registered with the NativeAdView.
            if (rating != null) {
                if (rating > 0.0) {
                    ratingBar.rating = rating.toFloat()
                    ratingBar.visibility = View.VISIBLE
                    storeView.visibility = View.GONE
                } else {
                    ratingBar.visibility = View.GONE
                    storeView.visibility = View.VISIBLE
                }
            } else {
                ratingBar.visibility = View.GONE
                storeView.visibility = View.VISIBLE
            }

            val ctaView = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            ctaView.text = ad.callToAction
            adView.setCallToActionView(ctaView)

            // In v1 the premium link is a TextView; v2 and v3 find an ImageView button under a
            // different id. Each opens the premium screen through its own handler.
            val premiumView = adView.findViewById<TextView>(ColorResourceIds.adPremiumText)
            premiumView.setOnClickListener {
                onPremiumClickV1(it)
            }
        } else if (layoutId == MenuResourceIds.nativeAdLayoutV2) {
            // Layout v2
            val mediaView = adView.findViewById<MediaView>(ColorResourceIds.adMediaView)
            adView.setMediaView(mediaView)
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {
                }
            })

            val iconView = adView.findViewById<ImageView>(ColorResourceIds.adIconView)
            val iconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconCard)
            val drawable = ad.icon?.drawable
            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                adView.setIconView(iconView)
                iconContainer.visibility = View.VISIBLE
            } else {
                iconContainer.visibility = View.GONE
            }

            val headlineView = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            headlineView.text = ad.headline
            adView.setHeadlineView(headlineView)

            val storeView = adView.findViewById<TextView>(ColorResourceIds.adStore)
            if (!ad.store.isNullOrEmpty() && ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.store
                adView.setStoreView(storeView)
                storeView.visibility = View.VISIBLE
            } else if (!ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.advertiser
                adView.setAdvertiserView(storeView)
                storeView.visibility = View.VISIBLE
            } else {
                storeView.text = ""
                storeView.visibility = View.GONE
            }

            val bodyView = adView.findViewById<TextView>(ColorResourceIds.adBody)
            // v2 adds a body line, registered with the ad view only when the body text is
            // non-empty.
            if (ad.body.isNullOrEmpty()) {
                bodyView.text = ""
                bodyView.visibility = View.GONE
            } else {
                bodyView.text = ad.body
                adView.setBodyView(bodyView)
                bodyView.visibility = View.VISIBLE
            }

            val ratingBar = adView.findViewById<RatingBar>(ColorResourceIds.adRating)
            val rating = ad.starRating
            // Unlike v1 and v3, the v2 rating never touches the store view, so a positive rating
            // such as 4.0 shows both the bar and the store or advertiser line.
            if (rating != null) {
                if (rating > 0.0) {
                    ratingBar.rating = rating.toFloat()
                    ratingBar.visibility = View.VISIBLE
                } else {
                    ratingBar.visibility = View.GONE
                }
            } else {
                ratingBar.visibility = View.GONE
            }

            val ctaView = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            ctaView.text = ad.callToAction
            adView.setCallToActionView(ctaView)

            val premiumView = adView.findViewById<ImageView>(ColorResourceIds.adPremiumButton)
            premiumView.setOnClickListener {
                onPremiumClickV2(it)
            }
        } else if (layoutId == MenuResourceIds.nativeAdLayoutV3) {
            // Layout v3
            val mediaView = adView.findViewById<MediaView>(ColorResourceIds.adMediaView)
            adView.setMediaView(mediaView)
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {
                }
            })

            val iconView = adView.findViewById<ImageView>(ColorResourceIds.adIconView)
            val iconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconCard)
            val drawable = ad.icon?.drawable
            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                adView.setIconView(iconView)
                iconContainer.visibility = View.VISIBLE
            } else {
                iconContainer.visibility = View.GONE
            }

            val headlineView = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            headlineView.text = ad.headline
            adView.setHeadlineView(headlineView)

            val storeView = adView.findViewById<TextView>(ColorResourceIds.adStore)
            if (!ad.store.isNullOrEmpty() && ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.store
                adView.setStoreView(storeView)
                storeView.visibility = View.VISIBLE
            } else if (!ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.advertiser
                adView.setAdvertiserView(storeView)
                storeView.visibility = View.VISIBLE
            } else {
                storeView.text = ""
                storeView.visibility = View.GONE
            }

            // v3 shows the body line under the same rule as v2.
            val bodyView = adView.findViewById<TextView>(ColorResourceIds.adBody)
            if (ad.body.isNullOrEmpty()) {
                bodyView.text = ""
                bodyView.visibility = View.GONE
            } else {
                bodyView.text = ad.body
                adView.setBodyView(bodyView)
                bodyView.visibility = View.VISIBLE
            }

            val ratingBar = adView.findViewById<RatingBar>(ColorResourceIds.adRating)
            val rating = ad.starRating
            // v3 follows the v1 rule: a positive rating hides the store line, while a missing or
            // zero rating forces it visible.
            if (rating != null) {
                if (rating > 0.0) {
                    ratingBar.rating = rating.toFloat()
                    ratingBar.visibility = View.VISIBLE
                    storeView.visibility = View.GONE
                } else {
                    ratingBar.visibility = View.GONE
                    storeView.visibility = View.VISIBLE
                }
            } else {
                ratingBar.visibility = View.GONE
                storeView.visibility = View.VISIBLE
            }

            val ctaView = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            ctaView.text = ad.callToAction
            adView.setCallToActionView(ctaView)

            val premiumView = adView.findViewById<ImageView>(ColorResourceIds.adPremiumButton)
            premiumView.setOnClickListener {
                onPremiumClickV3(it)
            }
        } else if (layoutId == MenuResourceIds.nativeAdLayoutBasic) {
            // Layout without media view
            val iconView = adView.findViewById<ImageView>(ColorResourceIds.adIconView)
            // The basic layout registers no media view and sets no premium click handler, so it
            // shows only icon, headline, store or advertiser, rating and call to action.
            val iconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconCard)
            val drawable = ad.icon?.drawable
            if (drawable != null) {
                iconView.setImageDrawable(drawable)
                adView.setIconView(iconView)
                iconContainer.visibility = View.VISIBLE
            } else {
                iconContainer.visibility = View.GONE
            }

            val headlineView = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            headlineView.text = ad.headline
            adView.setHeadlineView(headlineView)

            val storeView = adView.findViewById<TextView>(ColorResourceIds.adStore)
            if (!ad.store.isNullOrEmpty() && ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.store
                adView.setStoreView(storeView)
                storeView.visibility = View.VISIBLE
            } else if (!ad.advertiser.isNullOrEmpty()) {
                storeView.text = ad.advertiser
                adView.setAdvertiserView(storeView)
                storeView.visibility = View.VISIBLE
            } else {
                storeView.text = ""
                storeView.visibility = View.GONE
            }

            val ratingBar = adView.findViewById<RatingBar>(ColorResourceIds.adRating)
            val rating = ad.starRating
            if (rating != null) {
                if (rating > 0.0) {
                    ratingBar.rating = rating.toFloat()
                    ratingBar.visibility = View.VISIBLE
                    storeView.visibility = View.GONE
                } else {
                    ratingBar.visibility = View.GONE
                    storeView.visibility = View.VISIBLE
                }
            } else {
                ratingBar.visibility = View.GONE
                storeView.visibility = View.VISIBLE
            }

            val ctaView = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            ctaView.text = ad.callToAction
            adView.setCallToActionView(ctaView)
        }

        // Destroy previous native ad if present
        if ((rootView.context as? MenuActivity)?.nativeAdView != null) {
            (rootView.context as? MenuActivity)?.nativeAdView?.destroy()
            (rootView.context as? MenuActivity)?.nativeAdView = null
        }

        // The ad is attached only after all asset views are registered. When the host is a
        // MenuActivity, the view it stored from the previous bind was destroyed just above; when
        // it is not, no previous view is tracked or destroyed.
        adView.setNativeAd(ad)
        adContainer.removeAllViews()
        (rootView.context as? MenuActivity)?.nativeAdView = adView
        // removeAllViews above ensures the container holds only this ad view once it is added.
        adContainer.addView(adView)
    }

    /**
     * The three premium handlers differ only in the source extra, which names the layout variant
     * the tap came from; the tapped view argument is not used.
     */
    private fun onPremiumClickV2(view: View) {
        val context = rootView.context
        val intent = Intent(rootView.context, PremiumActivity::class.java)
        intent.putExtra("source", "fragment_timeline_header_item_native_ad_v2")
        context.startActivity(intent)
    }

    private fun onPremiumClickV3(view: View) {
        val context = rootView.context
        val intent = Intent(rootView.context, PremiumActivity::class.java)
        intent.putExtra("source", "fragment_timeline_header_item_native_ad_v3")
        context.startActivity(intent)
    }

    private fun onPremiumClickV1(view: View) {
        val context = rootView.context
        val intent = Intent(rootView.context, PremiumActivity::class.java)
        intent.putExtra("source", "fragment_timeline_header_item_native_ad_v1")
        context.startActivity(intent)
    }

    /**
     * Behaves differently per mode. In native mode it only toggles the visibility of the view
     * stored on the activity, without reloading or destroying it, and that view may have been
     * bound by any holder in the same activity. In highlight mode, becoming visible runs
     * loadNativeAd again, which restarts the delayed animation, and hiding stops it.
     */
    private fun updateAdVisibility(isVisible: Boolean) {
        if (RemoteConfigHelper.getString(UiStringKey.ADS_BANNER_OR_NATIVE) == "1") {
            if (isVisible) {
                if ((rootView.context as? MenuActivity)?.nativeAdView != null) {
                    (rootView.context as? MenuActivity)?.nativeAdView?.visibility = View.VISIBLE
                }
            } else {
                if ((rootView.context as? MenuActivity)?.nativeAdView != null) {
                    (rootView.context as? MenuActivity)?.nativeAdView?.visibility = View.GONE
                }
            }
        } else {
            if (isVisible) {
                // loadNativeAd still checks premium and the stored pop-up flag, so this call does
                // nothing while that flag reads true.
                loadNativeAd()
            } else {
                adViewManager.stop(rootView)
            }
        }
    }

    /**
     * Public entry point; each call goes through the full loadNativeAd checks and may start a new
     * ad request or a new highlight run.
     */
    fun refreshAd() {
        loadNativeAd()
    }

    companion object {

    }

    /**
     * The flag is inverted: an emergency pop-up appearing hides the ad, and its closing shows it
     * again or restarts the highlight.
     */
    override fun onPopUpVisibilityChanged(isEmergencyVisible: Boolean) {
        updateAdVisibility(!isEmergencyVisible)
    }
}

/*
 * Shows one weather alert in detail: its title, level, colors, icon, time, summary and source, a
 * map with the device position and the alert's polygon, and a native ad unless the user is
 * premium. onCreate inflates the binding, wires the buttons and starts the ad load, then reads the
 * alert from the intent and binds it. The map work is split between bindIntentAlert and the Mapbox
 * style callback: whichever runs second finds styleLoaded and point both set and draws the area
 * through drawAlertArea. Ads arrive through onAdLoaded, which hands them to populateAdView to
 * inflate one of four remotely chosen layouts into the content container.
 */
package com.lorvirex.earthquake.usecases.weather.ui

import actions.PrimaryActionHandler
import ads.NativeAdLayoutResolver
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlert
import com.lorvirex.earthquake.util.Coordinate
import ui.ViewUtils
import app.maptools.MapTools
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey
import app.binding.AlertDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.location.LocationStore
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.resources.ColorResourceIds
import app.resources.DrawableResourceIds
import app.resources.MenuResourceIds
import premium.StoreProviderSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The alert detail views by their role in this screen.
private val AlertDetailBinding.titleText get() = titleView
private val AlertDetailBinding.levelText get() = labelView
private val AlertDetailBinding.alertIcon get() = iconView
private val AlertDetailBinding.levelIndicator get() = levelScale
private val AlertDetailBinding.dateText get() = text1View
private val AlertDetailBinding.summaryText get() = messageView
private val AlertDetailBinding.sourceText get() = text2View
private val AlertDetailBinding.primaryButton get() = actionButton
private val AlertDetailBinding.closeButton get() = secondButton
/**
 * populateAdView removes all children of this container before adding the ad, so nothing else
 * should be placed in it.
 */
private val AlertDetailBinding.adViewContainer get() = contentLayout

/**
 * Registers itself as the style listener passed to MapTools.loadMapStyle, so onStyleLoaded runs on
 * this activity once the map style is ready.
 */
class WeatherTimelineAlertDetailActivity : AppCompatActivity(), Style.OnStyleLoaded {

    private lateinit var binding: AlertDetailBinding
    /**
     * Kept from the style callback; the annotation managers below are created from the same map at
     * that time.
     */
    private var style: Style? = null

    // this is device location not alert area
    private var point: Point? = null
    /**
     * Both managers are lateinit and only assigned in onStyleLoaded, so any code touching them
     * must first check styleLoaded, as drawAlertArea does.
     */
    private lateinit var mapPointManager: PointAnnotationManager
    private lateinit var mapPolygonManager: PolygonAnnotationManager
    private var userPointAnnotation: PointAnnotation? = null
    /**
     * Created on the first draw and updated in place on later draws, so the map holds at most one
     * alert polygon from this activity.
     */
    private var polygonAnnotation: PolygonAnnotation? = null
    /**
     * Set once the managers exist; it stops onStyleLoaded from creating a second set of managers
     * and markers and tells bindIntentAlert whether to draw now or wait.
     */
    private var styleLoaded = false
    /**
     * Null until bindAlert runs; onStyleLoaded needs it for the zoom level, and drawAlertArea does
     * nothing while it is null.
     */
    private var alert: WeatherAlert? = null
    /**
     * Built once in loadAd and reused for later requests.
     */
    private var nativeAdLoader: AdLoader? = null
    /**
     * The ad currently shown; replaced ads are destroyed in onAdLoaded, and the last one in
     * onDestroy.
     */
    private var nativeAd: NativeAd? = null
    private var nativeAdView: NativeAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before the binding is inflated, so no later method runs on this path and
        // onDestroy only touches the nullable ad fields.
        if (PreferenceStore.isStorageLocked(this)) {
            finish()
            return
        }
        binding = AlertDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        // A missing or unsupported alert closes the screen right after setup; the ad load started
        // in setupViews may still complete, and onAdLoaded then destroys the ad because the
        // activity is finishing.
        if (!bindIntentAlert()) {
            finish()
        }
    }

    private fun bindIntentAlert(): Boolean {
        // The safe cast makes a missing extra, or one of another type, end in false instead of
        // throwing.
        val parsedAlert = intent.extras?.get("com.lorvirex.earthquake.usecases.weather.ui.WEATHER_ALERT_EXTRA") as? WeatherAlert
            ?: return false
        // Only the Generic, Siatct and Sgirpc alert kinds are shown; any other WeatherAlert
        // subtype is rejected and the activity finishes.
        if (parsedAlert !is WeatherAlert.Generic && parsedAlert !is WeatherAlert.Siatct && parsedAlert !is WeatherAlert.Sgirpc) {
            parsedAlert.toString()
            return false
        }

        // bindAlert must run first because it sets point and alert, which both drawing paths below
        // need.
        bindAlert(parsedAlert)
        // On a first start the style is not loaded yet, so drawing is left to onStyleLoaded; if
        // the style is already there, the area is drawn at once.
        if (!styleLoaded) {
            MapTools.loadMapStyle(binding.mapView.mapboxMap, true, this, true, this)
        } else {
            drawAlertArea()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the ad and its view are released here, since populateAdView and onAdLoaded only
        // destroy the previous ones when a new ad replaces them.
        nativeAd?.destroy()
        nativeAdView?.destroy()
    }

    override fun onStyleLoaded(style: Style) {
        // Guards against a repeated style callback, which would otherwise create duplicate
        // managers and a second user marker.
        if (styleLoaded) {
            return
        }
        // A style that arrives after the screen closed is ignored, so no map objects are created
        // for a dead activity.
        if (isDestroyed || isFinishing) {
            return
        }
        this.style = style
        // The polygon manager is created before the point manager, so its layer is added first and
        // the user marker is drawn above the alert area.
        mapPolygonManager = binding.mapView.annotations.createPolygonAnnotationManager()
        mapPointManager = binding.mapView.annotations.createPointAnnotationManager(
            AnnotationConfig(
                layerId = "point-annotation-manager-layer-id",
            ),
        ).apply {
            // Overlap and ignore-placement make the user marker always visible, even where it
            // collides with other symbols.
            iconAllowOverlap = true
            iconIgnorePlacement = true
        }
        styleLoaded = true
        // The bitmap must be registered under the name "user" before the point annotation below
        // refers to it through withIconImage.
        binding.mapView.mapboxMap.addImage(
            "user",
            MapTools.drawableToBitmap(ContextCompat.getDrawable(this, DrawableResourceIds.userMarker))!!,
        )

        // Update user pointer
        if (point != null && alert != null) {
            userPointAnnotation =
                PointAnnotationOptions()
                    .withPoint(point!!)
                    .withIconImage("user")
                    .withIconSize(0.5)
                    .let { mapPointManager.create(it) }

            // The camera centers on the device position, not on the alert area, at the zoom level
            // the alert itself supplies.
            binding.mapView.mapboxMap.setCamera(
                CameraOptions.Builder()
                    .center(Point.fromLngLat(point!!.longitude(), point!!.latitude()))
                    .zoom(alert!!.mapZoomLevel)
                    .build(),
            )
        }
        // Runs last so both managers and the style exist; it draws the polygon for the alert bound
        // earlier.
        drawAlertArea()
    }

    private fun setupViews() {
        // With the decor no longer fitting system windows, content draws under the bars, so the
        // insets listener below has to add the bottom padding itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The listener is set on the root, so each inset change reaches applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> applyWindowInsets(v, insets) }
        binding.primaryButton.setOnClickListener(::onPrimaryButtonClick)
        binding.toolbar.setNavigationOnClickListener(::onBackClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
        MapTools.disableMapControls(binding.mapView)
        // The ad request starts during setup, before the alert is read, so it runs in parallel
        // with binding and the map style load.
        loadAd()
    }

    private fun loadAd() {
        // No ad is requested for premium users or when the pop-up alerts preference is true; the
        // preference defaults to false when unset.
        if (StoreProviderSession.isPremiumActive() || PreferenceStore.getBoolean(
                PreferenceKey.POP_UP_ALERTS_VISIBLE,
                false,
            )
        ) {
            return
        }
        // The loader is built only on the first call; later calls reuse it and just send a new
        // request.
        if (nativeAdLoader == null) {
            nativeAdLoader = AdLoader.Builder(
                this,
                "ca-app-pub-0000000000000000/0000000000",
            )
                .forNativeAd(::onAdLoaded)
                .withAdListener(
                    object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            adError.toString()
                        }
                    },
                )
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setMediaAspectRatio(2)
                        .setAdChoicesPlacement(1)
                        .build(),
                )
                .build()
        }
        // Each call issues a fresh request; a result arrives through onAdLoaded, a failure through
        // onAdFailedToLoad.
        nativeAdLoader?.loadAd(AdRequest.Builder().build())
    }

    private fun onAdLoaded(ad: NativeAd) {
        ad.toString()
        // The previous ad is destroyed before anything else so that at most one loaded ad is held
        // at a time.
        nativeAd?.destroy()
        nativeAd = null
        // An ad that arrives after the screen closed is destroyed at once rather than shown.
        if (isFinishing || isDestroyed) {
            ad.destroy()
            return
        }

        // Main.immediate runs the block inline when already on the main thread, and lifecycleScope
        // drops it if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            nativeAd = ad
            populateAdView(binding.adViewContainer, nativeAd!!)
        }
    }

    /**
     * Only the bottom system bar inset is applied, to the bottom container; if that view is
     * missing, the safe call skips it.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val padding = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.findViewById<LinearLayout>(ColorResourceIds.bottomContainer)?.updatePadding(
            bottom = padding.bottom,
        )
        // The insets are returned unconsumed so child views still receive them.
        return insets
    }

    private fun onPrimaryButtonClick(view: View) {
        // The activity is passed as the context; what the action does is decided by
        // PrimaryActionHandler.
        PrimaryActionHandler.handle(this)
    }

    /**
     * The toolbar's back and the close button both simply finish this activity.
     */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun populateAdView(adViewGroup: ViewGroup, nativeAd: NativeAd) {
        // The layout is chosen by a remote config value converted to Int; if it matches none of
        // the four branches below, the ad is still bound and added with no asset views set.
        val layout = NativeAdLayoutResolver.resolveLayout(RemoteConfigHelper.getLong(UiStringKey.ADS_NATIVE_LAYOUT_VERSION).toInt())
        val adView = LayoutInflater.from(this).inflate(
            layout,
            null,
        ) as NativeAdView
        // The four branches repeat the same steps with small differences: v1 has no body text and
        // opens premium from a TextView; v2 and v3 show the body and open premium from a close
        // icon; v4 has no media view and no premium link.
        if (layout == MenuResourceIds.nativeAdV1) {
            // All four branches pad the ad container by 10 dp on every side, converted to pixels
            // for the current screen density.
            adView.findViewById<LinearLayout>(ColorResourceIds.adContainer).setPadding(
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
            )

            adView.mediaView = adView.findViewById(ColorResourceIds.adMedia)

            // The media view inserts its own image child; setting adjustViewBounds on it lets the
            // image keep its aspect ratio instead of stretching.
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            val adIcon = adView.findViewById<ImageView>(ColorResourceIds.adIcon)
            val adIconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconContainer)
            // The icon is only registered with the ad view when a drawable exists; otherwise its
            // card is hidden so no empty frame shows.
            if (nativeAd.getIcon()?.getDrawable() != null) {
                adIcon.setImageDrawable(nativeAd.getIcon()!!.getDrawable())
                adView.setIconView(adIcon)
                adIconContainer.setVisibility(View.VISIBLE)
            } else {
                adIconContainer.setVisibility(View.GONE)
            }

            val adTitle = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            adTitle.setText(nativeAd.getHeadline())
            adView.setHeadlineView(adTitle)

            val adAdvertiser = adView.findViewById<TextView>(ColorResourceIds.adAdvertiser)

            // Advertiser wins over store: the store name is shown only when the advertiser is null
            // or empty. For example, store "Play" with advertiser "Acme" shows "Acme" through
            // setAdvertiserView, while store "Play" with no advertiser shows "Play" through
            // setStoreView.
            if (nativeAd.getStore()?.isNotEmpty() == true && nativeAd.getAdvertiser()
                    .isNullOrEmpty()
            ) {
                adAdvertiser.setText(nativeAd.getStore())
                adView.setStoreView(adAdvertiser)
                adAdvertiser.setVisibility(View.VISIBLE)
            } else if (nativeAd.getAdvertiser()?.isNotEmpty() == true) {
                adAdvertiser.setText(nativeAd.getAdvertiser())
                adView.setAdvertiserView(adAdvertiser)

                adAdvertiser.setVisibility(View.VISIBLE)
            } else {
                adAdvertiser.setText("")
                adAdvertiser.setVisibility(View.GONE)
            }

            val adStarRating = adView.findViewById<RatingBar>(ColorResourceIds.adStars)
            // This check runs after the advertiser block and overrides its visibility: a rating
            // above zero hides the advertiser line, while no rating or a zero rating sets it
            // visible again.
            if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                adStarRating.setRating(nativeAd.getStarRating()!!.toFloat())
                adStarRating.setVisibility(View.VISIBLE)
                adAdvertiser.setVisibility(View.GONE)
            } else {
                adStarRating.setVisibility(View.GONE)
                adAdvertiser.setVisibility(View.VISIBLE)
            }

            val adCallButton = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            adCallButton.setText(nativeAd.getCallToAction())
            adView.setCallToActionView(adCallButton)

            val adCloseIcon = adView.findViewById<TextView>(ColorResourceIds.adPremiumText)
            // The premium link opens PremiumActivity tagged with the v1 source.
            adCloseIcon.setOnClickListener(::openPremiumAdV1)
        } else if (layout == MenuResourceIds.nativeAdV2) {
            adView.findViewById<LinearLayout>(ColorResourceIds.adContainer).setPadding(
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
            )

            adView.mediaView = adView.findViewById(ColorResourceIds.adMedia)

            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            val adIcon = adView.findViewById<ImageView>(ColorResourceIds.adIcon)
            val adIconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconContainer)
            if (nativeAd.getIcon()?.getDrawable() != null) {
                adIcon.setImageDrawable(nativeAd.getIcon()!!.getDrawable())
                adView.setIconView(adIcon)
                adIconContainer.setVisibility(View.VISIBLE)
            } else {
                adIconContainer.setVisibility(View.GONE)
            }

            val adTitle = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            adTitle.setText(nativeAd.getHeadline())
            adView.setHeadlineView(adTitle)

            val adAdvertiser = adView.findViewById<TextView>(ColorResourceIds.adAdvertiser)

            // Same advertiser-over-store rule as in v1, registered with the matching SDK view
            // setter.
            if (nativeAd.getStore()?.isNotEmpty() == true && nativeAd.getAdvertiser()
                    .isNullOrEmpty()
            ) {
                adAdvertiser.setText(nativeAd.getStore())
                adView.setStoreView(adAdvertiser)
                adAdvertiser.setVisibility(View.VISIBLE)
            } else if (nativeAd.getAdvertiser()?.isNotEmpty() == true) {
                adAdvertiser.setText(nativeAd.getAdvertiser())
                adView.setAdvertiserView(adAdvertiser)

                adAdvertiser.setVisibility(View.VISIBLE)
            } else {
                adAdvertiser.setText("")
                adAdvertiser.setVisibility(View.GONE)
            }

            val adSubtitle = adView.findViewById<TextView>(ColorResourceIds.adBody)
            // The body is only registered when non-empty; an empty or null body clears and hides
            // the text view.
            if (nativeAd.getBody()?.isNotEmpty() == true) {
                adSubtitle.setText(nativeAd.getBody())
                adView.setBodyView(adSubtitle)
                adSubtitle.setVisibility(View.VISIBLE)
            } else {
                adSubtitle.setText("")
                adSubtitle.setVisibility(View.GONE)
            }

            val adStarRating = adView.findViewById<RatingBar>(ColorResourceIds.adStars)
            // Unlike v1, v3 and v4, this layout shows the rating without touching the advertiser
            // line's visibility.
            if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                adStarRating.setRating(nativeAd.getStarRating()!!.toFloat())
                adStarRating.setVisibility(View.VISIBLE)
            } else {
                adStarRating.setVisibility(View.GONE)
            }

            val adCallButton = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            adCallButton.setText(nativeAd.getCallToAction())
            adView.setCallToActionView(adCallButton)

            val adCloseIcon = adView.findViewById<ImageView>(ColorResourceIds.adCloseIcon)
            adCloseIcon.setOnClickListener(::openPremiumAdV2)
        } else if (layout == MenuResourceIds.nativeAdV3) {
            adView.findViewById<LinearLayout>(ColorResourceIds.adContainer).setPadding(
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
            )

            adView.mediaView = adView.findViewById(ColorResourceIds.adMedia)

            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            val adIcon = adView.findViewById<ImageView>(ColorResourceIds.adIcon)
            val adIconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconContainer)
            if (nativeAd.getIcon()?.getDrawable() != null) {
                adIcon.setImageDrawable(nativeAd.getIcon()!!.getDrawable())
                adView.setIconView(adIcon)
                adIconContainer.setVisibility(View.VISIBLE)
            } else {
                adIconContainer.setVisibility(View.GONE)
            }

            val adTitle = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            adTitle.setText(nativeAd.getHeadline())
            adView.setHeadlineView(adTitle)

            val adAdvertiser = adView.findViewById<TextView>(ColorResourceIds.adAdvertiser)

            if (nativeAd.getStore()?.isNotEmpty() == true && nativeAd.getAdvertiser()
                    .isNullOrEmpty()
            ) {
                adAdvertiser.setText(nativeAd.getStore())
                adView.setStoreView(adAdvertiser)
                adAdvertiser.setVisibility(View.VISIBLE)
            } else if (nativeAd.getAdvertiser()?.isNotEmpty() == true) {
                adAdvertiser.setText(nativeAd.getAdvertiser())
                adView.setAdvertiserView(adAdvertiser)

                adAdvertiser.setVisibility(View.VISIBLE)
            } else {
                adAdvertiser.setText("")
                adAdvertiser.setVisibility(View.GONE)
            }

            val adSubtitle = adView.findViewById<TextView>(ColorResourceIds.adBody)
            if (nativeAd.getBody()?.isNotEmpty() == true) {
                adSubtitle.setText(nativeAd.getBody())
                adView.setBodyView(adSubtitle)
                adSubtitle.setVisibility(View.VISIBLE)
            } else {
                adSubtitle.setText("")
                adSubtitle.setVisibility(View.GONE)
            }

            val adStarRating = adView.findViewById<RatingBar>(ColorResourceIds.adStars)
            // As in v1, the rating decides whether the advertiser line or the stars are shown.
            if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                adStarRating.setRating(nativeAd.getStarRating()!!.toFloat())
                adStarRating.setVisibility(View.VISIBLE)
                adAdvertiser.setVisibility(View.GONE)
            } else {
                adStarRating.setVisibility(View.GONE)
                adAdvertiser.setVisibility(View.VISIBLE)
            }

            val adCallButton = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            adCallButton.setText(nativeAd.getCallToAction())
            adView.setCallToActionView(adCallButton)

            val adCloseIcon = adView.findViewById<ImageView>(ColorResourceIds.adCloseIcon)
            adCloseIcon.setOnClickListener(::openPremiumAdV3)
        } else if (layout == MenuResourceIds.nativeAdV4) {
            // The v4 branch never assigns a media view, so this layout shows no main image or
            // video.
            adView.findViewById<LinearLayout>(ColorResourceIds.adContainer).setPadding(
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
                ViewUtils.dpToPx(10f, this),
            )

            val adIcon = adView.findViewById<ImageView>(ColorResourceIds.adIcon)
            val adIconContainer = adView.findViewById<MaterialCardView>(ColorResourceIds.adIconContainer)
            if (nativeAd.getIcon()?.getDrawable() != null) {
                adIcon.setImageDrawable(nativeAd.getIcon()!!.getDrawable())
                adView.setIconView(adIcon)
                adIconContainer.setVisibility(View.VISIBLE)
            } else {
                adIconContainer.setVisibility(View.GONE)
            }

            val adTitle = adView.findViewById<TextView>(ColorResourceIds.adHeadline)
            adTitle.setText(nativeAd.getHeadline())
            adView.setHeadlineView(adTitle)

            val adAdvertiser = adView.findViewById<TextView>(ColorResourceIds.adAdvertiser)

            if (nativeAd.getStore()?.isNotEmpty() == true && nativeAd.getAdvertiser()
                    .isNullOrEmpty()
            ) {
                adAdvertiser.setText(nativeAd.getStore())
                adView.setStoreView(adAdvertiser)
                adAdvertiser.setVisibility(View.VISIBLE)
            } else if (nativeAd.getAdvertiser()?.isNotEmpty() == true) {
                adAdvertiser.setText(nativeAd.getAdvertiser())
                adView.setAdvertiserView(adAdvertiser)

                adAdvertiser.setVisibility(View.VISIBLE)
            } else {
                adAdvertiser.setText("")
                adAdvertiser.setVisibility(View.GONE)
            }

            val adStarRating = adView.findViewById<RatingBar>(ColorResourceIds.adStars)
            if (nativeAd.getStarRating() != null && nativeAd.getStarRating()!! > 0.0) {
                adStarRating.setRating(nativeAd.getStarRating()!!.toFloat())
                adStarRating.setVisibility(View.VISIBLE)
                adAdvertiser.setVisibility(View.GONE)
            } else {
                adStarRating.setVisibility(View.GONE)
                adAdvertiser.setVisibility(View.VISIBLE)
            }

            val adCallButton = adView.findViewById<Button>(ColorResourceIds.adCallToAction)
            adCallButton.setText(nativeAd.getCallToAction())
            adView.setCallToActionView(adCallButton)
        }

        // The old view is destroyed before the new one is bound, so only one ad view is alive at a
        // time.
        nativeAdView?.destroy()
        nativeAdView = null
        // The ad is bound after all asset views are registered above, so the SDK knows which views
        // hold its assets.
        adView.setNativeAd(nativeAd)
        // Clearing the container first keeps exactly one ad inside it when a new ad replaces an
        // earlier one.
        adViewGroup.removeAllViews()
        nativeAdView = adView
        adViewGroup.addView(adView)
    }

    /**
     * Each premium handler differs only in the "source" extra, which names the layout variant the
     * tap came from.
     */
    private fun openPremiumAdV1(view: View) {
        val premiumIntent = Intent(this, PremiumActivity::class.java)
        premiumIntent.putExtra("source", "fragment_timeline_header_item_native_ad_v1")
        startActivity(premiumIntent)
    }

    private fun openPremiumAdV2(view: View) {
        val premiumIntent = Intent(this, PremiumActivity::class.java)
        premiumIntent.putExtra("source", "fragment_timeline_header_item_native_ad_v2")
        startActivity(premiumIntent)
    }

    private fun openPremiumAdV3(view: View) {
        val premiumIntent = Intent(this, PremiumActivity::class.java)
        premiumIntent.putExtra("source", "fragment_timeline_header_item_native_ad_v3")
        startActivity(premiumIntent)
    }

    private fun bindAlert(alert: WeatherAlert) {
        this.alert = alert
        // The location is read only once; a later bindAlert call keeps the existing point.
        if (point == null) {
            val lastLocation = LocationStore.getLastLocation()
            // The stored location is read as latitude at index 0 and longitude at index 1, and
            // fromLngLat takes longitude first. For example, [35.6, 139.7] gives a point with
            // longitude 139.7 and latitude 35.6.
            point = Point.fromLngLat(lastLocation[1], lastLocation[0])
        }

        binding.titleText.text = alert.title
        binding.levelText.text = resources.getString(alert.level.displayNameResId)
        binding.levelText.setTextColor(alert.color)
        binding.alertIcon.setImageResource(alert.iconResourceId)
        // The alert color fills the icon's background and the alert background color tints the
        // icon itself, so the two colors swap roles compared with the level text.
        binding.alertIcon.backgroundTintList = ColorStateList.valueOf(alert.color)
        binding.alertIcon.imageTintList = ColorStateList.valueOf(alert.backgroundColor)
        // A missing origin time falls back to 0, which formats as the epoch start in the device's
        // time zone.
        val originTimestamp = alert.timePolicy.originTimestampInMills ?: 0L
        // The date uses the device locale for month names, a 24-hour clock, and the suffix " hrs"
        // appended after the formatted time.
        binding.dateText.text = "${
            SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Date(originTimestamp))
        } hrs"

        binding.levelIndicator.level = alert.level

        binding.summaryText.text = alert.summary

        binding.sourceText.text = alert.sourceDisplayName
    }

    private fun drawAlertArea() {
        // Both the loaded style and the device point are needed; whichever of bindIntentAlert and
        // onStyleLoaded comes second gets past this check.
        if (!styleLoaded || point == null) {
            return
        }
        alert?.let { alert ->
            val polygonAnotation = Coordinate.toPolygon(
                alert.area,
                alert.hexColor,
                0.5,
            ) ?: return
            try {
                // On later calls the existing annotation's points are replaced and updated in
                // place instead of adding a second polygon.
                if (polygonAnnotation != null) {
                    polygonAnnotation!!.points = polygonAnotation.points
                    mapPolygonManager.update(polygonAnnotation!!)
                } else {
                    polygonAnnotation = mapPolygonManager.create(polygonAnotation)
                }
            } catch (ex: Exception) {
                ErrorLogger.log(ex)
            }
        }
    }

    companion object
}

/*
 * Shows the details of an earthquake early warning alert: a header colored by alert zone with the
 * place, distance, status and a live countdown, and a map with the epicenter, the user's last
 * known location, a dashed line between them and growing wave circles, plus an optional native ad.
 * onCreate registers with EqwAlertManager, then showAlert takes the passed alert or the manager's
 * current one, hands its data to updateAlertUi, and either loads the map style or redraws the
 * overlays. onStyleLoaded creates the annotation managers once and calls drawEpicenterOverlays,
 * which draws only when the style, epicenterPoint and userPoint are all set, so it works whichever
 * of style load or alert data comes second. Two coroutines on lifecycleScope keep the screen live:
 * statusJob refreshes the countdown every second and animationJob grows the circles every 50 ms.
 * Each new alert cancels and replaces both jobs.
 */
package com.lorvirex.earthquake.usecases.eqw

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayerDsl
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.InvalidPluginConfigurationException
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.attribution.generated.AttributionSettings
import com.mapbox.maps.plugin.logo.generated.LogoSettings
import com.mapbox.maps.plugin.logo.logo
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.alerts.model.Alert
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.alerts.model.ETA
import com.lorvirex.earthquake.provider.alerts.model.Phase
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.usecases.premium.PremiumActivity
import com.lorvirex.earthquake.usecases.settings.detail.two_state_preferences.SwitchDetailActivity
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.talnovik.model.Easas

import ads.NativeAdLayoutResolver

import app.alertmanager.EqwAlertManager

import app.alerts.AlertClient

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker

import app.binding.EqwDetailsBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.location.LocationStore

import app.popup.PopUpClient

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore

import premium.StoreProviderSession

import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

import app.talnovik.stations.StationRegistry

import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity

import theme.ThemeUtils

import app.time.DateFormatter

import ui.ViewUtils
import app.maptools.MapTools

/**
 * Implements Style.OnStyleLoaded so the map style load calls back into this activity. AlertClient
 * and PopUpClient let EqwAlertManager push new alerts and pop-up visibility changes while the
 * activity is registered, from onCreate until onDestroy.
 */
class EqwDetailsActivity : AppCompatActivity(), Style.OnStyleLoaded, AlertClient, PopUpClient {

    /**
     * Set in onCreate only after the storage lock check, so code that runs when onCreate returned
     * early must not touch it.
     */
    private lateinit var binding: EqwDetailsBinding

    // Map variables
    private lateinit var mapStyle: Style
    /**
     * The three managers are created only in onStyleLoaded, so code that uses them must first
     * check mapLoaded; otherwise the lateinit access throws.
     */
    private lateinit var mapPointManager: PointAnnotationManager
    private lateinit var mapPolygonManager: PolygonAnnotationManager
    private lateinit var mapPolylineManager: PolylineAnnotationManager
    /**
     * Guards the one-time map setup in onStyleLoaded and tells showAlert whether to load the style
     * or just redraw the overlays.
     */
    private var mapLoaded = false
    /**
     * Holds the P-wave ring, which is drawn as a polyline. It is created on the first animation
     * frame, updated in place afterwards, and set back to null by clearMapOverlays.
     */
    private var polyline: PolylineAnnotation? = null
    /**
     * Holds the S-wave disc, which is drawn as a polygon. It has the same lifecycle as polyline.
     */
    private var polygon: PolygonAnnotation? = null
    /**
     * Replaced by each alert in updateAlertUi. It is the center of the wave circles and one end of
     * the dashed line.
     */
    private var epicenterPoint: Point? = null
    private var epicenterAnnotation: PointAnnotation? = null
    /**
     * Read from LocationStore only when it is still null, so the first alert fixes it for the life
     * of the activity and later alerts reuse it.
     */
    private var userPoint: Point? = null
    private var userAnnotation: PointAnnotation? = null
    /**
     * The line source and layer are added to the style once, under the ids "line-src" and
     * "line-lyr". Later redraws only swap the source's feature, because adding the same id again
     * to the style would clash.
     */
    private var lineSource: GeoJsonSource? = null
    private var lineStyleLayer: LineLayer? = null

    /**
     * Picks the epicenter icon, whose image name is the zone level as a string, and the color of
     * the wave circles.
     */
    private var alertZone = AlertLevel.Zone.NOT_SET
    /**
     * drill and timePolicy are kept in fields because the animation coroutine reads them when it
     * ends and on every frame.
     */
    private var drill = false
    private var timePolicy: CloudMessageTimePolicy? = null
    /**
     * Only one countdown job and one animation job run at a time. updateAlertUi and
     * drawEpicenterOverlays cancel the old job before starting a new one.
     */
    private var statusJob: Job? = null
    private var animationJob: Job? = null

    /**
     * The loader is built once and reused for every request. nativeAd and nativeAdView hold the ad
     * now on screen, so it can be destroyed when it is replaced and in onDestroy.
     */
    private var nativeAdLoader: AdLoader? = null
    private var nativeAd: NativeAd? = null
    private var nativeAdView: NativeAdView? = null

    // ---------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // A locked store makes the activity close before the binding is inflated or anything is
        // registered.
        super.onCreate(savedInstanceState)
        if (PreferenceStore.isStorageLocked(this)) {
            finish()
            return
        }

        // Setup view binding
        binding = EqwDetailsBinding.inflate(layoutInflater)
        // The binding must be set before any other step below, since each of them touches its
        // views.
        setContentView(binding.root)

        // Register for alerts
        EqwAlertManager.registerClient(this)
        // Both registrations are paired with the unregister calls in onDestroy.
        EqwAlertManager.registerPopUpClient(this)

        // Setup views
        setupViews()

        // Show alert
        if (!showAlert(null)) {
            // With a null argument, showAlert falls back to the manager's current alert. With no
            // alert, or data of a kind it does not handle, there is nothing to show, so the screen
            // closes and the analytics event is skipped.
            finish()
            return
        }

        // Tracking event
        AnalyticsTracker.trackEvent(AnalyticsEvent.ON_EQW_DETAIL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroy native ad
        nativeAd?.destroy()
        // The ad objects are released only here and when a newer ad replaces them.
        nativeAdView?.destroy()
        // Unregister for alerts
        EqwAlertManager.unregisterClient(this)
        // After this, EqwAlertManager stops calling onAlert and onPopUpVisibilityChanged on this
        // instance.
        EqwAlertManager.unregisterPopUpClient(this)
    }

    // ---------------------------------------------------------------------------
    // Volume keys stop the alert audio
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Either volume key is consumed by returning true, so it does not change the volume.
        // Instead the core service is asked to stop the alert audio. Every other key takes the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_STOP_ALERT_AUDIO")
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // ---------------------------------------------------------------------------
    // Interfaces
    override fun onAlert(alert: Alert) {
        Objects.toString(alert)
        // A pushed alert goes through the same path as the first one. If its data is of a kind
        // showAlert does not handle, the screen closes.
        if (!showAlert(alert)) {
            finish()
        }
    }

    /**
     * The ad container is hidden while an alert pop-up is visible and shown again when the pop-up
     * goes away.
     */
    override fun onPopUpVisibilityChanged(visible: Boolean) {
        if (visible) {
            binding.adViewContainer.visibility = View.GONE
        } else {
            binding.adViewContainer.visibility = View.VISIBLE
        }
    }

    // Map
    @Throws(InvalidPluginConfigurationException::class)
    override fun onStyleLoaded(style: Style) {
        // Return if map components already loaded
        if (mapLoaded) return
        // The style loads asynchronously and can finish after the activity is closing, so setup is
        // skipped then. The mapLoaded check above keeps a second style load from creating a second
        // set of managers.
        if (isDestroyed || isFinishing) return

        // Setup map components
        mapStyle = style
        val annotationPlugin = binding.mapView.annotations
        mapPolylineManager = annotationPlugin.createPolylineAnnotationManager()
        mapPolygonManager = annotationPlugin.createPolygonAnnotationManager()
        // The point manager gets a fixed layer id so drawEpicenterOverlays can insert the dashed
        // line layer below it. The overlap and placement flags keep both markers drawn even when
        // the user is close to the epicenter and the icons collide.
        mapPointManager = annotationPlugin.createPointAnnotationManager(AnnotationConfig(layerId = POINT_ANNOTATION_MANAGER_LAYER_ID)).apply {
            iconAllowOverlap = true
            iconIgnorePlacement = true
        }
        // Moves the map logo and attribution to the top end corner, using the margins set in
        // configureLogo and configureAttribution.
        binding.mapView.logo.updateSettings { configureLogo(this@EqwDetailsActivity, this) }
        binding.mapView.attribution.updateSettings { configureAttribution(this@EqwDetailsActivity, this) }
        // From here on, showAlert redraws the overlays directly instead of loading the style
        // again.
        mapLoaded = true

        // Add map icons
        binding.mapView.mapboxMap.addImage("user", MapTools.drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.ic_user_location))!!)
        // Registers one image per alert zone, named by the zone level as a string, which is the
        // name drawEpicenterOverlays uses for the epicenter marker. The user icon is registered as
        // "user". The !! makes a drawable that cannot be turned into a bitmap throw.
        AlertLevel.Zone.entries.forEach {
            binding.mapView.mapboxMap.addImage(it.level.toString(), MapTools.drawableToBitmap(ContextCompat.getDrawable(this, AlertLevel.zoneIconRes(it)))!!)
        }

        // Set map camera
        val centerEsdeca = StationRegistry.cityStations[40101]!!
        // Takes the camera center from the criteriaCoordinate of the StationRegistry.cityStations
        // entry under key 40101. A missing entry throws through !!, and an entry of another type
        // fails the cast.
        val coordinate = (centerEsdeca as Easas).criteriaCoordinate
        // The center is put 1.0 degree of latitude south of that coordinate at zoom 4.2, which
        // places the coordinate above the middle of the map. For example, a coordinate at latitude
        // 20.0 gives a camera center at 19.0.
        binding.mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(Point.fromLngLat(coordinate.longitude, coordinate.latitude - 1.0))
                .zoom(4.2)
                .build()
        )

        // Add last known user location annotation
        userPoint?.let {
            // The user marker is created only here. updateAlertUi sets userPoint before showAlert
            // loads the style, so it is normally present. If it is null, neither this marker nor
            // the overlays from drawEpicenterOverlays appear.
            userAnnotation = mapPointManager.create(
                PointAnnotationOptions()
                    .withPoint(it)
                    .withIconImage("user")
                    .withIconSize(0.4)
            )
        }

        // Draw epicenter
        drawEpicenterOverlays()
    }

    // ---------------------------------------------------------------------------
    // Private Functions
    private fun showAlert(alert: Alert?): Boolean {
        // Takes the passed alert first, then the manager's current one. If both are null, the
        // method returns false so the caller closes the screen.
        val alert1 = alert ?: EqwAlertManager.getCurrentEqwAlert() ?: return false
        // Each handled data kind passes the coordinate, zone, distance, time policy, display name
        // and drill flag to updateAlertUi. The distance is truncated to whole km and becomes 0
        // when null, so 12.8 km becomes 12. The region kind has no zone field, so its zone comes
        // from AlertLevel.zoneOf. Any other kind returns false.
        when (val data = alert1.data) {
            is CloudMessageDataEqw.FromEsdecaCheckRadius -> updateAlertUi(data.fromEsdeca.coordinate, data.zone, data.distanceUserEsdecaInKm?.toInt() ?: 0, alert1.timePolicy, data.fromEsdeca.region.displayName, alert1.isDrill)
            is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius -> updateAlertUi(data.fromEsdeca.coordinate, data.zone, data.distanceUserEsdecaInKm?.toInt() ?: 0, alert1.timePolicy, data.fromEsdeca.region.displayName, alert1.isDrill)
            is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer -> updateAlertUi(data.fromEsdeca.coordinate, data.zone, data.distanceUserEsdecaInKm?.toInt() ?: 0, alert1.timePolicy, data.fromEsdeca.region.displayName, alert1.isDrill)
            is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer -> updateAlertUi(data.fromEsdeca.coordinate, data.zone, data.distanceUserEsdecaInKm?.toInt() ?: 0, alert1.timePolicy, data.fromEsdeca.region.displayName, alert1.isDrill)
            is CloudMessageDataEqw.FromRegionCheckLocalIntensity -> updateAlertUi(data.fromRegion.coordinate, AlertLevel.zoneOf(alert1.data), data.distanceUserRegionInKm?.toInt() ?: 0, alert1.timePolicy, data.fromRegion.displayName, alert1.isDrill)
            else -> { alert1.toString(); return false }
        }

        // Map components
        if (!mapLoaded) {
            // The first alert starts the style load with this activity as the callback. If a
            // second alert arrives while the style is still loading, the load is requested again,
            // and the mapLoaded check in onStyleLoaded prevents a second setup.
            MapTools.loadMapStyle(binding.mapView.mapboxMap, true, this, true, this)
        } else {
            drawEpicenterOverlays()
        }

        // Clear popup service
        ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_CLOSE_POP_UP_ALERT")

        // The return value is true only after the UI has been updated and the core service has
        // been asked to close the pop-up alert.
        return true
    }

    /**
     * Draws the content behind the system bars, wires the toolbar, buttons and support link,
     * disables the map controls, and starts the first ad request.
     */
    private fun setupViews() {
        // Draw behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The listener runs on each insets pass, so the bottom padding follows changes to the
        // system bar size.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyWindowInsets(v, insets)
        }

        binding.popupPremiumBtn.setOnClickListener {
            onPremiumClick(this, it)
        }
        binding.supportLayout.setOnClickListener {
            onSupportClick(this, it)
        }
        binding.materialtoolbar.setNavigationOnClickListener { onBackClick(this, it) }
        binding.closeBtn.setOnClickListener { onCloseClick(this, it) }
        binding.materialtoolbar.setOnMenuItemClickListener { onMenuItemClick(this, it) }

        // The ad request starts together with the alert display and does not wait for the map.
        MapTools.disableMapControls(binding.mapView)
        loadNativeAd()
    }

    // ##### CLICK EVENTS AND LISTENERS #########
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Applies only the bottom system-bar inset, as the bottom padding of bottom_linear, and
        // keeps that view's other paddings. A 48 px navigation bar gives 48 px of bottom padding.
        // If the view is missing, nothing changes. The insets are returned unconsumed, so child
        // views still receive them.
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        v.findViewById<LinearLayout?>(R.id.bottom_linear)?.let { container ->
            container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, bottomInset)
        }
        return insets
    }

    private fun onPremiumClick(activity: EqwDetailsActivity, view: View) {
        // The "source" extra tells PremiumActivity which screen opened it.
        activity.startActivity(Intent(activity, PremiumActivity::class.java).apply { putExtra("source", "EqwDetailsActivity") })
    }

    private fun onSupportClick(activity: EqwDetailsActivity, view: View) {
        MenuActivity.sendSupportEmail(activity)
    }

    private fun onBackClick(activity: EqwDetailsActivity, view: View) {
        // Back navigation and the close button both just finish the activity.
        activity.finish()
    }

    private fun onCloseClick(activity: EqwDetailsActivity, view: View) {
        activity.finish()
    }

    /**
     * Every menu item click is reported as handled, because the method returns true.
     */
    private fun onMenuItemClick(activity: EqwDetailsActivity, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_pop_up_alert -> {
                // With the overlay permission granted, the core service is asked to show the
                // pop-up, and the extra tells it to ignore the user's preference. Without the
                // permission, the settings detail screen for POP_UP_ALERTS_ENABLED opens instead.
                if (Settings.canDrawOverlays(activity)) {
                    ApplicationCore.startCoreService("com.lorvirex.earthquake.ACTION_POP_UP_ALERT", bundleOf("com.lorvirex.earthquake.IGNORE_PREFERENCE_EXTRA" to true))
                } else {
                    activity.startActivity(Intent(activity, SwitchDetailActivity::class.java).putExtra("com.lorvirex.earthquake.usecases.settings.ACTIVITY_DETAIL_TYPE_EXTRA", PreferenceKey.POP_UP_ALERTS_ENABLED.key))
                }
            }
        }
        return true
    }

    // ##### NATIVE ADS #########
    private fun loadNativeAd() {
        // Ads load only when premium is not active and POP_UP_ALERTS_VISIBLE is false, which is
        // also its default.
        if (StoreProviderSession.isPremiumActive().not() && PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, false).not()) {
            // The loader is built only on the first call, but each call sends a new request
            // through it.
            if (nativeAdLoader == null) {
                // Each loaded ad goes to onNativeAdLoaded.
                nativeAdLoader = AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000").forNativeAd { ad: NativeAd -> onNativeAdLoaded(this, ad) }
                    .withAdListener(object : AdListener() {
                        // A failed load leaves the ad container as it was.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Objects.toString(adError)
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setMediaAspectRatio(2)
                            .setAdChoicesPlacement(1)
                            .build()
                    ).build()
            }
            nativeAdLoader?.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Destroys the previous ad before taking the new one. If the activity is already closing, the
     * new ad is destroyed at once, so no ad outlives the screen.
     */
    private fun onNativeAdLoaded(activity: EqwDetailsActivity, ad: NativeAd) {
        Objects.toString(ad)
        // Release the previous ad
        activity.nativeAd?.destroy()
        activity.nativeAd = null

        if (activity.isFinishing || activity.isDestroyed) {
            ad.destroy()
        } else {
            // Dispatchers.Main.immediate runs the block at once when already on the main thread
            // and dispatches to it otherwise, so view work always happens on the main thread.
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                activity.nativeAd = ad
                activity.inflateNativeAd(activity.binding.adViewContainer, activity.nativeAd!!)
            }
        }
    }

    /**
     * Places the logo at the top end corner, 42 dp from the top and 15 dp from the right edge.
     */
    private fun configureLogo(activity: EqwDetailsActivity, logoSettings: LogoSettings.Builder) {
        logoSettings.setMarginTop(ViewUtils.dpToPx(42f, activity).toFloat())
        logoSettings.setMarginRight(ViewUtils.dpToPx(15f, activity).toFloat())
        logoSettings.setPosition(Gravity.TOP or Gravity.END)
    }

    /**
     * Places the attribution at the top end corner, 15 dp from both the top and the right edge.
     */
    private fun configureAttribution(activity: EqwDetailsActivity, attributionSettings: AttributionSettings.Builder) {
        attributionSettings.setMarginTop(ViewUtils.dpToPx(15f, activity).toFloat())
        attributionSettings.setMarginRight(ViewUtils.dpToPx(15f, activity).toFloat())
        attributionSettings.setPosition(Gravity.TOP or Gravity.END)
    }

    private fun inflateNativeAd(adViewContainer: ViewGroup, nativeAd: NativeAd) {
        // The remote config value is narrowed from Long to Int and mapped to a layout resource by
        // NativeAdLayoutResolver.
        val variant = RemoteConfigHelper.getLong(UiStringKey.ADS_NATIVE_LAYOUT_VERSION).toInt()
        val adViewLayoutId = NativeAdLayoutResolver.getLayout(variant)
        // The view is inflated without a parent and added to the container at the end. The cast
        // throws if the layout's root is not a NativeAdView. A layout other than the four below
        // gets no fields bound, only setNativeAd.
        val adView = LayoutInflater.from(this).inflate(adViewLayoutId, null) as NativeAdView
        // Layout v1 binds the media view, icon, headline, store or advertiser, star rating, call
        // to action and a premium text link.
        if (adViewLayoutId == R.layout.fragment_timeline_header_item_native_ad_v1) {
            // Set the padding
            adView.findViewById<LinearLayout>(R.id.native_ad_linear).setPadding(ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this))

            // Set the media view. Media content will be automatically populated in the media view once
            // adView.setNativeAd() is called.
            adView.mediaView = adView.findViewById<MediaView>(R.id.native_ad_media)
            // Image children added to the media view get adjustViewBounds, so they keep their
            // aspect ratio.
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            // Set the icon view
            val iconView = adView.findViewById<ImageView>(R.id.native_ad_icon)
            val iconCardView = adView.findViewById<MaterialCardView>(R.id.native_ad_icon_card)

            // When the ad has no icon drawable, the icon card is hidden and no icon view is
            // registered with the ad view.
            if (nativeAd.icon?.drawable != null) {
                iconView.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView = iconView
                iconCardView.visibility = View.VISIBLE
            } else {
                iconCardView.visibility = View.GONE
            }

            // Set the headline
            val headline = adView.findViewById<TextView>(R.id.native_ad_headline)
            headline.text = nativeAd.headline
            adView.headlineView = headline

            // Set the store or the advertiser
            val adStorePrice = adView.findViewById<TextView>(R.id.native_ad_store)
            // The store text is used only when there is no advertiser, so the advertiser wins
            // whenever both are set. With neither, the text is cleared and hidden.
            if (nativeAd.store.isNullOrEmpty().not() && nativeAd.advertiser.isNullOrEmpty()) {
                adStorePrice.text = nativeAd.store
                adView.storeView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else if (nativeAd.advertiser.isNullOrEmpty().not()) {
                adStorePrice.text = nativeAd.advertiser
                adView.advertiserView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else {
                adStorePrice.text = ""
                adStorePrice.visibility = View.GONE
            }

            // Set star rating
            val starRatingBar = adView.findViewById<RatingBar>(R.id.native_ad_stars)
            // In v1 a positive rating replaces the store or advertiser line. Otherwise that line
            // is made visible again.
            if (nativeAd.starRating != null && nativeAd.starRating!! > 0) {
                starRatingBar.rating = nativeAd.starRating!!.toFloat()
                starRatingBar.visibility = View.VISIBLE
                adStorePrice.visibility = View.GONE
            } else {
                starRatingBar.visibility = View.GONE
                adStorePrice.visibility = View.VISIBLE
            }

            // Set call to action
            val callToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
            callToAction.text = nativeAd.callToAction
            adView.callToActionView = callToAction

            // Set premium button
            adView.findViewById<TextView>(R.id.native_ad_premium_text).setOnClickListener {
                // The premium link opens PremiumActivity with the v1 layout name as its source.
                onAdPremiumClickV1(this, it)
            }
        } else if (adViewLayoutId == R.layout.fragment_timeline_header_item_native_ad_v2) {
            // Set the padding
            adView.findViewById<LinearLayout>(R.id.native_ad_linear).setPadding(ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this))

            // Set the media view. Media content will be automatically populated in the media view once
            // adView.setNativeAd() is called.
            adView.mediaView = adView.findViewById<MediaView>(R.id.native_ad_media)
            // Layout v2 binds the same fields as v1 plus the body text. Its rating does not hide
            // the store line, and its premium entry point is an icon.
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            // Set the icon view
            val iconView = adView.findViewById<ImageView>(R.id.native_ad_icon)
            val iconCardView = adView.findViewById<MaterialCardView>(R.id.native_ad_icon_card)

            if (nativeAd.icon?.drawable != null) {
                iconView.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView = iconView
                iconCardView.visibility = View.VISIBLE
            } else {
                iconCardView.visibility = View.GONE
            }

            // Set the headline
            val headline = adView.findViewById<TextView>(R.id.native_ad_headline)
            headline.text = nativeAd.headline
            adView.headlineView = headline

            // Set the store or the advertiser
            val adStorePrice = adView.findViewById<TextView>(R.id.native_ad_store)
            if (nativeAd.store.isNullOrEmpty().not() && nativeAd.advertiser.isNullOrEmpty()) {
                adStorePrice.text = nativeAd.store
                adView.storeView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else if (nativeAd.advertiser.isNullOrEmpty().not()) {
                adStorePrice.text = nativeAd.advertiser
                adView.advertiserView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else {
                adStorePrice.text = ""
                adStorePrice.visibility = View.GONE
            }

            // Set the body of the ad.
            val bodyTextView = adView.findViewById<TextView>(R.id.native_ad_body)
            // The body is registered with the ad view and shown only when it is non-empty.
            if (nativeAd.body.isNullOrEmpty().not()) {
                bodyTextView.text = nativeAd.body
                adView.bodyView = bodyTextView
                bodyTextView.visibility = View.VISIBLE
            } else {
                bodyTextView.text = ""
                bodyTextView.visibility = View.GONE
            }

            // Set star rating
            val starRatingBar = adView.findViewById<RatingBar>(R.id.native_ad_stars)
            // Unlike v1, v2 leaves adStorePrice alone here, so the rating and the store or
            // advertiser line can show together.
            if (nativeAd.starRating != null && nativeAd.starRating!! > 0) {
                starRatingBar.rating = nativeAd.starRating!!.toFloat()
                starRatingBar.visibility = View.VISIBLE
            } else {
                starRatingBar.visibility = View.GONE
            }

            // Set call to action
            val callToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
            callToAction.text = nativeAd.callToAction
            adView.callToActionView = callToAction

            // Set premium button
            adView.findViewById<ImageView>(R.id.native_ad_premium_icon).setOnClickListener { onAdPremiumClickV2(this, it) }
        } else if (adViewLayoutId == R.layout.fragment_timeline_header_item_native_ad_v3) {
            // Set the padding
            adView.findViewById<LinearLayout>(R.id.native_ad_linear).setPadding(ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this))

            // Set the media view. Media content will be automatically populated in the media view once
            // adView.setNativeAd() is called.
            adView.mediaView = adView.findViewById<MediaView>(R.id.native_ad_media)
            // Layout v3 binds the body like v2, and its rating replaces the store line like v1.
            adView.mediaView?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {}
            })

            // Set the icon view
            val iconView = adView.findViewById<ImageView>(R.id.native_ad_icon)
            val iconCardView = adView.findViewById<MaterialCardView>(R.id.native_ad_icon_card)

            if (nativeAd.icon?.drawable != null) {
                iconView.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView = iconView
                iconCardView.visibility = View.VISIBLE
            } else {
                iconCardView.visibility = View.GONE
            }

            // Set the headline
            val headline = adView.findViewById<TextView>(R.id.native_ad_headline)
            headline.text = nativeAd.headline
            adView.headlineView = headline

            // Set the store or the advertiser
            val adStorePrice = adView.findViewById<TextView>(R.id.native_ad_store)
            if (nativeAd.store.isNullOrEmpty().not() && nativeAd.advertiser.isNullOrEmpty()) {
                adStorePrice.text = nativeAd.store
                adView.storeView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else if (nativeAd.advertiser.isNullOrEmpty().not()) {
                adStorePrice.text = nativeAd.advertiser
                adView.advertiserView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else {
                adStorePrice.text = ""
                adStorePrice.visibility = View.GONE
            }

            // Set the body of the ad.
            val bodyTextView = adView.findViewById<TextView>(R.id.native_ad_body)
            if (nativeAd.body.isNullOrEmpty().not()) {
                bodyTextView.text = nativeAd.body
                adView.bodyView = bodyTextView
                bodyTextView.visibility = View.VISIBLE
            } else {
                bodyTextView.text = ""
                bodyTextView.visibility = View.GONE
            }

            // Set star rating
            val starRatingBar = adView.findViewById<RatingBar>(R.id.native_ad_stars)
            if (nativeAd.starRating != null && nativeAd.starRating!! > 0) {
                starRatingBar.rating = nativeAd.starRating!!.toFloat()
                starRatingBar.visibility = View.VISIBLE
                adStorePrice.visibility = View.GONE
            } else {
                starRatingBar.visibility = View.GONE
                adStorePrice.visibility = View.VISIBLE
            }

            // Set call to action
            val callToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
            callToAction.text = nativeAd.callToAction
            adView.callToActionView = callToAction

            // Set premium button
            adView.findViewById<ImageView>(R.id.native_ad_premium_icon).setOnClickListener { onAdPremiumClickV3(this, it) }
        } else if (adViewLayoutId == R.layout.fragment_timeline_header_item_native_ad_v4) {
            // Set the padding
            adView.findViewById<LinearLayout>(R.id.native_ad_linear).setPadding(ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this), ViewUtils.dpToPx(10f, this))

            // Set the icon view
            val iconView = adView.findViewById<ImageView>(R.id.native_ad_icon)
            // Layout v4 has no media view, no body and no premium button. It binds only the icon,
            // headline, store or advertiser, rating and call to action.
            val iconCardView = adView.findViewById<MaterialCardView>(R.id.native_ad_icon_card)

            if (nativeAd.icon?.drawable != null) {
                iconView.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView = iconView
                iconCardView.visibility = View.VISIBLE
            } else {
                iconCardView.visibility = View.GONE
            }

            // Set the headline
            val headline = adView.findViewById<TextView>(R.id.native_ad_headline)
            headline.text = nativeAd.headline
            adView.headlineView = headline

            // Set the store or the advertiser
            val adStorePrice = adView.findViewById<TextView>(R.id.native_ad_store)
            if (nativeAd.store.isNullOrEmpty().not() && nativeAd.advertiser.isNullOrEmpty()) {
                adStorePrice.text = nativeAd.store
                adView.storeView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else if (nativeAd.advertiser.isNullOrEmpty().not()) {
                adStorePrice.text = nativeAd.advertiser
                adView.advertiserView = adStorePrice
                adStorePrice.visibility = View.VISIBLE
            } else {
                adStorePrice.text = ""
                adStorePrice.visibility = View.GONE
            }

            // Set star rating
            val starRatingBar = adView.findViewById<RatingBar>(R.id.native_ad_stars)
            if (nativeAd.starRating != null && nativeAd.starRating!! > 0) {
                starRatingBar.rating = nativeAd.starRating!!.toFloat()
                starRatingBar.visibility = View.VISIBLE
                adStorePrice.visibility = View.GONE
            } else {
                starRatingBar.visibility = View.GONE
                adStorePrice.visibility = View.VISIBLE
            }

            // Set call to action
            val callToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
            callToAction.text = nativeAd.callToAction
            adView.callToActionView = callToAction
        }

        // The previous ad view is destroyed before the new one takes its place.
        nativeAdView?.let {
            it.destroy()
            nativeAdView = null
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd)

        // Clearing the container first keeps at most one ad view in it, and nativeAdView tracks
        // that view for onDestroy.
        adViewContainer.removeAllViews()
        nativeAdView = adView
        adViewContainer.addView(adView)
    }

    /**
     * Each layout variant opens PremiumActivity with its own layout name as the source.
     */
    private fun onAdPremiumClickV1(activity: EqwDetailsActivity, view: View) {
        activity.startActivity(Intent(activity, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v1") })
    }

    private fun onAdPremiumClickV2(activity: EqwDetailsActivity, view: View) {
        activity.startActivity(Intent(activity, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v2") })
    }

    private fun onAdPremiumClickV3(activity: EqwDetailsActivity, view: View) {
        activity.startActivity(Intent(activity, PremiumActivity::class.java).apply { putExtra("source", "fragment_timeline_header_item_native_ad_v3") })
    }

    // ##### EARTHQUAKE ALERT #########
    private fun updateAlertUi(coordinate: Coordinate, zone: AlertLevel.Zone, distance: Int, timePolicy: CloudMessageTimePolicy, esdecaName: String, drill: Boolean) {
        // Set drill
        this@EqwDetailsActivity.drill = drill

        // Set time policy
        this@EqwDetailsActivity.timePolicy = timePolicy

        // Set last known user location
        if (userPoint == null) {
            // updateAlertUi stores the alert state that the map code reads, then fills the status,
            // premium card, texts and colors, and restarts the countdown. LocationStore gives
            // latitude first, but Point.fromLngLat takes longitude first, hence the swap.
            val (latitude, longitude) = LocationStore.getLastLocation()
            userPoint = Point.fromLngLat(longitude, latitude)
        }

        // Set epicenter location
        epicenterPoint = Point.fromLngLat(coordinate.longitude, coordinate.latitude)

        // Set alert
        alertZone = zone

        // Set alert status header
        val originTimeInMills = timePolicy.originTimestampInMills ?: 0L
        // The alert counts as ended when it is outside its time to live, checked from the origin
        // time (0 when missing), the origin date (empty when missing) and timeToLiveInSec. A drill
        // always shows the drill text. Only an alert that has not ended blinks the shaking image
        // and the countdown.
        val expired = !DateFormatter.isWithinAge(originTimeInMills, timePolicy.originDate ?: "", timePolicy.timeToLiveInSec)
        if (expired) {
            binding.alertStatus.text = if (drill) resources.getString(R.string.eqw_details_drill) else resources.getString(R.string.eqw_details_status_ended)
            binding.shakingImage.clearAnimation()
            binding.etaText.clearAnimation()
        } else {
            binding.alertStatus.text = if (drill) resources.getString(R.string.eqw_details_drill) else resources.getString(R.string.eqw_details_status_active)
            binding.shakingImage.startAnimation(ViewUtils.createBlinkAnimation(750, 0.4f))
            binding.etaText.startAnimation(ViewUtils.createBlinkAnimation(750, 0.4f))
        }

        // Set premium
        if (drill.not()) {
            // The premium card is hidden for drills. Otherwise its three texts come from remote
            // config: the premium set when premium is active, the major set for zones at or above
            // WARNING, and the minor set for the rest.
            binding.premiumLinear.visibility = View.VISIBLE
            if (StoreProviderSession.isPremiumActive()) {
                binding.premiumTitle.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_PREMIUM_TITLE)
                binding.premiumSummary.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_PREMIUM_SUMMARY)
                binding.popupPremiumBtn.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_PREMIUM_CTA)
            } else if (zone.level >= AlertLevel.Zone.WARNING.level) {
                binding.premiumTitle.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MAJOR_GET_PREMIUM_TITLE)
                binding.premiumSummary.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MAJOR_GET_PREMIUM_SUMMARY)
                binding.popupPremiumBtn.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MAJOR_GET_PREMIUM_CTA)
            } else {
                binding.premiumTitle.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MINOR_GET_PREMIUM_TITLE)
                binding.premiumSummary.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MINOR_GET_PREMIUM_SUMMARY)
                binding.popupPremiumBtn.text = RemoteConfigHelper.getString(UiStringKey.EQW_DETAILS_MINOR_GET_PREMIUM_CTA)
            }
        } else {
            binding.premiumLinear.visibility = View.GONE
        }

        // Set header texts
        if (zone.level >= AlertLevel.Zone.WARNING.level) {
            // The same WARNING threshold picks the major or minor header texts. The shaking image
            // is shown only for the major case.
            binding.shakingImage.visibility = View.VISIBLE
            binding.offlineAlertTitle.text = resources.getString(R.string.eqw_details_major_title)
            binding.offlineAlertSummary.text = resources.getString(R.string.eqw_details_major_summary)
        } else {
            binding.shakingImage.visibility = View.GONE
            binding.offlineAlertTitle.text = resources.getString(R.string.eqw_details_minor_title)
            binding.offlineAlertSummary.text = resources.getString(R.string.eqw_details_minor_summary)
        }

        // Set earthquake alerts
        binding.materialtoolbar.title = resources.getString(R.string.eqw_details_toolbar_title, esdecaName)
        // The subtitle uses the day, short month, year and 24-hour time, followed by " hrs". With
        // no origin time, the epoch instant is formatted in the device's time zone.
        binding.materialtoolbar.subtitle = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(Date(timePolicy.originTimestampInMills ?: 0L)) + " hrs"

        // Set alert details
        binding.alertIcon.setImageResource(AlertLevel.zoneIconRes(zone))
        binding.alertTitle.text = resources.getString(AlertLevel.zoneStringRes(zone))
        binding.alertPlace.text = esdecaName
        // The distance is the whole number of km from showAlert.
        binding.alertDistance.text = resources.getString(R.string.eqw_details_distance, distance.toString())

        // The background takes the zone color, and the countdown icon and texts take that zone's
        // contrast color.
        binding.mainLinear.setBackgroundColor(ContextCompat.getColor(this, AlertLevel.zoneColorResId(zone)))

        binding.etaIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, AlertLevel.getAlertColorContrast(zone)))
        binding.etaTitle.setTextColor(ContextCompat.getColor(this, AlertLevel.getAlertColorContrast(zone)))
        binding.etaText.setTextColor(ContextCompat.getColor(this, AlertLevel.getAlertColorContrast(zone)))

        // Update eta
        statusJob?.cancel()
        statusJob = null
        // The countdown starts from ETA(1, 1) so the loop runs at least once. Every second it
        // recomputes the ETA from the distance and origin time on Default and writes the text on
        // the main thread. The first value at or below 0 is still written, then the loop stops.
        // For example, the values 2, 1, 0 show "2", "1", "0" and then the loop ends.
        statusJob = lifecycleScope.launch(Dispatchers.Default) {
            var eta = ETA(1, 1)
            while (isActive && isDestroyed.not() && isFinishing.not() && eta.sPhaseEtaInSec > 0) {
                eta = ETA.fromDistanceAndTime(distance, timePolicy.originTimestampInMills ?: 0L)
                withContext(Dispatchers.Main.immediate) {
                    Objects.toString(eta)
                    binding.etaText.text = resources.getString(R.string.eqw_details_eta, eta.sPhaseEtaInSec.toString())
                }
                delay(1000)
            }
        }
    }

    private fun drawEpicenterOverlays() {
        // Draws nothing until the style is loaded and both points are set. onStyleLoaded and each
        // later alert call this method again.
        if (mapLoaded && epicenterPoint != null && userPoint != null) {
            // Delete previous annotations
            epicenterAnnotation?.let { mapPointManager.delete(it) }

            // Add epicenter marker
            epicenterAnnotation = mapPointManager.create(
                PointAnnotationOptions()
                    .withPoint(epicenterPoint!!)
                    .withIconImage(alertZone.level.toString())
                    .withIconSize(0.4)
            )

            // Line between the user and the epicenter
            val currentLineSource = lineSource
            // An existing source only gets a new line feature. The first call creates the source,
            // and configureGeoJsonSource reads both points at that moment.
            if (currentLineSource != null) {
                currentLineSource.feature(
                    Feature.fromGeometry(LineString.fromLngLats(listOf(userPoint, epicenterPoint)))
                )
            } else {
                val newLineSource = geoJsonSource("line-src") { configureGeoJsonSource(this@EqwDetailsActivity, this) }
                mapStyle.addSource(newLineSource)
                lineSource = newLineSource
            }
            // The dashed line layer is added once, below the marker layer, so the line runs under
            // both icons.
            if (lineStyleLayer == null) {
                val newLineLayer = lineLayer("line-lyr", "line-src") { configureLineLayer(this@EqwDetailsActivity, this) }
                mapStyle.addLayerBelow(newLineLayer, POINT_ANNOTATION_MANAGER_LAYER_ID)
                lineStyleLayer = newLineLayer
            }

            // Delete previous polylines and polygons
            animationJob?.let {
                // Cancelling the old animation means its final block does not run, so its circles
                // are removed here before the new animation creates fresh ones.
                it.cancel()
                animationJob = null
                clearMapOverlays(this)
            }

            // Wave circles are computed in the background; annotations are changed on the main thread.
            animationJob = lifecycleScope.launch(Dispatchers.Default) {
                // Phase(1.0, 1.0) makes the loop run at least once. Every 50 ms it recomputes the
                // phase from the origin time and rebuilds the P ring and S disc with 16 as the
                // count argument, the zone color and 0.5. It stops once the S progress reaches
                // 1000 km, a geometry comes back null, or the activity is closing.
                var phase = Phase(1.0, 1.0)
                while (isActive && isDestroyed.not() && isFinishing.not() && phase.sPhaseProgressInKm < 1000.0) {
                    val originTimeInMills = timePolicy?.originTimestampInMills ?: 0L
                    phase = Phase.fromElapsedTime(originTimeInMills)
                    val coordinateP = Coordinate.createCircleGeometry(Coordinate(epicenterPoint!!.latitude(), epicenterPoint!!.longitude()), phase.pPhaseProgressInKm, 16, AlertLevel.zoneColor(alertZone), 0.5)
                    val coordinateS = Coordinate.createCircleFeature(Coordinate(epicenterPoint!!.latitude(), epicenterPoint!!.longitude()), phase.sPhaseProgressInKm, 16, AlertLevel.zoneColor(alertZone), 0.5)
                    if (coordinateP == null || coordinateS == null) break
                    withContext(Dispatchers.Main.immediate) {
                        // The first frame creates each annotation, and later frames move the same
                        // objects with update. Keeping them in fields lets clearMapOverlays delete
                        // them.
                        if (polyline != null) {
                            polyline!!.points = coordinateP.getPoints()
                            mapPolylineManager.update(polyline!!)
                        } else {
                            polyline = mapPolylineManager.create(coordinateP)
                        }
                        if (polygon != null) {
                            polygon!!.points = coordinateS.getPoints()
                            mapPolygonManager.update(polygon!!)
                        } else {
                            polygon = mapPolygonManager.create(coordinateS)
                        }
                    }
                    // A 50 ms delay gives about 20 redraws per second.
                    delay(50)
                }
                // Show the final status and clear the circles
                withContext(Dispatchers.Main.immediate) {
                    // This block runs only when the loop ends on its own. On cancellation, the
                    // withContext call throws, so the block is skipped. It marks the alert as
                    // ended, or as a drill, stops the blinking and removes the circles.
                    binding.alertStatus.text = if (drill) resources.getString(R.string.eqw_details_drill) else resources.getString(R.string.eqw_details_status_ended)
                    binding.shakingImage.clearAnimation()
                    binding.etaText.clearAnimation()
                    clearMapOverlays(this@EqwDetailsActivity)
                }
            }
        }
    }

    /**
     * Deletes both wave annotations and sets the fields to null, so the next animation creates new
     * ones. It uses the managers, so it must only run after the style has loaded.
     */
    private fun clearMapOverlays(activity: EqwDetailsActivity) {
        if (activity.polyline != null) {
            activity.mapPolylineManager.delete(activity.polyline!!)
            activity.polyline = null
        }
        if (activity.polygon != null) {
            activity.mapPolygonManager.delete(activity.polygon!!)
            activity.polygon = null
        }
    }

    companion object {
        /**
         * Shared by the point manager and by addLayerBelow, which places the line layer under it.
         * Changing one side alone would break the layer order.
         */
        private const val POINT_ANNOTATION_MANAGER_LAYER_ID = "point-annotation-manager-layer-id"
    }

    /**
     * The line is white in dark mode and black otherwise, 2.0 wide, with round caps and joins. The
     * dash array of 1.0 and 2.5 means 1 line-width of dash, then 2.5 line-widths of gap.
     */
    private fun configureLineLayer(activity: EqwDetailsActivity, lineLayer: LineLayerDsl) {
        lineLayer.lineColor(if (ThemeUtils.isDarkMode(activity)) "#FFFFFF" else "#000000")
        lineLayer.lineWidth(2.0)
        lineLayer.lineCap(LineCap.ROUND)
        lineLayer.lineJoin(LineJoin.ROUND)
        lineLayer.lineDasharray(listOf(1.0, 2.5))
    }

    /**
     * Sets the first line feature from the user to the epicenter. It is called only after
     * drawEpicenterOverlays has checked that both points are set.
     */
    private fun configureGeoJsonSource(activity: EqwDetailsActivity, geoJsonSourceBuilder: GeoJsonSource.Builder) {
        geoJsonSourceBuilder.feature(
            Feature.fromGeometry(LineString.fromLngLats(listOf(activity.userPoint, activity.epicenterPoint)))
        )
    }
}

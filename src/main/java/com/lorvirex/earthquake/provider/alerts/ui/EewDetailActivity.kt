/*
 * Shows the details of one earthquake alert, passed as a parcel in the launching intent, beside a
 * map centred on the event that cannot be moved or zoomed. onCreate inflates the layout and hands
 * off to bindAlertDetails, which checks the parcel against the fields its message type needs,
 * fills the text views and then calls applyMapSettings to load a map style chosen from
 * preferences. The style-loaded callback reaches onStyleReady, which creates the annotation
 * managers, marks the map ready and draws the epicenter marker and rings from the same stored
 * alert. The alert and the map-ready flag are shared state, read and written only through
 * synchronized accessors, and the lifecycle overrides forward to the map view only once that flag
 * is set.
 */
package com.lorvirex.earthquake.provider.alerts.ui

import app.preferences.PreferenceStore
import com.lorvirex.earthquake.provider.sap.receiver.main.AlertServiceData as AlertParcel
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.lorvirex.earthquake.provider.sap.receiver.main.PushMessageType
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.common.Intensity
import databinding.EewDetailBinding
import geo.CoordinateParser
import androidx.core.graphics.drawable.toBitmap
import com.lorvirex.earthquake.R
import levels.IntensityGroups
import settings.AppSettings
import app.preferences.PreferenceKey
import styles.IntensityStyles
import theme.NightModeChecker
import timeutil.TimeFormatter

/**
 * A missing required field for the alert's type ends the activity before anything is drawn, so
 * every later step works on an alert that passed its type's checks.
 */
class EewDetailActivity : AppCompatActivity () {
    private lateinit var binding : EewDetailBinding
    /**
     * The style and both annotation managers are assigned only in onStyleReady; reading them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mapboxMapStyle: Style
    private lateinit var symbolManager: PointAnnotationManager
    private lateinit var fillManager:PolygonAnnotationManager
    /**
     * Turns true once onStyleReady has built the annotation managers; the lifecycle overrides
     * check it before forwarding to the map view, and nothing sets it back to false.
     */
    @Volatile private var mapReady = false
    /**
     * Holds the parcel only after the type-specific null checks in bindAlertDetails pass, and is
     * read again by onStyleReady when the style arrives.
     */
    @Volatile private var alert : AlertParcel? = null

    /**
     * Radii of the three concentric rings, drawn smallest first; each is handed unchanged to
     * CoordinateParser.circlePolygon.
     */
    private val ringRadii = arrayOf(50.0, 100.0, 150.0)

    override fun onCreate (bundle : Bundle?) {
        super.onCreate(bundle)

        // AppSettings.shouldFinish can close the screen before any layout or map work happens.
        if (AppSettings.shouldFinish(this)) {
            finish()
            return
        }

        // Registers the access token on the default resource options; it has to run before
        // inflation, because the map view in the layout reads those defaults when it is created.
        ResourceOptionsManager.getDefault(this, getString(R.string.public_mapbox_api_key)).update {
        }

        this.binding = EewDetailBinding.inflate(this.layoutInflater)
        this.setContentView(this.binding.root)

        // Lets content draw behind the system bars, which is why applyWindowInsets then pads the
        // info box by hand.
        WindowCompat.setDecorFitsSystemWindows (this.window, false)

        this.applyWindowInsets()
        // Must follow setContentView because it reads binding views and starts the map style load.
        this.bindAlertDetails()
    }

    override fun onDestroy () {
        super.onDestroy()

        // Until a style has loaded, mapReady is false, so lifecycle events that reach the activity
        // in that window are not passed on to the map view.
        if (this.isMapReady())
            this.binding.mapView.onDestroy()
    }

    override fun onLowMemory () {
        super.onLowMemory()

        if (this.isMapReady())
            this.binding.mapView.onLowMemory()
    }

    override fun onStart () {
        super.onStart()

        // onStart reaches the map view only if a style load has already finished, for example when
        // the screen returns after onStop.
        if (this.isMapReady())
            this.binding.mapView.onStart()
    }

    override fun onStop () {
        super.onStop()

        if (this.isMapReady())
            this.binding.mapView.onStop()
    }

    private fun bindAlertDetails () {
        this.binding.toolbar.setNavigationOnClickListener {
            this.onNavigationClick(it)
        }

        this.binding.closeButton.setOnClickListener {
            this.onCloseClicked(it)
        }

        // Capture the alert.
        // We do not need a default if no parcel is specified, merely finish the activity.
        val intent = this.intent.getParcelableExtra<Parcelable>("com.lorvirex.earthquake.ALERT_PARCEL_PARAMETER") as? AlertParcel

        // A missing extra and an extra of another parcel type both land here, since the safe cast
        // yields null.
        if (intent == null) {
            this@EewDetailActivity.finish()
            return
        }
        else if (intent.messageType == PushMessageType.EASAS) {
            // EASAS alerts need these five fields; localIntensity is not among them, so the tints
            // below fall back to FUERTE when it is absent.
            if (intent.epicenterIntensity == null || intent.eventId == null || intent.timestamp == null || intent.esdecas == null || intent.distanceKm == null) {
                this@EewDetailActivity.finish()
                return
            }

            // Stored before the views are filled because every view below and the later map
            // callback read it through getAlert.
            this@EewDetailActivity.setAlert(intent)

            this.binding.titleText.text = this.resources.getString(R.string.eew_title)
            this.binding.subtitleText.text = this.resources.getString(R.string.no_impact_subtitle_labael)
            this.binding.warningView.visibility = View.GONE

            // Example: with localIntensity null, both the icon and background tint lookups use
            // Intensity.FUERTE.
            this.binding.intensityIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.iconTintColor(this.getAlert()?.localIntensity ?: Intensity.FUERTE)))
            this.binding.intensityIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.backgroundTintColor(this.getAlert()?.localIntensity ?: Intensity.FUERTE)))
            this.binding.durationText.text =
                TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false) + " hrs"

            // The second format argument is the Intensity object itself, so its string form goes
            // into the text, while the EEW branch passes its value field instead.
            this.binding.messageText.text = this.resources.getString(
                R.string.eew_general_message, TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                    false),
                this.getAlert()?.localIntensity ?: Intensity.FUERTE,
                this.getAlert()?.esdecas?.esdeca?.locality ?: "--"
            )

            this.binding.durationHoursText.text = TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false) + " hrs."
            // distanceKm was checked non-null above, so the 0 fallback is not reached here; a
            // distance of 120 shows as "120 km".
            this.binding.distanceText.text = (this.getAlert()?.distanceKm ?: 0).toString() + " km"

            this.binding.storeButton.setOnClickListener {
                this.openStoreForEasas(it)
            }

            // Called last so the style load starts only after the alert is stored for
            // onStyleReady.
            this.applyMapSettings()
            return
        }
        else if (intent.messageType == PushMessageType.EQW) {
            // Same checks as EASAS plus eqwDetails, which this screen requires but does not
            // display.
            if (intent.epicenterIntensity == null || intent.eventId == null || intent.timestamp == null || intent.esdecas == null || intent.eqwDetails == null || intent.distanceKm == null) {
                this@EewDetailActivity.finish()
                return
            }

            this@EewDetailActivity.setAlert(intent)

            this.binding.titleText.text = this.resources.getString(R.string.eew_title)
            this.binding.subtitleText.text = this.resources.getString(R.string.no_impact_subtitle_labael)
            this.binding.warningView.visibility = View.GONE

            this.binding.intensityIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.iconTintColor(this.getAlert()?.localIntensity ?: Intensity.FUERTE)))
            this.binding.intensityIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.backgroundTintColor(this.getAlert()?.localIntensity ?: Intensity.FUERTE)))
            this.binding.durationText.text =
                TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                    false) + " hrs"

            this.binding.messageText.text = this.resources.getString(
                R.string.eew_general_message, TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                    false),
                this.getAlert()?.localIntensity ?:Intensity.FUERTE,
                this.getAlert()?.esdecas?.esdeca?.locality ?: "--"
            )

            this.binding.durationHoursText.text = TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false) + " hrs."
            this.binding.distanceText.text = (this.getAlert()?.distanceKm ?: 0).toString() + " km"

            // Only the click handler differs from the EASAS branch; both open the same store page.
            this.binding.storeButton.setOnClickListener {
                this.openStoreForEqw(it)
            }

            this.applyMapSettings()
            return
        }
        else if (intent.messageType == PushMessageType.EEW) {
            // EEW alerts need epicenter and localIntensity instead of esdecas, since the message
            // text and the map point come from the epicenter string.
            if (intent.epicenterIntensity == null || intent.eventId == null || intent.timestamp == null || intent.epicenter == null || intent.localIntensity == null || intent.distanceKm == null) {
                this@EewDetailActivity.finish()
                return
            }

            this@EewDetailActivity.setAlert(intent)

            // The epicenter intensity, not the local one, picks between the two text sets: a
            // member of IntensityGroups.lowIntensities gives the no-impact texts and hides the
            // warning view, any other value gives the impact texts and shows it.
            if ((this.getAlert()?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE) in IntensityGroups.lowIntensities()) {
                // A replay flag swaps the title in either case but leaves the subtitle and warning
                // view as chosen above.
                this.binding.titleText.text = if (this.getAlert()?.isReplay == true)
                    this.resources.getString(R.string.eew_replay)
                else
                    this.resources.getString(R.string.eew_title)

                this.binding.subtitleText.text = this.resources.getString(R.string.no_impact_subtitle_labael)
                this.binding.warningView.visibility = View.GONE
            }
            else {
                this.binding.titleText.text = if (this.getAlert()?.isReplay == true)
                    this.resources.getString(R.string.eew_replay)
                else
                    this.resources.getString(R.string.eew_impact_title)

                this.binding.subtitleText.text = this.resources.getString(R.string.eew_impact_subtitle)
                this.binding.warningView.visibility = View.VISIBLE
            }

            this.binding.intensityIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.iconTintColor(this.getAlert()?.localIntensity ?: Intensity.IMPERCEPTIBLE)))
            this.binding.intensityIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                IntensityStyles.backgroundTintColor(this.getAlert()?.localIntensity ?: Intensity.IMPERCEPTIBLE)))
            this.binding.durationText.text =
                TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false) + " hrs"

            // Index 0 of the parsed epicenter goes into the message; onStyleReady uses indexes 1
            // and 2 for the map point.
            this.binding.messageText.text = this.resources.getString(
                R.string.eew_general_message, TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false),
                    this.getAlert()?.localIntensity?.value ?: "--",
                    CoordinateParser.parse(this.getAlert()?.epicenter ?: "")[0]
            )

            this.binding.durationHoursText.text = TimeFormatter.formatTime(this.getAlert()?.timestamp ?: 0L,
                false) + " hrs."
            this.binding.distanceText.text = (this.getAlert()?.distanceKm ?: 0).toString() + " km"

            this.binding.storeButton.setOnClickListener {
                this.openStoreForEew(it)
            }

            this.applyMapSettings()
            return
        }
    }

    /**
     * Toolbar navigation and the close button both just finish the activity.
     */
    private fun onNavigationClick (it : View) {
        this.finish()
    }

    /**
     * Fires an implicit view intent for the app's store page; the three store handlers build
     * identical intents and differ only in which alert type wires them.
     */
    private fun openStoreForEew (it : View) {
        Intent().apply {
            this.action = Intent.ACTION_VIEW
            this.data = Uri.parse("https://play.google.com/store/apps/details?id=com.lorvirex.earthquake")
            this@EewDetailActivity.startActivity(this)
        }
    }

    private fun openStoreForEasas (it : View) {
        Intent().apply {
            this.action = Intent.ACTION_VIEW
            this.data = Uri.parse("https://play.google.com/store/apps/details?id=com.lorvirex.earthquake")
            this@EewDetailActivity.startActivity(this)
        }
    }

    private fun openStoreForEqw (it : View) {
        Intent().apply {
            this.action = Intent.ACTION_VIEW
            this.data = Uri.parse("https://play.google.com/store/apps/details?id=com.lorvirex.earthquake")
            this@EewDetailActivity.startActivity(this)
        }
    }

    private fun onCloseClicked (it : View) {
        this.finish()
    }

    private fun applyWindowInsets () {
        ViewCompat.setOnApplyWindowInsetsListener (this.binding.root) { v, insets ->
            this.onApplyWindowInsets(v, insets)
        }
    }

    /**
     * Only the bottom system-bar inset is used, and it replaces the info box's bottom padding
     * rather than adding to it, so repeated inset passes do not stack. Example: a 48 px navigation
     * bar gives the box exactly 48 px of bottom padding.
     */
    private fun onApplyWindowInsets (v : View, insets : WindowInsetsCompat) : WindowInsetsCompat {
        val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val infoBox = v.findViewById<LinearLayout>(R.id.info_box)

        // Keeps the info box above the bottom bar.
        if (infoBox != null)
            infoBox.setPadding(infoBox.paddingLeft, infoBox.paddingTop, infoBox.paddingRight,
                barInsets.bottom)

        // Returning the insets unconsumed lets child views still receive them.
        return insets
    }

    /**
     * Every style callback forwards to onStyleReady; they differ only in which branch of
     * applyMapSettings registered them.
     */
    private fun onDefaultDarkStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }
    private fun onDefaultLightStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }
    private fun onSatelliteStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }
    private fun onHybridStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }
    private fun onNightStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }
    private fun onDayStyleLoaded(activity: EewDetailActivity, style: Style) { activity.onStyleReady(style) }

    /**
     * Registers four named epicenter images in the loaded style; the marker in onStyleReady takes
     * its name from IntensityStyles.iconImageName, and the style can draw it only if that name is
     * one of these.
     */
    private fun addIntensityIcons () {
        val icons = listOf(
            arrayOf("epicenter_imperceptible_intensity_icon",
                ContextCompat.getDrawable(this@EewDetailActivity, R.drawable.epicenter_imperceptible_icon)),
            arrayOf("epicenter_weak_intensity_icon",
                ContextCompat.getDrawable(this@EewDetailActivity, R.drawable.epicenter_weak_icon)),
            arrayOf("epicenter_moderate_intensity_icon",
                ContextCompat.getDrawable(this@EewDetailActivity, R.drawable.epicenter_moderate_icon)),
            arrayOf("epicenter_strong_intensity_icon",
                ContextCompat.getDrawable(this@EewDetailActivity, R.drawable.epicenter_strong_icon))
        )

        for (icon in icons) {
            // toBitmap rasterises each drawable at its intrinsic size before it is added to the
            // style.
            this.mapboxMapStyle.addImage(icon[0] as String, (icon[1] as Drawable).toBitmap())
        }
    }

    /**
     * Runs from the style-load callback, possibly after the user has left, hence the destroyed or
     * finishing check first. It rebuilds location and intensity from the stored alert with the
     * same per-type checks as bindAlertDetails, then centres the camera, places one marker and
     * adds the rings.
     */
    fun onStyleReady (style : Style) {
        if (this@EewDetailActivity.isDestroyed || this@EewDetailActivity.isFinishing) return

        this.mapboxMapStyle = style
        this.symbolManager = this.binding.mapView.annotations.createPointAnnotationManager()
        this.fillManager = this.binding.mapView.annotations.createPolygonAnnotationManager()

        // Set before any drawing, so the lifecycle overrides start forwarding even if the alert
        // checks below return early.
        this.setMapReady(true)

        // Keeps the epicenter marker visible even where it collides with the style's own labels.
        this.symbolManager.iconAllowOverlap = true
        this.symbolManager.iconIgnorePlacement = true
        this.addIntensityIcons()

        // With no alert the map shows only the style, with no camera move or annotations.
        if (this.getAlert() == null) return

        var location: Point? = null
        // Defaults for when no branch below replaces them; for any other message type location
        // stays null, which skips all drawing.
        var intensity = Intensity.FUERTE

        if (this.getAlert()?.messageType == PushMessageType.EASAS) {
            if (this.getAlert()?.epicenterIntensity == null || this.getAlert()?.eventId == null || this.getAlert()
                    ?.timestamp == null || this.getAlert()
                    ?.esdecas == null || this.getAlert()?.distanceKm == null
            ) return

            // EASAS and EQW markers use the epicenter intensity, unlike EEW below, which uses the
            // local one.
            intensity = this.getAlert()?.epicenterIntensity ?: Intensity.FUERTE
            val esdeca = this.getAlert()?.esdecas?.esdeca

            if (esdeca != null) {
                // A missing coordinate falls back to 0.0, so the point lands at longitude 0,
                // latitude 0 instead of being skipped.
                val lng = this.getAlert()?.esdecas?.esdeca?.coordinate?.longitude ?: 0.0
                val lat = this.getAlert()?.esdecas?.esdeca?.coordinate?.latitude ?: 0.0

                location = Point.fromLngLat(
                    lng,
                    lat
                )
            }
        }

        if (this.getAlert()?.messageType == PushMessageType.EQW) {
            if (this.getAlert()?.epicenterIntensity == null || this.getAlert()?.eventId == null || this.getAlert()
                    ?.timestamp == null || this.getAlert()
                    ?.esdecas == null || this.getAlert()?.eqwDetails == null || this.getAlert()?.distanceKm == null
            ) return

            intensity = this.getAlert()?.epicenterIntensity ?: Intensity.FUERTE
            val esdeca = this.getAlert()?.esdecas?.esdeca

            if (esdeca != null) {
                val lng = this.getAlert()?.esdecas?.esdeca?.coordinate?.longitude ?: 0.0
                val lat = this.getAlert()?.esdecas?.esdeca?.coordinate?.latitude ?: 0.0

                location = Point.fromLngLat(
                    lng,
                    lat
                )
            }
        }

        if (this.getAlert()?.messageType == PushMessageType.EEW) {
            if (this.getAlert()?.epicenterIntensity == null || this.getAlert()?.eventId == null || this.getAlert()?.timestamp == null || this.getAlert()?.epicenter == null || this.getAlert()?.localIntensity == null || this.getAlert()?.distanceKm == null) return

            // The epicenter string holds the place name, latitude and longitude.
            val coordinates = CoordinateParser.parse(this@EewDetailActivity.getAlert()?.epicenter ?: "")

            intensity = this.getAlert()?.localIntensity ?: Intensity.IMPERCEPTIBLE

            if ((this@EewDetailActivity.getAlert()?.epicenter ?: "").isNotEmpty()) {
                // Point.fromLngLat takes longitude first, so index 2 is passed before index 1, and
                // an unparsable part becomes 0.0. Example: parts [name, "19.4", "-99.1"] give
                // longitude -99.1 and latitude 19.4.
                location = Point.fromLngLat(
                    coordinates[2].toDoubleOrNull() ?: 0.0,
                    coordinates[1].toDoubleOrNull() ?: 0.0
                )
            }
        }

        if (location == null)
            return

        // Fixed zoom of 5.2 on the epicenter; with gestures turned off in applyMapSettings, the
        // user cannot change this view.
        val cameraOptions = CameraOptions.Builder()
            .center(location)
            .zoom(5.2)
            .build()

        this.binding.mapView.getMapboxMap().setCamera(cameraOptions)

        // Icon size 1.0 draws the bitmap at the size it was registered with.
        this.symbolManager.create(PointAnnotationOptions()
            .withPoint(location)
            .withIconImage(IntensityStyles.iconImageName(intensity))
            .withIconSize(1.0)
        )

        // Draws the rings around the epicenter.
        for (radius in this@EewDetailActivity.ringRadii) {
            // A null polygon ends the method, so later rings are skipped while earlier ones stay.
            // Example: if the 100 ring fails, only the 50 ring remains and 150 is never tried.
            val options = CoordinateParser.circlePolygon(
                Coordinate(location.latitude(), location.longitude()),
                radius,
                50,
                IntensityStyles.fillColor(intensity),
                0.2
            ) ?: return

            this.fillManager.create(options)
        }
    }

    private fun applyMapSettings () {
        // Skips all map setup if the activity is already going away.
        if (this@EewDetailActivity.isDestroyed || this@EewDetailActivity.isFinishing) return

        // The compass, the scale bar and every gesture are switched off, so the map works as a
        // fixed preview.
        this.binding.mapView.compass.enabled = false
        this.binding.mapView.scalebar.enabled = false
        this.binding.mapView.gestures.rotateEnabled = false
        this.binding.mapView.gestures.pinchScrollEnabled = false
        this.binding.mapView.gestures.doubleTapToZoomInEnabled = false
        this.binding.mapView.gestures.pitchEnabled = false
        this.binding.mapView.gestures.scrollEnabled = false
        this.binding.mapView.gestures.doubleTouchToZoomOutEnabled = false
        this.binding.mapView.gestures.pinchToZoomEnabled = false

        // The stored layer preference picks the style: the default key and any unrecognised or
        // missing value both choose dark or light by night mode, while satellite and hybrid ignore
        // night mode.
        val mapStyle = PreferenceStore.getString(PreferenceKey.EVENTS_MAP_LAYER_STYLE)

        if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key) {
            // The default and fallback branches load the same two style URIs but register
            // different callbacks, all of which end in onStyleReady.
            if (NightModeChecker.isNightMode(this)) this.binding.mapView.getMapboxMap().loadStyleUri(
                "mapbox://styles/example-owner/clm2qm0gu022i01qi93v9awu1") { onDefaultDarkStyleLoaded(this, it) }
            else this.binding.mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-owner/clm18b2gw01x801ph1fg46k29") {
                onDefaultLightStyleLoaded(this, it) }
        }
        else if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key) {
            this.binding.mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-owner/clm2q3bs5022e01qi0armf10d") {
                onSatelliteStyleLoaded(this, it) }
        }
        else if (mapStyle == PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key) {
            this.binding.mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-owner/clm2ps1yl025v01qx7hy8037y") {
                onHybridStyleLoaded(this, it) }
        }
        else {
            if (NightModeChecker.isNightMode(this)) this.binding.mapView.getMapboxMap().loadStyleUri(
                "mapbox://styles/example-owner/clm2qm0gu022i01qi93v9awu1") { onNightStyleLoaded(this, it) }
            else this.binding.mapView.getMapboxMap().loadStyleUri("mapbox://styles/example-owner/clm18b2gw01x801ph1fg46k29") {
                onDayStyleLoaded(this, it) }

        }
    }

    /**
     * These synchronized accessors, together with the volatile fields, are the only way the code
     * reads or writes alert and mapReady.
     */
    @Synchronized
    private fun getAlert () : AlertParcel? = this.alert

    @Synchronized
    private fun isMapReady () : Boolean = this.mapReady

    @Synchronized
    private fun setAlert (alertParcel: AlertParcel?) { this.alert = alertParcel }

    @Synchronized
    private fun setMapReady (ready : Boolean) { this.mapReady = ready }

    companion object
}

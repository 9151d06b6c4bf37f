/*
 * Lets the user choose a location by panning a map under a fixed centre pin, then saves the
 * address found at the map centre. onCreate reads the starting AddressSearchResult from the intent
 * and loads a dark or light map style. Both style callbacks lead to onStyleLoaded, which adds the
 * pin, centres the camera and registers this activity as the move listener. When a pan ends, a
 * fresh request id is stored and the centre is reverse-geocoded. The reply is posted to the
 * application handler, and updateAddressUi applies only the reply whose id matches the latest
 * request. confirmLocation persists that result and closes the screen.
 */
package com.lorvirex.earthquake.usecases.location

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.gestures
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import com.lorvirex.earthquake.util.Coordinate
import app.binding.MapOverlayBinding
import device.DeviceBrand
import geocode.GeocodeProviderSession
import app.location.LocationStore
import logging.ErrorLogger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import java.util.Objects
import java.util.UUID

class ManualLocationActivity : AppCompatActivity(), OnMoveListener {
  private lateinit var binding: MapOverlayBinding

  private var mapStyle: Style? = null
  private var hoveringMarker: ImageView? = null
  /**
   * Holds the address the confirm button will save; it is null after an empty geocode reply, and
   * confirmLocation then does nothing.
   */
  private var selectedResult: AddressSearchResult? = null
  /**
   * True while a reverse-geocode request is outstanding; confirmLocation refuses to save while it
   * is set.
   */
  private var loading = false
  /**
   * Id of the newest request; replies carrying any other id are ignored so a slow earlier lookup
   * cannot overwrite a later one.
   */
  private var pendingRequestId = ""
  /**
   * Makes the first finished pan reuse the address passed in the intent instead of starting a
   * lookup.
   */
  private var initialLoad = true

  private fun setupViews() {
    // Prefers locality, then admin area, then the first address line, and falls back to a loading
    // string before any result exists.
    val titleText = selectedResult?.address?.locality ?: selectedResult?.address?.adminArea ?: selectedResult?.address?.getAddressLine(0) ?: resources.getText(R.string.manual_location_loading_title)
    val subtitleText = selectedResult?.address?.getAddressLine(0) ?: resources.getText(R.string.manual_location_loading_subtitle)

    binding.subtitleText.text = titleText
    binding.titleText.text = subtitleText
    binding.imageButton.setOnClickListener { finish() }
    binding.button.setOnClickListener {
      confirmLocation()
    }
  }

  private fun setControlsEnabled(enabled: Boolean) {
    binding.button.isEnabled = enabled
    // Turning off map scrolling while a lookup runs stops the centre from moving away from the
    // point being geocoded.
    binding.mapView.gestures.scrollEnabled = enabled
  }

  private fun installInsetsListener() {
    ViewCompat.setOnApplyWindowInsetsListener(binding.rootView) { view, windowInsets ->
      val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
      // With decor-fits-system-windows off, only the bottom bar inset becomes padding; the top
      // inset is applied to the address panel instead.
      view.setPadding(0, 0, 0, systemBarInsets.bottom)

      val textContainer = view.findViewById<View>(R.id.clAddressInfo)
      val params = textContainer.layoutParams as ViewGroup.MarginLayoutParams
      // Places the panel 20 px below the top inset, so a 63 px status bar gives a 83 px margin.
      params.topMargin = systemBarInsets.top + 20
      textContainer.layoutParams = params

      // Consuming the insets stops them from reaching child views.
      WindowInsetsCompat.CONSUMED
    }
  }

  /**
   * Reads the live camera centre, which is the point under the centred pin.
   */
  private val mapCenter: Point
    get() = binding.mapView.getMapboxMapDeprecated().getCameraState().center

  private fun createHoveringMarker(): ImageView {
    return ImageView(this).apply {
      setImageResource(R.drawable.search_spot_pin)
      setColorFilter(ContextCompat.getColor(this@ManualLocationActivity, R.color.spider))
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER,
      )
    }
  }

  private fun requestAddress(requestId: String) {
    loading = true
    setControlsEnabled(false)

    val center = mapCenter
    GeocodeProviderSession.reverseGeocodeAsync(
      coordinate = Coordinate(center.latitude(), center.longitude()),
      maxResults = 1,
      addressId = requestId,
      callback = { results ->
        ApplicationCore.initialize()
        val mainApplicationContext = ApplicationCore.applicationHandler
        if (mainApplicationContext == null) {
          ErrorLogger.log(Exception("ManualLocationActivitySession.mainApplicationContext cannot be null."))
          finish()
        } else {
          // Results are handed back through the application handler via post, so UI updates run
          // on its queue rather than on the geocoder's callback thread.
          mainApplicationContext.post {
            // Checks the activity state before touching views, because the reply can arrive after
            // the screen has closed.
            updateAddressUi(results)
          }
        }
      },
    )
  }

  private fun updateAddressUi(results: List<AddressSearchResult>) {
    // Stops the update if the activity is finishing or destroyed.
    if (isFinishing || isDestroyed) return
    // Clears loading for any reply, even a stale one, although the controls come back only on an
    // empty or matching reply.
    loading = false
    if (results.isEmpty()) {
      selectedResult = null
      binding.subtitleText.text = resources.getString(R.string.manual_location_loading_title)
      binding.titleText.text = resources.getString(R.string.manual_location_loading_subtitle)
      setControlsEnabled(true)
      // Gives the button an empty click handler, so a tap does nothing until a matching reply
      // arrives.
      binding.button.setOnClickListener {}
      return
    }

    val next = results[0]
    // Only the first result is considered, because requests ask for maxResults = 1.
    if (next.id == pendingRequestId) {
      selectedResult = next
      binding.subtitleText.text = next.address.locality
        ?: next.address.adminArea
        ?: next.address.getAddressLine(0)
        ?: resources.getString(R.string.manual_location_loading_title)
      binding.titleText.text = next.address.getAddressLine(0)
        ?: resources.getString(R.string.manual_location_loading_subtitle)
      setControlsEnabled(true)
      binding.button.setOnClickListener {
        confirmLocation()
      }
    }
  }

  private fun confirmLocation() {
    if (loading || selectedResult == null) return
    // Marks the location as chosen by hand before the location is stored.
    PreferenceStore.putBoolean(PreferenceKey.MAIN_LOCATION_MANUALLY, true)
    LocationStore.saveLocation(
      selectedResult!!.location,
      selectedResult!!.address.locality ?: selectedResult!!.address.adminArea ?: selectedResult!!.address.getAddressLine(0),
      selectedResult!!.address.getAddressLine(0),
    )
    AnalyticsTracker.trackLocationMethod(true)
    // Starts the follow-up flow with the confirmed location, then the screen closes.
    ApplicationCore.startRalriNex(null, selectedResult!!.location)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    Objects.toString(savedInstanceState)
    super.onCreate(savedInstanceState)

    // Without the extra, onCreate returns before inflating, so no view or map is set up.
    val result = intent.extras?.getParcelable<AddressSearchResult>("com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA") ?: return
    selectedResult = result

    binding = MapOverlayBinding.inflate(layoutInflater)
    setContentView(binding.rootView)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    installInsetsListener()
    setupViews()

    if (DeviceBrand.isDarkMode(this)) {
      binding.mapView.getMapboxMapDeprecated().loadStyleUri(
        "mapbox://styles/example-user/clm2qm0gu022i01qi93v9awu1",
        ::onStyleReady,
      )
    } else {
      binding.mapView.getMapboxMapDeprecated().loadStyleUri(
        "mapbox://styles/example-user/clm18b2gw01x801ph1fg46k29",
        ::onFallbackStyleReady,
      )
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels outstanding reverse-geocode requests when the screen is destroyed.
    GeocodeProviderSession.cancelAll()
  }

  private fun onStyleReady(style: Style) {
    onStyleLoaded(style)
  }

  private fun onFallbackStyleReady(style: Style) {
    onStyleLoaded(style)
  }

  fun onStyleLoaded(style: Style) {
    Objects.toString(style)
    mapStyle = style
    hoveringMarker = createHoveringMarker()
    binding.mapView.addView(hoveringMarker)

    // Point.fromLngLat takes longitude first, so the order of the two values matters.
    binding.mapView.getMapboxMapDeprecated().setCamera(
      CameraOptions.Builder()
        .center(
          Point.fromLngLat(
            selectedResult!!.location.longitude,
            selectedResult!!.location.latitude,
          ),
        )
        .zoom(12.5)
        .build(),
    )

    // The move listener is registered only after the style and the pin exist, so a move callback
    // normally finds a marker.
    binding.mapView.getMapboxMapDeprecated().addOnMoveListener(this)
    val compassPlugin = binding.mapView.compass
    // Sets the compass margins; the larger top margin (130) lowers the compass.
    compassPlugin.marginLeft = 60.0f
    compassPlugin.marginTop = 130.0f
    compassPlugin.marginRight = 60.0f
    compassPlugin.marginBottom = 60.0f
  }

  override fun onMoveBegin(detector: MoveGestureDetector) {
    Objects.toString(detector)
    // Highlights the pin while a drag is in progress.
    val marker = hoveringMarker ?: return
    marker.setColorFilter(ContextCompat.getColor(this, R.color.marker_active))
  }

  override fun onMove(detector: MoveGestureDetector): Boolean {
    // Returning false leaves normal map panning in effect.
    return false
  }

  override fun onMoveEnd(detector: MoveGestureDetector) {
    Objects.toString(mapCenter)
    val marker = hoveringMarker ?: return
    marker.setColorFilter(ContextCompat.getColor(this, R.color.spider))
    // The first completed pan skips geocoding and keeps the intent's result. Every later pan
    // creates a new UUID and starts a lookup.
    if (initialLoad && selectedResult != null) {
      setControlsEnabled(true)
      initialLoad = false
      loading = false
    } else {
      pendingRequestId = UUID.randomUUID().toString()
      requestAddress(pendingRequestId)
    }
  }

  companion object
}

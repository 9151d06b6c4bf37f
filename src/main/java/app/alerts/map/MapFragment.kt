/*
 * Shows earthquake timeline events on a Mapbox map as icon markers, along with the user's last
 * known location and fault-line layers loaded from GeoJSON assets. Setup happens in two stages.
 * setupViews wires the buttons, registrations and the shared TimelineViewModel. onStyleLoaded,
 * gated by styleReady, creates the annotation managers, registers the marker images, centers the
 * camera and draws the sources and events. Each event marker carries its serialized event, which a
 * tap decodes into one reused card view annotation. When notifications are disabled and no popup
 * or modal is active, a highlight overlay appears after a short delay.
 */
package app.alerts.map

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import com.mapbox.maps.viewannotation.geometry
import com.mapbox.maps.viewannotation.viewAnnotationOptions
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import com.lorvirex.earthquake.usecases.timeline.model.TimelineEventType
import com.lorvirex.earthquake.usecases.timeline.model.TimelineViewModel
import com.lorvirex.earthquake.usecases.timeline.ui.TimelineEventDetailActivity
import ads.AdClient
import app.alertmanager.EqwAlertManager
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.DateFormatter
import app.location.LocationStore
import app.binding.MapFabBinding
import app.binding.CardImageBinding
import logging.ErrorLogger
import app.maptools.AssetReader
import app.serialization.JsonProvider
import app.maptools.MapTools
import vm.EventsFilterFragment
import vm.MapLayerSheet
import androidx.core.app.NotificationManagerCompat
import ads.HighlightAnimator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.popup.PopUpClient

class MapFragment : Fragment(), Style.OnStyleLoaded, PopUpClient, AdClient {
    private var _binding: MapFabBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, because _binding is nulled there.
     */
    private val binding: MapFabBinding
        get() = _binding!!

    private lateinit var mapStyle: Style
    private lateinit var mapPointManager: PointAnnotationManager
    /**
     * Created on every full style setup but never drawn into.
     */
    private var pointAnnotationHelper: PolylineAnnotationManager? = null
    private var userLocationPoint: PointAnnotation? = null
    private var selectedEventView: View? = null
    private var selectedPoint: PointAnnotation? = null
    /**
     * Gates all map work. Set only at the end of a full onStyleLoaded setup, and cleared on a
     * layer-style change and in onDestroyView, so the next onStyleLoaded repeats the whole setup.
     */
    private var styleReady = false

    private val overlayHelper = HighlightAnimator()
    private val gson = Gson()
    /**
     * Holds only the event markers, not the user marker, so updateEventPoints can delete and
     * replace them while the user location stays on the map.
     */
    private var eventPoints: MutableList<PointAnnotation> = mutableListOf()

    private lateinit var viewModel: TimelineViewModel

    private lateinit var mapViewManager: ViewAnnotationManager

    private val settingObserver = Observer<PreferenceKey> { onSettingChanged(it) }
    private val eventsObserver = Observer<List<TimelineEventType>?> { onEventsChanged(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. setupViews runs before the view is returned.
        _binding = MapFabBinding.inflate(inflater, container, false)
        setupViews()
        return binding.rootView
    }

    /**
     * Undoes everything setupViews and onResume registered. It also drops references to the view
     * and its annotations so none outlive the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as? MenuActivity)?.removeClient(this)
        EqwAlertManager.unregisterPopUpClient(this)
        viewModel.getTimelineItems().removeObserver(eventsObserver)
        viewModel.mapLayerStyle.removeObserver(settingObserver)
        styleReady = false
        eventPoints.clear()
        selectedEventView = null
        selectedPoint = null
        userLocationPoint = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Both observers use the fragment as owner. They are removed explicitly in onDestroyView.
        viewModel.getTimelineItems().observe(this, eventsObserver)
        viewModel.mapLayerStyle.observe(this, settingObserver)
    }

    /**
     * A visible state removes the highlight overlay. A hidden one schedules the delayed check that
     * may show it again.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            overlayHelper.remove(binding.rootView)
        } else {
            showPopupAlertsIfNeeded()
        }
    }

    override fun onPopUpVisibilityChanged(overlayVisible: Boolean) {
        if (overlayVisible) {
            overlayHelper.remove(binding.rootView)
        } else {
            showPopupAlertsIfNeeded()
        }
    }

    override fun onStyleLoaded(style: Style) {
        // Stops a second setup while one is already in place, and any setup once the fragment is
        // leaving or detached.
        if (styleReady || isRemoving || isDetached || !isAdded) {
            return
        }

        mapStyle = style

        pointAnnotationHelper = binding.mapView.annotations.createPolylineAnnotationManager()
        mapViewManager = binding.mapView.viewAnnotationManager

        // The point manager's layer id is reused in loadGeoJsonSources as the anchor, so fault
        // lines are inserted below the markers.
        val manager = binding.mapView.annotations.createPointAnnotationManager(
            AnnotationConfig(
                layerId = MAP_POINT_MANAGER_LAYER_ID
            )
        )
        // Both flags keep overlapping event icons visible instead of letting the map hide
        // colliding ones.
        manager.iconAllowOverlap = true
        manager.iconIgnorePlacement = true
        manager.addClickListener(OnPointAnnotationClickListener { onEventPointClick(it) })
        mapPointManager = manager

        binding.mapView.mapboxMap.addOnMapClickListener(OnMapClickListener { onMapClick(it) })

        // Set before drawing because loadGeoJsonSources and updateEventPoints return early while
        // styleReady is false.
        styleReady = true

        // load marker assets
        binding.mapView.mapboxMap.addImage(
            "user",
            MapTools.drawableToBitmap(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.user_location_marker
                )
            )!!
        )
        // Each intensity icon is registered under its value string. Markers find it by that id
        // through eventItem.iconImageId.
        Intensity.entries.forEach {
            binding.mapView.mapboxMap.addImage(
                it.value, MapTools.drawableToBitmap(
                    ContextCompat.getDrawable(
                        requireActivity(), AlertLevel.intensityIconRes(it)
                    )
                )!!
            )
        }
        // Magnitude icons are registered for whole magnitudes 2 to 8, under ids built by
        // AlertLevel.magnitudeKey.
        listOf(2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0).forEach {
            binding.mapView.mapboxMap.addImage(
                AlertLevel.magnitudeKey(it),
                MapTools.drawableToBitmap(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        AlertLevel.magnitudeIconRes(it)
                    )
                )!!
            )
        }

        // The location is read as (latitude, longitude), but Point.fromLngLat takes longitude
        // first. Latitude 35.6 and longitude 139.7 become Point(139.7, 35.6).
        val (latitude, longitude) = LocationStore.getLastLocation()

        val point = Point.fromLngLat(longitude, latitude)

        binding.mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(point)
                .build()
        )

        // The user marker is drawn at size 0.5, slightly larger than the 0.4 used for event
        // markers.
        val pointFeature =
            mapPointManager.create(
                PointAnnotationOptions()
                    .withPoint(point)
                    .withIconImage("user")
                    .withIconSize(0.5),
            )
        userLocationPoint = pointFeature

        loadGeoJsonSources()

        // Events that arrived before the style was ready were skipped by onEventsChanged's
        // styleReady check, so any current list is drawn here.
        if (viewModel.getTimelineItems().value != null) {
            updateEventPoints(viewModel.getTimelineItems().value!!)
        }
    }

    /**
     * Skips the overlay when the POP_UP_ALERTS_VISIBLE preference is set, or when MenuActivity's
     * visible or focused flag is set. The filter and layer buttons set those flags.
     */
    private fun showPopupAlertsIfNeeded() {
        if (PreferenceStore.getBoolean(PreferenceKey.POP_UP_ALERTS_VISIBLE, false)) {
            return
        }
        val modal = (requireActivity() as? MenuActivity)
        if (modal?.visible == true) {
            return
        }
        if ((requireActivity() as? MenuActivity)?.focused == true) {
            return
        }

        // The 500 ms wait runs in lifecycleScope, so it is cancelled with the fragment. After the
        // wait, the fragment's state is checked again before touching the view.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            delay(500)
            try {
                if (isRemoving || isDetached || !isAdded) {
                    return@launch
                }
                // The overlay is shown only when the app's notifications are turned off.
                if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                    val activity = requireActivity()
                    overlayHelper.prepare(activity, 70)
                    overlayHelper.show(binding.rootView)
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    private fun setupViews() {
        (requireActivity() as? MenuActivity)?.addClient(this)
        EqwAlertManager.registerPopUpClient(this)
        // Scoped to the activity, so any fragment of the same activity that requests
        // TimelineViewModel gets this same instance.
        viewModel = ViewModelProvider(requireActivity())[TimelineViewModel::class.java]
        binding.mapView.gestures.rotateEnabled = false
        binding.mapView.scalebar.enabled = false
        binding.mapView.compass.enabled = false
        // The fragment is passed as the Style.OnStyleLoaded callback, which leads to
        // onStyleLoaded.
        MapTools.setupLocation(
            binding.mapView.mapboxMap, false, requireActivity(), false, this
        )
        binding.thirdFab.setOnClickListener(::onLocateClick)
        binding.secondFab.setOnClickListener(::onLoginClick)
        binding.firstFab.setOnClickListener(::onFilterClick)
        showPopupAlertsIfNeeded()
    }

    /**
     * Clearing styleReady before reloading lets the following onStyleLoaded run the full setup
     * again on the new style.
     */
    private fun onSettingChanged(it: PreferenceKey) {
        // Update map style
        if (styleReady && !isRemoving && !isDetached && isAdded) {
            styleReady = false
            MapTools.setupLocation(binding.mapView.mapboxMap, false, requireActivity(), false, this)
        }
    }

    /**
     * Only one card view annotation exists. The first tap creates it; later taps move it to the
     * tapped point and rebind it. Returning true marks the tap as handled.
     */
    private fun onEventPointClick(point: PointAnnotation): Boolean {
        if (selectedPoint == point) {
            selectedEventView?.isGone = true
        }
        selectedPoint = point
        if (selectedEventView != null) {
            mapViewManager.updateViewAnnotation(
                selectedEventView!!, viewAnnotationOptions {
                    geometry(point.geometry)
                }
            )
            showEventAnnotation(point)
            selectedEventView!!.isGone = false
        } else {
            selectedEventView =
                mapViewManager.addViewAnnotation(R.layout.card_image, viewAnnotationOptions {
                    geometry(point.geometry)
                })
            showEventAnnotation(point)
            selectedEventView!!.isGone = false
        }
        return true
    }

    /**
     * point.getData() holds the event as a JSON string wrapped in a Gson primitive. asString gives
     * back that text, which is decoded with the same serializer used to encode it. Decoding errors
     * are logged and leave the card's previous content.
     */
    private fun showEventAnnotation(point: PointAnnotation) {
        try {
            bindEventView(
                selectedEventView!!,
                eventItem = JsonProvider.json.decodeFromString(
                    TimelineEventType.serializer(),
                    point.getData()!!.asString
                )
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * The local binding shadows the fragment's binding and refers only to the card view.
     */
    private fun bindEventView(view: View, eventItem: TimelineEventType) {
        val binding = CardImageBinding.bind(view)
        binding.rootView.setOnClickListener {
            val intent = Intent(requireActivity(), TimelineEventDetailActivity::class.java).apply {
                putExtra("com.lorvirex.earthquake.usecases.timeline.ui.TIMELINE_EVENT_EXTRA", eventItem)
            }
            requireActivity().startActivity(intent)
        }
        binding.titleText.text = eventItem.level + " - " + eventItem.region
        binding.imageView.setImageResource(eventItem.iconResourceId)
        // The timestamp is in seconds and the formatter is given milliseconds: 90 becomes 90000.
        binding.subtitleText.text = DateFormatter.getRelativeTimeString(
            eventItem.timestampInSec * 1000,
            false,
            false,
            view.context
        )
    }

    /**
     * Any tap on the map outside a marker hides the card.
     */
    private fun onMapClick(it: Point): Boolean {
        selectedEventView?.isGone = true
        return true
    }

    private fun onEventsChanged(it: List<TimelineEventType>?) {
        if (it == null) {
            return
        }
        // When the style is not ready, the list is ignored here and is picked up by onStyleLoaded
        // instead.
        if (styleReady && !isRemoving && !isDetached && isAdded) {
            // The toast is only a notice and the points are still drawn. A list of 5 shows it,
            // while a list of 4 does not.
            if (it.size >= 5) {
                Toast.makeText(
                    requireActivity(),
                    requireActivity().resources.getString(R.string.too_many_events_on_map),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
            updateEventPoints(it)
        }
    }

    /**
     * Recenters on the last stored location using the same latitude/longitude swap as
     * onStyleLoaded.
     */
    private fun onLocateClick(it: View) {
        if (!styleReady) return
        val (latitude, longitude) = LocationStore.getLastLocation()

        val point = Point.fromLngLat(longitude, latitude)

        binding.mapView.mapboxMap.setCamera(
            CameraOptions.Builder()
                .center(point)
                .build()
        )
    }

    /**
     * The focused flag set here makes showPopupAlertsIfNeeded return early while the layer sheet
     * is open.
     */
    private fun onLoginClick(it: View) {
        (requireActivity() as? MenuActivity)?.focused = true
        // Pending transactions are flushed before the sheet is shown.
        parentFragmentManager.executePendingTransactions()
        MapLayerSheet()
            .show(parentFragmentManager, "LoginTypeModal")
    }

    private fun onFilterClick(it: View) {
        (requireActivity() as? MenuActivity)?.visible = true
        parentFragmentManager.executePendingTransactions()
        EventsFilterFragment().apply {
            arguments = bundleOf(
                "com.lorvirex.earthquake.usecases.timeline.ui.modal.IS_FROM_MAP_VIEW_ARGUMENT" to true
            )
        }.show(parentFragmentManager, "EventsFilterFragment")
    }

    private fun updateEventPoints(list: List<TimelineEventType>) {
        if (!styleReady) return
        val options = ArrayList<PointAnnotationOptions>()
        // Each event becomes one marker. Its icon id must match an image added in onStyleLoaded,
        // and its data holds the event serialized with kotlinx so a tap can rebuild it.
        list.forEach { eventItem ->
            options.add(
                PointAnnotationOptions()
                    .withPoint(Point.fromLngLat(eventItem.coordinate.longitude, eventItem.coordinate.latitude))
                    .withIconImage(eventItem.iconImageId)
                    .withIconSize(0.4)
                    .withData(gson.toJsonTree(JsonProvider.json.encodeToString(TimelineEventType.serializer(), eventItem)))
            )
        }
        val manager = mapPointManager
        // Old event markers are deleted before the new ones are created, so repeated updates
        // replace the markers rather than adding to them.
        manager.delete(eventPoints)
        eventPoints.clear()
        eventPoints.addAll(mapPointManager.create(options))
    }

    /**
     * A source is added only if the style lacks it and the asset text is non-empty, so it is never
     * added twice.
     */
    private fun loadGeoJsonSources() {
        if (!styleReady) return
        if (mapStyle.getSource(PLATE_LIMITS_SOURCE_ID) == null) {
            val geoJson = AssetReader.read("plate_limits.geojson", requireActivity())
            if (geoJson.isNotEmpty()) {
                mapStyle.addSource(geoJsonSource(PLATE_LIMITS_SOURCE_ID) {
                    data(geoJson)
                })
            }
        }
        if (mapStyle.getSource(MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID) == null) {
            val geoJson = AssetReader.read("micro_plates_and_major_faults_zones.geojson", requireActivity())
            if (geoJson.isNotEmpty()) {
                mapStyle.addSource(geoJsonSource(MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID) {
                    data(geoJson)
                })
            }
        }
        // Both line layers use the same color and width and are inserted below
        // MAP_POINT_MANAGER_LAYER_ID, so event and user markers draw on top of them.
        mapStyle.addLayerBelow(lineLayer(PLATE_LIMITS_LAYER_ID, PLATE_LIMITS_SOURCE_ID) {
            lineWidth(1.0)
            lineOpacity(1.0)
            lineColor(ContextCompat.getColor(requireActivity(), R.color.fault_line))
        }, MAP_POINT_MANAGER_LAYER_ID)
        mapStyle.addLayerBelow(lineLayer(MICRO_PLATES_AND_MAJOR_FAULT_ZONES_LAYER_ID, MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID) {
            lineWidth(1.0)
            lineOpacity(1.0)
            lineColor(ContextCompat.getColor(requireActivity(), R.color.fault_line))
        }, MAP_POINT_MANAGER_LAYER_ID)
    }

    companion object {
        const val MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID = "MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID"
        const val MICRO_PLATES_AND_MAJOR_FAULT_ZONES_LAYER_ID = "MICRO_PLATES_AND_MAJOR_FAULT_ZONES_SOURCE_ID"
        /**
         * Must match the layer id passed to createPointAnnotationManager, because addLayerBelow
         * places the fault layers relative to it.
         */
        const val MAP_POINT_MANAGER_LAYER_ID = "point-annotation-manager-layer-id"
        const val PLATE_LIMITS_SOURCE_ID = "PLATE_LIMITS_SOURCE_ID"
        const val PLATE_LIMITS_LAYER_ID = "PLATE_LIMITS_SOURCE_ID"
    }
}

/*
 * Shows a live earthquake screen: a Mapbox map with event and alert markers, a bottom sheet
 * listing them, and an early-warning mode that follows one ongoing event read from Firestore.
 * onCreateView builds the view and starts an asynchronous style load. onStyleLoaded then creates
 * the annotation managers, icons and GeoJSON layers and subscribes to Firestore. Each snapshot of
 * the current-event document is checked in handleApiSnapshot, which switches the sheet and map
 * between monitoring and alerting modes. Alerting starts Runnables on Session.handler that grow
 * two translucent rings every 25 ms and count the arrival time down once a second. State,
 * currentEvent and the annotation handles are shared by all these paths, and most callbacks check
 * that the fragment is attached, or not STOPPING, before touching views.
 */
package com.lorvirex.earthquake.usecases.events.ui

import adapter.AlertsAdapter
import adapter.EventsAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Source
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.removeOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.scalebar.scalebar
import com.lorvirex.earthquake.R
import logging.ErrorLogger as ErrorReporter
import com.lorvirex.earthquake.model.session.Session
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.usecases.common.EventAlert
import com.lorvirex.earthquake.usecases.common.EventRecord
import com.lorvirex.earthquake.usecases.common.Intensity
import com.lorvirex.earthquake.usecases.common.RealtimeCluster
import com.lorvirex.earthquake.usecases.common.RealtimeEvent
import com.lorvirex.earthquake.usecases.common.TalnovikEvent
import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import databinding.EventsLiveBinding
import geo.CoordinateParser
import app.location.LocationStore
import listeners.ActivityListener
import listeners.BackPressListener
import listeners.ReselectListener
import modal.AlertsModalFragment
import dialogs.EventDetailFragment
import vm.EventsFilterFragment
import modal.EventsModalFragment
import account.LoginTypeFragment
import app.preferences.PreferenceStore as ConfigStore
import app.preferences.PreferenceKey
import styles.IntensityStyles
import theme.ThemeUtils
import timeutil.TimeFormatter
import app.maptools.AssetReader
import app.maptools.MapTools
import ui.ViewUtils
import viewmodel.EventsViewModel
import kotlin.math.max

/**
 * Back and reselect handling is wired only when the host activity is a MenuActivity, and close
 * requests reach it only when it implements ActivityListener; other hosts skip those hooks.
 */
class EventsLiveFragment : Fragment() {

  /**
   * Obtained from the activity's ViewModelProvider, so its LiveData values outlive this fragment's
   * view and are read at once in the setup methods.
   */
  private lateinit var viewModel: EventsViewModel
  private lateinit var bottomSheet: BottomSheetBehavior<View>
  /**
   * Non-null only between onCreateView and onDestroyView; asynchronous callbacks check it or the
   * attached flags before dereferencing it.
   */
  private var binding: EventsLiveBinding? = null

  private var activityListener: ActivityListener? = null
  /**
   * Set to true only in onStyleLoaded, after both annotation managers exist; ticker, marker and
   * fill code returns early while it is false.
   */
  @Volatile private var mapReady = false

  /**
   * Moves through IDLE, MONITORING, ALERTING, ERROR and STOPPING as used here; STOPPING is set
   * when the view is destroyed and makes Firestore handlers and the ETA ticker return without
   * work.
   */
  @Volatile private var state = State.IDLE

  /**
   * Reads state under the same monitor that setState locks, so a reader sees the last value
   * written through the setters.
   */
  private val getState: State
    get() {
      var localValue: State
      synchronized(this) { localValue = state }
      return localValue
    }

  /**
   * Snapshot registration on the current-event document; replaced on each subscribeFirestore call
   * and removed in stopTracking.
   */
  @Volatile private var dbListener: ListenerRegistration? = null

  /**
   * The event being alerted, with cluster, ETA, distance and formatted date filled in by
   * handleApiSnapshot; null in monitoring and error modes.
   */
  @Volatile private var currentEvent: RealtimeEvent? = null

  /**
   * Marker last tapped in monitoring mode, enlarged to icon size 1.5 and shrunk back to 0.8 when
   * another marker or the map is tapped.
   */
  private var selectedSymbol: PointAnnotation? = null

  /**
   * Recreated for every loaded style; all markers, including the user and epicenter markers,
   * belong to it, so it must exist before any marker method runs.
   */
  private var symbolManager: PointAnnotationManager? = null
  private var fillManager: PolygonAnnotationManager? = null
  /**
   * The two rings drawn by the fill tickers; kept so each tick moves the same polygon rather than
   * adding a new one.
   */
  private var primaryFill: PolygonAnnotation? = null
  private var secondaryFill: PolygonAnnotation? = null
  private var userSymbol: PointAnnotation? = null
  private var epicenterSymbol: PointAnnotation? = null

  /**
   * Radii from the last tick; removeFillAnnotations resets them to 0 so a new alert does not begin
   * above the 1000 stop limit.
   */
  private var primaryFillRadius = 0.0
  private var secondaryFillRadius = 0.0
  /**
   * Guards the one-time registration of symbol and map click listeners for the current
   * symbolManager; onStyleLoaded clears it with each new manager.
   */
  private var clickListenerAdded = false
  /**
   * An elapsedRealtime value moved back to the event start by setAlertTimestamp; the ring radii
   * grow with the time since this point.
   */
  @Volatile private var alertTimestamp = 0L

  private lateinit var eventsAdapter: EventsAdapter
  private lateinit var alertsAdapter: AlertsAdapter
  private var mapboxMapStyle: Style? = null
  /**
   * Handles of markers built from the view model lists, kept so the next refresh can delete them
   * before drawing new ones.
   */
  private val eventSymbols = mutableListOf<PointAnnotation>()
  private val alertSymbols = mutableListOf<PointAnnotation>()

  /**
   * Held as fields so onDestroyView can remove the same instances from LiveData observed on the
   * activity lifecycle.
   */
  private val eventsEmptyObserver = Observer<Boolean> { onEventsEmptyChanged(it) }
  private val eventsLoadingObserver = Observer<Boolean> { onEventsLoadingChanged(it) }
  private val eventsListObserver = Observer<List<EventRecord>> { onEventsListChanged(it) }
  private val alertsLoadingObserver = Observer<Boolean> { onAlertsLoadingChanged(it) }
  private val alertsEmptyObserver = Observer<Boolean> { onAlertsVisibleChanged(it) }
  private val alertsListObserver = Observer<List<EventAlert>> { onAlertsListChanged(it) }
  private val styleObserver = Observer<PreferenceKey> { onStyleChanged(it) }
  /**
   * Observed with viewLifecycleOwner from observeData; redraws event markers on each list change,
   * ignoring null lists and calls after detaching.
   */
  private val eventMarkersObserver = Observer<List<EventRecord>> { data ->
    if (data == null) return@Observer
    if (isRemoving || isDetached || !isAdded) return@Observer
    addEventMarkers(data)
  }
  private val alertMarkersObserver = Observer<List<EventAlert>> { data ->
    if (data == null) return@Observer
    if (isRemoving || isDetached || !isAdded) return@Observer
    addAlertMarkers(data)
  }
  /**
   * One shared instance, so addEventMarkers can remove it before adding it and the map keeps at
   * most one registration.
   */
  private val mapClickListener = OnMapClickListener { onMapClick(it) }

  /**
   * Grows the inner ring around the epicenter: radius is 80 plus 0.008 per millisecond since
   * alertTimestamp (20 for drills), so 10 s in gives 80 + 10000 × 0.008 = 160. It reposts itself
   * every 25 ms until the previous radius exceeds 1000, about 115 s after alertTimestamp for a
   * real event, then cancels both ring tickers and deletes the rings.
   */
  private val primaryFillTicker = object : Runnable {
    override fun run() {
      if (isRemoving || isDetached || !isAdded) return
      // Returning here schedules no repost, so the loop ends until startTickers posts it again.
      if (!mapReady || fillManager == null || currentEvent == null) return

      // Checked before the radius is recomputed, so the ring is drawn once past 1000 and removed
      // on the following tick.
      if (primaryFillRadius > 1000) {
        removeTickers()
        removeFillAnnotations()
        return
      }

      val baseRadius = if (currentEvent?.params?.drill == true) 20.0 else 80.0
      primaryFillRadius = baseRadius + ((SystemClock.elapsedRealtime() - alertTimestamp) * 0.008)

      // cluster is assigned before setCurrentEvent in handleApiSnapshot, so a non-null
      // currentEvent always carries it.
      val clusterCenter = currentEvent?.params?.cluster?.coordinate!!
      val epicenterIntensity = currentEvent?.params?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE

      // A null ring from createRing skips this tick without reposting, which ends the loop.
      val fillAnnotationOptions: PolygonAnnotationOptions = CoordinateParser.createRing(
          clusterCenter,
          primaryFillRadius,
          500,
          IntensityStyles.fillColor(epicenterIntensity),
          0.3
      ) ?: return

      // The first tick creates the polygon; later ticks replace its points and update it in place.
      if (primaryFill == null) {
          primaryFill = fillManager!!.create(fillAnnotationOptions)
      } else {
          primaryFill!!.points = fillAnnotationOptions.points
          fillManager!!.update(primaryFill!!)
      }

      // With no Session.handler nothing is scheduled and the ring stays at its current size.
      Session.handler?.postDelayed(this, 25)
    }
  }

  /**
   * Same loop as the primary ticker with a slower, more opaque ring: 50 plus 0.005 per millisecond
   * (12 for drills), so 10 s gives 100. It would pass 1000 only after 190 s, but the primary ring
   * passes first, and its removeTickers call cancels this ticker too.
   */
  private val secondaryFillTicker = object : Runnable {
    override fun run() {
      if (isRemoving || isDetached || !isAdded) return
      if (!mapReady || fillManager == null || currentEvent == null) return

      if (secondaryFillRadius > 1000) {
        removeTickers()
        removeFillAnnotations()
        return
      }

      val baseRadius = if (currentEvent?.params?.drill == true) 12.0 else 50.0
      secondaryFillRadius = baseRadius + ((SystemClock.elapsedRealtime() - alertTimestamp) * 0.005)
      val clusterCenter = currentEvent?.params?.cluster?.coordinate!!
      val epicenterIntensity = currentEvent?.params?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE

      val fillAnnotationOptions: PolygonAnnotationOptions = CoordinateParser.createRing(
          clusterCenter,
          secondaryFillRadius,
          500,
          IntensityStyles.fillColor(epicenterIntensity),
          0.4
      ) ?: return

      if (secondaryFill == null) {
          secondaryFill = fillManager!!.create(fillAnnotationOptions)
      } else {
          secondaryFill!!.points = fillAnnotationOptions.points
          fillManager!!.update(secondaryFill!!)
      }
      Session.handler?.postDelayed(this, 25)
    }
  }

  /**
   * Once a second, shows the remaining seconds and a progress bar of eta as a percentage of
   * staticEta, then recomputes eta from the event date and timestamp. For example eta 30 with
   * staticEta 60 gives 30 × 100 / 60 = 50. It stops rescheduling after showing "0s" and an empty
   * bar when eta reaches 0, or as soon as a needed value is null or negative.
   */
  private val etaCountdownTicker = object : Runnable {
    override fun run() {
      if (isRemoving || isDetached || !isAdded || requireActivity().isFinishing ||
          requireActivity().isDestroyed) {
        return
      }
      // STOPPING is set before the binding is cleared, so this return keeps the loop from reaching
      // a destroyed view.
      if (getState == State.STOPPING) return

      if (currentEvent != null && currentEvent?.params != null && currentEvent?.params?.eta != null &&
          currentEvent?.params?.staticEta != null && (currentEvent?.params?.staticEta ?: -1L) >= 0 &&
          (currentEvent?.params?.eta ?: -1L) >= 0 &&
          currentEvent?.params?.distanceUserEpicenter != null) {
        if ((currentEvent?.params?.eta ?: 0L) <= 0) {
          binding!!.sheet.etaText.text = "0s"
          // The animated setProgress overload exists only from API 24; older versions set the
          // value directly.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding!!.sheet.etaProgress.setProgress(0, true)
          } else {
            binding!!.sheet.etaProgress.progress = 0
          }
        } else {
          binding!!.sheet.etaText.text = (currentEvent?.params?.eta ?: 0L).toString() + "s"
          val currentProgress =
              (((currentEvent?.params?.eta ?: 1L) * 100) / (currentEvent?.params?.staticEta ?: 1L)).toInt()

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding!!.sheet.etaProgress.setProgress(currentProgress, true)
          } else {
            binding!!.sheet.etaProgress.progress = currentProgress
          }

          // The recomputed value is displayed on the next run, one second later.
          currentEvent?.params?.eta =
              CoordinateParser.computeEta(
                  currentEvent?.params?.distanceUserEpicenter ?: 0,
                  TimeFormatter.parseDate(currentEvent?.params?.date ?: "2022-01-01T00:00:00"),
                  currentEvent?.params?.timestamp ?: 0L,
                  currentEvent?.params?.drill ?: false)

          Session.handler?.postDelayed(this, 1000)
        }
      }
    }
  }

  /**
   * Only hosts that implement ActivityListener receive the close request from the back button.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is ActivityListener) {
      this.activityListener = context
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Sets Mapbox's default resource options with the access token here, before onCreateView
    // inflates the map view.
    ResourceOptionsManager.getDefault(requireContext(), getString(R.string.access_token))
        .update { }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // Every new view starts IDLE; the Firestore subscription begins later, from onStyleLoaded.
    setState(State.IDLE)
    binding = EventsLiveBinding.inflate(inflater, container, false)
    setupViews()
    setupToolbarReset(true)
    setAlertsCallbacks(true)
    return binding!!.root
  }

  /**
   * Removes observers added on the activity lifecycle, which would otherwise outlive this view,
   * destroys the map view, and marks the fragment STOPPING so pending Firestore results and ETA
   * ticks return early. The binding is cleared last because the calls before it still use the
   * view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    setupToolbarReset(false)
    setAlertsCallbacks(false)
    viewModel.mapStyle().removeObserver(styleObserver)
    viewModel.events().removeObserver(eventsListObserver)
    viewModel.eventsError().removeObserver(eventsLoadingObserver)
    viewModel.eventsLoading().removeObserver(eventsEmptyObserver)
    viewModel.alerts().removeObserver(alertsListObserver)
    viewModel.alertsError().removeObserver(alertsLoadingObserver)
    viewModel.alertsLoading().removeObserver(alertsEmptyObserver)
    binding!!.mapLayout.MainMenuMapView.onDestroy()
    setState(State.STOPPING)
    // onStop = false keeps the state at STOPPING.
    stopTracking(onStop = false)
    binding = null
  }

  override fun onResume() {
    super.onResume()
    // Only an interrupted alert or monitoring session resubscribes here. Otherwise the
    // subscription is made from onStyleLoaded.
    if (getState == State.ALERTING || getState == State.MONITORING) {
      subscribeFirestore()
    }
  }

  /**
   * The map view needs the host lifecycle forwarded to it through onStart, onStop, onLowMemory and
   * onDestroy.
   */
  override fun onStart() {
    super.onStart()
    binding!!.mapLayout.MainMenuMapView.onStart()
  }

  override fun onStop() {
    super.onStop()
    binding!!.mapLayout.MainMenuMapView.onStop()
    // Drops the Firestore listener and animations without changing state, so onResume still sees
    // ALERTING or MONITORING and resubscribes.
    stopTracking(onStop = true)
  }

  override fun onLowMemory() {
    super.onLowMemory()
    binding!!.mapLayout.MainMenuMapView.onLowMemory()
  }

  /**
   * Back presses first collapse an expanded sheet, then deselect a marker and restore the
   * monitoring sheet, and only then finish the host activity; passing false unregisters the
   * handler.
   */
  private fun setupToolbarReset(initialize: Boolean) {
    val menuHostActivity = requireActivity() as? MenuActivity ?: return

    if (!initialize) {
      menuHostActivity.setBackHandler(null)
    } else {
      menuHostActivity.setBackHandler(object : BackPressListener {
        override fun onBackPressed() {
          if (isRemoving || isDetached || !isAdded || !::bottomSheet.isInitialized || binding == null) return

          if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
            binding!!.sheet.scrollView.scrollTo(0, 0)
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
          } else if (selectedSymbol != null) {
            selectedSymbol?.iconSize = 0.8
            symbolManager!!.update(selectedSymbol!!)
            showMonitoringUi(false)
          } else {
            menuHostActivity.finish()
          }
        }
      })
    }
  }

  /**
   * Reselecting the tab only scrolls an expanded sheet to the top and collapses it; passing false
   * unregisters the handler.
   */
  private fun setAlertsCallbacks(initialize: Boolean) {
    val menuHostActivity = requireActivity() as? MenuActivity ?: return
    if (!initialize) {
      menuHostActivity.setReselectHandler(null)
    } else {
      menuHostActivity.setReselectHandler(object : ReselectListener {
        override fun onReselected() {
          if (isRemoving || isDetached || !isAdded || !::bottomSheet.isInitialized || binding == null) return

          if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
            binding!!.sheet.scrollView.scrollTo(0, 0)
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
          }
        }
      })
    }
  }

  /**
   * These setters lock the fragment so values written from Firestore callbacks and read by
   * getState are seen consistently.
   */
  private fun setCurrentEvent(newEvent: RealtimeEvent?) {
    synchronized(this) { currentEvent = newEvent }
  }

  private fun setDbListener(newDbListener: ListenerRegistration?) {
    synchronized(this) { dbListener = newDbListener }
  }

  private fun setState(newState: State) {
    synchronized(this) { state = newState }
  }

  private fun setMapReady(isReady: Boolean) {
    synchronized(this) { mapReady = isReady }
  }

  /**
   * Stores an elapsedRealtime origin moved back by the time already elapsed since the event, so
   * the rings start at the size they would have if drawn from the event start. With newTimestamp
   * 500000 and an event 12 s old, alertTimestamp is 488000 and the first primary tick draws 80 +
   * 12000 × 0.008 = 176. currentEvent must be set first, since it supplies the timestamp or, when
   * that is not positive, the parsed date.
   */
  private fun setAlertTimestamp(newTimestamp: Long) {
    synchronized(this) {
      // Seconds already elapsed since the event started
      val elapsedSeconds =
          if ((currentEvent?.params?.timestamp ?: 0L) > 0)
              TimeFormatter.secondsSince(currentEvent?.params?.timestamp!!)
          else
              TimeFormatter.secondsSince(
                  TimeFormatter.parseDate(currentEvent?.params?.date ?: "2022-01-01T00:00:00").time)
      alertTimestamp = newTimestamp - (elapsedSeconds * 1000)
    }
  }

  /**
   * viewModel and bottomSheet are assigned before the adapters and the insets listener, which read
   * them, and setupMap starts the style load that leads to onStyleLoaded.
   */
  private fun setupViews() {
    val parentActivity = requireActivity()
    viewModel = ViewModelProvider(parentActivity).get(EventsViewModel::class.java)
    bottomSheet = BottomSheetBehavior.from(binding!!.sheet.root)
    // Observed on the activity lifecycle, so onDestroyView removes this observer explicitly.
    viewModel.mapStyle().observe(requireActivity(), styleObserver)

    bottomSheet.addBottomSheetCallback(
        object : BottomSheetBehavior.BottomSheetCallback() {
          override fun onSlide(bottomSheet: View, slideOffset: Float) {}

          // The toolbar shows only while the sheet is fully expanded; every other state hides it
          // and switches to the collapsed background.
          override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
              binding!!.run {
                toolbarLayout.toolbarContainer.visibility = View.VISIBLE
                sheet.scrollView.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bottom_sheet_background_expanded)
              }
            } else {
              binding!!.run {
                toolbarLayout.toolbarContainer.visibility = View.GONE
                sheet.scrollView.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bottom_sheet_background_collapsed)
              }
            }
          }
        })

    setupToolbar()
    setupMap()
    setupAlertsAdapter()
    setupEventsAdapter()

    binding!!.sheet.liveIndicator.startAnimation(ViewUtils.blinkAnimation())
    binding!!.sheet.backButton.setOnClickListener(::onBackClick)
    binding!!.sheet.alertsButton.setOnClickListener(::onAlertsClick)
    binding!!.sheet.eventsButton.setOnClickListener(::onEventsClick)
    binding!!.mapLayout.filterButton.setOnClickListener(::onFilterClick)
    binding!!.mapLayout.loginButton.setOnClickListener(::onLoginClick)
    binding!!.mapLayout.locateButton.setOnClickListener(::onLocateClick)
    binding!!.sheet.infoButton.setOnClickListener(::onInfoClick)

    setupInsets()
  }

  private fun setupToolbar() {
    binding!!.toolbarLayout.toolbar.setNavigationOnClickListener { onToolbarNavigate(it) }
  }

  /**
   * Turns off rotation, compass and scale bar, then loads the style chosen in preferences; the
   * default and any unrecognised value pick a night or day style from the current theme. Each load
   * calls onStyleLoaded, which rebuilds the managers and layers.
   */
  private fun setupMap() {
    if (isRemoving || isDetached || !isAdded) return

    binding!!.mapLayout.MainMenuMapView.gestures.rotateEnabled = false
    binding!!.mapLayout.MainMenuMapView.compass.enabled = false
    binding!!.mapLayout.MainMenuMapView.scalebar.enabled = false

    when (ConfigStore.getString(
        PreferenceKey.EVENTS_MAP_LAYER_STYLE)) {
        PreferenceKey.EVENTS_MAP_LAYER_STYLE_DEFAULT.key -> {
            if (ThemeUtils.isNightMode(requireContext())) {
                binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                    "mapbox://styles/example-user/clm2qm0gu022i01qi93v9awu1",
                    ::onStyleLoaded
                )
            } else {
                binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                    "mapbox://styles/example-user/clm18b2gw01x801ph1fg46k29",
                    ::onStyleLoaded
                )
            }
        }
        PreferenceKey.EVENTS_MAP_LAYER_STYLE_SATELLITE.key -> {
            binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                "mapbox://styles/example-user/clm2q3bs5022e01qi0armf10d",
                ::onStyleLoaded
            )
        }
        PreferenceKey.EVENTS_MAP_LAYER_STYLE_HYBRID.key -> {
            binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                "mapbox://styles/example-user/clm2ps1yl025v01qx7hy8037y",
                ::onStyleLoaded
            )
        }
        else -> {
            if (ThemeUtils.isNightMode(requireContext())) {
                binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                    "mapbox://styles/example-user/clm2qm0gu022i01qi93v9awu1",
                    ::onStyleLoaded
                )
            } else {
                binding!!.mapLayout.MainMenuMapView.getMapboxMap().loadStyleUri(
                    "mapbox://styles/example-user/clm18b2gw01x801ph1fg46k29",
                    ::onStyleLoaded
                )
            }
        }
    }
  }

  /**
   * Applies the view model's current values before observing so a recreated view shows data that
   * was already loaded; the sheet lists at most seven alerts here and five on later updates.
   */
  private fun setupAlertsAdapter() {

    alertsAdapter = AlertsAdapter { onAlertClick(it) }
    binding!!.sheet.alertsList.adapter = alertsAdapter

    if (viewModel.alertsError().value == true) {
      showAlertsProgress()
    }

    if (viewModel.alertsLoading().value == true) {
      showAlertsEmpty()
    }

    // A null list means nothing has arrived yet and leaves the views set above.
    if (viewModel.alerts().value != null) {
      if (viewModel.alerts().value!!.isEmpty()) {
        if (viewModel.alertsLoading().value == false) {
          showNoResults()
        }
      } else {
        showEventsList()
        alertsAdapter.submitList(viewModel.alerts().value?.take(7))
      }
    }

    // Observed on the activity lifecycle and removed in onDestroyView.
    viewModel.alerts().observe(requireActivity(), alertsListObserver)
    viewModel.alertsError().observe(requireActivity(), alertsLoadingObserver)
    viewModel.alertsLoading().observe(requireActivity(), alertsEmptyObserver)
  }

  /**
   * Same pattern as the alerts adapter, with a toast when the event list holds 5000 or more
   * entries and at most seven rows in the sheet.
   */
  private fun setupEventsAdapter() {

    eventsAdapter = EventsAdapter { onEventClick(it) }
    binding!!.sheet.eventsList.adapter = eventsAdapter

    if (viewModel.eventsError().value == true) {
      showEventsEmpty()
    }

    if (viewModel.eventsLoading().value == true) {
      showEventsLoading()
    }

    if (viewModel.events().value != null) {
      if (viewModel.events().value!!.isEmpty()) {
        if (viewModel.eventsLoading().value == false) {
          showNoResults()
        }
      } else {
        if ((viewModel.events().value?.size ?: 0).toLong() >= 5000) {
          showTooManyToast()
        }
        showEventsList()
        eventsAdapter.submitList(viewModel.events().value?.take(7))
      }
    }

    viewModel.events().observe(requireActivity(), eventsListObserver)
    viewModel.eventsError().observe(requireActivity(), eventsLoadingObserver)
    viewModel.eventsLoading().observe(requireActivity(), eventsEmptyObserver)
  }

  /**
   * Draws markers from the current lists, then observes both lists with viewLifecycleOwner so
   * later changes redraw them; it does nothing until the style is loaded. Repeat calls pass the
   * same observer and owner, which LiveData accepts without adding a second registration.
   */
  private fun observeData() {
    try {
      if (!mapReady || mapboxMapStyle == null) return

      if (viewModel.events().value != null) {
        addEventMarkers(viewModel.events().value!!)
      }

      if (viewModel.alerts().value != null) {
        addAlertMarkers(viewModel.alerts().value!!)
      }

      viewModel.events().observe(viewLifecycleOwner, eventMarkersObserver)

      viewModel.alerts().observe(viewLifecycleOwner, alertMarkersObserver)
    } catch (ex: Exception) {
      ErrorReporter.report(ex)
    }
  }

  /**
   * Deletes the previous alert markers and draws new ones, each carrying the alert serialised by
   * Gson as its data so a tap can rebuild it. Alerts missing id, epicenter, date, timestamp or
   * intensity are skipped.
   */
  private fun addAlertMarkers(data: List<EventAlert>) {
    if (alertSymbols.isNotEmpty()) {
      symbolManager!!.delete(alertSymbols)
    }

    val options: MutableList<PointAnnotationOptions> = ArrayList()
    val gson = Gson()

    for (alert in data) {
      if (alert.id == null ||
          alert.epicenter == null ||
          alert.date == null ||
          alert.timestamp == null ||
          alert.intensity == null) {
        continue
      }

      // The parsed epicenter holds latitude at index 1 and longitude at index 2, matching its use
      // in handleApiSnapshot.
      val coordinates = CoordinateParser.parseEpicenter(alert.epicenter!!)

      options.add(
          PointAnnotationOptions()
              .withData(gson.toJsonTree(alert))
              .withPoint(Point.fromLngLat(coordinates[2].toDouble(), coordinates[1].toDouble()))
              .withIconImage(IntensityStyles.iconName(alert.intensity!!))
              .withIconSize(0.8))
    }

    // With nothing valid to draw, the old markers are already deleted and no new ones are created.
    if (options.isEmpty()) return

    val moreSymbols = symbolManager!!.create(options)
    alertSymbols.addAll(moreSymbols)
  }

  /**
   * Replaces event markers the same way, placing each at its coordinate with an icon chosen by
   * magnitude; records missing any required field are skipped.
   */
  private fun addEventMarkers(data: List<EventRecord>) {
    if (eventSymbols.isNotEmpty()) {
      symbolManager!!.delete(eventSymbols)
      // The selected marker may be one of those just deleted, so the selection is dropped.
      selectedSymbol = null
    }

    val options: MutableList<PointAnnotationOptions> = ArrayList()
    val gson = Gson()

    for (record in data) {
      if (record.id == null ||
          record.sourceId == null ||
          record.date == null ||
          record.timestamp == null ||
          record.coordinate == null ||
          record.magnitude == null ||
          record.locality == null) {
        continue
      }

      options.add(
          PointAnnotationOptions()
              .withData(gson.toJsonTree(record))
              .withPoint(Point.fromLngLat(record.coordinate!!.longitude, record.coordinate!!.latitude))
              .withIconImage(IntensityStyles.iconImageFor(record.magnitude!!.toDouble()))
              .withIconSize(0.8))
    }

    if (options.isEmpty()) return

    val moreSymbols = symbolManager!!.create(options)
    eventSymbols.addAll(moreSymbols)

    // The map and symbol click listeners are added only once per symbol manager, however often
    // the markers are refreshed.
    if (clickListenerAdded) return
    clickListenerAdded = true

    symbolManager!!.addClickListener(OnPointAnnotationClickListener { onSymbolClick(it) })
    // Removing first ensures the single mapClickListener is registered only once.
    binding!!.mapLayout.MainMenuMapView.getMapboxMap().removeOnMapClickListener(mapClickListener)
    binding!!.mapLayout.MainMenuMapView.getMapboxMap().addOnMapClickListener(mapClickListener)
  }

  /**
   * Attached to alertsLoading in setupAlertsAdapter; a true value shows the alerts empty
   * placeholder, while false or null changes nothing.
   */
  private fun onAlertsVisibleChanged(visible: Boolean?) {
    if (visible == true && !isRemoving && !isDetached && isAdded) {
      showAlertsEmpty()
    }
  }

  /**
   * Attached to alertsError; a true value shows the alerts progress view.
   */
  private fun onAlertsLoadingChanged(loading: Boolean?) {
    if (loading == true && !isRemoving && !isDetached && isAdded) {
      showAlertsProgress()
    }
  }

  /**
   * An empty list hides the whole alerts area only after alertsLoading has reported false; a
   * non-empty list shows its first five entries.
   */
  private fun onAlertsListChanged(data: List<EventAlert>?) {
    if (data == null) return
    if (isRemoving || isDetached || !isAdded) return

    if (data.isEmpty()) {
      if (viewModel.alertsLoading().value == false) {
        hideAlertsList()
      }
    } else {
      showAlertsList()
      alertsAdapter.submitList(data.take(5))
    }
  }

  /**
   * Attached to eventsError; a true value shows the events empty placeholder.
   */
  private fun onEventsLoadingChanged(loading: Boolean?) {
    if (loading == true && !isRemoving && !isDetached && isAdded) {
      showEventsEmpty()
    }
  }

  /**
   * Attached to eventsLoading; a true value shows the events loading view.
   */
  private fun onEventsEmptyChanged(visible: Boolean?) {
    if (visible == true && !isRemoving && !isDetached && isAdded) {
      showEventsLoading()
    }
  }

  /**
   * An empty list shows the no-results toast once loading has reported false; otherwise the first
   * seven entries are listed, with a toast when the full list reaches 5000.
   */
  private fun onEventsListChanged(data: List<EventRecord>?) {
    if (data == null) return
    if (isRemoving || isDetached || !isAdded) return

    if (data.isEmpty()) {
      if (viewModel.eventsLoading().value == false) {
        showNoResults()
      }
    } else {
      if ((viewModel.events().value?.size ?: 0).toLong() >= 5000) {
        showTooManyToast()
      }
      showEventsList()
      eventsAdapter.submitList(data.take(7))
    }
  }

  /**
   * A style preference change drops the Firestore listener and rings and reloads the map;
   * onStyleLoaded then subscribes again.
   */
  private fun onStyleChanged(style: PreferenceKey?) {
    if (style == null) return
    if (isRemoving || isDetached || !isAdded) return

    stopTracking(onStop = true)
    setupMap()
  }

  /**
   * Creates new managers for the new style, so the click-listener flag is reset. mapReady is set
   * before the camera, icons, layers and subscription steps, all of which need it. Icons are added
   * on every load because images belong to the loaded style.
   */
  private fun onStyleLoaded(style: Style) {
    if (isRemoving || isDetached || !isAdded) return

    mapboxMapStyle = style
    symbolManager = binding!!.mapLayout.MainMenuMapView.annotations.createPointAnnotationManager()
    clickListenerAdded = false
    fillManager = binding!!.mapLayout.MainMenuMapView.annotations.createPolygonAnnotationManager()
    setMapReady(true)
    symbolManager!!.iconAllowOverlap = true
    symbolManager!!.iconIgnorePlacement = true
    val location = LocationStore.currentLocation(requireContext())
    // currentLocation holds latitude at index 0 and longitude at index 1, while Point.fromLngLat
    // takes longitude first.
    moveCamera(Point.fromLngLat(location[1], location[0]))
    addMapIcons()
    addGeoJsonLayers()
    subscribeFirestore()
  }

  private fun onToolbarNavigate(view: View) {
    if (isRemoving || isDetached || !isAdded) return
    if (!::bottomSheet.isInitialized || binding == null) return
    if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
      binding!!.sheet.scrollView.scrollTo(0, 0)
      bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }
  }

  /**
   * Acts only in MONITORING, and taps on the user or epicenter marker are consumed and ignored.
   * The marker data is parsed as an EventAlert; when required alert fields are missing, the marker
   * is enlarged and the camera flies to it. showMonitoringDetails then opens the alert screen or
   * fills the sheet, and returning true consumes the tap.
   */
  private fun onSymbolClick(symbol: PointAnnotation): Boolean {
    if (getState != State.MONITORING || (userSymbol != null && symbol == userSymbol)) return true

    if (epicenterSymbol != null && symbol == epicenterSymbol) return true

    if (selectedSymbol != null) {
      selectedSymbol?.iconSize = 0.8
      symbolManager!!.update(selectedSymbol!!)
    }

    var alert = Gson().fromJson(symbol.data?.asJsonObject, EventAlert::class.java)

    if (alert.id == null ||
        alert.epicenter == null ||
        alert.date == null ||
        alert.timestamp == null ||
        alert.intensity == null) {
      symbol.iconSize = 1.5
      symbolManager!!.update(symbol)
      selectedSymbol = symbol
        val cameraPosition = CameraOptions.Builder().center(symbol.point).build()
        binding!!.mapLayout.MainMenuMapView.getMapboxMap().flyTo(cameraPosition)
    } else {
      selectedSymbol = symbol
    }
    showMonitoringDetails()
    return true
  }

  /**
   * In MONITORING, shrinks the selected marker and resets the sheet without moving the camera; the
   * tap is always consumed.
   */
  private fun onMapClick(point: Point): Boolean {
    if (getState != State.MONITORING) return true

    if (selectedSymbol != null) {
      selectedSymbol?.iconSize = 0.8
      symbolManager!!.update(selectedSymbol!!)
      showMonitoringUi(false)
    }
    return true
  }

  private fun onBackClick(view: View) {
    activityListener?.onClose()
  }

  /**
   * Opens the alert screen with the tapped alert as an extra.
   */
  private fun onAlertClick(item: EventAlert) {
    val intent = Intent(requireContext(), EventsAlertActivity::class.java)
    intent.putExtra("com.lorvirex.earthquake.usecases.events.ui.ALERT_EXTRA", item)
    requireContext().startActivity(intent)
  }

  private fun onEventClick(item: EventRecord) {
    val detail = EventDetailFragment()
    detail.arguments =
        bundleOf("com.lorvirex.earthquake.usecases.events.ui.modal.EVENT_EXTRA" to item)
    detail.show(parentFragmentManager, "EventsListD.Fragment")
  }

  /**
   * Each of these buttons pops the top back-stack entry before showing its dialog.
   */
  private fun onAlertsClick(view: View) {
    parentFragmentManager.popBackStack()
    AlertsModalFragment().show(parentFragmentManager, "AlertsModalListF.")
  }

  private fun onEventsClick(view: View) {
    parentFragmentManager.popBackStack()
    EventsModalFragment().show(parentFragmentManager, "EventsModalListF")
  }

  private fun onFilterClick(view: View) {
    parentFragmentManager.popBackStack()
    EventsFilterFragment()
        .show(parentFragmentManager, "EventsFilterFragment")
  }

  private fun onLoginClick(view: View) {
    parentFragmentManager.popBackStack()
    LoginTypeFragment().show(parentFragmentManager, "LoginTypeModal")
  }

  private fun onInfoClick(view: View) {
    MenuActivity.start(requireActivity())
  }

  /**
   * While alerting, centers on the event cluster; otherwise centers on the stored user location.
   * Before the style loads or after stopping, it only collapses the sheet.
   */
  private fun onLocateClick(view: View) {
    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED

    if (mapReady && getState != State.STOPPING) {
      if (currentEvent != null && getState == State.ALERTING) {
        moveCamera(
            Point.fromLngLat(
                currentEvent!!.params!!.cluster!!.coordinate!!.longitude,
                currentEvent!!.params!!.cluster!!.coordinate!!.latitude))
      } else {
        val location = LocationStore.currentLocation(requireContext())
        moveCamera(Point.fromLngLat(location[1], location[0]))
      }
    }
  }

  /**
   * Jumps to zoom 5 without animation, unlike the flyTo used for marker taps.
   */
  private fun moveCamera(point: Point) {
    val cameraPosition = CameraOptions.Builder().center(point).zoom(5.0).build()
    binding!!.mapLayout.MainMenuMapView.getMapboxMap().setCamera(cameraPosition)
  }

  /**
   * Replaces any previous listener and enters MONITORING before results arrive. One-time reads
   * fetch the current event and the last alert: a missing current-event document or a failed read
   * leads to the error UI, while a failed last-alert read is ignored. The snapshot listener also
   * fires with the current document and then with every change, each going to handleApiSnapshot.
   */
  private fun subscribeFirestore() {
    dbListener?.remove()
    setState(State.MONITORING)
    val apiDocRef =
        FirebaseFirestore.getInstance()
            .collection("SASSLARealTimeAPI")
            .document("CurrentEvent")
    val lastAlertDocRef =
        FirebaseFirestore.getInstance()
            .collection("CIRES")
            .document("TALNOVIK")
            .collection("Analytics")
            .document("LastAlert")
    apiDocRef
        .get(Source.DEFAULT)
        .addOnSuccessListener { data ->
          if (isRemoving || isDetached || !isAdded || binding == null) return@addOnSuccessListener
          if (data != null && data.exists()) {
            handleApiSnapshot(data)
          } else {
            clearCurrentEvent()
            showErrorUi()
          }
        }
        .addOnFailureListener { onSubscribeFailure(it) }

    lastAlertDocRef
        .get(Source.DEFAULT)
        .addOnSuccessListener { data ->
          if (isRemoving || isDetached || !isAdded) return@addOnSuccessListener
          if (data == null || !data.exists()) return@addOnSuccessListener
          handleLastAlert(data)
        }
        .addOnFailureListener { ignoreSubscribeFailure(it) }

    setDbListener(apiDocRef.addSnapshotListener { snapshot, error -> onDbSnapshot(snapshot, error) })
  }

  private fun onSubscribeFailure(error: Exception) {
    if (binding == null) return
    stopTrackingAndError()
  }

  private fun ignoreSubscribeFailure(error: Exception) {}

  /**
   * Errors and null snapshots are dropped, and the listener stays registered for the next change.
   */
  private fun onDbSnapshot(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
    if (isRemoving || isDetached || !isAdded) return
    if (error == null && snapshot != null) {
      handleApiSnapshot(snapshot)
    }
  }

  /**
   * Turns a current-event snapshot into monitoring or alerting mode. The document is round-tripped
   * through JSON into a RealtimeEvent; missing fields, ongoing false, an event that
   * TimeFormatter.isRecent rejects, a zero coordinate or any exception return to monitoring.
   * Otherwise it derives distance, ETA, formatted date and cluster, stores the event, and switches
   * to ALERTING.
   */
  private fun handleApiSnapshot(snapshot: DocumentSnapshot) {
    if (getState == State.STOPPING) return

    try {
      val gson = Gson()
      val data = gson.fromJson(gson.toJson(snapshot.data), RealtimeEvent::class.java)

      if (data.ongoing == null ||
          data.params?.date == null ||
          data.params?.timestamp == null ||
          data.params?.epicenterIntensity == null ||
          data.params?.epicenter == null) {
        clearCurrentEvent()
        showMonitoringUi(true)
        return
      }

      if (data.ongoing == false) {
        clearCurrentEvent()
        showMonitoringUi(true)
        return
      }

      // Positive timestamps are multiplied by 1000, the same scaling this class applies to
      // timestamps before formatting them elsewhere; zero or negative values are left as they are.
      if (data.params?.timestamp!! > 0) {
        data.params?.timestamp = (data.params?.timestamp!! * 1000)
      }

      if (!TimeFormatter.isRecent(data.params?.timestamp!!, data.params?.date!!)) {
        clearCurrentEvent()
        showMonitoringUi(true)
        return
      }

      // Index 0 becomes the cluster name, index 1 the latitude and index 2 the longitude.
      val coords = CoordinateParser.parseEpicenter(data.params!!.epicenter!!)

        // Compares the text form, so only an exact "0.0" counts as zero.
        if (coords[0] == "0.0" || coords[1] == "0.0") {
            clearCurrentEvent()
            showMonitoringUi(true)
            return
        }

      val targetLocation = Location("com.lorvirex.earthquake.usecases.events.ui:EPICENTER_LOCATION")
      targetLocation.latitude = coords[1].toDouble()
      targetLocation.longitude = coords[2].toDouble()
      val location = Location("com.lorvirex.earthquake.usecases.events.ui:USER_LOCATION")
      location.latitude = LocationStore.currentLocation(requireContext())[0]
      location.longitude = LocationStore.currentLocation(requireContext())[1]
      // Whole kilometres by integer division of metres clamped to at least 1: 123456 m gives 123,
      // and anything under 1000 m gives 0.
      val distance = max(location.distanceTo(targetLocation).toInt(), 1) / 1000

      val eta =
          CoordinateParser.computeEta(
              distance,
              TimeFormatter.parseDate(data.params?.date!!),
              (data.params?.timestamp!!),
              data.params?.drill == true)

      // Turns YYYY-MM-DDThh:mm:ss into YYYY/MM/DD hh:mm:ss followed by " hrs.".
      val formattedDate =
          ((data.params?.date!!)).replace("T", " ").replace("-", "/") + " hrs."

      data.params!!.formattedDate = formattedDate
      data.params!!.eta = eta
      // staticEta keeps the first value as the 100 % reference for the countdown bar while the
      // ticker recomputes eta.
      data.params!!.staticEta = eta
      data.params!!.distanceUserEpicenter = distance
      data.params!!.cluster =
          RealtimeCluster(
              coords[0],
              data.params?.epicenter!!,
              Coordinate(coords[1].toDouble(), coords[2].toDouble())
          )

      // The event is stored before setAlertTimestamp and the UI methods run, because they read it.
      setCurrentEvent(data)
      setState(State.ALERTING)
      setAlertTimestamp(SystemClock.elapsedRealtime())
      updateAlertingUi()
      updateAlertingMap()
    } catch (ex: Exception){
      ErrorReporter.report(ex)
      clearCurrentEvent()
      showMonitoringUi(true)
    }
  }


  /**
   * Fills the last-alert card from a one-time read, copying the document id into the object and
   * ignoring records without source, date, timestamp or central. The magnitude prefers final, then
   * preliminary, then "--", and the timestamp is multiplied by 1000 before formatting.
   */
  private fun handleLastAlert(snapshot: DocumentSnapshot) {
    if (getState == State.STOPPING) return

    try {
      val data =
          Gson().fromJson(Gson().toJson(snapshot.data), TalnovikEvent::class.java).apply {
            id = snapshot.id
          }
      if (data.source == null ||
          data.date == null ||
          data.timestamp == null ||
          data.central == null) {
        return
      }

      binding!!.sheet.lastAlertProgress.visibility = View.GONE
      binding!!.sheet.lastAlertText.text =
          requireContext()
              .resources
              .getString(R.string.strings_home__magnitude) +
                  ": " +
                  (data.ssn?.magnitude?.final
                      ?: data.ssn?.magnitude?.preliminary
                      ?: "--") +
                  "\n" +
                  TimeFormatter.formatTimestamp(
                      ((data.timestamp ?: 1L) * 1000),
                      false
                  ) +
                  " hrs. (Local)"

      binding!!.sheet.lastAlertCard.setOnClickListener { onTalnovikClick(data) }
    } catch (ex: Exception){
      ErrorReporter.report(ex)
    }
  }

  /**
   * Opens the detail screen with the tapped item and a copy of the view model's talnovikAlerts
   * list as an ArrayList extra, empty when the value is null.
   */
  private fun onTalnovikClick(item: TalnovikEvent) {
    val intent = Intent(requireContext(), EventsTalnovikActivity::class.java)
    intent.putExtra("com.lorvirex.earthquake.usecases.events.ui.EVENT_EXTRA", item)
    val list = ArrayList<Any?>()
    list.addAll(viewModel.talnovikAlerts().value ?: ArrayList())
    intent.putExtra("com.lorvirex.earthquake.usecases.events.ui.EASAS_LIST_EXTRA", list)
    requireContext().startActivity(intent)
  }

  /**
   * Falls back to monitoring if the event was cleared or the state changed meanwhile. Otherwise it
   * centers on the cluster, hides the list sections, fills the alert panel with the initial ETA
   * and starts the countdown.
   */
  private fun updateAlertingUi() {
    if (currentEvent == null || getState != State.ALERTING) {
      removeTickers()
      removeFillAnnotations()
      clearCurrentEvent()
      showMonitoringUi(true)
      return
    }

    moveCamera(
        Point.fromLngLat(
            currentEvent!!.params!!.cluster!!.coordinate!!.longitude,
            currentEvent!!.params!!.cluster!!.coordinate!!.latitude))

    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    binding!!.sheet.magnitudeBadge.visibility = View.GONE
    binding!!.sheet.lastAlertCard.visibility = View.GONE
    binding!!.sheet.alertsSection.visibility = View.GONE
    binding!!.sheet.infoButton.visibility = View.GONE
    binding!!.sheet.eventsSection.visibility = View.GONE
    binding!!.sheet.safetyLayout.visibility = View.GONE
    binding!!.sheet.alertLayout.visibility = View.VISIBLE
    binding!!.sheet.titleText.text =
        requireContext().resources.getString(R.string.strings_home__events_on_going)
    binding!!.sheet.eventIdText.visibility = View.GONE
    binding!!.sheet.eventDetailsLayout.visibility = View.GONE
    binding!!.sheet.alertDescriptionText.text =
        requireContext().resources.getString(
            R.string.strings_home_eew__text_1,
            currentEvent!!.params!!.cluster!!.name)
    binding!!.sheet.alertDistanceText.text =
        requireContext().resources.getString(
            R.string.strings_home__distance) +
            ": " +
            currentEvent!!.params!!.distanceUserEpicenter +
            " km"
    binding!!.sheet.etaText.text = "${currentEvent!!.params!!.staticEta}s"
    binding!!.sheet.intensityScale.setIntensity(
        currentEvent?.params?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE)
    binding!!.sheet.alertClusterText.text = currentEvent!!.params!!.cluster!!.name
    binding!!.sheet.alertIntensityText.text = currentEvent!!.params!!.epicenterIntensity!!.name
    binding!!.sheet.alertDateText.text = currentEvent!!.params!!.formattedDate

    setupTicker()
  }

  /**
   * Acts only on a loaded map: it clears every marker, draws the user and epicenter markers, and
   * restarts both rings from new polygons. Event and alert markers are not redrawn while alerting.
   */
  private fun updateAlertingMap() {
    if (getState == State.ALERTING && currentEvent != null && currentEvent?.params != null && mapReady) {
      symbolManager!!.deleteAll()
      selectedSymbol = null
      setMapUserLocation("user_map_icon")
      setMapEpicenterLocation(
        IntensityStyles.epicenterIcon(
          currentEvent?.params?.epicenterIntensity ?: Intensity.IMPERCEPTIBLE
        ),
            currentEvent?.params?.cluster?.coordinate?.latitude ?: 0.0,
            currentEvent?.params?.cluster?.coordinate?.longitude ?: 0.0)
      removeFillAnnotations()
      startTickers()
    }
  }

  /**
   * Replaces the epicenter marker with the given icon at size 1.0 at the given position.
   */
  private fun setMapEpicenterLocation(image: String, lat: Double, lng: Double) {
    if (epicenterSymbol != null) {
      symbolManager?.delete(epicenterSymbol!!)
    }

    val options =
        PointAnnotationOptions()
            .withPoint(Point.fromLngLat(lng, lat))
            .withIconImage(image)
            .withIconSize(1.0)

    epicenterSymbol = symbolManager!!.create(options)
  }

  /**
   * Clears the event and listener and stops all animations and the epicenter marker. With onStop
   * true the state is left for onResume; false marks the view as STOPPING.
   */
  private fun stopTracking(onStop: Boolean) {
    setCurrentEvent(null)
    dbListener?.remove()

    removeTickers()
    removeEtaCallbacks()
    removeFillAnnotations()
    removeEpicenterSymbol()

    if (!onStop) {
      setState(State.STOPPING)
    }
  }

  /**
   * Enters MONITORING and cancels the alert animations. With includeLocation it also redraws the
   * user marker and list markers and recenters on the user; without it only the sheet is reset, as
   * after deselecting a marker.
   */
  private fun showMonitoringUi(includeLocation: Boolean) {
    setState(State.MONITORING)
    removeEtaCallbacks()
    removeTickers()
    removeFillAnnotations()
    selectedSymbol = null

    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    binding!!.sheet.titleText.text =
        requireContext().resources.getString(R.string.strings_home__events_none)
    binding!!.sheet.eventIdText.visibility = View.GONE
    binding!!.sheet.eventDetailsLayout.visibility = View.GONE
    binding!!.sheet.magnitudeBadge.visibility = View.GONE
    binding!!.sheet.alertsSection.visibility = View.VISIBLE
    binding!!.sheet.lastAlertCard.visibility = View.VISIBLE
    binding!!.sheet.infoButton.visibility = View.VISIBLE
    binding!!.sheet.eventsSection.visibility = View.VISIBLE
    binding!!.sheet.alertLayout.visibility = View.GONE
    ConfigStore.getBoolean(PreferenceKey.SAFETY_ENABLED, false).let { safetyMode ->
      binding!!.sheet.safetyLayout.visibility = View.GONE
    }

    if (includeLocation) {
      removeEpicenterSymbol()
      setMapUserLocation("user_map_icon")
      observeData()
      val location = LocationStore.currentLocation(requireContext())
      moveCamera(Point.fromLngLat(location[1], location[0]))
    }
  }

  /**
   * Error mode shows an error title, keeps only the info button, and still draws the user and list
   * markers. onResume does not resubscribe from ERROR; a new style load does.
   */
  private fun showErrorUi() {
    setState(State.ERROR)
    removeEtaCallbacks()
    removeTickers()
    removeFillAnnotations()

    binding!!.sheet.titleText.text =
        requireContext().resources.getString(R.string.strings_home__events_error)
    binding!!.sheet.eventIdText.visibility = View.GONE
    binding!!.sheet.eventDetailsLayout.visibility = View.GONE
    binding!!.sheet.magnitudeBadge.visibility = View.GONE
    binding!!.sheet.lastAlertCard.visibility = View.GONE
    binding!!.sheet.alertsSection.visibility = View.GONE
    binding!!.sheet.infoButton.visibility = View.VISIBLE
    binding!!.sheet.alertLayout.visibility = View.GONE
    binding!!.sheet.eventsSection.visibility = View.GONE
    ConfigStore.getBoolean(PreferenceKey.SAFETY_ENABLED, false).let { safetyMode ->
      binding!!.sheet.safetyLayout.visibility = View.GONE
    }

    removeEpicenterSymbol()
    setMapUserLocation("user_map_icon")
    observeData()
    val location = LocationStore.currentLocation(requireContext())
    moveCamera(Point.fromLngLat(location[1], location[0]))
  }

  /**
   * Parses the selected marker's data first as a complete EventAlert, which opens the alert
   * screen. Failing that, a complete EventRecord fills the sheet with locality, source id,
   * magnitude, depth, date and distance from the user. Exceptions are reported and leave the sheet
   * as it was.
   */
  private fun showMonitoringDetails() {
    if (selectedSymbol == null || getState != State.MONITORING) {
      return
    }

    try {
      val data = selectedSymbol?.data?.asJsonObject ?: return

      val event = Gson().fromJson(data, EventRecord::class.java)
      val alert = Gson().fromJson(data, EventAlert::class.java)

      if (alert.id != null &&
          alert.epicenter != null &&
          alert.date != null &&
          alert.timestamp != null &&
          alert.intensity != null) {
        val intent = Intent(requireContext(), EventsAlertActivity::class.java)
        intent.putExtra("com.lorvirex.earthquake.usecases.events.ui.ALERT_EXTRA", alert)
        requireContext().startActivity(intent)
        return
      }

      if (event.id == null ||
          event.sourceId == null ||
          event.date == null ||
          event.timestamp == null ||
          event.coordinate == null ||
          event.magnitude == null ||
          event.locality == null) {
        return
      }

      bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
      binding!!.sheet.titleText.text = event.locality
      binding!!.sheet.eventIdText.text =
          requireContext().resources.getString(R.string.strings_home_talnovik__id) +
              ": " +
              event.sourceId
      binding!!.sheet.eventIdText.visibility = View.VISIBLE
      binding!!.sheet.eventDetailsLayout.visibility = View.VISIBLE
      binding!!.sheet.magnitudeBadge.visibility = View.VISIBLE
      binding!!.sheet.magnitudeBadge.text = "%.1f".format(event.magnitude)
      binding!!.sheet.magnitudeBadge.setTextColor(
          ContextCompat.getColor(requireContext(), IntensityStyles.textColorFor(event.magnitude!!.toDouble())))
      binding!!.sheet.magnitudeBadge.backgroundTintList =
          ColorStateList.valueOf(
              ContextCompat.getColor(requireContext(), IntensityStyles.tintColorFor(event.magnitude!!)))
      binding!!.sheet.lastAlertCard.visibility = View.GONE
      binding!!.sheet.alertsSection.visibility = View.GONE
      binding!!.sheet.infoButton.visibility = View.GONE
      binding!!.sheet.alertLayout.visibility = View.GONE
      binding!!.sheet.eventsSection.visibility = View.GONE
      binding!!.sheet.safetyLayout.visibility = View.GONE
      binding!!.sheet.eventMagnitudeText.text =
          (event.magnitudeType?.uppercase() ?: "M") + " " + "%.1f".format(event.magnitude)
      binding!!.sheet.eventDepthText.text = "${event.depth ?: "--"} km"
      // The record timestamp is multiplied by 1000 before formatting; the second argument is true
      // only for the "SSN" source id.
      binding!!.sheet.eventDateText.text =
          TimeFormatter.formatTimestamp(
              (event.timestamp!!.toLong() * 1000),
              event.sourceId == "SSN") +
              " hrs."

      val targetLocation = Location("com.lorvirex.earthquake.usecases.events.ui:EPICENTER_LOCATION")
      targetLocation.latitude = event.coordinate!!.latitude
      targetLocation.longitude = event.coordinate!!.longitude
      val location = Location("com.lorvirex.earthquake.usecases.events.ui:USER_LOCATION")
      val userLocation = LocationStore.currentLocation(requireContext())
      location.latitude = userLocation[0]
      location.longitude = userLocation[1]

      // Metres divided by 1000 as a float, so 123456 m shows "123.456 km".
      binding!!.sheet.eventDistanceText.text = (location.distanceTo(targetLocation) / 1000).toString() + " km"
    } catch (ex: Exception) {
      ErrorReporter.report(ex)
    }
  }

  /**
   * Hides all three event list views and shows a fixed toast in their place.
   */
  private fun showNoResults() {
    binding!!.sheet.eventsLoading.visibility = View.GONE
    binding!!.sheet.eventsEmpty.visibility = View.GONE
    binding!!.sheet.eventsList.visibility = View.GONE

    Toast.makeText(requireContext(), "Sin resultados. Modifica el filtro.", Toast.LENGTH_LONG)
        .show()
  }

  private fun showEventsEmpty() {
    binding!!.sheet.eventsLoading.visibility = View.GONE
    binding!!.sheet.eventsEmpty.visibility = View.VISIBLE
    binding!!.sheet.eventsList.visibility = View.GONE
  }

  private fun showEventsLoading() {
    binding!!.sheet.eventsLoading.visibility = View.VISIBLE
    binding!!.sheet.eventsEmpty.visibility = View.GONE
    binding!!.sheet.eventsList.visibility = View.GONE
  }

  private fun showEventsList() {
    binding!!.sheet.eventsLoading.visibility = View.GONE
    binding!!.sheet.eventsEmpty.visibility = View.GONE
    binding!!.sheet.eventsList.visibility = View.VISIBLE
  }

  private fun showAlertsProgress() {
    binding!!.sheet.alertsEmpty.visibility = View.GONE
    binding!!.sheet.alertsProgress.visibility = View.VISIBLE
    binding!!.sheet.alertsList.visibility = View.GONE
  }

  private fun showAlertsEmpty() {
    binding!!.sheet.alertsEmpty.visibility = View.VISIBLE
    binding!!.sheet.alertsProgress.visibility = View.GONE
    binding!!.sheet.alertsList.visibility = View.GONE
  }

  private fun showAlertsList() {
    binding!!.sheet.alertsEmpty.visibility = View.GONE
    binding!!.sheet.alertsProgress.visibility = View.GONE
    binding!!.sheet.alertsList.visibility = View.VISIBLE
  }

  private fun hideAlertsList() {
    binding!!.sheet.alertsEmpty.visibility = View.GONE
    binding!!.sheet.alertsProgress.visibility = View.GONE
    binding!!.sheet.alertsList.visibility = View.GONE
  }

  private fun showTooManyToast() {
    if (!isRemoving && !isDetached && isAdded) {
      Toast.makeText(
          requireContext(),
          requireContext().resources.getString(R.string.strings_home__events_limit),
          Toast.LENGTH_LONG)
          .show()
    }
  }

  /**
   * Deletes the marker but keeps the handle; setMapEpicenterLocation deletes through the same
   * handle before creating the next one.
   */
  private fun removeEpicenterSymbol() {
    if (epicenterSymbol != null) {
      symbolManager?.delete(epicenterSymbol!!)
    }
  }

  /**
   * Cancels pending ring ticks only; the polygons stay until removeFillAnnotations.
   */
  private fun removeTickers() {
    Session.handler?.removeCallbacks(primaryFillTicker)
    Session.handler?.removeCallbacks(secondaryFillTicker)
  }

  /**
   * Acts only when both rings exist: it deletes them, clears the handles and resets both radii.
   */
  private fun removeFillAnnotations() {
    if (!mapReady) return

    if (primaryFill != null && secondaryFill != null && fillManager != null) {
      fillManager?.delete(primaryFill!!)
      fillManager?.delete(secondaryFill!!)
      primaryFillRadius = 0.0
      secondaryFillRadius = 0.0
      primaryFill = null
      secondaryFill = null
    }
  }

  private fun removeEtaCallbacks() {
    Session.handler?.removeCallbacks(etaCountdownTicker)
  }

  /**
   * Removing before posting leaves one pending copy of each ticker, so a new alert does not double
   * the update rate.
   */
  private fun startTickers() {
    Session.handler?.removeCallbacks(primaryFillTicker)
    Session.handler?.removeCallbacks(secondaryFillTicker)
    Session.handler?.post(primaryFillTicker)
    Session.handler?.post(secondaryFillTicker)
  }

  /**
   * Restarts the countdown with a single pending copy of the ETA ticker.
   */
  private fun setupTicker() {
    Session.handler?.removeCallbacks(etaCountdownTicker)
    Session.handler?.post(etaCountdownTicker)
  }

  /**
   * Marks the held event as no longer ongoing before dropping it; does nothing when no event is
   * held.
   */
  private fun clearCurrentEvent() {
    currentEvent ?: return
    currentEvent?.ongoing = false
    setCurrentEvent(null)
  }

  private fun stopTrackingAndError() {
    clearCurrentEvent()
    showErrorUi()
  }

  /**
   * Replaces the user marker at the stored location, longitude from index 1 and latitude from
   * index 0.
   */
  private fun setMapUserLocation(image: String) {
    if (userSymbol != null) {
      symbolManager?.delete(userSymbol!!)
    }

    val options =
        PointAnnotationOptions()
            .withPoint(
                Point.fromLngLat(
                    LocationStore.currentLocation(requireContext())[1],
                    LocationStore.currentLocation(requireContext())[0]))
            .withIconImage(image)
            .withIconSize(1.0)
    userSymbol = symbolManager!!.create(options)
  }

  /**
   * Registers marker images with the loaded style under the names that withIconImage uses here and
   * in IntensityStyles; it must run after every style load, since images belong to the style.
   */
  private fun addMapIcons() {
    val bitmaps =
        listOf(
            arrayOf<Any?>(
                "user_map_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.user_map_icon)),
            arrayOf<Any?>(
                "user_imperceptible_local_intensity_map_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.user_imperceptible_local_intensity_map_icon)),
            arrayOf<Any?>(
                "user_weak_local_intensity_map_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.user_weak_local_intensity_map_icon)),
            arrayOf<Any?>(
                "user_moderate_local_intensity_map_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.user_moderate_local_intensity_map_icon)),
            arrayOf<Any?>(
                "user_strong_local_intensity_map_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.user_strong_local_intensity_map_icon)),
            arrayOf<Any?>(
                "epicenter_imperceptible_intensity_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_imperceptible_intensity_icon)),
            arrayOf<Any?>(
                "epicenter_weak_intensity_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_weak_intensity_icon)),
            arrayOf<Any?>(
                "epicenter_moderate_intensity_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_moderate_intensity_icon)),
            arrayOf<Any?>(
                "epicenter_strong_intensity_icon",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_strong_intensity_icon)),
            arrayOf<Any?>(
                "epicenter_imperceptible_intensity_icon_v2",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_imperceptible_intensity_icon_v2)),
            arrayOf<Any?>(
                "epicenter_weak_intensity_icon_v2",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_weak_intensity_icon_v2)),
            arrayOf<Any?>(
                "epicenter_moderate_intensity_icon_v2",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_moderate_intensity_icon_v2)),
            arrayOf<Any?>(
                "epicenter_strong_intensity_icon_v2",
                ContextCompat.getDrawable(requireContext(), R.drawable.epicenter_strong_intensity_icon_v2)))

    for (data in bitmaps) {
      // Each entry pairs a name at index 0 with its drawable at index 1; the bitmap conversion
      // result is asserted non-null.
      mapboxMapStyle!!.addImage((data[0] as String), MapTools.drawableToBitmap(data[1] as Drawable)!!)
    }
  }

  /**
   * Adds plate limits and fault zones from bundled GeoJSON assets as line layers, each reading the
   * source of the same id with the same width and colour. If either asset reads empty, neither
   * layer is added; exceptions are reported.
   */
  private fun addGeoJsonLayers() {
    try {
      if (!mapReady || mapboxMapStyle == null) return

      val plates = AssetReader.read("plate_limits.geojson", requireContext())
      val faults = AssetReader.read("micro_plates_and_major_faults_zones.geojson", requireContext())

      if (plates.isEmpty() || faults.isEmpty()) return

      val platesSource = geoJsonSource("plates_limits") { data(plates) }
      val faultsSource =
          geoJsonSource("micro_plates_and_major_fault_zones") { data(faults) }

      mapboxMapStyle!!.addSource(platesSource)
      mapboxMapStyle!!.addSource(faultsSource)

      val platesLayer =
          lineLayer("plates_limits", "plates_limits") {
            lineWidth(2.0)
            lineOpacity(1.0)
            lineColor(ContextCompat.getColor(requireContext(), R.color.plate_limits_line))
          }
      val faultsLayer =
          lineLayer(
              "micro_plates_and_major_fault_zones", "micro_plates_and_major_fault_zones") {
            lineWidth(2.0)
            lineOpacity(1.0)
            lineColor(ContextCompat.getColor(requireContext(), R.color.plate_limits_line))
          }

      mapboxMapStyle!!.addLayer(platesLayer)
      mapboxMapStyle!!.addLayer(faultsLayer)
    } catch (ex: Exception) {
      ErrorReporter.report(ex)
    }
  }

  /**
   * Sets the sheet's collapsed height to the bottom system-bar inset plus 60 dp, so the visible
   * strip sits above the navigation bar; the insets are returned unconsumed.
   */
  private fun setupInsets() {
      ViewCompat.setOnApplyWindowInsetsListener(binding!!.root) { _, windowInsets ->
          val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
          bottomSheet.peekHeight = insets.bottom + ViewUtils.dpToPx(60f, requireContext())
          windowInsets
      }
  }

  companion object
}

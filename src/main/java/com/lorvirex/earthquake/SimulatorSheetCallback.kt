package com.lorvirex.earthquake

import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlin.jvm.internal.Ref

/*
 * Personalización de cambios de estado del bottom sheet.
 */
class SimulatorSheetCallback internal constructor(
  private val params: ViewGroup.LayoutParams,
  private val intRef: Ref.IntRef,
  private val activity: EarthquakeSimulatorActivity
) : BottomSheetBehavior.BottomSheetCallback() {

  /*
   * Animación de la hoja: redimensionamiento del mapa.
   */
  override fun onSlide(bottomSheet: View, slideOffset: Float) {
    // A slideOffset of zero or more means the sheet is between collapsed and expanded, so the map
    // keeps its full height.
    if (slideOffset == 0f || slideOffset > 0f) {
      params.height = intRef.element
    } else {
      // A negative offset means the sheet is sliding toward hidden, so the map grows; for example,
      // with a height of 800 and an offset of -0.5, the new height is 1200.
      params.height = intRef.element - (slideOffset * intRef.element).toInt()
    }
    EarthquakeSimulatorActivity.getMapView(activity).layoutParams = params
  }

  /*
   * Detecta cambios de estado del bottom sheet y ajusta flecha conforme sea necesario.
   */
  override fun onStateChanged(bottomSheet: View, newState: Int) {
    // The drag indicator is shown only while the sheet is hidden, so the user can pull it back.
    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
      EarthquakeSimulatorActivity.getDragIndicator(activity)
        .visibility = View.VISIBLE
    }
    else {
      EarthquakeSimulatorActivity.getDragIndicator(activity)
        .visibility = View.GONE
    }
  }

}

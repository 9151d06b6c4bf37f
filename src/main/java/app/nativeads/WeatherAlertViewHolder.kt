/*
 * Keeps the views of one weather-alert row, looked up once by framework ids. bind fills them from
 * a WeatherAlert. The alert's background color tints the row, and a single tint color goes to the
 * icon, the three texts and the button's text and outline. Taps on the button or on the whole row
 * both pass the bound alert to the callback given to the constructor.
 */
package app.nativeads

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvirex.earthquake.usecases.weather.model.WeatherAlert

class WeatherAlertViewHolder(view: View, private val onClickAction: (WeatherAlert) -> Unit) :
  RecyclerView.ViewHolder(view) {
  private val rootView = view
  /**
   * Every view is looked up once, here. The layout must use these android.R ids, or a missing view
   * makes construction fail when it is assigned to a non-null property.
   */
  private val backgroundLayout: LinearLayout = view.findViewById(android.R.id.background)
  private val iconView: ImageView = view.findViewById(android.R.id.icon)
  private val titleView: TextView = view.findViewById(android.R.id.title)
  private val levelView: TextView = view.findViewById(android.R.id.message)
  private val summaryView: TextView = view.findViewById(android.R.id.summary)
  private val actionButton: MaterialButton = view.findViewById(android.R.id.button1)

  fun bind(alert: WeatherAlert) {
    backgroundLayout.backgroundTintList = ColorStateList.valueOf(alert.backgroundColor)
    iconView.setImageResource(alert.iconResourceId)
    iconView.imageTintList = ColorStateList.valueOf(alert.tintColor)
    titleView.setText(alert.title)
    titleView.setTextColor(alert.tintColor)
    summaryView.setText(alert.summary)
    summaryView.setTextColor(alert.tintColor)
    // The level holds a string resource id, which is resolved through the row's own context.
    levelView.text = rootView.context.resources.getString(alert.level.displayNameResId)
    levelView.setTextColor(alert.tintColor)
    actionButton.setTextColor(alert.tintColor)
    actionButton.strokeColor = ColorStateList.valueOf(alert.tintColor)
    // Both listeners are replaced on each bind, so a recycled holder reports the alert it shows
    // now, not an earlier one.
    actionButton.setOnClickListener { onClickAction(alert) }
    rootView.setOnClickListener { onClickAction(alert) }
  }
}

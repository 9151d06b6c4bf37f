/*
 * Holds the content of one alert notification and builds it from a zone, region, distance and
 * arrival time. build dispatches on the zone to one of three private builders. WARNING goes to the
 * earthquake-warning channel with an optional pair of collapsed and expanded RemoteViews, while
 * WATCH, ADVISORY and NOT_SET go to the non-critical channel with plain title and body text. The
 * object is Parcelable, and writeToParcel and AlertNotificationCreator must keep one field order.
 * equals and hashCode use all seven fields.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.resources.ColorResourceIds
import app.resources.DrawableResourceIds
import app.resources.MenuResourceIds
import com.lorvirex.earthquake.R.string as StringRes
import app.resources.StringResourceIds
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel.Zone
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import device.DeviceBrand

/**
 * Content of an alert notification.
 */
class AlertNotification(
    val channel: NotificationChannels,
    val smallIconResourceId: Int,
    val largeIconResourceId: Int,
    val color: Int,
    val title: String,
    val body: String,
    val customWarningNotification: AlertCustomNotification? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlertNotification) return false

        if (channel !== other.channel) return false
        if (smallIconResourceId != other.smallIconResourceId) return false
        if (largeIconResourceId != other.largeIconResourceId) return false
        if (color != other.color) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (customWarningNotification != other.customWarningNotification) return false

        return true
    }

    /**
     * Combines the same seven fields as equals with the usual multiply-by-31 scheme, counting a
     * null custom view as 0, so equal notifications hash equally.
     */
    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + smallIconResourceId
        result = 31 * result + largeIconResourceId
        result = 31 * result + color
        result = 31 * result + title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + (customWarningNotification?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AlertNotification(channel=$channel, smallIconResourceId=$smallIconResourceId, largeIconResourceId=$largeIconResourceId, color=$color, title=$title, body=$body, customWarningNotification=$customWarningNotification)"
    }

    /**
     * The field order here must match createFromParcel exactly: channel, small icon, large icon,
     * colour, title, body, custom views. The channel writes itself and is read back through
     * NotificationChannels.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        channel.writeToParcel(dest, flags)
        dest.writeInt(smallIconResourceId)
        dest.writeInt(largeIconResourceId)
        dest.writeInt(color)
        dest.writeString(title)
        dest.writeString(body)
        // A null custom notification is written as a null marker, which readParcelable turns back
        // into null.
        dest.writeParcelable(customWarningNotification, flags)
    }

    companion object {
        /**
         * The plain body carries the ETA and region. The custom layouts, built only when
         * withCustomView is true, also show the distance.
         */
        private fun buildWarningNotification(
            context: Context,
            region: String,
            distance: Int,
            eta: ETA,
            useTextColor: Boolean,
            withCustomView: Boolean
        ): AlertNotification {
            val warningCustomNotification: AlertCustomNotification? = if (withCustomView) {
                val collapsed = RemoteViews(context.packageName, MenuResourceIds.q0)

                // True on Android 12 (API 31) and later when DeviceBrand does not exclude the
                // brand. It hides view y1 and switches the text of x3 from i0 to k0 in both
                // layouts.
                val esdecaWarning = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !DeviceBrand.isExcludedBrand()

                collapsed.setViewVisibility(
                    ColorResourceIds.y1,
                    if (esdecaWarning) View.GONE else View.VISIBLE
                )
                collapsed.setTextViewText(
                    ColorResourceIds.x3,
                    if (esdecaWarning) context.resources.getString(StringRes.k0)
                    else context.resources.getString(StringRes.i0)
                )
                // The collapsed layout puts region and distance in R0 through p0. The expanded
                // layout instead puts a fixed string there and moves region and distance to P2
                // through m0.
                collapsed.setTextViewText(
                    ColorResourceIds.R0,
                    context.resources.getString(StringRes.p0, region, distance.toString())
                )
                collapsed.setTextViewText(
                    ColorResourceIds.p1,
                    context.resources.getString(
                        StringRes.s0,
                        eta.sPhaseEtaInSec.toString()
                    )
                )

                // On API 26 and later with useTextColor set, all three text views get white in
                // dark mode and black otherwise. In every other case only x3 and p1 get the
                // resource colour, and R0 is left untouched.
                if (useTextColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val textColor =
                        if (DeviceBrand.isDarkMode(context)) Color.WHITE else Color.BLACK
                    collapsed.setTextColor(ColorResourceIds.x3, textColor)
                    collapsed.setTextColor(ColorResourceIds.R0, textColor)
                    collapsed.setTextColor(ColorResourceIds.p1, textColor)
                } else {
                    val textColor =
                        ContextCompat.getColor(context, StringResourceIds.a)
                    collapsed.setTextColor(ColorResourceIds.x3, textColor)
                    collapsed.setTextColor(ColorResourceIds.p1, textColor)
                }

                val expanded = RemoteViews(context.packageName, MenuResourceIds.r0)

                expanded.setViewVisibility(
                    ColorResourceIds.y1,
                    if (esdecaWarning) View.GONE else View.VISIBLE
                )
                expanded.setTextViewText(
                    ColorResourceIds.x3,
                    if (esdecaWarning) context.resources.getString(StringRes.k0)
                    else context.resources.getString(StringRes.i0)
                )
                expanded.setTextViewText(
                    ColorResourceIds.R0,
                    context.getString(StringRes.o0)
                )
                expanded.setTextViewText(
                    ColorResourceIds.p1,
                    context.resources.getString(
                        StringRes.s0,
                        eta.sPhaseEtaInSec.toString()
                    )
                )
                expanded.setTextViewText(
                    ColorResourceIds.P2,
                    context.resources.getString(
                        StringRes.m0,
                        region,
                        distance.toString()
                    )
                )

                // Follows the same colour rule as the collapsed layout; P2 is never recoloured in
                // either branch.
                if (useTextColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val textColor =
                        if (DeviceBrand.isDarkMode(context)) Color.WHITE else Color.BLACK
                    expanded.setTextColor(ColorResourceIds.x3, textColor)
                    expanded.setTextColor(ColorResourceIds.R0, textColor)
                    expanded.setTextColor(ColorResourceIds.p1, textColor)
                } else {
                    val textColor =
                        ContextCompat.getColor(context, StringResourceIds.a)
                    expanded.setTextColor(ColorResourceIds.x3, textColor)
                    expanded.setTextColor(ColorResourceIds.p1, textColor)
                }

                AlertCustomNotification(
                    contentView = collapsed,
                    expandedView = expanded
                )
            } else null


            // color carries StringResourceIds.X, the id zoneTextRes returns for WARNING. The title
            // is wrapped in a warning sign on each side, so a title T becomes "⚠️ T ⚠️". The body
            // format receives the ETA seconds first and the region second, both as strings.
            return AlertNotification(
                channel = NotificationChannels.EARTHQUAKE_WARNING,
                smallIconResourceId = DrawableResourceIds.q,
                largeIconResourceId = DrawableResourceIds.m,
                color = StringResourceIds.X,
                title = context.resources.getString(StringRes.q0) // Title
                    .run { "⚠️ $this ⚠️" },
                body = context.resources.getString(
                    StringRes.l0,
                    eta.sPhaseEtaInSec.toString(),
                    region
                ),
                customWarningNotification = warningCustomNotification
            )
        }

        /**
         * Shares its channel, small icon and title string with the advisory builder. Its large
         * icon and color are the ids zoneIconRes and zoneTextRes return for WATCH, and the body t0
         * gets only the region.
         */
        private fun buildMinorNotification(
            context: Context,
            region: String
        ): AlertNotification {
            return AlertNotification(
                channel = NotificationChannels.NON_CRITICAL_ALERTS,
                smallIconResourceId = DrawableResourceIds.j,
                largeIconResourceId = DrawableResourceIds.k,
                color = StringResourceIds.y,
                title = context.resources.getString(StringRes.y0),
                body = context.resources.getString(StringRes.t0, region)
            )
        }

        /**
         * Differs from the WATCH builder only in large icon, color id and body string v0. The icon
         * and color match what zoneIconRes and zoneTextRes return for ADVISORY.
         */
        private fun buildAdvisoryNotification(context: Context, region: String): AlertNotification {
            return AlertNotification(
                channel = NotificationChannels.NON_CRITICAL_ALERTS,
                smallIconResourceId = DrawableResourceIds.j,
                largeIconResourceId = DrawableResourceIds.i,
                color = StringResourceIds.g,
                title = context.resources.getString(StringRes.y0),
                body = context.resources.getString(StringRes.v0, region)
            )
        }


        /**
         * Arguments
         * - withCustomView: whether a warning notification gets collapsed and expanded custom views
         */
        fun build(
            context: Context,
            level: Zone,
            region: String,
            distance: Int,
            eta: ETA,
            useTextColor: Boolean,
            withCustomView: Boolean = true
        ): AlertNotification {
            // distance, eta, useTextColor and withCustomView matter only for WARNING. NOT_SET gets
            // the advisory notification, as it does throughout AlertLevel.
            when (level) {
                Zone.WARNING -> {
                    return buildWarningNotification(
                        context = context,
                        region = region,
                        distance = distance,
                        eta = eta,
                        useTextColor = useTextColor,
                        withCustomView = withCustomView
                    )
                }

                Zone.WATCH -> {
                    return buildMinorNotification(
                        context = context,
                        region = region
                    )
                }

                Zone.ADVISORY, Zone.NOT_SET -> {
                    return buildAdvisoryNotification(
                        context = context,
                        region = region
                    )
                }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AlertNotification?> = AlertNotificationCreator()
    }

    class AlertNotificationCreator : Parcelable.Creator<AlertNotification?> {
        /**
         * title and body are read with !!, so a parcel missing either one throws; writeToParcel
         * always writes both, since they are non-null properties. Passing this class's class
         * loader lets readParcelable find the nested AlertCustomNotification's creator.
         */
        override fun createFromParcel(parcel: Parcel): AlertNotification {
            return AlertNotification(
                channel = NotificationChannels.CREATOR.createFromParcel(parcel),
                smallIconResourceId = parcel.readInt(),
                largeIconResourceId = parcel.readInt(),
                color = parcel.readInt(),
                title = parcel.readString()!!,
                body = parcel.readString()!!,
                customWarningNotification = parcel.readParcelable(AlertNotification::class.java.classLoader)
            )
        }

        /**
         * Returns an all-null array of the requested size for Parcel's typed-array reads.
         */
        override fun newArray(size: Int): Array<AlertNotification?> {
            return arrayOfNulls(size)
        }
    }
}

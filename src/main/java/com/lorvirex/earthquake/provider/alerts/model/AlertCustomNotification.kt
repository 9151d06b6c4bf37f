/*
 * Parcelable pair of RemoteViews for a custom alert notification's collapsed and expanded layouts.
 * Equality and the hash use both views, and the Parcel holds the content view first, then the
 * expanded view.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews

data class AlertCustomNotification(val contentView: RemoteViews, val expandedView: RemoteViews) : Parcelable {
	
	override fun describeContents(): Int {
		return 0
	}
	
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AlertCustomNotification) return false
		
		if (contentView != other.contentView) return false
		if (expandedView != other.expandedView) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		var result = contentView.hashCode()
		// Standard 31-multiplier combination, consistent with equals comparing the same two views
		// in the same order.
		result = 31 * result + expandedView.hashCode()
		return result
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(contentView, flags)
		parcel.writeParcelable(expandedView, flags)
	}
	
	/**
	 * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up. Both reads
	 * require non-null views and throw otherwise.
	 */
	companion object CREATOR : Parcelable.Creator<AlertCustomNotification> {
		override fun createFromParcel(parcel: Parcel): AlertCustomNotification {
			return AlertCustomNotification(
					parcel.readParcelable(AlertCustomNotification::class.java.classLoader)!!,
					parcel.readParcelable(AlertCustomNotification::class.java.classLoader)!!
			)
		}
		
		override fun newArray(size: Int): Array<AlertCustomNotification?> {
			return arrayOfNulls(size)
		}
	}
	
	
}

/*
 * Serializable alert model that can also travel in a Parcel, with its fields written and read in
 * the same fixed order.
 */
package com.lorvirex.earthquake.provider.alerts.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageTimePolicy
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import kotlinx.serialization.Serializable

/**
 * Wraps the alert message [data] with its time policy and drill flag.
 */
@Keep
@Serializable
data class Alert(
		val data: CloudMessageDataEqw,
		val timePolicy: CloudMessageTimePolicy,
		val isDrill: Boolean
) :
		Parcelable {
	
	
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
			override fun createFromParcel(source: Parcel): Alert {
				// Reads data with its class header, then the time policy inline through its
				// CREATOR, then the drill flag, where any nonzero int means true. A null data
				// entry throws.
				return Alert(
						source.readParcelable<CloudMessageDataEqw>(Alert::class.java.classLoader)!!,
						CloudMessageTimePolicy.CREATOR.createFromParcel(source),
										source.readInt() != 0
										)
			}
			
			override fun newArray(size: Int): Array<Alert?> {
				return arrayOfNulls(size)
			}
		}
		
		
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(data, flags)
		// Written inline without a class header, matching the time-policy read in
		// CREATOR.createFromParcel.
		timePolicy.writeToParcel(dest, flags)
		dest.writeInt(if (isDrill) 1 else 0)
	}
}

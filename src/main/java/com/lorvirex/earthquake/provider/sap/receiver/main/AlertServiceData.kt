/*
 * Carries one received earthquake push alert through Android parcels: the notification text and
 * icon, the source and its radius, the estimated and epicentral intensities, the distances, two
 * ETA values, two region codes, a ttl, a date, a timestamp and a drill flag. The alias properties
 * read the same values under the names the alert screens use, so they hold no state of their own.
 * remainingSeconds is the only alias that also writes, and it writes into eta. The Parcel
 * constructor and writeToParcel must keep the same field order, and every nullable value except
 * epicenter is preceded by an int marker.
 */
package com.lorvirex.earthquake.provider.sap.receiver.main

import android.os.Parcel
import android.os.Parcelable
import com.lorvirex.earthquake.usecases.common.Intensity

class AlertServiceData(
    val messageType: PushMessageType,
    val pushIcon: Int,
    val pushEmoji: String,
    var pushTitle: String,
    var pushBody: String,
    val fromEsdeca: Esdecas?,
    val radiusInKmFromEsdeca: Int?,
    val estimatedIntensity: Intensity?,
    val epicenterIntensity: Intensity?,
    val epicenter: String?,
    val distanceUserEpicenter: Int?,
    var eta: Long?,
    val staticEta: Long?,
    val easas: Easas?,
    val eas: Easas?,
    val ttl: Long?,
    val date: String,
    val timestamp: Long?,
    val drill: Boolean
):Parcelable {
    // The alert screens (provider.alerts.ui) read the alert under these names.
    val type: PushMessageType get() = messageType
    val localIntensity: Intensity? get() = estimatedIntensity
    val eewMessage: String? get() = epicenter
    val esdecas: Esdecas? get() = fromEsdeca
    val isDrill: Boolean get() = drill
    val etaSeconds: Long? get() = staticEta
    /**
     * Reads and writes eta itself, so an update here shows through eta, equals, hashCode and
     * writeToParcel. staticEta, read through etaSeconds, stays as it was constructed.
     */
    var remainingSeconds: Long?
        get() = eta
        set(value) { eta = value }
    val distanceKm: Int? get() = distanceUserEpicenter
    val dateTime: String get() = date
    val easasInfo: Easas? get() = easas
    /**
     * eqwInfo, eqwDetails and region all read eas, not easas.
     */
    val eqwInfo: Easas? get() = eas
    val eqwDetails: Easas? get() = eas
    // The timestamp identifies the alert (as CriticalAlertActivity compares them).
    val eventId: String? get() = timestamp?.toString()
    // The SAP push carries no replay flag.
    val isReplay: Boolean get() = false
    // HighPriorityAlertActivity's names: the push's title and text, its EAS region, the timestamp as its serial.
    val title: String get() = pushTitle
    val headline: String get() = pushTitle
    val message: String get() = pushBody
    val region: Easas? get() = eas
    val serial: Long? get() = timestamp

    /**
     * Rebuilds the alert by reading values in exactly the order writeToParcel wrote them. A marker
     * int of 1, for example before radiusInKmFromEsdeca, means the value follows; 0 means null,
     * with nothing more to read. The !! reads throw if pushEmoji, pushTitle, pushBody or date
     * arrived as null.
     */
    constructor(parcel: Parcel) : this(
        PushMessageType.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if(parcel.readInt() == 0) null else Esdecas.CREATOR.createFromParcel(parcel),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else Intensity.CREATOR.createFromParcel(parcel),
        if(parcel.readInt() == 0) null else Intensity.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readLong(),
        if(parcel.readInt() == 0) null else parcel.readLong(),
        if(parcel.readInt() == 0) null else Easas.CREATOR.createFromParcel(parcel),
        if(parcel.readInt() == 0) null else Easas.CREATOR.createFromParcel(parcel),
        if(parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        if(parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0,
    ) {}

    /**
     * Compares all nineteen constructor values, including the mutable pushTitle, pushBody and eta,
     * so two alerts stop being equal once one of them is edited.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlertServiceData) return false

        if (messageType != other.messageType) return false
        if (pushIcon != other.pushIcon) return false
        if (pushEmoji != other.pushEmoji) return false
        if (pushTitle != other.pushTitle) return false
        if (pushBody != other.pushBody) return false
        if (fromEsdeca != other.fromEsdeca) return false
        if (radiusInKmFromEsdeca != other.radiusInKmFromEsdeca) return false
        if (estimatedIntensity != other.estimatedIntensity) return false
        if (epicenterIntensity != other.epicenterIntensity) return false
        if (epicenter != other.epicenter) return false
        if (distanceUserEpicenter != other.distanceUserEpicenter) return false
        if (eta != other.eta) return false
        if (staticEta != other.staticEta) return false
        if (easas != other.easas) return false
        if (eas != other.eas) return false
        if (ttl != other.ttl) return false
        if (date != other.date) return false
        if (timestamp != other.timestamp) return false
        if (drill != other.drill) return false

        return true
    }

    /**
     * Folds the same nineteen values in the same order as equals, multiplying by 31 at each step,
     * and a null value adds 0. Changing pushTitle, pushBody or eta therefore changes the hash of
     * an instance already stored in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = messageType.hashCode()
        result = 31 * result + pushIcon.hashCode()
        result = 31 * result + pushEmoji.hashCode()
        result = 31 * result + pushTitle.hashCode()
        result = 31 * result + pushBody.hashCode()
        result = 31 * result + fromEsdeca.hashCode()
        result = 31 * result + radiusInKmFromEsdeca.hashCode()
        result = 31 * result + estimatedIntensity.hashCode()
        result = 31 * result + epicenterIntensity.hashCode()
        result = 31 * result + epicenter.hashCode()
        result = 31 * result + distanceUserEpicenter.hashCode()
        result = 31 * result + eta.hashCode()
        result = 31 * result + staticEta.hashCode()
        result = 31 * result + easas.hashCode()
        result = 31 * result + eas.hashCode()
        result = 31 * result + ttl.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + drill.hashCode()
        return result
    }

    override fun toString(): String {
        return "AlertServiceData(messageType=$messageType, pushIcon=$pushIcon, pushEmoji=$pushEmoji, pushTitle=$pushTitle, pushBody=$pushBody, fromEsdeca=$fromEsdeca, radiusInKmFromEsdeca=$radiusInKmFromEsdeca, estimatedIntensity=$estimatedIntensity, epicenterIntensity=$epicenterIntensity, epicenter=$epicenter, distanceUserEpicenter=$distanceUserEpicenter, eta=$eta, staticEta=$staticEta, easas=$easas, eas=$eas, ttl=$ttl, date=$date, timestamp=$timestamp, drill=$drill)"
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        messageType.writeToParcel(parcel, flags)
        parcel.writeInt(pushIcon)
        parcel.writeString(pushEmoji)
        parcel.writeString(pushTitle)
        parcel.writeString(pushBody)
        // When fromEsdeca is null, only the 0 marker is written, so the reader must not call
        // Esdecas.CREATOR next. When it is present, the 1 is followed by its own parcel form.
        if(fromEsdeca == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            fromEsdeca.writeToParcel(parcel, flags)
        }
        if(radiusInKmFromEsdeca == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(radiusInKmFromEsdeca)
        }
        if(estimatedIntensity == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            estimatedIntensity.writeToParcel(parcel, flags)
        }
        if(epicenterIntensity == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            epicenterIntensity.writeToParcel(parcel, flags)
        }
        // writeString records null itself, so epicenter needs no marker and the constructor reads
        // it with a plain readString.
        parcel.writeString(epicenter)
        if(distanceUserEpicenter == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(distanceUserEpicenter)
        }
        if(eta == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // eta is a var, so Kotlin cannot smart-cast it after the null check, and the !! is
            // needed.
            parcel.writeLong(eta!!)
        }
        if(staticEta == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(staticEta)
        }
        if(easas == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            easas.writeToParcel(parcel, flags)
        }
        if(eas == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            eas.writeToParcel(parcel, flags)
        }
        if(ttl == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(ttl)
        }
        // date comes after ttl and before timestamp. Its !! read in the constructor relies on it
        // being written non-null, which its non-null type ensures.
        parcel.writeString(date)
        if(timestamp == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        }
        // drill is written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if(drill) 1 else 0)
    }

    /**
     * Named CREATOR so that Kotlin emits a static CREATOR field on AlertServiceData, the field
     * Android looks up to unparcel it.
     */
    companion object CREATOR : Parcelable.Creator<AlertServiceData> {
        override fun createFromParcel(parcel: Parcel): AlertServiceData {
            return AlertServiceData(parcel)
        }

        override fun newArray(size: Int): Array<AlertServiceData?> {
            return arrayOfNulls(size)
        }
    }
}

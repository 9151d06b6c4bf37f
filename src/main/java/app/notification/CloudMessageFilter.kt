package app.notification

import android.location.Location
import com.lorvirex.earthquake.provider.alerts.model.AlertLevel
import com.lorvirex.earthquake.provider.cloud_messaging.model.CloudMessageType
import com.lorvirex.earthquake.provider.cloud_messaging.model.data.CloudMessageDataEqw
import com.lorvirex.earthquake.provider.notifications.model.InterruptionLevel
import com.lorvirex.earthquake.provider.notifications.model.NotificationChannels
import com.lorvirex.earthquake.util.Coordinate
import com.lorvirex.earthquake.util.talnovik.model.Esdeca
import app.alerts.EqwValidationResult
import app.alertmanager.EqwAlertManager
import app.cloudmessage2.CloudMessage
import geo.GeoUtils
import app.location.LocationStore
import logging.ErrorLogger
import logging.Logger
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import app.time.DateFormatter
import com.lorvirex.earthquake.usecases.common.Intensity

/**
 * Central filter for incoming cloud messages.
 *
 * Determines whether a cloud message should be displayed as a notification based on:
 * - Whether the message has expired (time-to-live exceeded).
 * - Whether the message type is valid (EQW, Notification, or Test).
 * - Whether the notification channel is enabled in system settings.
 * - Region filtering: whether the message's target area overlaps the user's location.
 * - Severity-based filtering: whether alerts are disabled or the alert is superseded by a more severe active alert.
 * - Alert-area settings: whether non-critical alerts and test notifications are enabled in preferences.
 *
 * Not responsible for:
 * - Actually displaying the notification.
 */
internal object CloudMessageFilter
{
    /**
     * Determines whether an incoming cloud message should be displayed as a notification.
     *
     * Evaluation order:
     * 1. Expiry check - message must not have exceeded its time-to-live.
     * 2. Type validation - message type must be one of the known types in the sealed class
     *    ([CloudMessageType.Eqw], [CloudMessageType.Notification], [CloudMessageType.Test]).
     * 3. Branch-specific validation per message type.
     *
     * @param cloudMessage the incoming cloud message to evaluate
     * @return `true` if the message should be posted as a notification; `false` otherwise
     */
    private fun passesFilters(cloudMessage: CloudMessage): Boolean
    {
        // Check expiry
        if (isExpired(cloudMessage))
        {
            Logger.debug("Message expired.")
            // Expiry runs first, so an expired EQW message never updates the stored alert
            // configuration.
            return false
        }

        val isRelevant: Boolean

        // Direct switch on the event type - single entry point for each type, making it clear what each branch does.
        return when (val eventType = cloudMessage.data.messageType)
        {
            // High-priority EQW alerts
            is CloudMessageType.Eqw ->
            {
                // The area check runs first and writes zone and distance onto the message data
                // even when the alert is later judged superseded.
                isRelevant = isInAlertArea(eventType) && !isSuperseded(eventType)
                // Save message if it will be delivered
                if (isRelevant)
                {
                    // Only a deliverable EQW message updates the stored alert config, which later
                    // isSuperseded checks compare against.
                    EqwAlertManager.saveCurrentEqwMessage(cloudMessage.data)
                }
                isRelevant
            }

            // Non-EQW notifications
            is CloudMessageType.Notification -> isNotificationRelevant(eventType)
                    && !isSuperseded(eventType)

            // Test messages
            is CloudMessageType.Test -> isTestEnabled()
        }
    }

    /**
     * Returns `true` if the message's time-to-live has been exceeded.
     *
     * Messages that have neither an origin timestamp nor an origin date
     * are treated as expired.
     *
     * @param cloudMessage the cloud message to check
     * @return `true` if the message has expired; `false` otherwise
     */
    private fun isExpired(cloudMessage: CloudMessage): Boolean
    {
        // Return early if no expiry
        if (cloudMessage.data.timePolicy.neverExpires) return false

        // Read expiry data from message
        val giveUpMillis = cloudMessage.data.timePolicy.originTimestampInMills
        // Either the epoch-millis timestamp or the origin date alone is enough to evaluate the
        // time-to-live.
        val originDate = cloudMessage.data.timePolicy.originDate
        val messageTimeToLiveInSec =
            cloudMessage.data.timePolicy.timeToLiveInSec

        // With neither time source the age can't be checked, so the message counts as expired and
        // is dropped.
        return if (giveUpMillis == null && originDate == null)
        {
            // If no date is available, the message isn't considered valid
            true
        }
        else
        {
            // Return whether the message has expired
            !DateFormatter.isWithinTimeToLive(
                giveUpMillis ?: 0L,
                originDate ?: "",
                messageTimeToLiveInSec
            )
        }
    }

    /**
     * Returns `true` if the incoming message should be suppressed because the
     * currently active EQW alert has higher priority and hasn't expired.
     *
     * A new message is superseded only if a stored EQW alert exists, has a higher
     * priority than the new message, and that alert hasn't expired.
     *
     * @param e the event type to compare priority against the current active alert
     * @return `true` if a higher-priority, non-expired alert is active; `false` otherwise
     */
    private fun isSuperseded(e: CloudMessageType): Boolean
    {
        when
        {
            e is CloudMessageType.Eqw ->
            {
                // Return early if no active alert
                val currentAlert = EqwAlertManager.getCurrentEqwAlert() ?: return false

                // If the current alert has higher priority, and hasn't expired, the incoming message is considered superseded
                val cancelMessage = AlertLevel
                    .zoneOf(currentAlert.data)
                    .level >
                        // Strictly greater: an incoming alert of equal level replaces the current
                        // one rather than being suppressed.
                        AlertLevel.zoneOf(e.data)
                            .level
                        && DateFormatter.isWithinTimeToLive(
                    currentAlert.timePolicy.originTimestampInMills ?: 0L,
                    currentAlert.timePolicy.originDate ?: "",
                    currentAlert.timePolicy.timeToLiveInSec
                )

                return cancelMessage
            }

            // Notifications at or above full-screen level are suppressed by any unexpired EQW
            // alert, whatever its level; lower levels never are.
            e is CloudMessageType.Notification ->
            {
                // The message can't supersede anything if it's not a high alert
                return if (e
                        .interruptionLevel.number >=
                    InterruptionLevel.FULL_SCREEN_NOTIFICATION.number
                )
                {
                    // Return early if no active alert
                    val currentAlert = EqwAlertManager.getCurrentEqwAlert() ?: return false

                    // Cancel if the current alert hasn't expired
                    val cancelMessage = DateFormatter.isWithinTimeToLive(
                        currentAlert.timePolicy.originTimestampInMills ?: 0L,
                        currentAlert.timePolicy.originDate ?: "",
                        currentAlert.timePolicy.timeToLiveInSec
                    )

                    cancelMessage
                }

                // If new message is not "high interruption level", it won't supersede anything
                else
                {
                    false
                }
            }
            // Test messages can't supersede anything
            e is CloudMessageType.Test -> return false
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns `true` if the user is inside the alert area of the EQW message.
     * Stores the resolved zone, distance or EASAS on the message data.
     */
    private fun isInAlertArea(e: CloudMessageType.Eqw): Boolean
    {
        // Grab user area
        val userCoordinates = LocationStore.getLastLocation()
        // The provider string is only a label on the Location; distanceTo uses just the latitude
        // and longitude.
        val userLocationAsObsolete = Location("com.lorvirex.earthquake.util.notifications.USER_LOCATION")
        userLocationAsObsolete.latitude = userCoordinates[0]
        userLocationAsObsolete.longitude = userCoordinates[1]

        return when (val messageData = e.data)
        {
            is CloudMessageDataEqw.FromEasasCheckRadius ->
            {
                // Check if message is in given coverage areas of generators
                if (messageData.fromEasas.isEmpty())
                {
                    // An empty generator map means no coverage area, so the message is rejected.
                    return false
                }

                for (generatorCoordinates in messageData.fromEasas.entries)
                {
                    // Update location holder
                    val generatorCoordinateAsObsolete = Location("com.lorvirex.earthquake.util.notifications.EASAS_LOCATION")
                    generatorCoordinateAsObsolete.latitude =
                        generatorCoordinates.value.criteriaCoordinate.latitude
                    generatorCoordinateAsObsolete.longitude =
                        generatorCoordinates.value.criteriaCoordinate.longitude

                    // Check where user is relative to position of generator received with the message
                    val distanceFromGenerator =
                        userLocationAsObsolete.distanceTo(generatorCoordinateAsObsolete) / 1000  // in km
                    // The first generator whose radius covers the user wins and becomes the
                    // target; later ones are not checked.
                    if (distanceFromGenerator <=
                        generatorCoordinates.value.coverageRadiusInKm
                    )
                    {
                        // Message accepted as valid -> remember the matching EASAS
                        messageData.targetEasas = generatorCoordinates.value
                        // Iteration order of the map decides which EASAS is stored when several
                        // cover the user.
                        return true
                    }
                }
                // Wasn't found among coordinates
                return false
            }

            is CloudMessageDataEqw.FromEsdecaRadiusCheckedOnServer ->
            {
                val zoneInfo = checkEsdecaZone(
                    user = userLocationAsObsolete,
                    isHighAlert = true,
                    esdeca = messageData.fromEsdeca,
                    applyRadius = false,
                )

                // Save zone and distance on the message data
                messageData.zone = zoneInfo.currentZone
                messageData.distanceUserEsdecaInKm = zoneInfo.distanceInKm

                zoneInfo.shouldDisplay
            }

            is CloudMessageDataEqw.FromEsdecaCheckRadius ->
            {
                val zoneInfo = checkEsdecaZone(
                    user = userLocationAsObsolete,
                    isHighAlert = true,
                    esdeca = messageData.fromEsdeca,
                    applyRadius = true,
                    postAlertRadius = messageData.radiusInKm
                )

                // Save zone and distance on the message data
                messageData.zone = zoneInfo.currentZone
                messageData.distanceUserEsdecaInKm = zoneInfo.distanceInKm

                zoneInfo.shouldDisplay
            }

            is CloudMessageDataEqw.NonCritical.FromEsdecaRadiusCheckedOnServer ->
            {
                val zoneInfo = checkEsdecaZone(
                    user = userLocationAsObsolete,
                    isHighAlert = false,
                    esdeca = messageData.fromEsdeca,
                    applyRadius = false
                )

                // Save zone and distance on the message data
                messageData.zone = zoneInfo.currentZone
                messageData.distanceUserEsdecaInKm = zoneInfo.distanceInKm

                zoneInfo.shouldDisplay
            }

            is CloudMessageDataEqw.NonCritical.FromEsdecaCheckRadius ->
            {
                val zoneInfo = checkEsdecaZone(
                    user = userLocationAsObsolete,
                    isHighAlert = false,
                    esdeca = messageData.fromEsdeca,
                    applyRadius = true,
                    postAlertRadius = messageData.radiusInKm
                )

                // Save zone and distance on the message data
                messageData.zone = zoneInfo.currentZone
                messageData.distanceUserEsdecaInKm = zoneInfo.distanceInKm

                zoneInfo.shouldDisplay
            }

            is CloudMessageDataEqw.FromRegionCheckLocalIntensity ->
            {
                val regionalObsoleteLocation = Location("com.lorvirex.earthquake.util.notifications.REGION_LOCATION")
                regionalObsoleteLocation.latitude = messageData.fromRegion.coordinate.latitude
                regionalObsoleteLocation.longitude = messageData.fromRegion.coordinate.longitude
                // Distance is in whole km, truncated, e.g. 12 999 m gives 12.
                val distanceUserRegion =
                    (userLocationAsObsolete.distanceTo(regionalObsoleteLocation) / 1000).toInt()
                messageData.distanceUserRegionInKm = distanceUserRegion

                // Check local and regional intensity values
                messageData.localIntensity.level >= Intensity.MODERADO.level
                        || isAreaAlertEnabled()
            }

            is CloudMessageDataEqw.NonCritical.FromUnknownOriginRadiusCheckedOnServer,
            is CloudMessageDataEqw.FromUnknownOriginRadiusCheckedOnServer ->
            {
                // No origin point is given, so the zone can't be checked -> display
                true
            }
        }
    }

    /**
     * Determines the user's zone relative to the ESDECA and whether the alert should be displayed.
     * Without [applyRadius], the radius was already checked on the server.
     */
    private fun checkEsdecaZone(
        user: Location,
        isHighAlert: Boolean,
        esdeca: Esdeca,
        applyRadius: Boolean,
        postAlertRadius: Int? = null
    ): EqwValidationResult
    {
        // Get coordinates from the coordinate-data received from server
        val esdecaObsoleteLocation = Location("com.lorvirex.earthquake.util.notifications.ESDECA_LOCATION")
        // distanceTo returns metres as Float; dividing by 1000f gives km, later truncated with
        // toInt.
        esdecaObsoleteLocation.latitude = esdeca.coordinate.latitude
        esdecaObsoleteLocation.longitude = esdeca.coordinate.longitude

        // Check where user is relative to ESDECA
        val distanceUserEsdeca = user.distanceTo(esdecaObsoleteLocation) / 1000f // in km

        return if (applyRadius)
        {
            // Determine zone given the coverage radius from the message
            val zone = AlertLevel.zoneFor(
                distanceUserEsdeca.toInt(),
                postAlertRadius ?: 0,
                isHighAlert
            )

            // Warning and above display unconditionally; lower zones depend on the area-alert
            // setting and channel.
            EqwValidationResult(
                shouldDisplay = if (zone.level >= AlertLevel.Zone.WARNING.level)
                {
                    // Always display Warning in user's vicinity
                    true
                }
                else
                {
                    // Additionally display Watch or Advisory if watch-level and non-critical alerts are enabled in app-settings
                    isAreaAlertEnabled()
                },
                currentZone = zone,
                distanceInKm = distanceUserEsdeca.toInt()
            )
        }
        else
        {
            // Radius already checked on the server:
            // high alerts are always displayed as Warning, others as Watch only if area alerts are enabled
            if (isHighAlert)
            {
                // Server-checked high alerts are always displayed and labelled Warning, whatever
                // the distance.
                EqwValidationResult(
                    true,
                    AlertLevel.Zone.WARNING,
                    distanceUserEsdeca.toInt()
                )
            }
            else
            {
                // Server-checked non-critical alerts are labelled Watch and shown only if area
                // alerts are enabled.
                EqwValidationResult(
                    isAreaAlertEnabled(), AlertLevel.Zone.WATCH,
                    distanceUserEsdeca.toInt()
                )
            }
        }
    }

    /**
     * Returns `true` if the notification's channel is enabled and, for regionalized
     * notifications, the user is inside the notification's region.
     */
    private fun isNotificationRelevant(e: CloudMessageType.Notification): Boolean
    {
        // Channel must be enabled
        if (!NotificationChannelManager.isChannelEnabled(e.notificationChannel))
        {
            // A disabled channel rejects the message before any location work.
            return false
        }

        // Check if user is inside any part of the message's area
        if (e.isRegionalized)
        {
            // No region given -> return
            if (e.region == null)
            {
                // A regionalized message without a region can't be matched to the user, so it is
                // dropped.
                return false
            }

            if (e.region.pointOrArea.isEmpty())
            {
                return false
            }

            // Build Location objects for the distance checks
            val userCoordinates = LocationStore.getLastLocation()
            val userLocationAsObsolete = Location("com.lorvirex.earthquake.util.notifications.USER_LOCATION")
            userLocationAsObsolete.latitude = userCoordinates[0]
            userLocationAsObsolete.longitude = userCoordinates[1]

            // Message area is either a polygon or a single point with a radius
            if (e.region.isPolygon)
            {
                // Check if device is inside coordinate area
                if (!GeoUtils
                        .isPointInPolygon(
                            Coordinate(
                                userLocationAsObsolete.latitude, userLocationAsObsolete.longitude
                            ),
                            e.region.pointOrArea,
                            useEdgeRadius = true
                        )
                )
                {
                    // The polygon test uses an edge tolerance, so users just outside the border
                    // may still count as inside.
                    return false
                }
            }
            else
            {
                // Single target point of the message
                val messageTargetLocationAsObsolete = Location("com.lorvirex.earthquake.util.notifications.TARGET_LOCATION")
                // For a point area only the first coordinate is used; any others are ignored.
                messageTargetLocationAsObsolete.latitude = e.region.pointOrArea[0].latitude
                messageTargetLocationAsObsolete.longitude = e.region.pointOrArea[0].longitude

                // Both sides are metres, and a user exactly on the radius is accepted.
                if (messageTargetLocationAsObsolete.distanceTo(userLocationAsObsolete) > e.region.radiusFromPointInMeters)
                {
                    return false
                }
            }
        }
        // Non-regionalized messages reach here after the channel check alone.
        return true
    }

    /**
     * Returns `true` if non-critical alerts are enabled both in the app's
     * preference and in system notification channel settings.
     *
     * Returns `false` on any error (safe default).
     *
     * @return `true` if area alerts are fully enabled; `false` otherwise
     */
    fun isAreaAlertEnabled(): Boolean
    {
        return try
        {
            // Non-strict and evaluates both sides; the preference defaults to enabled, so only an
            // explicit opt-out or a disabled channel blocks.
            PreferenceStore.getBoolean(
                PreferenceKey.NON_CRITICAL_ALERTS_ENABLED,
                defaultValue = true
            ) and NotificationChannelManager.isChannelEnabled(NotificationChannels.NON_CRITICAL_ALERTS)
        }
        catch (e: Exception)
        {
            ErrorLogger.log(e)
            false
        }
    }

    /**
     * Returns `true` if test notifications are enabled both in the app's
     * preference and in system notification channel settings.
     *
     * Returns `false` on any error (safe default).
     *
     * @return `true` if test alerts are fully enabled; `false` otherwise
     */
    fun isTestEnabled(): Boolean
    {
        return try
        {
            // Test notifications default to off and need both the preference and the channel
            // enabled.
            PreferenceStore
                .getBoolean(
                    PreferenceKey.TEST_NOTIFICATIONS_ENABLED,
                    defaultValue = false
                ) and NotificationChannelManager
                .isChannelEnabled(NotificationChannels.TEST_NOTIFICATIONS)
        }
        catch (e: Exception)
        {
            ErrorLogger.log(e)
            false
        }
    }

    /**
     * Returns `true` if the given cloud message should be displayed as a notification.
     *
     * Returns `false` on any unexpected exception.
     *
     * @param cloudMessage the incoming cloud message to evaluate
     * @return `true` if the message should be displayed; `false` otherwise
     */
    fun shouldNotify(cloudMessage: CloudMessage): Boolean
    {
        return try
        {
            // Every exception from the filters, including ones from the area checks, ends as false
            // without logging here.
            passesFilters(cloudMessage)
        }
        catch (ex: Exception)
        {
            false
        }
    }
}

/*
 * Lets the user name one saved location and choose its alert settings, then saves, edits or
 * deletes that location's entry in the sassla_saved_cities.json file. onCreate binds views and
 * listeners first, then loadFromIntent reads the launching Intent's extras. A delete request
 * removes the entry and finishes at once, while an edit request fills the form and keeps the
 * location in savedLocation. Tapping save runs saveLocation, which merges an entry keyed by the
 * location id into the JSON map and finishes with a result code. The notifications choice shows or
 * hides a second pair of radio buttons whose single selection is kept by hand, and a chip posts a
 * sample alert that uses the typed name.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import common.Analytics
import common.IntensityCalculator
import common.NotificationChannels
import common.SavedLocation

class SetupLocationActivity : AppCompatActivity() {
    /**
     * Filled only by a complete edit request in loadFromIntent. saveLocation refuses to save while
     * it is null, and onDestroy clears it.
     */
    private var savedLocation: SavedLocation? = null
    /**
     * Used both to read and write the saved-cities file and to look up the intensity color
     * resource for the sample notification.
     */
    private val storage = IntensityCalculator()
    private lateinit var backArrow: ImageView
    private lateinit var nameInput: EditText
    private lateinit var addressInput: EditText
    private lateinit var testNotificationChip: Chip
    private lateinit var notificationsRadioGroup: RadioGroup
    private lateinit var notificationsOffRadioButton: RadioButton
    private lateinit var notificationsOnRadioButton: RadioButton
    private lateinit var settingsRadioGroup: RadioGroup
    private lateinit var strongEarthquakesRadioButton: RadioButton
    private lateinit var strongEarthquakesCardView: MaterialCardView
    private lateinit var allEarthquakesRadioButton: RadioButton
    private lateinit var allEarthquakesCardView: MaterialCardView
    private lateinit var saveButton: MaterialButton

    /**
     * Success sets result code 0 and failure sets RESULT_FIRST_USER, so the launching screen can
     * tell them apart. The activity finishes in both cases.
     */
    private fun finishWithResult(isDone: Boolean) {
        setResult(if (isDone) 0 else Activity.RESULT_FIRST_USER)
        finish()
    }

    /**
     * Turns the HTML used in notification text into styled text. It uses FROM_HTML_MODE_LEGACY on
     * API 24 and later and the one-argument form before that. If parsing throws, the error is
     * printed and sent to Crashlytics, and the raw HTML string is returned so the caller still
     * gets text.
     */
    private fun toSpanned(inputHtml: String): CharSequence {
        val result: Spanned
        try {
            result =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        inputHtml,
                        Html.FROM_HTML_MODE_LEGACY,
                    )
                } else {
                    Html.fromHtml(inputHtml)
                }
            return result
        } catch (e: Exception) {
            val text =
                "${AdditionalLocationsAlertsService.logPrefix}Error al convertir HTML: ${e.localizedMessage}"
            println(text)
            FirebaseCrashlytics.getInstance().recordException(e)
            return inputHtml
        }
    }

    /**
     * Checks run in this order: a non-empty name, a loaded savedLocation, then a choice in the
     * notifications group. Failing the first or third check shows a toast, while a null
     * savedLocation is only printed. The screen stays open in all three cases.
     */
    private fun saveLocation() {
        if (nameInput.text.isNotEmpty()) {
            if (savedLocation != null) {
                if (notificationsOffRadioButton.isChecked || notificationsOnRadioButton.isChecked) {
                    try {
                        // Replaces the save listener with an empty one so further taps do nothing
                        // while the file is written. It is not restored, since every path after
                        // this point finishes the activity.
                        saveButton.setOnClickListener {}
                        val file = storage.getFile("sassla_saved_cities.json", this)
                        if ((file != null) && file.exists()) {
                            val data = file.readText()
                            val gson = Gson()
                            // Gson reads the file as a generic map keyed by location id, with
                            // numbers as Double and nested objects as maps. An empty file or a
                            // top-level value that is not an object gives an empty map, and
                            // whatever was stored there is not carried over.
                            val json = gson.fromJson(data, Map::class.java)
                            val map = (json as? MutableMap<String, Any>) ?: mutableMapOf()
                            // Assigning under the id replaces an existing entry instead of adding
                            // a second one, so editing keeps one record per location. Only the
                            // name comes from the form; address and coordinates come from
                            // savedLocation. The all-earthquakes flag is written even when
                            // notifications are off.
                            map[savedLocation!!.id] = mapOf(
                                Pair("id", savedLocation!!.id),
                                Pair("address", savedLocation!!.address),
                                Pair("latitude", savedLocation!!.latitude),
                                Pair("longitude", savedLocation!!.longitude),
                                Pair(
                                    "name",
                                    nameInput.text.toString(),
                                ),
                                Pair(
                                    "push-enabled",
                                    notificationsOnRadioButton.isChecked,
                                ),
                                Pair(
                                    "push-enabled-for-all-earthquakes",
                                    allEarthquakesRadioButton.isChecked,
                                ),
                            )
                            val newData = gson.toJson(map)
                            storage.writeFile(
                                newData,
                                "sassla_saved_cities.json",
                                this,
                            )
                            finishWithResult(true)
                            return
                        } else {
                            // With no file yet, a new map holding just this entry is written, in
                            // the same shape as the merge branch above.
                            val data = mutableMapOf<String, Any>()
                            data[savedLocation!!.id] = mapOf(
                                Pair("id", savedLocation!!.id),
                                Pair("address", savedLocation!!.address),
                                Pair("latitude", savedLocation!!.latitude),
                                Pair("longitude", savedLocation!!.longitude),
                                Pair(
                                    "name",
                                    nameInput.text.toString(),
                                ),
                                Pair(
                                    "push-enabled",
                                    notificationsOnRadioButton.isChecked,
                                ),
                                Pair(
                                    "push-enabled-for-all-earthquakes",
                                    allEarthquakesRadioButton.isChecked,
                                ),
                            )
                            val gson = Gson()
                            val newData = gson.toJson(data)
                            storage.writeFile(
                                newData,
                                "sassla_saved_cities.json",
                                this,
                            )
                            finishWithResult(true)
                        }
                        return
                    } catch (e: Exception) {
                        val text =
                            "${TAG}Error al guardar o editar ubicación: ${e.localizedMessage}"
                        println(text)
                        finishWithResult(false)
                    }
                } else {
                    Toast
                        .makeText(
                            this,
                            "Selecciona la configuración de notificaciones antes de guardar.",
                            Toast.LENGTH_LONG,
                        ).show()
                }
            } else {
                val text =
                    "${TAG}Error al obtener información de la ubicación."
                println(text)
            }
        } else {
            Toast
                .makeText(
                    this,
                    "Escribe un nombre para la ubicación antes de guardarla.",
                    Toast.LENGTH_LONG,
                ).show()
        }
    }

    /**
     * Posts a sample strong-quake alert on the additional-cities channel, with the typed name in
     * bold through toSpanned. Its color is the resource id that storage returns for the FUERTE
     * intensity.
     */
    private fun showTestNotification() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = "Aviso de sismo para: <b>${nameInput.text}:</b>"
        val content =
            "En <b>${nameInput.text}</b> se sentirá un sismo FUERTE en los próximos segundos. Toca para más información."
        val notification =
            NotificationCompat
                .Builder(this, "sassla-additional-cities-earthquakes-alerts-channel")
                .setContentTitle(
                    this.toSpanned(title),
                ).setSmallIcon(R.drawable.ic_push)
                .setColor(
                    ContextCompat.getColor(this, storage.getIntensityColor("FUERTE")),
                ).setSound(
                    Uri.parse("android.resource://$packageName/raw/default_notification"),
                ).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVibrate(longArrayOf(100, 600))
                .setShowWhen(true)
                .setContentText(
                    this.toSpanned(content),
                )
                .setTicker(
                    this.toSpanned(content),
                )
                .setSubText(
                    "Sismo en progreso",
                )
                .setStyle(
                    NotificationCompat
                        .BigTextStyle()
                        .bigText(
                            this.toSpanned(content),
                        ),
                )
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setGroup("AdditionalLocationsAlertsService")
                .build()
        // Channels are created right before posting because on Android 8 and later a notification
        // posted to a channel that does not exist is not shown.
        NotificationChannels.createChannels(this)
        // The fixed id 123 means each new test replaces the previous test notification instead of
        // adding another.
        notificationManager.notify(123, notification)
    }

    /**
     * Reads the launching Intent in one of two modes. A location-to-delete extra equal to true
     * deletes the entry named by location-id and finishes. Otherwise all seven location extras are
     * needed to build savedLocation and fill the form. A missing bundle or extra shows an error
     * toast and finishes with the failure code.
     */
    private fun loadFromIntent() {
        val intent: Intent = intent
        val extras = intent.extras
        if (extras != null) {
            val locationToDelete =
                extras.get("location-to-delete")
            // Comparing the untyped extra with true matches only a Boolean true. A string such as
            // "true" falls through to the edit branch.
            if ((locationToDelete != null) && (locationToDelete == true)) {
                val file = storage.getFile("sassla_saved_cities.json", this)
                if ((file != null) && file.exists()) {
                    val data = file.readText()
                    val gson = Gson()
                    val json = gson.fromJson(data, Map::class.java)
                    val map = (json as? MutableMap<String, Any>) ?: mutableMapOf()
                    val locationId = extras.get("location-id") as? String
                    if (locationId != null) {
                        // Removing an id that is not in the map leaves the map unchanged, yet the
                        // file is still rewritten and the result is success.
                        map.remove(locationId)
                        val newData = gson.toJson(map)
                        storage.writeFile(
                            newData,
                            "sassla_saved_cities.json",
                            this,
                        )
                        finishWithResult(true)
                    } else {
                        Toast
                            .makeText(
                                this,
                                "Ocurrió un error al eliminar la ciudad.",
                                Toast.LENGTH_LONG,
                            ).show()
                        finishWithResult(false)
                    }
                } else {
                    Toast
                        .makeText(
                            this,
                            "Ocurrió un error al eliminar la ciudad.",
                            Toast.LENGTH_LONG,
                        ).show()
                    finishWithResult(false)
                }
            } else {
                // Each as? cast yields null when the extra is absent or has another type, for
                // example a latitude stored as Float rather than Double. Any null sends the flow
                // to the error toast below.
                val locationId = extras.get("location-id") as? String
                val locationName = extras.get("location-name") as? String
                val locationAddress = extras.get("location-address") as? String
                val locationLatitude =
                    extras.get("location-latitude") as? Double
                val locationLongitude =
                    extras.get("location-longitude") as? Double
                val locationPushEnabled =
                    extras.get("location-push-enabled") as? Boolean
                val locationPushEnabledForAllEarthquakes =
                    extras.get(
                        "location-push-enabled-for-all-earthquakes",
                    ) as? Boolean
                if ((locationId != null) &&
                    (locationName != null) &&
                    (locationAddress != null) &&
                    (locationLatitude != null) &&
                    (locationLongitude != null) &&
                    (locationPushEnabled != null) &&
                    (locationPushEnabledForAllEarthquakes != null)
                ) {
                    val location =
                        SavedLocation(
                            address = locationAddress,
                            longitude = locationLongitude,
                            latitude = locationLatitude,
                            name = locationName,
                            pushEnabled = locationPushEnabled,
                            pushEnabledForAllEarthquakes = locationPushEnabledForAllEarthquakes,
                            id = locationId,
                        )
                    savedLocation = location
                    nameInput.setText(savedLocation!!.name)
                    addressInput.setText(savedLocation!!.address)
                    // Checking the ON button also fires the notifications group listener, and
                    // setSettingsVisible resets the choice to strong earthquakes. The
                    // all-earthquakes choice must therefore be applied after it. Example:
                    // pushEnabled true and pushEnabledForAllEarthquakes true ends with only the
                    // all button checked.
                    if (savedLocation!!.pushEnabled) {
                        notificationsOnRadioButton.isChecked = true
                        setSettingsVisible(true)
                        if (savedLocation!!.pushEnabledForAllEarthquakes) {
                            allEarthquakesRadioButton.isChecked = true
                            updateSettingsSelection(allEarthquakesRadioButton.id)
                        } else {
                            strongEarthquakesRadioButton.isChecked = true
                            updateSettingsSelection(strongEarthquakesRadioButton.id)
                        }
                        return
                    } else {
                        // With notifications off, the settings group is hidden but its buttons
                        // keep their state, which saveLocation still writes.
                        notificationsOffRadioButton.isChecked = true
                        setSettingsVisible(false)
                        return
                    }
                } else {
                    Toast
                        .makeText(
                            this,
                            "Ocurrió un error al configurar la ciudad.",
                            Toast.LENGTH_LONG,
                        ).show()
                    finishWithResult(false)
                }
            }
        } else {
            Toast
                .makeText(
                    this,
                    "Ocurrió un error al configurar la ciudad.",
                    Toast.LENGTH_LONG,
                ).show()
            finishWithResult(false)
        }
    }

    /**
     * Must run before loadFromIntent, which uses these lateinit views; reading any of them before
     * this assigns it throws.
     */
    private fun bindViews() {
        backArrow = findViewById<ImageView>(R.id.SetupLocationToolBarBackArrow)
        nameInput = findViewById<EditText>(R.id.SetupLocationNameInputEditText)
        addressInput = findViewById<EditText>(R.id.SetupLocationAddressInputEditText)
        testNotificationChip = findViewById<Chip>(R.id.SetupLocationTestNotificationChip)
        notificationsRadioGroup =
            findViewById<RadioGroup>(R.id.SetupLocationNotificationsRadioGroup)
        notificationsOffRadioButton =
            findViewById<RadioButton>(R.id.SetupLocationNotificationsOFFRadioButton)
        notificationsOnRadioButton =
            findViewById<RadioButton>(R.id.SetupLocationNotificationsONRadioButton)
        settingsRadioGroup =
            findViewById<RadioGroup>(R.id.SetupLocationNotificationsSettingsRadioGroup)
        strongEarthquakesRadioButton =
            findViewById<RadioButton>(R.id.SetupLocationNotificationsSettingsStrongEarthquakesRadioButton)
        strongEarthquakesCardView =
            findViewById<MaterialCardView>(R.id.SetupLocationNotificationsSettingsStrongEarthquakesCardView)
        allEarthquakesRadioButton =
            findViewById<RadioButton>(R.id.SetupLocationNotificationsSettingsAllEarthquakesRadioButton)
        allEarthquakesCardView =
            findViewById<MaterialCardView>(R.id.SetupLocationNotificationsSettingsAllEarthquakesCardView)
        saveButton = findViewById<MaterialButton>(R.id.SetupLocationSaveButton)
        // Set CLICK listeners
        saveButton.setOnClickListener {
            saveLocation()
        }
        // Tapping a card acts like tapping its radio button, and the other button is then
        // unchecked.
        allEarthquakesCardView.setOnClickListener {
            allEarthquakesRadioButton.isChecked = true
            updateSettingsSelection(allEarthquakesRadioButton.id)
        }
        strongEarthquakesCardView.setOnClickListener {
            strongEarthquakesRadioButton.isChecked = true
            updateSettingsSelection(strongEarthquakesRadioButton.id)
        }
        allEarthquakesRadioButton.setOnClickListener {
            updateSettingsSelection(allEarthquakesRadioButton.id)
        }
        strongEarthquakesRadioButton.setOnClickListener {
            updateSettingsSelection(strongEarthquakesRadioButton.id)
        }
        // The sample needs a name because both its title and its text embed it.
        testNotificationChip.setOnClickListener {
            if (nameInput.text.isNotEmpty()) {
                showTestNotification()
            } else {
                Toast
                    .makeText(
                        this,
                        "Escribe un nombre para la ubicación para probar las notificaciones.",
                        Toast.LENGTH_LONG,
                    ).show()
            }
        }
        // Closes without calling finishWithResult, so no result code is set on this path.
        backArrow.setOnClickListener { finish() }
        // Set initial  state
        setSettingsVisible(false)
        // Turning notifications on always shows the settings group and resets its choice to strong
        // earthquakes, while OFF hides it. Any other id, such as -1 when the group is cleared, is
        // ignored.
        notificationsRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                notificationsOnRadioButton.id -> {
                    setSettingsVisible(true)
                }

                notificationsOffRadioButton.id -> {
                    setSettingsVisible(false)
                }
            }
        }
    }

    // Show and initialize settingsRadioGroup based on enabled
    private fun setSettingsVisible(enabled: Boolean) {
        // Showing the group always selects strong earthquakes as the default and overwrites any
        // earlier choice. Hiding it leaves the buttons' states as they are.
        if (enabled) {
            settingsRadioGroup.visibility = View.VISIBLE
            strongEarthquakesRadioButton.isChecked = true
            updateSettingsSelection(strongEarthquakesRadioButton.id)
        } else {
            settingsRadioGroup.visibility = View.GONE
        }
    }

    // Update selection for two radio buttons
    private fun updateSettingsSelection(checkedId: Int) {
        // The two settings buttons are unchecked by hand here, so checking one clears the other.
        // Any other id is ignored.
        when (checkedId) {
            allEarthquakesRadioButton.id -> {
                strongEarthquakesRadioButton.isChecked = false
            }

            strongEarthquakesRadioButton.id -> {
                allEarthquakesRadioButton.isChecked = false
            }
        }
    }

    /**
     * setContentView must come before bindViews so findViewById finds the views, and bindViews
     * must come before loadFromIntent. The analytics event is still logged when loadFromIntent has
     * already called finish, because finish does not stop onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_location)
        bindViews()
        loadFromIntent()
        Analytics.logEvent("sassla_setup_location_activity_launched", null, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the edited location once the activity is gone.
        savedLocation = null
    }

    companion object {
        /**
         * Prefix for the messages that saveLocation prints.
         */
        private const val TAG = "SASSLA SetupLocationActivity: "
    }
}

/*
 * Lets the user confirm a main location, or pick another through a search screen, and saves it
 * through LocationStore. On first creation bindLocation(true) builds the location from the intent
 * extras. After a configuration change, onCreate instead takes the LocationData kept by
 * onRetainCustomNonConfigurationInstance and only redraws it. Tapping the card starts
 * SearchLocationActivity with request code 1, and onActivityResult turns a returned Address within
 * range into a new LocationData. The shared location field is what save writes and what is
 * retained; the activity finishes with result 0 on save and 1 on cancel or bad extras.
 */
package com.lorvirex.earthquake

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import common.Analytics
import common.LocationData
import app.location.LocationStore
import app.preferences.PreferenceStore

class MainLocationSelectionActivity : AppCompatActivity()
{

    /**
     * The location shown and saved. It is null until the extras or a search result supply one, and
     * it is cleared again in onDestroy.
     */
    private var location: LocationData? = null

    private val locationStore: LocationStore = LocationStore

    private val preferences: PreferenceStore = PreferenceStore

    private lateinit var cityTextView: TextView

    private lateinit var addressTextView: TextView

    private lateinit var saveButton: MaterialButton

    private lateinit var cancelButton: MaterialButton

    private lateinit var cardView: MaterialCardView

    /**
     * Sets result code 0 on success and 1 otherwise, then finishes the activity.
     */
    private fun finishWithResult(success: Boolean)
    {
        setResult(if (success) 0 else 1)
        finish()
    }

    /**
     * With fromIntent true, builds location from the launch extras and shows it, closing with
     * failure if any extra is missing. With false, it only redraws the current location and leaves
     * the views untouched when location is null.
     */
    private fun bindLocation(fromIntent: Boolean)
    {
        if (fromIntent)
        {
            if (intent.extras != null)
            {
                val data = intent.extras!!
                // Each extra is read with a safe cast, so a key of the wrong type counts as
                // missing. A latitude of 19.4 stored as a Float rather than a Double, for example,
                // fails the check below and ends the activity.
                val permanentID = data["location-id"] as? String
                val address = data["location-address"] as? String
                val city = data["location-admin-area"] as? String

                val latitude = data["location-latitude"] as? Double
                val longitude = data["location-longitude"] as? Double
                if (permanentID !== null && address != null && (latitude != null && longitude != null) && city != null)
                {
                    cityTextView.text = city
                    addressTextView.text = address
                    location = LocationData(latitude, longitude, city, address, permanentID)
                }
                else
                {
                    Toast.makeText(this, "Ocurrió un error al configurar la ciudad.", Toast.LENGTH_LONG).show()
                    finishWithResult(false)
                }
            }
            else
            {
                Toast.makeText(this, "Ocurrió un error al configurar la ciudad.", Toast.LENGTH_LONG).show()
                finishWithResult(false)
            }
        }
        else
        {
            if (location != null)
            {
                cityTextView.text = location!!.city
                addressTextView.text = location!!.address
            }
        }
    }

    private fun initViews()
    {
        cityTextView = findViewById(R.id.MainLocationSelectionCityTextView)
        addressTextView = findViewById(R.id.MainLocationSelectionAddressTextView)
        saveButton = findViewById(R.id.MainLocationSelectionSaveButton)
        cancelButton = findViewById(R.id.MainLocationSelectionCancelButton)
        cardView = findViewById(R.id.MainLocationSelectionCardView)
        // Each listener calls a companion handler and passes this activity in explicitly.
        cardView.setOnClickListener { openLocationSearch(this, it) }
        saveButton.setOnClickListener { saveLocation(this, it) }
        cancelButton.setOnClickListener { cancelSelection(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_location_selection)
        initViews()
        // Recovers the location retained before a configuration change, so a location picked in
        // search is not replaced by the launch extras again.
        @Suppress("DEPRECATION")
        val retained = lastCustomNonConfigurationInstance as? LocationData
        if (retained != null)
        {
            location = retained
            bindLocation(false)
        }
        else
        {
            bindLocation(true)
        }
        Analytics.log("sassla_main_location_selection_activity_launched", null, this)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches openLocationSearch. Only result code 2 from the search screen is
        // read, and the Address is expected under the location-result extra.
        if (requestCode == 1 && resultCode == 2)
        {
            val result = data?.extras?.get("location-result")
            if (result is Address)
            {
                val addressLocation = Location("AddressLocation")
                addressLocation.latitude = result.latitude
                addressLocation.longitude = result.longitude
                val cdmxLocation = Location("CDMXLocation")
                cdmxLocation.latitude = 19.4326077
                cdmxLocation.longitude = -99.133208
                // Only locations within 1000 km of Mexico City are accepted
                val distance = (addressLocation.distanceTo(cdmxLocation).toInt() / 1000)
                // distanceTo gives metres and the integer division truncates. So 1,000,999 m
                // becomes 1000 km and passes, while 1,001,000 m becomes 1001 and is rejected.
                if (distance <= 1000)
                {
                    val latitude = result.latitude
                    val longitude = result.longitude
                    // Falls back to the administrative area when the address has no locality.
                    val city = result.locality ?: result.adminArea
                    val address = result.getAddressLine(0)
                    @SuppressLint("SimpleDateFormat")
                    val permanentID =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())
                    location = LocationData(latitude, longitude, city, address, permanentID)
                    bindLocation(false)
                }
                else
                {
                    Toast.makeText(
                        this,
                        "La ubicación está fuera del área de cobertura, elije otra localidad.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            else
            {
                Toast.makeText(this, "Ocurrió un error al obtener la ubicación.", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Hands the current location to the next instance across a configuration change, where
     * onCreate reads it back.
     */
    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any?
    {
        return location
    }

    override fun onDestroy()
    {
        super.onDestroy()
        location = null
    }

    companion object MainLocationSelectionCompanion
    {
        private fun noOpClick(view: View)
        {

        }

        // The result comes back in onActivityResult under request code 1.
        private fun openLocationSearch(activity: MainLocationSelectionActivity, view: View)
        {
            val intent = Intent(activity, SearchLocationActivity::class.java)
            activity.startActivityForResult(intent, 1)
        }

        // Does nothing when no location is set. Otherwise it flags the location as chosen
        // manually, stores the coordinates as strings through LocationStore, and finishes with
        // success.
        private fun saveLocation(activity: MainLocationSelectionActivity, view: View)
        {
            val location = activity.location
            if (location != null)
            {
                activity.preferences.putBoolean(
                    "main_location_manually",
                    true
                )
                activity.locationStore.save(
                    "${location.latitude}",
                    "${location.longitude}",
                    location.city,
                    location.address,
                    activity
                )
                // Swaps in a no-op listener so further taps while the activity is finishing do not
                // save again.
                activity.saveButton.setOnClickListener { noOpClick(it) }
                activity.finishWithResult(true)
            }
        }

        private fun cancelSelection(activity: MainLocationSelectionActivity, view: View)
        {
            activity.finishWithResult(false)
        }
    }
}

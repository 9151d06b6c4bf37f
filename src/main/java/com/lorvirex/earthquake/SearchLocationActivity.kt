/*
 * Location search screen. Pressing Enter in the field clears the list and starts
 * AddressFetcherIntentService with request type 1, the query text and a request id. Results come
 * back through onAddressesFetched and are posted to the main handler; showSearchResults then
 * appends them to the shared addresses list and rebuilds the list adapter. Tapping a row returns
 * that Address to the caller as the extra location-result with result code 2, or result code 1
 * when the row is out of range. The isActive flag, kept in step with the lifecycle, decides
 * whether arriving results are shown.
 */
package com.lorvirex.earthquake

import android.content.Intent
import android.location.Address
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import common.AddressFetchCallback
import common.AddressRequestManager
import common.Analytics
import common.SearchResultAdapter

/**
 * Pantalla de búsqueda de ubicación.
 */
class SearchLocationActivity : AppCompatActivity(), AddressFetchCallback {
    override fun onAddressesFetched(
        statusCode: Int,
        message: String,
        addresses: List<Address>
    ) {
        // The view work is posted to the main handler so it runs on the main thread whatever
        // thread calls this; when that handler is null, the results are dropped.
        val showResults = Runnable {
            showSearchResults(this, statusCode, addresses)
        }

        SasslaApp.getMainHandler()?.post(showResults)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(/* savedInstanceState= */ savedInstanceState)
        setContentView(R.layout.activity_search_location)
        // isActive is set true in onCreate, onStart and onResume and false in onPause, onStop and
        // onDestroy. Results that land while paused are therefore ignored, and the progress bar
        // stays visible.
        isActive = true
        bindViews()
        Analytics.AnalyticsEvents.logEvent("sassla_search_location_activity_launched", null, /* activity= */ this)
    }

    override fun onDestroy() {
        super.onDestroy()
        isActive = false
        AddressRequestManager("SearchResultAdapter", this).unregister()
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        // The manager is registered here and unregistered in onStop and onDestroy, each time with
        // the same request id that the fetch intent carries.
        AddressRequestManager("SearchResultAdapter", this).register()
    }

    override fun onStart() {
        super.onStart()
        isActive = true
    }

    override fun onStop() {
        super.onStop()
        isActive = false
        AddressRequestManager("SearchResultAdapter", this).unregister()
    }

    private fun updateAdapter(fromScratch: Boolean) {
        // fromScratch empties the shared list first. Either way a new adapter is built over that
        // same list, so the rows match its current contents.
        if (fromScratch) addresses.clear()

        resultListView.setAdapter(SearchResultAdapter(this, addresses))
    }

    private fun startAddressFetch(query: String) {
        // From Android O the service is started as a foreground service. The extras carry the
        // request type, the query and the id also used for registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this,
                AddressFetcherIntentService::class.java).putExtra("request_type",
                1).putExtra("request_string",
                query).putExtra("request_id", "SearchResultAdapter"))
        } else {
            startService(Intent(this,
                AddressFetcherIntentService::class.java).putExtra("request_type",
                1).putExtra("request_string",
                query).putExtra("request_id", "SearchResultAdapter"))
        }
    }

    private fun bindViews() {
        searchEditText = findViewById<EditText>(R.id.SerachLocationEditText).apply {
            setOnKeyListener { view, keyCode, event ->
                onEditorKey(this@SearchLocationActivity, view, keyCode, event)
            }

            addTextChangedListener(object : TextWatcher {
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // The clear icon shows only when the text has a non-blank character; a
                            // field holding only spaces hides it.
                            if (s.isNullOrBlank()) {
                                clearImageView.visibility = View.GONE
                            } else {
                                clearImageView.visibility = View.VISIBLE
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }
                    })
        }

        clearImageView = findViewById<ImageView>(R.id.SearchLocationClearImageView).apply {
            setOnClickListener { v -> onClearClicked(this@SearchLocationActivity, v) }
        }

        resultListView = findViewById<ListView>(R.id.SearchLocationListView).apply {
            // The list starts empty; updateAdapter later builds its adapters over this same list.
            setAdapter(SearchResultAdapter(this@SearchLocationActivity, addresses))

            setOnItemClickListener { parent, view, position, id ->
                onResultItemClick(this@SearchLocationActivity,
                    parent, view,
                    position, id)
            }
        }

        progressBar = findViewById<ProgressBar>(R.id.SearchLocationProgressBar)
    }

    private var isActive: Boolean = false

    private lateinit var clearImageView: ImageView

    private lateinit var progressBar: ProgressBar

    private lateinit var resultListView: ListView

    /**
     * Every adapter this screen builds uses this list: results are added here, then a new adapter
     * is set to show them.
     */
    private val addresses: MutableList<Address> = mutableListOf<Address>()

    private lateinit var searchEditText: EditText

    companion object {
        private fun onClearClicked(activity: SearchLocationActivity, view: View?) {
            activity.searchEditText.text.clear()
            activity.updateAdapter(fromScratch = true)
            activity.clearImageView.visibility = View.GONE
        }

        private fun onEditorKey(
            activity: SearchLocationActivity,
            view: View?,
            keyCode: Int,
            event: KeyEvent
        ): Boolean {
            when {
                // On Enter key-down, the old results are cleared and the progress bar is shown
                // before the fetch starts. The bar is hidden again only when results arrive while
                // the screen is active.
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER
                -> {

                    activity.progressBar.visibility = View.VISIBLE
                    activity.updateAdapter(fromScratch = true)

                    activity.startAddressFetch(query = activity.searchEditText.text.toString())
                }
                keyCode == KeyEvent.KEYCODE_BACK -> activity.onBackPressed()
            }
            // Consumes only Enter and Back; other keys go on to the EditText's own key handling.
            return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK
        }

        private fun onResultItemClick(
            activity: SearchLocationActivity,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            when {
                // Example: with 3 addresses, position 2 returns the third Address with code 2,
                // while any position outside 0..2 returns code 1 with no data. The launching
                // intent itself is reused as the result, so its original extras go back too.
                position in activity.addresses.indices ->
                {
                    activity.intent.putExtra("location-result", activity.addresses[position])
                    activity.setResult(2, activity.intent)
                }

                else -> activity.setResult(1)
            }
            activity.finish()
        }

        private fun showSearchResults(
            activity: SearchLocationActivity,
            statusCode: Int,
            results: List<Address?>
        ) {
            // Results that land while the screen is not active are discarded, not queued.
            if (activity.isActive) {
                activity.progressBar.visibility = View.GONE
                when (statusCode) {
                    // Status 2 is the only case that can show rows, and null entries are skipped.
                    // Example: 3 results with one null add 2 rows, while no usable results give
                    // the same toast as any other status.
                    2 ->
                    {
                        for (address in results) {
                            if (address != null) {
                                activity.addresses.add(address)
                            }
                        }

                        // This tests the whole list, which Enter clears before each fetch, so it
                        // is empty only when no result was added.
                        if (!activity.addresses.isEmpty()) {
                            activity.updateAdapter(fromScratch = false)
                        } else {
                            Toast.makeText(activity,
                                "No se encontraron resultados para tu búsqueda.",
                                Toast.LENGTH_LONG).show()
                        }
                    }

                    else ->
                    {

                        Toast.makeText(activity,
                            "No se encontraron resultados para tu búsqueda.",
                            Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}

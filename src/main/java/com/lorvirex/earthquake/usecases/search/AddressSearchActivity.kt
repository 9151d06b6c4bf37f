/*
 * Runs an address search screen: typing and pressing the keyboard action asks the view model to
 * search, and its LiveData feeds the suggestion list. Choosing a suggestion finishes the activity
 * with that address as the result, while the toolbar's back button finishes it without setting
 * one. The binding is created in onCreate and must exist before setUpViews wires the listeners.
 */
package com.lorvirex.earthquake.usecases.search

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import address.search.AddressAdapter
import address.search.SearchViewModel
import app.binding.SearchScreenBinding
import app.resources.StyleResourceIds
import device.DeviceBrand
import insets.EdgeToEdgeHelper
import com.lorvirex.earthquake.usecases.common.AddressSearchResult

class AddressSearchActivity : AppCompatActivity() {

    private lateinit var binding: SearchScreenBinding

    private val viewModel: SearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeHelper.setEdgeToEdge(window, false)

        setUpViews()
    }

    private fun finishWithResult(addressSearchResult: AddressSearchResult?) {
        // Adds the extra to the intent that started this activity and hands that same intent back.
        // A null result is still returned under RESULT_OK.
        val data = intent.putExtra(
            "com.lorvirex.earthquake.usecases.search.ADDRESS_RESULT_EXTRA",
            addressSearchResult
        )
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun setUpViews() = with(binding) {
        searchBar.setNavigationOnClickListener { onBackClicked(it) }

        searchEmpty.setAnimation(
            if (DeviceBrand.isDarkMode(this@AddressSearchActivity)) {
                StyleResourceIds.DARK_ANIMATION
            } else {
                StyleResourceIds.LIGHT_ANIMATION
            }
        )

        searchView.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Only an empty field clears the list; any non-empty text keeps the current results
            // until the next search.
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = s.toString().isEmpty()
                if (isEmpty) {
                    // Clearing goes through the LiveData, so the observer below pushes the empty
                    // list to the adapter.
                    viewModel.addressesLiveData.value = arrayListOf()
                }
            }
        })

        // Every editor action runs the search, whatever the action id or key event.
        searchView.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        val adapter = AddressAdapter { onAddressSelected(it) }
        suggestionsList.adapter = adapter
        // Observing with the activity as owner stops updates once the activity is destroyed.
        viewModel.addressesLiveData.observe(this@AddressSearchActivity) { results ->
            onResultsChanged(adapter, results)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onEditorAction(
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        viewModel.search(binding.searchView.text.toString())
        // Returning true consumes the action, so the keyboard's default handling does not run.
        return true
    }

    private fun onAddressSelected(result: AddressSearchResult) {
        finishWithResult(result)
    }

    private fun onResultsChanged(
        adapter: AddressAdapter,
        results: List<AddressSearchResult>?
    ) {
        // A null value leaves the current list as it is rather than clearing it.
        if (results == null) return
        adapter.submitList(results)
    }

    companion object
}

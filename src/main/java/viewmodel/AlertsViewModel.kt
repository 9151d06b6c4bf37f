/*
 * Pages through the alert collection by descending timestamp and remembers the last timestamp seen
 * as the cursor for startAfter. The first page loads as soon as the model is created, and results,
 * the loading flag and the error flag are published as LiveData.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.Query
import com.lorvirex.earthquake.usecases.common.EventAlert

/** Past alerts, newest first, a page at a time (the alerts list). */
class AlertsViewModel : ViewModel() {
    val alerts = MutableLiveData<List<EventAlert>>()
    val loading = MutableLiveData(false)
    val error = MutableLiveData(false)
    private var last: Long? = null

    init {
        loadMore(false)
    }

    /** Loads the first page, or with [nextPage] the page after the last one loaded. */
    fun loadMore(nextPage: Boolean) {
        // The loading flag blocks overlapping requests, and a next-page call before any page has
        // set last does nothing, which also keeps last!! below from throwing.
        if (loading.value == true || (nextPage && last == null)) return
        loading.value = true
        var query = EventsViewModel.alertCollection.orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(EventsViewModel.PAGE_SIZE)
        if (nextPage) query = query.startAfter(last!!)
        query.get()
            .addOnSuccessListener { snapshot ->
                val docs = snapshot.documents
                // An empty page keeps the old cursor, so asking again repeats the same query. A
                // document without a timestamp field sets last to null, which stops further
                // paging.
                if (docs.isNotEmpty()) last = docs.last().getLong("timestamp")
                val page = docs.map { EventsViewModel.toAlert(it) }
                loading.value = false
                error.value = false
                // A next page is appended to the alerts already shown, while a first-page load
                // replaces them.
                alerts.value = if (nextPage) alerts.value.orEmpty() + page else page
            }
            .addOnFailureListener {
                loading.value = false
                error.value = true
            }
    }
}

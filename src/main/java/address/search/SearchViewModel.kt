/*
 * Runs geocoding searches and publishes their results through addressesLiveData, which holds null
 * until the first result arrives. Empty terms are ignored.
 */
package address.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvirex.earthquake.usecases.common.AddressSearchResult
import geocode.GeocodeProviderSession

class SearchViewModel : ViewModel() {
  private var addresses : List<AddressSearchResult>? = null
  val addressesLiveData = MutableLiveData(addresses)

  override fun onCleared() {
    super.onCleared()
    GeocodeProviderSession.cancelAll()
  }

  fun search(searchTerm: String) {
    if(searchTerm.isEmpty()) return

    GeocodeProviderSession.forwardGeocodeAsync(searchTerm, 20) {
      // postValue accepts results from any thread and hands them to observers on the main thread.
      addressesLiveData.postValue(it)
    }
  }

  companion object
}

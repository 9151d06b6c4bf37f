/*
 * Shows the source ids of a filter that a caller stores with the static setFilter before launching
 * the activity, joined into one comma-separated line. Tapping that line hands the same filter to
 * FeedSourcesSelectionActivity and starts it for a result. Without a stored filter, onCreate
 * finishes at once. The stored filter is cleared only when the activity is destroyed without a
 * configuration change.
 */
package com.lorvirex.earthquake

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import common.FeedSource
import common.SourceFilter

/*
 * Actividad para definir filtros relacionados al tipo de fuente.
 */
class FeedFilterActivity : AppCompatActivity() {

  private lateinit var backArrow: ImageView
  private lateinit var sourcesLayout: LinearLayout
  private lateinit var sourcesTextView: TextView


  companion object {
    /**
     * The filter is static, so it outlives each instance and is shared with whoever calls
     * setFilter.
     */
    private var pendingFilter: SourceFilter? = null

    /*
     * Establece filtro a mostrar.
     */
    fun setFilter(filter: SourceFilter?) {
      this.pendingFilter = filter
    }
  }

  private fun bindViews() {
    backArrow = findViewById(R.id.FeedFilterToolBarBackArrow)
    sourcesLayout = findViewById(R.id.FeedListFilterSources)
    sourcesTextView = findViewById(R.id.FeedListFilterSourcesTextView)

    backArrow.setOnClickListener(this::onBackClicked)
    var sourcesString = ""
    // The filter is known to be non-null here because onCreate calls bindViews only after checking
    // it. Sources with ids A, B and C give "A, B, C", because the separator is skipped at the last
    // index. An empty list leaves the text blank.
    pendingFilter!!.getSources().forEachIndexed { i: Int, feedSource: FeedSource ->
      sourcesString += "${feedSource.getId()}${if (i + 1 == pendingFilter!!.getSources().size) "" else ", "}"
    }
    sourcesTextView.text = sourcesString
    sourcesLayout.setOnClickListener(this::onSourcesClicked)

  }

  /*
   * Callbacks.
   */
  private fun onBackClicked(view: View?) {
    this.finish()
  }

  private fun onSourcesClicked(view: View?) {
    FeedSourcesSelectionActivity.setFilter(pendingFilter)

    // Request code 1 is the code that onActivityResult checks for.
    this.startActivityForResult(Intent(this, FeedSourcesSelectionActivity::class.java), 1)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only request code 1 with result code 1 is handled; result code 1 is what the selection
    // screen sets when Save is tapped.
    if (requestCode == 1) {
      if (resultCode == 1) {
        data?.extras?.let { extras ->
          extras.getParcelableArray("sources-result")
        }
      }
    }
  }

  /*
   * Métodos de actividad
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (pendingFilter != null) {
      setContentView(R.layout.activity_feed_filter)
      bindViews()
    } else {
      this.finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // The static filter is cleared only when the activity is really finishing, so a recreated
    // activity still finds it.
    if (!isChangingConfigurations) pendingFilter = null
  }

}

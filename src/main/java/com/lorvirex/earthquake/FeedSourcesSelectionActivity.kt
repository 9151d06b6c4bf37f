package com.lorvirex.earthquake

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot

import common.FeedSource
import common.SourceFilter
import common.SourcesListAdapter

/*
 * Actividad para escoger fuentes y definir filtros.
 *
 * Esta actividad no debe iniciarse directamente, por lo que debe inicializarse con el método
 * setFilter.
 */
class FeedSourcesSelectionActivity : AppCompatActivity() {

  private lateinit var sourcesListView: ListView
  private lateinit var progressBar: ProgressBar
  private lateinit var backArrow: ImageView
  private lateinit var saveButton: FloatingActionButton
  private lateinit var adapter: SourcesListAdapter

  /*
   * Fuentes disponibles.
   */
  private val sources = mutableListOf<FeedSource>()

  companion object {

    /*
    * Logs de actividad.
    */
    private val logTag: String = "SASSLA FeedSourcesSelectionActivity: "
    // Set through setFilter before launch; onCreate closes the activity when it is null.
    private var pendingFilter: SourceFilter? = null

    /*
     * Establece filtro a mostrar.
     */
    fun setFilter(filter: SourceFilter?) {
      this.pendingFilter = filter
    }

    /*
      Callback para agregar fuentes al listado.
     */
    private fun onSourcesLoaded(
      activity: FeedSourcesSelectionActivity,
      refresh: () -> Unit,
      it: QuerySnapshot
    ) {
      for (document in it) {
        document?.let {
          /*
           * Identificador de la fuente.
           */
          val id = document.get("id") as? String
          /*
           * Nombre visible de la fuente.
           */
          val display_name = document.get("display_name") as? String
          // Documents missing either field, or holding a non-String value, are skipped.
          if (id != null && display_name != null) {
            // Several records can share one source id, so only the first document with each id is
            // added.
            if (!activity.sources.any { feedSource -> feedSource.getId() == id}) {
              /*
               * Agrega la fuente si aún no está en el listado.
               */
              activity.sources.add(FeedSource(id, display_name))
            }
          }
        }

      }
      // Called after the loop even when no sources were added, so the progress bar is always
      // hidden.
      refresh()
    }

    /*
      Cancela la actualización cuando haya ocurrido un error y lo reporta.
     */
    private fun onSourcesLoadFailed(
      callback: () -> Unit,
      activity: FeedSourcesSelectionActivity,
      it: Exception
    ) {
      // Runs the refresh callback first so the progress bar is hidden even when the load fails.
      callback()
      println("${logTag}Error al obtener fuentes: ${it.localizedMessage}")
      Toast.makeText(
        activity,
        "Ocurrió un error al obtener las fuentes de sismos.",
        Toast.LENGTH_SHORT
      ).show()
    }

    /*
      Obtiene el adaptador.
     */
    private fun getAdapter(activity: FeedSourcesSelectionActivity): SourcesListAdapter {
      return activity.adapter
    }

    /*
      Obtiene la barra de progreso.
     */
    private fun getProgressBar(activity: FeedSourcesSelectionActivity): ProgressBar {
      return activity.progressBar
    }
  }

  /*
   * Obtiene fuentes disponibles.
   */
  private fun loadSources(callback: () -> Unit) {
    val db = FirebaseFirestore.getInstance()
    val reference = db.collection("EarthquakesRecords")
    // The query reads the whole EarthquakesRecords collection, and sources are taken from its
    // documents.
    val query = reference.get()

    query.addOnSuccessListener { onSourcesLoaded(this, callback, it) }
      .addOnFailureListener { onSourcesLoadFailed(callback, this, it) }
  }

  /*
   * Elimina estados.
   */
  private fun clearState() {
    /*
     * Limpia filtro.
     */
    pendingFilter = null
    /*
     * Limpia listado de fuentes.
     */
    sources.clear()
    /*
     * Limpia adaptador (no existe si la actividad se cerró sin filtro).
     */
    if (this::adapter.isInitialized) {
      // adapter is lateinit and is set only in initViews, which does not run when the activity
      // closes for lack of a filter.
      adapter.clear()
    }
  }

  /*
   * Inicializa vistas.
   */
  private fun initViews() {
    /*
     * Vistas de la vista.
     */
    sourcesListView = findViewById(R.id.FeedSourcesSelectionListView)
    progressBar = findViewById(R.id.FeedSourcesSelectionProgressBar)
    backArrow = findViewById(R.id.FeedSourcesSelectionToolBarBackArrow)
    saveButton = findViewById(R.id.FeedSourcesSelectionSaveButton)
    /*
     * Carga del adaptador para el listado de Fuentes disponibles.
     */
    adapter = SourcesListAdapter(
      this,
      sources,
      pendingFilter!!.getSources(),
      pendingFilter!!.getSourceIds()
    )
    sourcesListView.setAdapter(adapter)

    /*
     * Manejadores de eventos.
     */
    progressBar.visibility = View.VISIBLE
    saveButton.setOnClickListener(this::onSaveClicked)
    backArrow.setOnClickListener(this::onBackClicked)

  }

  /*
   * Métodos de callback.
   */
  private fun onSaveClicked(view: View?) {
    // The launching intent is reused as the result, so any extras it already carried are returned
    // too.
    val returnIntent: Intent = intent
    returnIntent.putExtra("sources-result", adapter.getSelectedSources())
    // Result code 1 is what FeedFilterActivity checks for.
    setResult(1, intent)
    finish()
  }

  private fun onBackClicked(view: View?) {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (pendingFilter != null) {
      setContentView(R.layout.activity_feed_sources_selection)
      initViews()
      loadSources(this::refreshList)
    } else {
      Toast.makeText(
        this,
        "Ocurrió un error al obtener las fuentes de sismos.",
        Toast.LENGTH_SHORT
      ).show()
      this.finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Clearing the static filter when finishing means a later launch must call setFilter again.
    if (isFinishing) {
      clearState()
    }
  }

  private fun refreshList() {
    /*
     * La barra se oculta de la pantalla y el listado se reemplaza por el que viene.
     */
    getProgressBar(this).visibility = View.GONE
    getAdapter(this).notifyDataSetChanged();
  }
}

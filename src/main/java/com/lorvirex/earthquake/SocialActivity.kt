/*
 * Lets a signed-in Firebase user turn social-media alerts on or off, choose which cities they
 * cover and link or unlink a Twitter account. Each change is written with merge to the user's
 * document in the Firestore "Users" collection and, once that succeeds, mirrored into
 * PreferenceStore, so the screen can be redrawn from local reads through socialAlertsService.
 * Setup runs once from onCreate through bindViews, which sets section visibility, both switches
 * and the city chips. Remote writes started by the user show a non-cancelable ProgressDialog,
 * which the success and failure listeners dismiss, and failures put the switch back to its prior
 * state. The nested callback classes carry the results of the asynchronous link and unlink steps
 * back into the activity, which refreshes the Twitter switch, the chips and the sections before
 * the caller's own follow-up runs.
 */
package com.lorvirex.earthquake

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import common.Analytics
import common.IntensityCalculator
import app.preferences.PreferenceStore
import common.SocialAlertsCitiesAdapter

/**
 * The screen's state is split between the switches on screen and the values read back through
 * socialAlertsService. Handlers decide what to do from the stored values, not from the switch.
 */
class SocialActivity : AppCompatActivity() {

    companion object {
        /**
         * Prefix put in front of every println message this activity writes, so its log lines can
         * be filtered.
         */
        private const val TAG = "SASSLA SocialActivity: "
    }

    private lateinit var toolbarBackArrow: ImageView
    private lateinit var statusSwitch: SwitchMaterial
    private lateinit var statusTextView: TextView
    private lateinit var adviseCardView: MaterialCardView
    private lateinit var accountsContainer: LinearLayout
    private lateinit var disabledAccountsContainer: LinearLayout
    private lateinit var twitterSwitch: SwitchMaterial
    private lateinit var twitterDescriptionTextView: TextView
    private lateinit var settingsContainer: LinearLayout
    private lateinit var citiesChipGroup: ChipGroup

    private val firestore: FirebaseFirestore = Firebase.firestore
    private val auth: FirebaseAuth = Firebase.auth
    /**
     * Holds the PreferenceStore object itself; the code writes through it directly with putString
     * and putBoolean.
     */
    private val prefs: PreferenceStore = PreferenceStore
    /**
     * Source of every local read here: enabled state, linked providers, selected cities and the
     * stored Twitter name. It is also the sink for link bookkeeping, through linkAccount,
     * updateLinkedProviders and saveAdditionalInfo.
     */
    private val socialAlertsService: IntensityCalculator = IntensityCalculator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_social)

        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated, and each lateinit field throws if it is read before bindViews assigns it.
        bindViews()

        Analytics.logEvent("sassla_social_activity_launched", null, this)
    }

    /**
     * Binds every view, then renders the initial state. Visibility is set before the switches and
     * chips, so a finish() from a missing user still leaves the sections consistent with the
     * stored enabled flag.
     */
    private fun bindViews() {
        this.toolbarBackArrow = findViewById(R.id.SocialAlertsToolBarBackArrow)
        this.statusSwitch = findViewById(R.id.SocialAlertsStatusSwitch)
        this.statusTextView = findViewById(R.id.SocialAlertsStatusTextView)

        this.adviseCardView = findViewById(R.id.SocialAlertsAdviseCardView)
        this.accountsContainer = findViewById(R.id.SocialAlertsAccountsContainer)
        this.disabledAccountsContainer = findViewById(R.id.SocialAlertsDisabledAccountsContainer)
        this.twitterSwitch = findViewById(R.id.SocialAlertsTwitterSwitch)
        this.twitterDescriptionTextView = findViewById(R.id.SocialAlertsTwitterDescriptionTextView)
        this.settingsContainer = findViewById(R.id.SocialAlertsSettingsContainer)
        this.citiesChipGroup = findViewById(R.id.SocialAlertsSettingsCitiesChipGroup)

        this.toolbarBackArrow.setOnClickListener { view ->
            onBackArrowClick(view)
        }

        // Reads the stored enabled flag once here. Later toggles call updateSectionsVisibility
        // again, either directly or through the callback classes.
        this.updateSectionsVisibility(this.socialAlertsService.isSocialAlertsEnabled(this))

        setupStatusSwitch()
        setupTwitterSwitch()
        // renderCitiesChips checks the signed-in user again on its own and may finish the activity
        // independently of setupStatusSwitch.
        renderCitiesChips()
    }

    private fun onBackArrowClick(view: View) {
        this.finish()
    }

    /**
     * Needs a signed-in Firebase user, because every later write targets Users/{uid}. Without one
     * it shows a toast and finishes. The ProgressDialog made here is captured by the click
     * listener and reused on every later status toggle.
     */
    private fun setupStatusSwitch() {

        val firebaseUser = this.auth.currentUser

        val progressDialog = ProgressDialog(this)

        if (firebaseUser == null) {
            Toast.makeText(this, "Ocurrió un error al obtener información de tu cuenta. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT)
                .show()
            this.finish()
            return
        }

        // The switch and its label both come from the stored flag. If the flag reads true, the
        // switch is checked and the label is "Activado".
        this.statusSwitch.isChecked = this.socialAlertsService.isSocialAlertsEnabled(this)
        this.statusTextView.text = if(this.socialAlertsService.isSocialAlertsEnabled(this)) "Activado" else "Desactivado"

        // A click listener is used rather than a checked-change listener, so setting isChecked
        // from code elsewhere does not re-enter this handler. The switch has already toggled
        // itself by the time a click arrives, so the handler branches on the stored flag instead.
        this.statusSwitch.setOnClickListener { view -> onStatusSwitchClick(view, progressDialog, firebaseUser) }
    }

    /**
     * Rebuilds the chip row from scratch and is safe to call repeatedly: it runs at startup, after
     * a city save, after enabling the service and from TwitterLinkCallback.
     */
    private fun renderCitiesChips() {
        val firebaseUser = this.auth.currentUser

        val progressDialog = ProgressDialog(this)

        if (firebaseUser == null) {
            Toast.makeText(this, "Ocurrió un error al obtener información de tu cuenta. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT)
                .show()
            this.finish()
            return
        }

        // This list is captured by the edit chip's listener. Because the method is re-run after
        // each save, the listener always holds the selection that was current when the row was
        // last drawn.
        val currentCitiesCodes = this.socialAlertsService.getSelectedCities(this)

        // Clearing first keeps repeated calls from stacking duplicate chips and a second edit
        // chip.
        this.citiesChipGroup.removeAllViews()

        // Each entry from Analytics.getCities is read as [0] = city code and [1] = display label.
        // Chips follow that list's order, not the saved order: with a saved "GDL;CDMX;" and CDMX
        // listed first, the CDMX chip comes first. A saved code missing from that list gets no
        // chip.
        for (cityCodeName in Analytics.getCities()) {

            if (!currentCitiesCodes.contains(cityCodeName[0])) {
                continue
            }

            // City chips are display-only; checkable, focusable and clickable are all turned off,
            // so only the edit chip reacts to touch.
            val cityChip = Chip(this)
            cityChip.width = ViewGroup.LayoutParams.WRAP_CONTENT
            cityChip.height = ViewGroup.LayoutParams.WRAP_CONTENT
            cityChip.isCheckable = false
            cityChip.isFocusable = false
            cityChip.isClickable = false
            cityChip.text = cityCodeName[1]

            this.citiesChipGroup.addView(cityChip)
        }

        // The edit chip is appended after the city chips on every render, even when no city is
        // selected. That keeps the dialog reachable from an empty selection.
        val editChip = Chip(this)
        editChip.width = ViewGroup.LayoutParams.WRAP_CONTENT
        editChip.height = ViewGroup.LayoutParams.WRAP_CONTENT
        editChip.isCheckable = false
        editChip.isFocusable = true
        editChip.isClickable = true
        editChip.text = "Editar ciudades"
        // Both setters take raw pixel values, so the icon padding and size do not scale with
        // screen density.
        editChip.iconStartPadding = 15F
        editChip.chipIconSize = 70F
        editChip.chipIconTint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        editChip.chipIcon = ContextCompat.getDrawable(this, R.drawable.sassla_edit_icon)

        editChip.setOnClickListener { view ->
            showEditCitiesDialog(currentCitiesCodes, progressDialog, firebaseUser, view)
        }

        // Added last so it always sits at the end of the chip group.
        this.citiesChipGroup.addView(editChip)
    }

    /**
     * Shows a list of every city from Analytics.getCities and, on "Guardar", merges the adapter's
     * selection into Firestore. The chip row is only rebuilt after that write succeeds; "Cancelar"
     * discards the edits.
     */
    private fun showEditCitiesDialog(
        currentCitiesCodes: List<String>,
        progressDialog: ProgressDialog,
        firebaseUser: FirebaseUser,
        view: View
    ) {

        // Gives the adapter its own mutable copy, so any changes it makes stay off the list
        // captured by the edit chip's listener.
        val currentProviders = currentCitiesCodes.toMutableList()

        // Inflated with a null root because the dialog builder attaches the view itself through
        // setView.
        val alertDialogView = LayoutInflater.from(this)
            .inflate(R.layout.alert_dialog_social_alerts_edit_cities, null)

        val alertDialogListView: ListView = alertDialogView
            .findViewById(R.id.AlertDialogSocialAlertsEditCitiesListView)

        // The adapter receives the working selection and the full city table. Its
        // getSelectedCities is the only source read when saving.
        alertDialogListView.adapter = SocialAlertsCitiesAdapter(this, currentProviders, Analytics.getCities())

        MaterialAlertDialogBuilder(this)
            .setTitle("Editar ciudades")
            .setView(alertDialogView)
            .setPositiveButton("Guardar") { dialogInterface, which ->
                progressDialog.setMessage("Actualizando información")
                // Made non-cancelable so the user cannot dismiss the dialog while the write is
                // pending and then act on stale chips.
                progressDialog.setCancelable(false)
                progressDialog.show()

                // Writes Users/{uid}.linked_accounts.alerts_settings.cities. With SetOptions.merge
                // the nested maps are merged field by field, so the "enabled" flag and the other
                // linked_accounts entries are left in place.
                this.firestore
                    .collection("Users")
                    .document(firebaseUser.uid)
                    .set(
                        mapOf(
                            "linked_accounts" to mapOf(
                                "alerts_settings" to mapOf(
                                    "cities" to (alertDialogListView.adapter as SocialAlertsCitiesAdapter).getSelectedCities()
                                )

                            )
                        ),
                        SetOptions.merge()
                    )
                    .addOnFailureListener { exception ->
                        println("${TAG}Error al actualizar ciudades: ${exception.localizedMessage}")

                        // dismiss can throw if the activity's window is already gone when the
                        // listener fires. That exception is swallowed, and the same guard is
                        // repeated at each dismiss in this class.
                        try {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                        } catch (_: Exception) {}

                        Toast
                            .makeText(this, "Ocurrió un error al guardar tu configuración. Intenta de nuevo.", Toast.LENGTH_SHORT)
                            .show()
                    }
                    .addOnSuccessListener {

                        // Rebuilds the local form of the selection, with each code followed by a
                        // semicolon. For example, ["CDMX", "GDL"] becomes "CDMX;GDL;", and an
                        // empty selection gives "".
                        var updatedCitiesString = ""

                        (alertDialogListView.adapter as SocialAlertsCitiesAdapter).getSelectedCities().forEach { cityCode ->
                            updatedCitiesString += "$cityCode;"
                        }

                        // Local prefs are written only after the Firestore write succeeds, so a
                        // failed save leaves both copies at the old selection.
                        this.prefs.putString("social_alerts_selected_cities", updatedCitiesString)

                        try {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                        } catch (_: Exception) {}

                        Toast.makeText(this, "Se actualizó tu configuración.", Toast.LENGTH_SHORT).show()

                        // Redraws the chips from the stored selection and gives the edit chip a
                        // fresh captured list for the next edit.
                        this.renderCitiesChips()

                    }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Refreshes the Twitter row from stored state and replaces its click listener. It is called
     * again after every link and unlink, so the label and checked state follow the stored link
     * status.
     */
    private fun setupTwitterSwitch() {

        // isProviderLinked is read twice, here and for the label. Both reads see the same stored
        // state, because nothing writes between them.
        this.twitterSwitch.isChecked = this.socialAlertsService.isProviderLinked("twitter", this)

        // When linked, the label is "@" plus the stored additional info. A stored "sismos" shows
        // as "@sismos"; an unlinked account shows the tap prompt.
        this.twitterDescriptionTextView.text =
            if (this.socialAlertsService.isProviderLinked("twitter", this))
                "@${socialAlertsService.getStringPreference("social_alerts_twitter_additional_info", this)}"
            else "Toca para vincular"

        // Linking is refused while the service is off. The toast tells the user to enable the
        // service first, and the handler returns before any dialog or remote call.
        this.twitterSwitch.setOnClickListener { view ->
            if (!this.socialAlertsService.isSocialAlertsEnabled(this)) {
                Toast.makeText(this, "Activa el servicio de redes sociales primero.", Toast.LENGTH_SHORT)
                    .show()

                return@setOnClickListener
            }

            // The user is re-read on each click rather than captured at setup, so a sign-out
            // between clicks is noticed here.
            val firebaseUser = this.auth.currentUser

            val progressDialog = ProgressDialog(this)

            if (firebaseUser == null) {
                Toast.makeText(this, "Ocurrió un error al obtener información de tu cuenta. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT)
                    .show()
                this.finish()
                return@setOnClickListener
            }

            // One dialog is created per click and shared by every listener in that click's chain.
            // Each outcome dismisses it.
            progressDialog.setMessage("Actualizando configuración")
            progressDialog.setCancelable(false)
            progressDialog.show()

            // The stored link status chooses between the link and unlink paths. The switch has
            // already flipped itself, so its value is not used.
            if (!this.socialAlertsService.isProviderLinked("twitter", this)) {
                // The unlink runs first, and the link flow continues in the completion listener
                // whatever the unlink's outcome was.
                firebaseUser.unlink("twitter.com").addOnCompleteListener { pendingAuthResult ->

                    val firebaseProvider = OAuthProvider.newBuilder("twitter.com").build()

                    // The pending result is non-null when an earlier provider flow started by this
                    // app is still in progress, for example after the activity was recreated
                    // during the browser step.
                    val pendingTwitterAuth = Firebase.auth.pendingAuthResult

                    if (pendingTwitterAuth != null) { //Check if there's a pending operation after app launch to continue with newly linked provider
                        // Both link paths share the same follow-up. On success, linkTwitterAccount
                        // stores the credential, and TwitterLinkCallback updates prefs and redraws
                        // the screen before this block sets the switch and shows a toast.
                        pendingTwitterAuth.addOnSuccessListener { authResult ->
                            this.linkTwitterAccount(authResult, firebaseUser.uid) { linked ->
                                if (linked) {
                                    // Set after TwitterLinkCallback has already re-run
                                    // setupTwitterSwitch, so this value is the final one shown.
                                    this.twitterSwitch.isChecked = true

                                    try {
                                        if (progressDialog.isShowing) {
                                            progressDialog.dismiss()
                                        }
                                    } catch (_: Exception) {}

                                    Toast.makeText(this, "Se vinculó tu cuenta de Twitter.", Toast.LENGTH_SHORT)
                                        .show()

                                    Analytics.logEvent("sassla_social_alerts_twitter_status_enabled", null, this)
                                } else {
                                    this.twitterSwitch.isChecked = false

                                    try {
                                        if (progressDialog.isShowing) {
                                            progressDialog.dismiss()
                                        }
                                    } catch (_: Exception) {}

                                    Toast.makeText(this, "Ocurrió un error al vincular tu cuenta de Twitter. Intenta de nuevo.", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                        // A failed pending flow is reported to Crashlytics and the switch is
                        // turned back off. Nothing is written to Firestore or prefs on this path.
                        pendingTwitterAuth.addOnFailureListener { exception ->
                            try {
                                if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                                }
                            } catch (_: Exception) {}

                            this.twitterSwitch.isChecked = false

                            FirebaseCrashlytics.getInstance().recordException(exception)

                            println("${TAG}Error al conectarse con Twitter: ${exception.localizedMessage}")

                            Toast.makeText(this, "Ocurrió un error al vincular tu cuenta de Twitter. Intenta de nuevo.", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else { //If there is no pending operation, start auth flow
                        // Starts the web sign-in flow for "twitter.com" and links the resulting
                        // credential to the current Firebase user.
                        firebaseUser
                            .startActivityForLinkWithProvider(this, firebaseProvider)
                            .addOnSuccessListener { authResult ->
                                this.linkTwitterAccount(authResult, firebaseUser.uid) { linked ->
                                    if (linked) {
                                        this.twitterSwitch.isChecked = true

                                        try {
                                            if (progressDialog.isShowing) {
                                                progressDialog.dismiss()
                                            }
                                        } catch (_: Exception) {}

                                        Toast.makeText(this, "Se vinculó tu cuenta de Twitter.", Toast.LENGTH_SHORT)
                                            .show()

                                        Analytics.logEvent("sassla_social_alerts_twitter_status_enabled", null, this)
                                    } else {
                                        this.twitterSwitch.isChecked = false

                                        try {
                                            if (progressDialog.isShowing) {
                                                progressDialog.dismiss()
                                            }
                                        } catch (_: Exception) {}

                                        Toast.makeText(this, "Ocurrió un error al vincular tu cuenta de Twitter. Intenta de nuevo.", Toast.LENGTH_SHORT)
                                            .show()
                                    }
                                }
                            }
                            .addOnFailureListener { exception ->
                                try {
                                    if (progressDialog.isShowing) {
                                        progressDialog.dismiss()
                                    }
                                } catch (_: Exception) {}

                                this.twitterSwitch.isChecked = false

                                FirebaseCrashlytics.getInstance().recordException(exception)

                                println("${TAG}Error al conectarse con Twitter: ${exception.localizedMessage}")

                                Toast.makeText(this, "Ocurrió un error al vincular tu cuenta de Twitter. Intenta de nuevo.", Toast.LENGTH_SHORT)
                                    .show()
                            }
                    }
                }
            } else {
                //If already connected, unlink Twitter

                firebaseUser.unlink("twitter.com").addOnCompleteListener { result ->

                    this.firestore
                        .collection("Users")
                        .document(firebaseUser.uid)
                        .set(
                            mapOf(
                                "linked_accounts" to mapOf(
                                    "twitter" to null
                                )
                            ),
                            SetOptions.merge()
                        )
                        .addOnFailureListener { exception ->
                            this.twitterSwitch.isChecked = true

                            // The switch goes back to checked because the Firestore entry still
                            // names the account; the dismiss is guarded as elsewhere.
                            try {
                                if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                                }
                            } catch (_: Exception) {}

                            println("${TAG}Error al desvincular cuenta de Twitter: ${exception.localizedMessage}")

                            Toast.makeText(
                                this,
                                "Error al desvincular cuenta de Twitter. Vuelve a intentarlo.",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                        .addOnSuccessListener {

                            // The local provider list drops "twitter" only after Firestore accepts
                            // the null entry, so both copies stay in step.
                            this.socialAlertsService.updateLinkedProviders(
                                "delete",
                                "twitter",
                                this
                            )

                            this.twitterSwitch.isChecked = false

                            try {
                                if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                                }
                            } catch (_: Exception) {}

                            Toast.makeText(this, "Se desvinculó tu cuenta de Twitter.", Toast.LENGTH_SHORT)
                                .show()

                            // Re-running setup switches the label back to "Toca para vincular" and
                            // installs a fresh listener for the next link.
                            this.setupTwitterSwitch()

                            // With no linked provider left, updateSectionsVisibility shows the
                            // advise card again while the service is on.
                            this.updateSectionsVisibility(this.socialAlertsService.isSocialAlertsEnabled(this))

                            Analytics.logEvent("sassla_social_alerts_twitter_status_disabled", null, this)
                        }
                }
            }
        }

    }

    // Stores the Twitter OAuth token and secret of the linked account for the given user
    private fun linkTwitterAccount(authResult: AuthResult, UID: String, callback: (Boolean) -> Unit) {
        // Expects the credential to be an OAuthCredential; the cast throws for anything else,
        // including a null credential.
        val credential = authResult.credential as OAuthCredential
        // The username can be null. It is passed on as is, and TwitterLinkCallback stores "" in
        // that case.
        val twitterUsername = authResult.additionalUserInfo?.username
        val accessToken = credential.accessToken
        val secret = credential.secret

        // Token and secret are joined with a semicolon: an access token "a" and a secret "b" are
        // sent as "a;b". The outcome reaches the caller only through TwitterLinkCallback.
        this.socialAlertsService.linkAccount(
            this,
            UID,
            "twitter",
            "$accessToken;$secret",
            twitterUsername,
            TwitterLinkCallback(this, twitterUsername, callback)
        )
    }

    /**
     * Branches on the stored flag. Disabling first asks for confirmation; enabling writes at once.
     * Each branch restores the switch if it does not complete.
     */
    private fun onStatusSwitchClick(view: View, progressDialog: ProgressDialog, firebaseUser: FirebaseUser) {

        // True means the user is turning the service off. The switch has already flipped, so the
        // dialog's "Cancelar" sets it back to checked.
        if (this.socialAlertsService.isSocialAlertsEnabled(this)) {
            //Disabling social service

            MaterialAlertDialogBuilder(this)
                .setTitle("Desconectar redes sociales")
                .setMessage("Todas tus cuentas se desvincularán del sistema de avisos sísmicos de SASSLA.\n\n¿Deseas continuar?")
                .setPositiveButton("Desvincular") { dialogInterface, which ->
                    progressDialog.setMessage("Actualizando configuración")
                    progressDialog.setCancelable(false)
                    progressDialog.show()

                    // Sets enabled to false and cities to null under alerts_settings. Merge keeps
                    // sibling keys, and the provider entries are cleared afterwards by
                    // clearLinkedAccounts.
                    this.firestore
                        .collection("Users")
                        .document(firebaseUser.uid)
                        .set(
                            mapOf(
                                "linked_accounts" to mapOf(
                                    "alerts_settings" to hashMapOf(
                                        "enabled" to false,
                                        "cities" to null,
                                    )

                                )
                            ),
                            SetOptions.merge()
                        )
                        .addOnSuccessListener {
                            // The local flag is flipped only after Firestore succeeds. A failure
                            // leaves it true, and the failure listener restores the switch and
                            // label to match.
                            this.statusSwitch.isChecked = false

                            this.prefs.putBoolean("social_alerts_enabled", false)

                            this.statusTextView.text = "Desactivado"

                            // Starts the unlink chain: unlink "twitter.com", then
                            // clearLinkedAccounts, then TwitterUnlinkCallback, then
                            // DismissDisableCallback. The progress dialog stays up until the end
                            // of that chain.
                            this.refreshTwitterLink(firebaseUser.uid, false, DismissDisableCallback(progressDialog))

                            // Runs right away, without waiting for the unlink chain started above.
                            this.setupTwitterSwitch()

                            Analytics.logEvent("sassla_social_alerts_status_enabled", null, this)
                        }
                        .addOnFailureListener { exception ->
                            try {
                                if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                                }
                            } catch (_: Exception) {}

                            // Put back to checked because the remote flag is unchanged; the label
                            // is reset to "Activado" to match.
                            this.statusSwitch.isChecked = true

                            this.statusTextView.text = "Activado"

                            println("${TAG}Error al desactivar servicio de redes sociales: ${exception.localizedMessage}")

                            Toast.makeText(this, "Error al desactivar servicio de redes sociales. Vuelve a intentarlo.", Toast.LENGTH_SHORT)
                                .show()
                        }
                }
                .setNegativeButton("Cancelar") { dialogInterface, which ->
                    this.statusSwitch.isChecked = true
                }
                .setCancelable(false)
                .show()
        } else {
            //Enabling social service

            progressDialog.setMessage("Actualizando configuración")
            // Enabling needs no confirmation, so the dialog is shown immediately.
            progressDialog.setCancelable(false)
            progressDialog.show()

            // Turns the service on with a fixed list of eight city codes under
            // alerts_settings.cities. Merge keeps any linked_accounts entries already present.
            this.firestore
                .collection("Users")
                .document(firebaseUser.uid)
                .set(
                    mapOf(
                        "linked_accounts" to mapOf(
                            "alerts_settings" to hashMapOf(
                                "enabled" to true,
                                "cities" to listOf("CDMX", "ACA", "CHI", "GDL", "MOR", "OAX", "PUE", "VER"),
                            )

                        )
                    ),
                    SetOptions.merge()
                )
                .addOnSuccessListener {
                    this.statusSwitch.isChecked = true

                    this.prefs.putBoolean("social_alerts_enabled", true)

                    // The local selection is rebuilt from every code in Analytics.getCities. With
                    // entries coded "CDMX" and "GDL" it becomes "CDMX;GDL;", the same format used
                    // by the city dialog.
                    var updatedCitiesString = ""

                    Analytics.getCities().forEach { cityCodeName ->
                        updatedCitiesString += "${cityCodeName[0]};"
                    }

                    this.prefs.putString("social_alerts_selected_cities", updatedCitiesString)

                    // Chips are redrawn after the new selection is stored, so they show every city
                    // just saved.
                    this.renderCitiesChips()

                    this.statusTextView.text = "Activado"

                    // With enableService true, refreshTwitterLink only shows the sections and then
                    // dismisses the progress dialog through DismissEnableCallback.
                    this.refreshTwitterLink(firebaseUser.uid, true, DismissEnableCallback(progressDialog))

                    // Shown after the progress dialog is dismissed, and non-cancelable so the user
                    // must tap "Continuar".
                    MaterialAlertDialogBuilder(this)
                        .setTitle("SASSLA en tus redes sociales")
                        .setMessage("Ya puedes vincular tu cuenta de Twitter para compartir automáticamente los avisos de sismos fuertes.")
                        .setCancelable(false)
                        .setPositiveButton("Continuar", null)
                        .show()

                    Analytics.logEvent("sassla_social_alerts_status_enabled", null, this)
                }
                .addOnFailureListener { exception ->
                    try {
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                    } catch (_: Exception) {}

                    this.statusSwitch.isChecked = false

                    this.statusTextView.text = "Desactivado"

                    println("${TAG}Error al activar servicio de redes sociales: ${exception.localizedMessage}")

                    Toast.makeText(this, "Error al activar servicio de redes sociales. Vuelve a intentarlo.", Toast.LENGTH_SHORT)
                        .show()
                }
        }

    }

    /**
     * With enableService false it unlinks "twitter.com" and clears every stored provider before
     * running the callback. With true it only reveals the sections and runs the callback at once.
     */
    private fun refreshTwitterLink(
        UID: String,
        enableService: Boolean,
        afterUnlinkCallback: () -> Unit
    ) {

        //Try to unlink Twitter authorization from call to disable social service
        if (!enableService) {
            // The user is read again here instead of being passed in from the caller.
            val firebaseUser = this.auth.currentUser
            if (firebaseUser != null) {
                // The Firestore and local cleanup runs in the completion listener, so it proceeds
                // whether or not the Firebase unlink succeeded.
                firebaseUser.unlink("twitter.com").addOnCompleteListener { result ->
                    this.clearLinkedAccounts(
                        UID,
                        TwitterUnlinkCallback(this, afterUnlinkCallback)
                    )
                }
            } else {
                // Without a signed-in user, the activity closes and afterUnlinkCallback is not
                // called.
                Toast.makeText(this, "Ocurrió un error al obtener información de tu cuenta. Vuelve a iniciar sesión.", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        } else {

            // Shows the account and settings sections; the advise card is then decided by the
            // stored providers.
            this.updateSectionsVisibility(true)

            afterUnlinkCallback()
        }
    }

    /**
     * true shows the account and settings sections and hides the disabled notice. false does the
     * reverse and also hides the advise card.
     */
    private fun updateSectionsVisibility(serviceEnabled: Boolean) {
        if (serviceEnabled) {

            this.disabledAccountsContainer.visibility = View.GONE
            this.accountsContainer.visibility = View.VISIBLE
            this.settingsContainer.visibility = View.VISIBLE

            this.adviseCardView.visibility = View.VISIBLE

            // The advise card stays only while every stored provider is an empty string. Providers
            // ["", ""] keep it visible, while ["twitter"] hides it.
            for (linkedProvider in this.socialAlertsService.getLinkedProviders(this)) {
                if (linkedProvider != "") {
                    this.adviseCardView.visibility = View.GONE
                }
            }

        } else {

            this.disabledAccountsContainer.visibility = View.VISIBLE
            this.accountsContainer.visibility = View.GONE
            this.settingsContainer.visibility = View.GONE

            this.adviseCardView.visibility = View.GONE
        }
    }

    /**
     * Nulls the telegram, twitter and whatsapp entries under linked_accounts with merge, so
     * alerts_settings is left as is. The callback reports true only after the write succeeds.
     */
    private fun clearLinkedAccounts(UID: String, callback: (Boolean) -> Unit) {

        this.firestore
            .collection("Users")
            .document(UID)
            .set(
                mapOf(
                    "linked_accounts" to hashMapOf(
                        "telegram" to null,
                        "twitter" to null,
                        "whatsapp" to null,
                    )

                ),
                SetOptions.merge()
            )
            .addOnFailureListener { exception ->
                FirebaseCrashlytics.getInstance().recordException(exception)

                // On failure the local provider list and Twitter info are left as they were, so
                // the local copy still shows the old links.
                callback(false)
            }
            .addOnSuccessListener {
                // Empty strings are written for both the provider list and the Twitter info. The
                // advise-card loop and isProviderLinked then find no linked account.
                this.prefs.putString(
                    "social_alerts_providers",
                    ""
                )

                this.prefs.putString(
                    "social_alerts_twitter_additional_info",
                    ""
                )

                callback(true)
            }
    }

    /**
     * Passed to linkAccount as its completion. It updates local link state from the result,
     * redraws the affected parts of the screen and then forwards the same result to the caller.
     */
    private class TwitterLinkCallback
        constructor(
            private val activity: SocialActivity,
            private val twitterId: String?,
            private val callback: (Boolean) -> Unit
        ): (Boolean) -> Unit {

        override fun invoke(p1: Boolean) {
            if (p1) {
                // On success "twitter" is added to the local providers and the username is saved,
                // with "" used when it is null. On failure both are cleared, so the stored state
                // never claims a link that failed.
                this.activity.socialAlertsService.updateLinkedProviders("add", "twitter", this.activity)

                this.activity.socialAlertsService.saveAdditionalInfo("twitter", twitterId ?: "", this.activity)

            } else {
                this.activity.socialAlertsService.updateLinkedProviders("delete", "twitter", this.activity)

                this.activity.socialAlertsService.saveAdditionalInfo("twitter", "", this.activity)
            }

            // Redrawing comes after the prefs writes, so setupTwitterSwitch, renderCitiesChips and
            // the visibility check all read the updated state.
            this.activity.setupTwitterSwitch()

            this.activity.renderCitiesChips()

            this.activity.updateSectionsVisibility(this.activity.socialAlertsService.isSocialAlertsEnabled(this.activity))

            // Forwarded last, so the caller's switch state, toast and analytics event come after
            // this redraw and override it.
            this.callback(p1)
        }
    }

    /**
     * Completion for clearLinkedAccounts. It sets section visibility from the result and then
     * always runs the wrapped callback, so the progress dialog is dismissed on both outcomes.
     */
    private class TwitterUnlinkCallback
        constructor(
            private val activity: SocialActivity,
            private val callback: () -> Unit
        ): (Boolean) -> Unit {

        override fun invoke(p1: Boolean) {

            if (p1) {
                // On success the sections are hidden to match the disabled service.
                this.activity.updateSectionsVisibility(false)

                Toast.makeText(this.activity, "Se desvincularon tus cuentas.", Toast.LENGTH_SHORT)
                    .show()

            } else {
                // On failure the sections stay visible even though the enabled flag was already
                // set to false before this chain began.
                this.activity.updateSectionsVisibility(true)

                Toast
                    .makeText(
                        this.activity,
                        "Ocurrió un error al desvincular tus cuentas. Intenta de nuevo.",
                        Toast.LENGTH_SHORT
                    )
                    .show()
            }

            // Runs on both branches; this is how DismissDisableCallback closes the dialog shown by
            // the status toggle.
            this.callback()
        }
    }

    /**
     * Closes the status-toggle progress dialog once the enable path finishes. The dismiss is
     * guarded the same way as elsewhere.
     */
    private class DismissEnableCallback
        constructor(
            private val progressDialog: ProgressDialog
        ): () -> Unit {
        override fun invoke() {

            try {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            } catch (_: Exception) {
            }
        }

    }

    /**
     * Same body as DismissEnableCallback, used at the end of the disable chain after the stored
     * accounts have been cleared.
     */
    private class DismissDisableCallback
        constructor(
            private val progressDialog: ProgressDialog
        ): () -> Unit {
        override fun invoke() {
            try {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            } catch (_: Exception) {}
        }

    }
}

/*
 * Builds every setup and tutorial page from one base fragment that lays out a centred title, a
 * text and an optional button in code, with no layout file. Subclasses change only what the page
 * says. Fixed pages pass constructor texts, while TutorialFragments and PermissionFragment read
 * one key from their arguments Bundle and derive their texts and button from it. The factories
 * store values in arguments because only arguments survive when the system recreates a fragment
 * through its no-argument constructor.
 */
package common

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import device.DeviceBrand

/**
 * The pages of the oldest version's setup wizard and alerts tutorial: each shows a title and a text
 * (and, for a permission page, a button that asks for it or opens its setting).
 */
open class SetupPageFragment(private val title: String = "", private val text: String = "") : Fragment() {
    /**
     * A subclass returns a label and a click handler to get a button. The default, null, leaves
     * the page with only its two texts.
     */
    protected open fun action(): Pair<String, () -> Unit>? = null
    /**
     * Arguments win over constructor texts, so a page made by of keeps its texts after recreation.
     * Fixed subclasses have no arguments and fall back to their constructor values.
     */
    protected open fun pageTitle(): String = arguments?.getString("title") ?: title
    protected open fun pageText(): String = arguments?.getString("text") ?: text

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // setPadding takes raw pixels, so 48 is not scaled by screen density.
        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; setPadding(48, 48, 48, 48) }
        page.addView(TextView(context).apply { this.text = pageTitle(); textSize = 22f; gravity = Gravity.CENTER })
        page.addView(TextView(context).apply { this.text = pageText(); textSize = 16f; gravity = Gravity.CENTER })
        // The button is added only when action() is non-null, and its handler runs on each tap,
        // not while the page is built.
        action()?.let { (label, onClick) -> page.addView(Button(context).apply { this.text = label; setOnClickListener { onClick() } }) }
        return page
    }

    companion object {
        /** A plain page, its texts kept in its arguments. */
        fun of(title: String, text: String) = SetupPageFragment().apply {
            arguments = Bundle().apply { putString("title", title); putString("text", text) }
        }
    }
}

class WelcomeFragment : SetupPageFragment("Bienvenido", "Recibe alertas de sismos antes de que lleguen a tu ubicación.")
class IntroFragment : SetupPageFragment("Cómo funciona", "Los sensores detectan el sismo y la alerta llega a tu teléfono en segundos.")
class AlertLevelsIntroFragment : SetupPageFragment("Niveles de alerta", "La alerta cambia según la intensidad estimada en tu ubicación.")
class OptionalStepFragment : SetupPageFragment("Notificaciones", "Puedes recibir notificaciones también de sismos leves.")
class SetupTipsFragment : SetupPageFragment("Consejos", "Mantén la aplicación abierta en segundo plano y el volumen activo.")
class SetupCompleteFragment : SetupPageFragment("Todo listo", "Tu teléfono está listo para recibir alertas.")

/** A tutorial page for one intensity ("IMPERCEPTIBLE", "LIGERO", "FUERTE"). */
class TutorialFragments : SetupPageFragment("", "") {
    /**
     * A page with no intensity argument shows as IMPERCEPTIBLE.
     */
    private val intensity: String get() = arguments?.getString("intensity") ?: "IMPERCEPTIBLE"
    override fun pageTitle() = "Intensidad $intensity"
    /**
     * Only two levels get their own text. For example, newInstance("FUERTE") gives the title
     * "Intensidad FUERTE" and the else text, as would any unknown value.
     */
    override fun pageText() = when (intensity) {
        "IMPERCEPTIBLE" -> "Sin sonido de alerta: solo una notificación."
        "LIGERO" -> "Suena un tono breve: el sismo se sentirá sin riesgo."
        else -> "Suena la alerta sísmica: busca un lugar seguro."
    }

    companion object {
        fun newInstance(intensity: String) = TutorialFragments().apply { arguments = Bundle().apply { putString("intensity", intensity) } }
    }
}

/** A setup step for one missing permission or setting, named by its "permission-type". */
class PermissionFragment : SetupPageFragment("", "") {
    /**
     * A missing type becomes empty, which reaches the else branch of request.
     */
    private val type: String get() = arguments?.getString("permission-type") ?: ""

    override fun pageTitle() = "Permiso necesario"
    override fun pageText() = "Falta: $type"
    /**
     * The lambda defers request until the tap.
     */
    override fun action(): Pair<String, () -> Unit> = "Activar" to { request() }

    private fun request() {
        val activity = requireActivity()
        // Each known type maps to one DeviceBrand call, and the two permission requests pass
        // distinct request codes, 0 and 1. Any other type opens the app settings.
        when (type) {
            "location" -> DeviceBrand.requestLocationPermission(activity, 0)
            "background-location" -> DeviceBrand.requestBackgroundLocationPermission(activity, 1)
            "notification" -> DeviceBrand.openNotificationSettings(activity)
            "overlay" -> DeviceBrand.openOverlaySettings(activity)
            "dnd" -> DeviceBrand.openDndSettings(activity)
            "battery" -> DeviceBrand.openBatteryOptimizationSettings(activity, false)
            "special-permission" -> DeviceBrand.openXiaomiPermissionSettings(activity)
            else -> DeviceBrand.openAppSettings(activity)
        }
    }

    companion object {
        fun newInstance(type: String) = PermissionFragment().apply { arguments = Bundle().apply { putString("permission-type", type) } }
    }
}

/** The sign-up step: accepting the terms enables the new-account button of WelcomeSignUpActivity. */
class SignUpTermsFragment : SetupPageFragment("Crea tu cuenta", "Para crear tu cuenta acepta los términos y el aviso de privacidad.") {
    /**
     * The button is reached through a static accessor on the activity. If that returns null, the
     * tap does nothing, and nothing here disables the button again.
     */
    override fun action(): Pair<String, () -> Unit> = "Acepto los términos" to {
        com.lorvirex.earthquake.WelcomeSignUpActivity.getNewAccountButton()?.isEnabled = true
    }
}

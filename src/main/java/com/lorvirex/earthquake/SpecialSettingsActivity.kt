package com.lorvirex.earthquake

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import common.Analytics

class SpecialSettingsActivity : AppCompatActivity() {
    private val permissionHelper = Analytics()

    private lateinit var titleTextView: TextView
    private lateinit var descriptionImageView: ImageView
    private lateinit var descriptionTextView: TextView
    private lateinit var assistantButton: ImageView

    /*Se dirige a los ajustes para desactivar las restricciones de bateria*/
    private fun onBatteryClick(view: View){
        // Each handler closes this screen after opening the system settings, so returning lands on
        // the previous screen.
        permissionHelper.openBatterySettings(this)
        finish()
    }

    /*Se dirige a los ajustes para desactivar las optimizaciones de bateria*/
    private fun onBatteryBackgroundClick(view: View){
        permissionHelper.openBatteryOptimizationSettings(this, false)
        finish()
    }

    /*Se dirige a los ajustes para activar los permisos especiales*/
    private fun onSpecialPermissionClick(view: View){
        permissionHelper.openSpecialPermissionSettings(this)
        finish()
    }

    /*Se dirige a los ajustes para desactivar las restricciones de segundo plano*/
    private fun onBackgroundClick(view: View){
        permissionHelper.openBackgroundSettings(this)
        finish()
    }

    /**Configura y muestra la información de configuración correspondiente
     * al tipo de permiso recibido*/
    fun showPermissionInfo(){
        // A missing extras bundle or a missing "permission-type" closes the screen straight away,
        // since there is nothing to show.
        if(intent?.extras!==null){
            if(intent?.extras?.get("permission-type")==null){
                finish()
                return
            }
            // An unknown "permission-type" value matches no branch; the screen then stays open
            // with the layout defaults and a button that does nothing.
            when(intent.extras?.getString("permission-type")){
                "battery-background" -> {
                    titleTextView.text = "Desactiva las Optimizaciones de Batería"
                    descriptionTextView.text = "Agrega la app a la lista \"Apps No optimizadas\".\n\n\n¿Cómo hacerlo?\n\n" +
                            "· Abre los ajustes y haz click en la pestaña \"No optimizadas\" y selecciona \"Todas las apps\".\n\n" +
                            "· Busca a SASSLA y da click.\n\n" +
                            "· Establece a SASSLA app como \"No optimizada\"."
                    descriptionImageView.setImageResource(R.drawable.sassla_battery_optimizations_image)
                    /*Activity para ir a los ajustes para desactivar la optimización de las baterías*/
                    assistantButton.setOnClickListener{
                        onBatteryBackgroundClick(it)
                    }
                }
                "special-permission" -> {
                    titleTextView.text = "Activa los Permisos Xiaomi"
                    descriptionTextView.text = "Acepta todos los permisos de Xiaomi para poder ejecutar las Alertas Críticas y recibir notificaciones en tiempo real desde segundo plano."
                    descriptionImageView.setImageResource(R.drawable.sassla_settings_list_image)
                    /*Activity para ir a los ajustes para activar los permisos especiales*/
                    assistantButton.setOnClickListener{
                        onSpecialPermissionClick(it)
                    }
                }
                "background" -> {
                    titleTextView.text = "Permite a SASSLA ejecutarse en segundo plano. Desactiva cualquier restricción."
                    descriptionTextView.text = "· En el caso de HUAWEI desactiva la opción \"Gestionar automáticamente\".\n\n" +
                            "· En caso de XIAOMI activa la opción \"Inicio automático\".\n\n" +
                            "Si no lo haces, las notificaciones sísmicas podrían fallar."
                    descriptionImageView.setImageResource(R.drawable.sassla_disable_restrictions_image)
                    /*Activity para ir a los ajustes para desactivar las restricciones de segundo plano*/
                    assistantButton.setOnClickListener{
                        onBackgroundClick(it)
                    }
                }
                "battery" -> {
                    titleTextView.text = "Desactiva las Restricciones de Batería Xiaomi"
                    descriptionTextView.text = "Elimina las restricciones del uso de batería para SASSLA app. Selecciona la opción \"Sin restricciones\"."
                    descriptionImageView.setImageResource(R.drawable.sassla_disable_restrictions_image)
                    /*Activity para ir a los ajustes para desactivar las restricciones de bateria*/
                    assistantButton.setOnClickListener{
                        onBatteryClick(it)
                    }
                }
            }
        }else{
            finish()
        }
    }
    /*Vincula todas las vistas y views controllers a la interfaz gráfica*/
    fun bindViews(){
        // Must run before showPermissionInfo, which writes to these lateinit views and would throw
        // if they were unset.
        titleTextView = findViewById(R.id.SpecialSettingsTitleTextView)
        descriptionImageView = findViewById(R.id.SpecialSettinngsDescriptionImageView)
        descriptionTextView = findViewById(R.id.SpecialSettingsDescriptionTextView)
        assistantButton = findViewById(R.id.SettingAssistantButton)
    }

    /**
     * setContentView has to come first so findViewById in bindViews can find the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_settings)
        bindViews()
        showPermissionInfo()
    }
}

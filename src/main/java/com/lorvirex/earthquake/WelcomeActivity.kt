package com.lorvirex.earthquake

import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.firebase.messaging.FirebaseMessaging
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import common.Analytics
import common.WelcomePagerAdapter

class WelcomeActivity : AppCompatActivity() {
    private lateinit var viewPager: DynamicHeightViewPager
    private lateinit var pagerAdapter: WelcomePagerAdapter
    private lateinit var pagerIndicator: WormDotsIndicator
    private lateinit var loginButton: MaterialButton
    private lateinit var signUpButton: MaterialButton

    /**
     * Subscribes this device to the "SLACH-Android" messaging topic on every launch of this
     * screen; repeating the subscription is harmless.
     */
    private fun subscribeToAlerts(){
        FirebaseMessaging.getInstance().subscribeToTopic("SLACH-Android")
    }

    /*Convierte las vistas a controllers para poder utilizarlos y lista los dots indicator*/
    private fun initViews(){
        viewPager = findViewById(R.id.WelcomeViewPager)
        pagerIndicator = findViewById(R.id.WelcomePagerIndicator)
        loginButton = findViewById(R.id.WelcomeLoginButton)
        signUpButton = findViewById(R.id.WelcomeSignUpButton)

        pagerAdapter = WelcomePagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        pagerIndicator.setViewPager(viewPager)
        loginButton.setOnClickListener{
            onLoginClick(it)
        }

        signUpButton.setOnClickListener{
            onSignUpClick(it)
        }
    }
    /*Si toca en inicio de sesión, inicia la activity para iniciar sesión */
    private fun onLoginClick(view: View){
        /*Pasa el extra signin-type con el valor "default"*/
        startActivityForResult(Intent(this, SignInActivity::class.java).putExtra("signin-type", "default"),1)
    }

    private fun onSignUpClick(view: View){
        // Sign up replaces this screen instead of returning a result, so the welcome screen is
        // closed.
        startActivity(Intent(this, WelcomeSignUpActivity::class.java))
        finish()
    }

    /*Recibe el resultado de iniciar sesión y si fue exitoso ingresa automáticamente*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*Si el resultado fue exitoso, cierra esta pantalla*/
        if (requestCode == 1 && resultCode == 2) {
            startActivity(Intent(this, MenuActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        initViews()
        subscribeToAlerts()
        /**Registra evento de apertura*/
        Analytics.AnalyticsEvents.logEvent("sassla_welcome_activity_launched", null, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/*
 * Walks the user through a list of sign-up fragments with one shared button, then opens sign-in in
 * create mode and moves to the menu when it succeeds. Each click advances fragmentIndex and swaps
 * in the next fragment. Past the last fragment, the click starts SignInActivity for a result
 * instead. Back steps to the previous fragment or returns to WelcomeActivity. The button is kept
 * in a companion field so fragments can reach it.
 */
package com.lorvirex.earthquake

import com.lorvirex.earthquake.usecases.menu.ui.MenuActivity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import common.SignUpTermsFragment

public class WelcomeSignUpActivity : AppCompatActivity() {
    /**
     * Position in fragments of the fragment now on screen; both handlers only change it to a value
     * inside fragments.indices.
     */
    private var fragmentIndex = 0
    private val fragments: MutableList<Fragment> = ArrayList()

    private fun initViews() {
        findViewById<FrameLayout>(R.id.WelcomeSignUpFrame)
        val materialButton = findViewById<MaterialButton>(R.id.WelcomeNewAccountButton)
        newAccountButton = materialButton
        materialButton.isEnabled = false
        addInitialFragments()
        if (fragments.isNotEmpty()) {
            showFragment(fragments[0])
        }
        newAccountButton!!.setOnClickListener { handleNewAccountClick() }
    }

    private fun handleNewAccountClick() {
        // With the single terms fragment, 0 + 1 = 1 is out of range, so the first click goes
        // straight to sign-in.
        if (this.fragmentIndex + 1 in fragments.indices) {
            val i = fragmentIndex + 1
            fragmentIndex = i
            showFragment(fragments[i])
        } else {
            val intent = Intent(this, SignInActivity::class.java)
            intent.putExtra("signin-type", "create")
            startActivityForResult(intent, 1)
        }
    }

    private fun showFragment(fragment: Fragment) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.WelcomeSignUpFrame, fragment)
        beginTransaction.commit()
    }

    private fun addInitialFragments() {
        fragments.add(SignUpTermsFragment())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the sign-in launch; only result code 2 opens the menu, and any
        // other result leaves this screen as it is.
        if (requestCode == 1 && resultCode == 2) {
            val intent = Intent(this, MenuActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    public override fun onBackPressed() {
        // At index 0, -1 is out of range, so back leaves for WelcomeActivity without calling
        // super.
        if (this.fragmentIndex - 1 in fragments.indices) {
            val i = fragmentIndex - 1
            fragmentIndex = i
            showFragment(fragments[i])
        } else {
            val intent = Intent(this, WelcomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_welcome_sign_up)
        initViews()
    }

    companion object {
        // Shared so that the sign-up fragments can enable the button.
        private var newAccountButton: MaterialButton? = null

        fun getNewAccountButton(): MaterialButton? {
            return newAccountButton
        }
    }
}

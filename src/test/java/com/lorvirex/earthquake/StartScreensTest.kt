/*
 * Follows the launch path screen by screen, printing each screen's visible texts and saving a PNG
 * of it. Robolectric's native graphics mode makes draw() produce real pixels, so the images show
 * the actual layout. Each step builds the activity named by the previous intent. Only
 * MainActivity's next intent is followed, and the loop stops after at most three screens.
 */
package com.lorvirex.earthquake

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.usecases.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start: launches MainActivity as Android would, follows it to each screen it opens,
 * prints each screen's visible texts and writes a PNG of it under target/start/.
 * `-Dstart.firstOpen=false` starts as a returning user (FIRST_OPEN already false).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreensTest {
    @Before
    fun reset() = AppTestSupport.reset()

    /**
     * Collects texts depth-first into the one list it is given and returns that same list. An
     * invisible view returns before its children are visited, so a hidden container hides
     * everything inside it.
     */
    private fun texts(v: View, out: MutableList<String>): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Set before MainActivity is built, so the launch reads it as a returning user's start.
        if (System.getProperty("start.firstOpen") == "false") PreferenceStore.putBoolean(PreferenceKey.FIRST_OPEN, false)
        val dir = File("target/start").apply { mkdirs() }
        var intent: Intent? = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
        var step = 0
        while (intent != null && step < 3) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Runs posted main-thread work so it shows in both the texts and the image;
            // createBitmap throws if the decor view has a zero width or height.
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            println("screen ${step + 1}: ${type.simpleName}")
            texts(root, mutableListOf()).forEach { println("  $it") }
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val png = File(dir, "${step + 1}-${type.simpleName}.png")
            // Quality 100 is ignored for lossless PNG; files are named by step and class, e.g.
            // 1-MainActivity.png.
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: ${png.absolutePath}")
            assertTrue(png.length() > 0)
            // Any screen other than MainActivity ends the loop by setting intent to null, so
            // MainActivity followed by one other screen prints two screens.
            intent = if (type == MainActivity::class.java) AppTestSupport.await { shadowOf(activity).nextStartedActivity } else null
            step++
        }
    }
}

/*
 * Starts PremiumActivity from the given activity and tags the intent with a source extra holding
 * the caller's simple class name, so a call from MenuActivity sends "MenuActivity".
 */
package actions

import android.app.Activity
import android.content.Intent
import com.lorvirex.earthquake.usecases.premium.PremiumActivity

/**
 * The primary button of the weather alert detail: it opens the premium offer, which sends a premium
 * user on to the dashboard.
 */
object PrimaryActionHandler {

    fun handle(activity: Activity) {
        activity.startActivity(
            Intent(activity, PremiumActivity::class.java).putExtra("source", activity.javaClass.simpleName)
        )
    }
}

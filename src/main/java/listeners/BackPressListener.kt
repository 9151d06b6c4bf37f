/*
 * Lets an activity hand its back press to the screen that handles it.
 */
package listeners

/** Handles the host activity's back press in place of the default. */
interface BackPressListener {
    fun onBackPressed()
}

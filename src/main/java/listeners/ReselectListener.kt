/*
 * Lets a tab's screen react when its tab is selected a second time.
 */
package listeners

/** Told when the host's already selected navigation tab is selected again. */
interface ReselectListener {
    fun onReselected()
}

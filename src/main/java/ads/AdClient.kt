/*
 * Declares the single visibility callback through which ad-showing parts learn their state.
 */
package ads

/** A screen part that shows ads; MenuActivity tells it when the menu becomes active or inactive. */
interface AdClient {
    fun onVisibilityChanged(visible: Boolean)
}

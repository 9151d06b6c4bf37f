/*
 * Lets a hosted fragment ask its activity to close without knowing the activity's type.
 */
package listeners

/** Implemented by an activity that hosts a screen fragment; the fragment asks it to close. */
interface ActivityListener {
    fun onClose()
}

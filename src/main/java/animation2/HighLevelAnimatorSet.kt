/*
 * Wraps an AnimatorSet and an optional owner as a Cancelable whose cancel is posted to the
 * animator thread.
 */
package animation2

import android.animation.AnimatorSet
import com.mapbox.common.Cancelable
import com.mapbox.maps.threading.AnimationThreadController

/**
 * @suppress
 */
data class HighLevelAnimatorSet(
  val owner: String?,
  val animatorSet: AnimatorSet
) : Cancelable {

  override fun cancel() {
    AnimationThreadController.postOnAnimatorThread {
      animatorSet.cancel()
    }
  }
}

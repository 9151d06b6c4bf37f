package animation2

import android.animation.TimeInterpolator

/**
 * The animation options for all animations on the map.
 * @param owner The owner of the animation.
 * @param interpolator The interpolator for the animation.
 */
class MapAnimationOptions private constructor(
  val owner: String?,
  val b: Long?,
  val c: Long?,
  val interpolator: TimeInterpolator?
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, not merely an instance of MapAnimationOptions.
    if (javaClass != other?.javaClass) return false
    other as MapAnimationOptions
    if (owner != other.owner) return false
    if (b != other.b) return false
    if (c != other.c) return false
    if (interpolator != other.interpolator) return false
    return true
  }

  /**
   * Uses the same four fields as equals, so equal options hash equally. A null field contributes
   * 0.
   */
  override fun hashCode(): Int {
    var result = owner?.hashCode() ?: 0
    result = 31 * result + (b?.hashCode() ?: 0)
    result = 31 * result + (c?.hashCode() ?: 0)
    result = 31 * result + (interpolator?.hashCode() ?: 0)
    return result
  }

  companion object

  /**
   * Animation options builder.
   */
  class Builder {
    /**
     * Fields left unset stay null in the built options.
     */
    private var owner: String? = null
    private var b: Long? = null
    // Never set by the builder, so the built options always carry null here.
    private var c: Long? = null
    private var interpolator: TimeInterpolator? = null

    /**
     * Sets the long value passed on as [MapAnimationOptions.b].
     *
     * @return This builder, to allow for chaining calls.
     */
    fun b(b: Long): Builder {
      this.b = b
      return this
    }

    /**
     * Sets the animation owner.
     *
     * @param owner The owner of the animation.
     *
     * @return This builder, to allow for chaining calls.
     */
    fun setOwner(owner: String): Builder {
      this.owner = owner
      return this
    }

    /**
     * Sets the interpolator for the animation.
     *
     * @param interpolator The interpolator of the animation.
     *
     * @return This builder, to allow for chaining calls.
     */
    fun setInterpolator(interpolator: TimeInterpolator): Builder {
      this.interpolator = interpolator
      return this
    }

    /**
     * Build and return the new animation options.
     *
     * @return The animation options built by the builder.
     */
    fun build(): MapAnimationOptions = MapAnimationOptions(owner, b, c, interpolator)
  }
}

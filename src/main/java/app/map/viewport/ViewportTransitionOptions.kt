package app.map.viewport

/**
 * Default options for the map transition.
 */
public class ViewportTransitionOptions private constructor(
  /**
   * The maximum duration of the map transition, in milliseconds.
   * Defaults to 3500 milliseconds.
   */
  private val maxDurationMs: Long,
) {
  /**
   * Equal exactly when the maximum durations match; hashCode uses the same field so equal
   * instances hash alike.
   */
  public override fun equals(other: Any?): Boolean = (other is ViewportTransitionOptions &&
    maxDurationMs == other.maxDurationMs)

  public override fun hashCode(): Int = maxDurationMs.hashCode()

  public override fun toString(): String {
    return "DefaultViewportTransitionOptions(" +
      "maxDurationMs=${maxDurationMs}" + ")"
  }

  /**
   * The Builder of [ViewportTransitionOptions].
   */
  public class Builder {
    /**
     * Value passed to build, 3500 ms being 3.5 seconds.
     */
    private var maxDurationMs: Long = 3500L

    /**
     * Build a new [ViewportTransitionOptions] with specified params.
     *
     * @return The [ViewportTransitionOptions] instance
     */
    public fun build(): ViewportTransitionOptions {
      return ViewportTransitionOptions(
        maxDurationMs,
      )
    }
  }
}

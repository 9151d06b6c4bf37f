package app.map.viewport

/**
 * Options of the viewport plugin.
 */
public class ViewportPluginOptions private constructor(
  /**
   * Whether the viewport goes to the idle state when the user interacts with the map.
   * Defaults to true.
   */
  public val transitionsToIdleUponUserInteraction: Boolean,
) {
  /**
   * Equal exactly when the idle-on-interaction flags match; hashCode uses the same flag so equal
   * instances hash alike.
   */
  public override fun equals(other: Any?): Boolean = (other is ViewportPluginOptions &&
    transitionsToIdleUponUserInteraction ==
    other.transitionsToIdleUponUserInteraction)

  public override fun hashCode(): Int =
    transitionsToIdleUponUserInteraction.hashCode()

  public override fun toString(): String {
    return "ViewportPluginOptions(" +
      "transitionsToIdleUponUserInteraction=$transitionsToIdleUponUserInteraction" + ")"
  }

  /**
   * The Builder of [ViewportPluginOptions].
   */
  public class Builder {
    /**
     * Carried into every instance this builder creates, so interaction sends the viewport to idle.
     */
    private var transitionsToIdleUponUserInteraction: Boolean = true

    /**
     * Build a new [ViewportPluginOptions] with specified params.
     *
     * @return The [ViewportPluginOptions] instance
     */
    public fun build(): ViewportPluginOptions {
      return ViewportPluginOptions(
        transitionsToIdleUponUserInteraction,
      )
    }
  }
}

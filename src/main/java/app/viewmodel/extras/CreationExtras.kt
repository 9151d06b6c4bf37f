/*
 * Keyed extras kept in a mutable map. Equality and hash come from that map alone, so two instances
 * with equal entries are equal, and the empty object answers null for every key.
 */
package app.viewmodel.extras

abstract class CreationExtras internal constructor() {
  abstract operator fun <T : Any> get(key: Key<T>): T?

  val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

  override fun equals(other: Any?): Boolean {
    return other is CreationExtras &&
      extras == other.extras
  }

  override fun hashCode(): Int = extras.hashCode()

  override fun toString(): String {
    return "CreationExtras(extras=${extras})"
  }

  interface Key<T>

  object EmptyCreationExtras : CreationExtras() {
    override fun <T : Any> get(key: Key<T>): T? = null
  }

  companion object
}

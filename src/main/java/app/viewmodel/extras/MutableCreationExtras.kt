/*
 * Copies in another extras object's entries or a map's, then lets set store values by key that get
 * returns, null when a key is absent.
 */
package app.viewmodel.extras

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras) :
  CreationExtras() {
  constructor(initialExtras: Map<Key<*>, Any?>) : this() {
    extras.putAll(initialExtras)
  }

  init {
    extras.putAll(initialExtras.extras)
  }

  operator fun <T : Any?> set(key: Key<T>, t: T) {
    extras[key] = t
  }

  override operator fun <T : Any> get(key: Key<T>): T? {
    @Suppress("UNCHECKED_CAST")
    return extras[key] as? T
  }
}

/*
 * Holds a single read-only id and has no behavior of its own.
 */
package workimpl

import i4.x_2

class GenerationalIdHolder(
  val id: x_2,
)

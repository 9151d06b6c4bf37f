package workimpl

import workimpl.z_2
import i4.k0_2
import i4.p1_2

/**
 * Static entry points that pass their work on to z_2. createWorkLauncherHolder turns a spec into
 * an id through p1_2.a, then hands that id to the launcher's a.
 */
object WorkLaunchers {
  @JvmStatic
  fun createWorkLauncherHolder(
    launcher: z_2,
    spec: k0_2,
  ): GenerationalIdHolder {
    val id = p1_2.a(spec)
    return launcher.a(id)
  }

  @JvmStatic
  fun createDefaultWorkLauncher() = z_2.a()

  @JvmStatic
  fun createWorkLauncher(inForeground: Boolean) = z_2.b(inForeground)
}

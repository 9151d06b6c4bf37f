package workimpl

import k3.c_2
import p3.a_2
import p3.b_2

class MigrationAddBackoffOnSystemInterruptions : c_2(23, 24) {
  override fun a(connection: b_2) {
    // Nullable, so existing rows read as NULL until a value is written.
    a_2.a(
      connection,
      "ALTER TABLE `WorkSpec` ADD COLUMN `backoff_on_system_interruptions` INTEGER DEFAULT NULL",
    )
  }
}

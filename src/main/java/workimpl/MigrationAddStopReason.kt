package workimpl

import k3.c_2
import p3.a_2
import p3.b_2

class MigrationAddStopReason : c_2(18, 19) {
  override fun a(connection: b_2) {
    // SQLite needs a non-null default to add a NOT NULL column, so existing rows get -256.
    a_2.a(connection, "ALTER TABLE `WorkSpec` ADD COLUMN `stop_reason` INTEGER NOT NULL DEFAULT -256")
  }
}

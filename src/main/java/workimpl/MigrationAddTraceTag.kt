package workimpl

import k3.c_2
import p3.a_2
import p3.b_2

class MigrationAddTraceTag : c_2(22, 23) {
  override fun a(connection: b_2) {
    // Nullable with a NULL default, so existing rows need no backfill.
    a_2.a(connection, "ALTER TABLE `WorkSpec` ADD COLUMN `trace_tag` TEXT DEFAULT NULL")
  }
}

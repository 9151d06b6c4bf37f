package workimpl

import k3.c_2
import q3.d_2

object MigrationAddRunInForeground : c_2(8, 9) {
  override fun b(db: d_2) {
    // Existing rows get 0; a NOT NULL column added by ALTER TABLE needs a non-null default.
    db.B("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
  }
}

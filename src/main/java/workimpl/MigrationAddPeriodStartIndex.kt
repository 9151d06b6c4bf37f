package workimpl

import k3.c_2
import q3.d_2

/**
 * IF NOT EXISTS lets this statement run again without failing when the index is present.
 */
object MigrationAddPeriodStartIndex : c_2(7, 8) {
  override fun b(db: d_2) {
    db.B(
      """
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """,
    )
  }
}

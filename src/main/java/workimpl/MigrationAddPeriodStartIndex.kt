package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from 7 to 8. It indexes WorkSpec.period_start_time, and IF NOT EXISTS keeps a
 * repeated run from failing.
 */
object MigrationAddPeriodStartIndex : Migration(7, 8) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL(
      """
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """,
    )
  }
}

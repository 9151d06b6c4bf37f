package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from 22 to 23. It adds a nullable trace_tag text column to WorkSpec.
 */
class MigrationAddTraceTag : Migration(22, 23) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL("ALTER TABLE `WorkSpec` ADD COLUMN `trace_tag` TEXT DEFAULT NULL")
  }
}

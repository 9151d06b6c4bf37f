package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from schema 23 to 24. It adds a nullable backoff_on_system_interruptions
 * integer to WorkSpec, and existing rows read NULL.
 */
class MigrationAddBackoffOnSystemInterruptions : Migration(23, 24) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL(
      "ALTER TABLE `WorkSpec` ADD COLUMN `backoff_on_system_interruptions` INTEGER DEFAULT NULL",
    )
  }
}

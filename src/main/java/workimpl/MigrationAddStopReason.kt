package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from 18 to 19. It adds a non-null stop_reason integer, and existing rows get
 * -256.
 */
class MigrationAddStopReason : Migration(18, 19) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL("ALTER TABLE `WorkSpec` ADD COLUMN `stop_reason` INTEGER NOT NULL DEFAULT -256")
  }
}

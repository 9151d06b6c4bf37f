package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from 8 to 9. It adds a non-null run_in_foreground integer, and existing rows
 * get 0.
 */
object MigrationAddRunInForeground : Migration(8, 9) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
  }
}

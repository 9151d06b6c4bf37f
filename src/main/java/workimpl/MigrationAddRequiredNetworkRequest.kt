package workimpl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A Room migration from 20 to 21. It adds a required_network_request BLOB, whose empty-blob
 * default lets existing rows meet NOT NULL.
 */
class MigrationAddRequiredNetworkRequest : Migration(20, 21) {
  override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL(
      "ALTER TABLE `WorkSpec` ADD COLUMN `required_network_request` BLOB NOT NULL DEFAULT x''",
    )
  }
}

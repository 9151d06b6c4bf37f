package workimpl

import k3.c_2
import p3.a_2
import p3.b_2

class MigrationAddRequiredNetworkRequest : c_2(20, 21) {
  override fun a(connection: b_2) {
    // NOT NULL requires a non-null default here, so existing rows receive the x'' literal.
    a_2.a(
      connection,
      "ALTER TABLE `WorkSpec` ADD COLUMN `required_network_request` BLOB NOT NULL DEFAULT x''",
    )
  }
}

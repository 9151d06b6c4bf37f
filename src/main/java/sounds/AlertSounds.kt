/*
 * Returns fixed sound Uris from the shared SoundUriProvider instance: one for warnings, one for
 * CBS alerts and one for minor alerts.
 */
package sounds

import android.net.Uri
import app.alerts.SoundUriProvider

/** The built-in sounds the user can choose for warnings and minor alerts. */
object AlertSounds {
    fun getDefaultAlertSound(): Uri = SoundUriProvider.INSTANCE.eqwSasslaUri

    fun getCbsAlertSound(): Uri = SoundUriProvider.INSTANCE.eqwCbsUri

    fun getMinorAlertSound(): Uri = SoundUriProvider.INSTANCE.eqnSasslaUri
}

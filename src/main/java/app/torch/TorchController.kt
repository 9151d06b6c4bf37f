/*
 * Switches the flash torch on or off for every camera id the system lists. It first requires an
 * app context, a camera manager and a device flash feature. A missing prerequisite is logged and
 * ends the call, while failures during torch switching are silently swallowed.
 */
package app.torch

import logging.ErrorLogger
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import com.lorvirex.earthquake.core.ApplicationCore

object TorchController {
    fun setTorchEnabled(enabled: Boolean) {
        try {
            if (ApplicationCore.context == null) {
                throw ApplicationCore.mainContextNullError
            }

            if (ApplicationCore.cameraManager == null) {
                throw ApplicationCore.cameraManagerNullError
            }

            if (
                !ApplicationCore.context!!.packageManager.hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH
                )
            )
                return
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            return
        }

        try {
            val manager: CameraManager = ApplicationCore.cameraManager!!
            // An exception on one id leaves the loop, so later ids keep their state.
            for (id in manager.cameraIdList) {
                ApplicationCore.cameraManager!!.setTorchMode(id, enabled)
            }
        } catch (ex: Exception) {
            // Torch failures are ignored
        }
    }
}

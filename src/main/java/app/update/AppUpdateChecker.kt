/*
 * Runs an app update check and shows the update dialog when the result carries upgrade info. The
 * object is its own callback, and the client is cached across calls behind synchronized access.
 * Exceptions in either path are logged, never thrown to the caller.
 */
package app.update

import android.content.Intent
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import com.lorvirex.earthquake.core.ApplicationCore
import logging.ErrorLogger

/**
 * Receives the results of checkAppUpdate(): the object itself is passed there as the callback.
 */
object AppUpdateChecker : CheckUpdateCallBack {
    /**
     * While this is null, checkForUpdate() creates one from the application context, or returns
     * without checking if there is none. A missing application context clears it.
     */
    @Volatile private var client: AppUpdateClient? = null

    @Synchronized
    private fun setClient(client: AppUpdateClient?) {
        this.client = client
    }

    @Synchronized
    fun getClient(): AppUpdateClient? {
        return client
    }

    fun checkForUpdate() {
        try {
            // A cached client is reused. Otherwise one is created from the application context and
            // cached, and with no context the check ends quietly.
            val client = getClient()
                ?: ApplicationCore.context?.let { JosApps.getAppUpdateClient(it).also { c -> setClient(c) } }
                ?: return
            // If the context is missing here, the cached client is cleared so the next call builds
            // a new one. The thrown error is caught and logged below.
            val context = ApplicationCore.context ?: run {
                setClient(null)
                throw ApplicationCore.mainContextNullError
            }
            client.checkAppUpdate(context, this)
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
    }

    override fun onUpdateInfo(intent: Intent?) {
        intent ?: return
        try {
            val context = ApplicationCore.context ?: run {
                setClient(null)
                throw ApplicationCore.mainContextNullError
            }
            intent.getIntExtra("status", -99)
            intent.getIntExtra("failcause", -99)
            intent.getStringExtra("failreason")

            // Only an ApkUpgradeInfo payload opens the update dialog. A missing or different extra
            // ends the callback with nothing shown.
            val info = intent.getSerializableExtra("updatesdk_update_info")
            if (info is ApkUpgradeInfo) {
                // A fresh client is fetched for the dialog; the cached one is not used.
                JosApps.getAppUpdateClient(context).showUpdateDialog(ApplicationCore.context!!, info, false)
            }
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
    }

    /**
     * Market install and store-error callbacks are ignored.
     */
    override fun onMarketInstallInfo(intent: Intent?) {
    }

    override fun onMarketStoreError(errorCode: Int) {}
    override fun onUpdateStoreError(errorCode: Int) {}
}

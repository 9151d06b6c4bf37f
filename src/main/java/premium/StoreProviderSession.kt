/*
 * Keeps one Huawei IAP client and turns the user's subscription records into the app's premium
 * preference flags. ensurePremium is the entry point. With no client it runs checkEnvironment,
 * which stores a new client only when isEnvReady succeeds and may offer a resolution dialog when
 * it fails. With a client it goes straight to queryOwnedPurchases, which writes PREMIUM_ACTIVE and
 * the dependent feature flags through setPremiumState, and isPremiumActive later reads that
 * preference back. queryProductInfo, launchPurchase and startIapActivity all depend on a client
 * stored by an earlier successful check; releaseClient clears it, so the next ensurePremium checks
 * the environment again.
 */
package premium

import android.app.Activity
import android.content.IntentSender
import android.widget.Toast

import app.preferences.PreferenceKey
import app.preferences.PreferenceStore
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.R.string as StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.StartIapActivityReq
import com.huawei.hms.iap.entity.StartIapActivityResult
import com.lorvirex.earthquake.core.ApplicationCore

import logging.ErrorLogger

import org.json.JSONException

/**
 * Huawei payment management class. Required [IapClient]
 * connection management and payment operations.
 */
object StoreProviderSession {

    /**
     * Request code passed with the environment resolution intent, so that an activity result can
     * be matched to this flow.
     */
    private const val START_RESOLUTION_REQUEST_CODE = 6666
    /**
     * Request code passed when startPurchaseResolution opens the purchase screen.
     */
    private const val IAP_ACTIVITY_REQUEST_CODE = 104900
    private const val UNKNOWN_SOURCE = "unknown"

    /**
     * The single client shared by every operation. It is null until onEnvironmentReady stores one,
     * and it is set back to null on every failed check and by releaseClient.
     */
    @Volatile
    private var client: IapClient? = null

    /**
     * Becomes true when the user declines the resolution dialog, and showResolutionDialog then
     * returns without showing anything. Only onResolutionAccepted resets it, and that cannot run
     * while the dialog is suppressed, so a decline lasts for the lifetime of this object.
     */
    private var resolutionDialogShown = false
    /**
     * Set when an environment failure carries status 60050, and cleared when isEnvReady next
     * succeeds.
     */
    private var resolutionRequired = false

    @Volatile
    private var productList = mutableListOf<Any>()

    /**
     * The last non-null purchase source passed to launchPurchase. It starts as "unknown" and is
     * never reset.
     */
    @Volatile
    private var source = UNKNOWN_SOURCE

    /**
     * Uses the same object monitor as setClient, so reads and writes of client are serialized.
     */
    @Synchronized
    private fun getClient(): IapClient? = client

    /**
     * When the information of the products in the Huawei payment
     * platform is obtained successfully, the first returned product
     * is passed to the callback.
     *
     * @param productInfo The Huawei IAP product list.
     * @param onSingleProductProcessed Takes whether the query succeeded
     * and the found product.
     */
    private fun onProductInfoSuccess(
        onSingleProductProcessed: (Boolean, ProductInfo?) -> Unit,
        productInfo: ProductInfoResult
    ) {
        // Only the first product in the result reaches the callback. When the list is empty, the
        // callback is not called at all.
        productInfo.productInfoList.firstOrNull()?.let {
            it.toString()
            onSingleProductProcessed.invoke(true, it)
        }
    }

    /**
     * When the information of the products in the Huawei payment
     * platform is not obtained as intended, the process to be performed is
     * here.
     *
     * @param onSingleProductProcessed Takes whether the query succeeded
     * and the found product.
     * @param exception The exception that occurred while trying to
     * fetch the products.
     */
    private fun onProductInfoFailure(
        onSingleProductProcessed: (Boolean, ProductInfo?) -> Unit,
        exception: Exception
    ) {
        exception.toString()
        if (exception is IapApiException) {
            exception.statusCode
        }
        // Every failure reports (false, null), whatever the exception type.
        onSingleProductProcessed.invoke(false, null)
    }

    /**
     * Stores the client instance.
     *
     * @param newClient The [IapClient] instance to use, or null to drop it.
     */
    @Synchronized
    private fun setClient(newClient: IapClient?) {
        client = newClient
        newClient.toString()
    }

    /**
     * Sets the feature flags that follow premium. Without premium, callouts and always-on are
     * turned off, and pop-up alerts are turned off too unless IS_TV_DEVICE is true. With premium,
     * always-on is turned on, and force also turns on pop-ups and callouts. Example:
     * hasPremium=true with force=false sets ALWAYS_ON_ENABLED and leaves the other two flags as
     * they were stored.
     */
    private fun applyPremiumFlags(hasPremium: Boolean, force: Boolean) {
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            return
        }
        if (!hasPremium) {
            if (!PreferenceStore.getBoolean(PreferenceKey.IS_TV_DEVICE, false)) {
                PreferenceStore.putBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, false)
            }
            PreferenceStore.putBoolean(PreferenceKey.CALLOUTS_ENABLED, false)
            PreferenceStore.putBoolean(PreferenceKey.ALWAYS_ON_ENABLED, false)
            return
        }
        PreferenceStore.putBoolean(PreferenceKey.ALWAYS_ON_ENABLED, true)
        if (force) {
            PreferenceStore.putBoolean(PreferenceKey.ALWAYS_ON_ENABLED, true)
            PreferenceStore.putBoolean(PreferenceKey.POP_UP_ALERTS_ENABLED, true)
            PreferenceStore.putBoolean(PreferenceKey.CALLOUTS_ENABLED, true)
        }
    }

    /**
     * Writes PREMIUM_ACTIVE before the dependent flags, and skips both when there is no
     * application context. Every caller in this object passes force=false.
     */
    private fun setPremiumState(hasPremium: Boolean, force: Boolean) {
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            return
        }
        PreferenceStore.putBoolean(PreferenceKey.PREMIUM_ACTIVE, hasPremium)
        if (!hasPremium) {
            applyPremiumFlags(false, force)
            return
        }
        applyPremiumFlags(true, force)
    }

    /**
     * Shows the premium error toast.
     */
    private fun showErrorToast() {
        // Exceptions from loading the string or showing the toast are logged and not rethrown. The
        // return after show skips the null-context log.
        try {
            ApplicationCore.mainApplicationContext?.let { context ->
                Toast.makeText(
                    context,
                    context.resources.getString(StringRes.PREMIUM_ERROR_TOAST),
                    Toast.LENGTH_LONG
                )
                    .show()
                return
            }
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
        } catch (exception: Exception) {
            exception.toString()
            ErrorLogger.log(exception)
        }
    }

    /**
     * The environment check is made for the device to use the Huawei
     * service. A new IapClient is created for it. If resolution is
     * needed to continue running the process properly, that is
     * offered in this process.
     *
     * @param activity The [Activity] that is the content on the screen
     * and requires the use of Huawei services.
     * @param onEnvironmentCheckFinished The function that takes a
     * boolean parameter and indicates whether the operation has been
     * successfully completed or not.
     */
    private fun checkEnvironment(
        activity: Activity,
        onEnvironmentCheckFinished: (Boolean) -> Unit
    ) {
        // Builds a fresh client on every call but keeps it only through onEnvironmentReady. The
        // callback runs once: true after isEnvReady succeeds, false when there is no context, when
        // something throws here, or when the failure listener fires.
        try {
            ApplicationCore.mainApplicationContext?.let { context ->
                val newClient = Iap.getIapClient(context)
                newClient.isEnvReady()
                    .addOnSuccessListener { result ->
                        onEnvironmentReady(newClient, onEnvironmentCheckFinished, result)
                    }
                    .addOnFailureListener { exception ->
                        onEnvironmentFailure(activity, onEnvironmentCheckFinished, exception)
                    }
                return
            }
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            setClient(null)
            onEnvironmentCheckFinished.invoke(false)
        } catch (exception: Exception) {
            exception.toString()
            ErrorLogger.log(exception)
            setClient(null)
            onEnvironmentCheckFinished.invoke(false)
        }
    }

    /**
     * Any success counts as ready; the return code is read but does not change the outcome. The
     * client is stored before the callback runs because invokeOrRetry then calls
     * queryOwnedPurchases, which returns early when getClient is null.
     */
    private fun onEnvironmentReady(
        newClient: IapClient,
        onEnvironmentCheckFinished: (Boolean) -> Unit,
        result: IsEnvReadyResult
    ) {
        result.returnCode
        resolutionRequired = false
        setClient(newClient)
        onEnvironmentCheckFinished.invoke(true)
    }

    /**
     * On every failure the client is cleared and the callback gets false, even while the
     * resolution dialog is still open. As a result, ensurePremium finishes without querying
     * purchases, and the stored premium state stays unchanged.
     */
    private fun onEnvironmentFailure(
        activity: Activity,
        onEnvironmentCheckFinished: (Boolean) -> Unit,
        exception: Exception
    ) {
        exception.toString()
        if (exception is IapApiException) {
            // Only status 60050 with an available resolution leads to the dialog. Any other status
            // just fails.
            if (exception.status.statusCode == 60050) {
                resolutionRequired = true
                if (exception.status.hasResolution()) {
                    try {
                        // The positive button runs startResolution later, from the dialog's click
                        // listener, not inside this call.
                        showResolutionDialog(activity) { startResolution(exception, activity) }
                    } catch (sie: IntentSender.SendIntentException) {
                        sie.toString()
                    }
                }
            } else {
                exception.status.statusCode
            }
        }
        setClient(null)
        onEnvironmentCheckFinished.invoke(false)
    }

    /**
     * Starts the resolution of the given [IapApiException].
     *
     * @param exception The exception that requires resolution.
     * @param activity The [Activity] that is the content on the screen.
     */
    private fun startResolution(exception: Exception, activity: Activity) {
        (exception as IapApiException).status.startResolutionForResult(
            activity,
            START_RESOLUTION_REQUEST_CODE
        )
    }

    /**
     * The IAP activity is launched from the given result here.
     *
     * @param activity The [Activity] that is the content on the screen.
     * @param result The result that launches the IAP activity.
     */
    private fun launchIapActivity(activity: Activity, result: StartIapActivityResult?) {
        // A null result is ignored.
        result?.startActivity(activity)
    }

    /**
     * Failures of [startIapActivity] are ignored.
     *
     * @param e The exception of the failed request.
     */
    private fun ignoreError(e: Exception) {
        // Ignore.
    }

    /**
     * Runs the callback directly when the environment check failed, otherwise
     * refreshes the owned purchases first and then runs the callback.
     *
     * @param onOperationCompleted The function that will be executed at the end.
     * @param isClientClosed The result of the environment check.
     */
    private fun invokeOrRetry(onOperationCompleted: () -> Unit, isClientClosed: Boolean) {
        // The flag is true when the environment check succeeded. In that case owned purchases are
        // refreshed before the callback runs. On false, the callback runs at once and the stored
        // premium state is left as it is.
        if (!isClientClosed) {
            onOperationCompleted.invoke()
            return
        }
        queryOwnedPurchases { invokeCallback(onOperationCompleted) }
    }

    /**
     * When the Huawei IAP process is complete, the given callback function is
     * invoked here.
     *
     * @param onOperationCompleted The function that will be executed upon completion
     * of the operation.
     */
    private fun invokeCallback(onOperationCompleted: () -> Unit) {
        onOperationCompleted.invoke()
    }

    /**
     * When the Huawei IAP process is complete, the given callback function is
     * invoked here.
     *
     * @param onOperationCompleted The function that will be executed upon completion
     * of the operation.
     */
    private fun invokeCallbackNow(onOperationCompleted: () -> Unit) {
        onOperationCompleted.invoke()
    }

    /**
     * Queries the owned subscriptions from Huawei IAP and updates the premium
     * state accordingly.
     *
     * @param onOwnedPurchasesProcessCompleted The function that will be executed upon
     * completion of the Huawei process.
     */
    private fun queryOwnedPurchases(onOwnedPurchasesProcessCompleted: () -> Unit) {
        // The callback is always invoked exactly once: on a missing context, a missing client or a
        // thrown exception, or else from the success or failure listener.
        try {
            if (ApplicationCore.mainApplicationContext == null) {
                ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
                onOwnedPurchasesProcessCompleted.invoke()
                return
            }
            // With no client, the query is skipped and PREMIUM_ACTIVE keeps its stored value.
            if (getClient() == null) {
                onOwnedPurchasesProcessCompleted.invoke()
                return
            }
            val req = OwnedPurchasesReq()
            // Only subscription records are requested, the same price type used for product info
            // and purchase intents.
            req.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
            getClient()!!.obtainOwnedPurchaseRecord(req)
                .addOnSuccessListener { result ->
                    processOwnedPurchases(onOwnedPurchasesProcessCompleted, result)
                }
                .addOnFailureListener { exception ->
                    onOwnedPurchasesFailure(onOwnedPurchasesProcessCompleted, exception)
                }
        } catch (exception: Exception) {
            exception.toString()
            ErrorLogger.log(exception)
            onOwnedPurchasesProcessCompleted.invoke()
        }
    }

    /**
     * Marks premium as active when a valid monthly or yearly subscription is
     * owned, otherwise as inactive.
     *
     * @param process The process that will be run following the `Owned Purchases`
     * query.
     * @param productInfo The result of the `Owned Purchases` query.
     */
    private fun processOwnedPurchases(
        process: () -> Unit,
        productInfo: OwnedPurchasesResult
    ) {
        // A null or empty record list clears premium and its flags.
        if (productInfo.inAppPurchaseDataList.isNullOrEmpty()) {
            setPremiumState(false, false)
            process.invoke()
            return
        }
        // Each entry is parsed as JSON purchase data. An entry that fails to parse is logged and
        // counts as no match, so one malformed record does not stop the scan. A match needs both
        // the exact product id and isSubValid true.
        val monthlyProductIndex = productInfo.inAppPurchaseDataList.indexOfFirst {
            try {
                val inAppPurchaseData = InAppPurchaseData(it)
                val isValid = inAppPurchaseData.isSubValid
                inAppPurchaseData.productId == "sassla_premium_monthly_01_2023" &&
                        isValid
            } catch (exception: JSONException) {
                exception.toString()
                ErrorLogger.log(exception)
                return@indexOfFirst false
            }
        }

        // Applies the same test for the yearly id. Both scans walk the whole list, even when a
        // monthly match was already found.
        val yearlyProductIndex = productInfo.inAppPurchaseDataList.indexOfFirst {
            try {
                val inAppPurchaseData = InAppPurchaseData(it)
                val isValid = inAppPurchaseData.isSubValid
                inAppPurchaseData.productId == "sassla_premium_yearly_01_2023" &&
                        isValid
            } catch (exception: JSONException) {
                exception.toString()
                ErrorLogger.log(exception)
                return@indexOfFirst false
            }
        }

        // Either match has the same effect: premium true with force false, so always-on is turned
        // on while pop-ups and callouts keep their stored values. Example: one valid yearly entry
        // gives monthly index -1 and yearly index 0, so premium is set.
        if (monthlyProductIndex >= 0) {
            setPremiumState(true, false)
        } else if (yearlyProductIndex >= 0) {
            setPremiumState(true, false)
        } else {
            setPremiumState(false, false)
        }
        process.invoke()
    }

    /**
     * Marks premium as inactive when an error occurs during the
     * `Owned Purchases` process.
     *
     * @param process The process that will be run following the `Owned Purchases`
     * query.
     * @param exception The Huawei IAP error.
     */
    private fun onOwnedPurchasesFailure(process: () -> Unit, exception: Exception) {
        // Any failure of the owned-purchases query counts as no subscription, which clears premium
        // and its flags.
        if (exception is IapApiException) {
            exception.statusCode
        }
        setPremiumState(false, false)
        process.invoke()
    }

    /**
     * This function shows an alert for the Huawei IAP resolution, unless the user
     * has already declined it.
     *
     * @param activity The [Activity] that is the content on the screen.
     * @param onResolutionRequested The function that will be executed when the user
     * accepts the resolution.
     */
    private fun showResolutionDialog(activity: Activity, onResolutionRequested: () -> Unit) {
        if (resolutionDialogShown) {
            return
        }
        // The dialog is cancelable, and dismissing it by back or outside tap calls neither button
        // listener. resolutionDialogShown then stays false, so the dialog can appear again on the
        // next failed check.
        val resolutionDialog = MaterialAlertDialogBuilder(activity, R.style.dialogTheme)
            .setTitle(activity.resources.getString(StringRes.RESOLUTION_TITLE))
            .setMessage(activity.resources.getString(StringRes.RESOLUTION_MESSAGE))
            .setCancelable(true)
            .setNegativeButton(activity.resources.getString(StringRes.NEGATIVE_BUTTON)) { _, _ ->
                onResolutionDeclined()
            }
            .setPositiveButton(activity.resources.getString(StringRes.POSITIVE_BUTTON)) { _, _ ->
                onResolutionAccepted(onResolutionRequested)
            }
        resolutionDialog.show()
    }

    /**
     * Indicates the situation where the `resolutionDialog` is not allowed to
     * be shown.
     */
    private fun onResolutionDeclined() {
        // Suppresses all later resolution dialogs for this object.
        resolutionDialogShown = true
    }

    /**
     * Called when the user accepts the `resolutionDialog`.
     * @param onResolutionRequested The function that performs a process
     * specifically for the resolution operation when it is needed.
     */
    private fun onResolutionAccepted(onResolutionRequested: () -> Unit) {
        // Keeps later dialogs allowed, then runs the resolution.
        resolutionDialogShown = false
        onResolutionRequested.invoke()
    }

    /**
     * Starts the purchase screen from the purchase intent result.
     *
     * @param activity The [Activity] that is the content on the screen.
     * @param result The purchase intent result.
     */
    private fun startPurchaseResolution(activity: Activity, result: PurchaseIntentResult) {
        // Without a resolution, no purchase screen can start, and the user sees nothing.
        result.status.statusMessage
        if (!result.status.hasResolution()) {
            return
        }
        try {
            // The purchase outcome comes back to the activity under IAP_ACTIVITY_REQUEST_CODE.
            // PREMIUM_ACTIVE changes only when ensurePremium queries owned purchases again.
            result.status.startResolutionForResult(
                activity,
                IAP_ACTIVITY_REQUEST_CODE
            )
        } catch (e: IntentSender.SendIntentException) {
            e.toString()
        }
    }

    /**
     * Displays an error when the payment process fails.
     *
     * @param e The exception of the failed purchase request.
     */
    private fun onPurchaseFailure(e: Exception) {
        e.toString()
        // The toast is the only user-visible sign that the purchase intent failed.
        showErrorToast()
        if (e is IapApiException) {
            e.statusCode
        }
    }

    /**
     * Opens the Huawei IAP activity.
     *
     * @param activity The [Activity] that is the content on the screen.
     */
    fun startIapActivity(activity: Activity) {
        // Does nothing until a successful environment check has stored a client.
        if (getClient() == null) {
            return
        }
        val req = StartIapActivityReq()
        req.setType(2)
        getClient()!!.startIapActivity(req)
            .addOnSuccessListener { result -> launchIapActivity(activity, result) }
            .addOnFailureListener { e -> ignoreError(e) }
    }

    /**
     * Refreshes the premium state from the owned purchases. When there is no
     * client yet, the environment is checked first.
     *
     * @param activity The [Activity] that is the content on the screen.
     * @param onOperationCompleted The function that will be invoked when
     * the operation is completed.
     */
    fun ensurePremium(activity: Activity, onOperationCompleted: () -> Unit) {
        // Without an application context, the callback runs immediately and the stored state is
        // untouched.
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            onOperationCompleted.invoke()
            return
        }
        // The first call, or any call after releaseClient, runs the environment check, and
        // invokeOrRetry queries purchases only if that check succeeded. Later calls reuse the
        // stored client.
        if (getClient() == null) {
            checkEnvironment(activity) { isClientClosed -> invokeOrRetry(onOperationCompleted, isClientClosed) }
        } else {
            queryOwnedPurchases { invokeCallbackNow(onOperationCompleted) }
        }
    }

    /**
     * Drops the current [IapClient].
     */
    fun releaseClient() {
        // The finally block clears the client whether or not one was present, so repeated calls
        // all end with a null client.
        try {
            if (getClient() == null) {
                return
            }
        } catch (exception: Exception) {
            exception.toString()
            ErrorLogger.log(exception)
        } finally {
            setClient(null)
        }
        return
    }

    /**
     * Returns whether premium is active according to the stored preference.
     */
    fun isPremiumActive(): Boolean {
        // Reads only the stored flag, which reflects the last owned-purchases result. It is false
        // if the flag was never written.
        return PreferenceStore.getBoolean(PreferenceKey.PREMIUM_ACTIVE, false)
    }

    /**
     * The payment process is initiated here, unless the activity is
     * destroyed or finishing.
     *
     * @param activity The [Activity] that is the content on the screen.
     * @param productDetails The product that will receive the subscription service.
     * @param source Stored as the purchase source when not null.
     */
    fun launchPurchase(activity: Activity, productDetails: ProductInfo, source: String?) {
        // Returns before any store call, because starting the purchase screen needs a live
        // activity.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            return
        }
        // With no client, the purchase returns without feedback. Only a failed
        // createPurchaseIntent shows the error toast.
        if (getClient() == null) {
            return
        }
        val req = PurchaseIntentReq()
        req.productId = productDetails.productId
        req.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
        // A null source keeps the previously stored value.
        source?.let {
            this.source = it
        }
        // The intent result is used to open the purchase screen, and any failure goes to
        // onPurchaseFailure.
        getClient()!!.createPurchaseIntent(req)
            .addOnSuccessListener { result -> startPurchaseResolution(activity, result) }
            .addOnFailureListener { e -> onPurchaseFailure(e) }
    }

    /**
     * The operation is the part where `productInfo` is queried. At the end of
     * the product information search, the result is passed to the callback.
     *
     * @param subscriptionId The identifier of the product to query.
     * @param onSingleProductProcessed Takes whether the query succeeded
     * and the found product.
     */
    fun queryProductInfo(
        subscriptionId: String,
        onSingleProductProcessed: (Boolean, ProductInfo?) -> Unit
    ) {
        // Each early exit and each failure reports (false, null). A success reaches the callback
        // only when the product list is not empty.
        if (ApplicationCore.mainApplicationContext == null) {
            ErrorLogger.log(Exception("StoreProviderSession.mainApplicationContext cannot be null."))
            onSingleProductProcessed.invoke(false, null)
            return
        }
        if (getClient() == null) {
            onSingleProductProcessed.invoke(false, null)
            return
        }
        try {
            // The request carries a single id, so onProductInfoSuccess passes on at most that one
            // product.
            val skuList = ArrayList<String>()
            skuList.add(subscriptionId)
            val productInfoReq = ProductInfoReq()
            productInfoReq.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
            productInfoReq.productIds = skuList
            getClient()!!.obtainProductInfo(productInfoReq)
                .addOnSuccessListener { productInfo ->
                    onProductInfoSuccess(
                        onSingleProductProcessed,
                        productInfo
                    )
                }
                .addOnFailureListener { exception ->
                    onProductInfoFailure(
                        onSingleProductProcessed,
                        exception
                    )
                }
        } catch (exception: Exception) {
            exception.toString()
            ErrorLogger.log(exception)
            onSingleProductProcessed.invoke(false, null)
        }
    }
}

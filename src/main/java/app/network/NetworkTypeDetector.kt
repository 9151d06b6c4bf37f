/*
 * Reports the current network transport type, whether the connection counts as fast, and whether
 * airplane mode is on, reading system services through ApplicationCore. From API 24 the two
 * network queries read NetworkCapabilities of the active network; earlier releases use the
 * deprecated NetworkInfo. Cellular speed comes from mapping a telephony subtype through
 * isFastSubtype. In getTransportType and isConnectionFast any Exception is logged and replaced by
 * a default: UNKNOWN or true.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.lorvirex.earthquake.core.ApplicationCore
import com.lorvirex.earthquake.provider.app_state.network.NetworkTransportType
import logging.ErrorLogger

/**
 * 定义了一个单例对象 `NetworkTypeDetector`，用于检测设备的网络类型和状态。
 **/
object NetworkTypeDetector {

    /**
     * 根据网络子类型（subtype）判断是否为快速网络
     *
     * @param subtype 网络子类型，对应 TelephonyManager 里的常量
     * @return 如果网络被认为是快的，则返回 true；否则返回 false
     */
    private fun isFastSubtype(subtype: Int): Boolean {
        // Only the codes mapped to false count as slow, for example GPRS, EDGE, GSM or UNKNOWN;
        // NETWORK_TYPE_NR is not listed, so it reaches the default and counts as fast.
        return when (subtype) {
            TelephonyManager.NETWORK_TYPE_1xRTT -> false
            TelephonyManager.NETWORK_TYPE_CDMA -> false
            TelephonyManager.NETWORK_TYPE_EDGE -> false
            TelephonyManager.NETWORK_TYPE_EHRPD -> true
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> false
            TelephonyManager.NETWORK_TYPE_EVDO_A -> true
            TelephonyManager.NETWORK_TYPE_GPRS -> false
            TelephonyManager.NETWORK_TYPE_HSDPA -> true
            TelephonyManager.NETWORK_TYPE_HSPA -> true
            TelephonyManager.NETWORK_TYPE_HSPAP -> true
            TelephonyManager.NETWORK_TYPE_HSUPA -> true
            TelephonyManager.NETWORK_TYPE_IDEN -> false
            TelephonyManager.NETWORK_TYPE_LTE -> true
            TelephonyManager.NETWORK_TYPE_UMTS -> true
            TelephonyManager.NETWORK_TYPE_EVDO_B -> true
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> false
            TelephonyManager.NETWORK_TYPE_GSM -> false
            else -> true // 默认情况按照没有讨论的类型都在快的名单里
        }
    }

    /**
     * 判断传统连接是否高速：此部分用于较早 Android 版本中处理网络速度的逻辑
     *
     * @return 如果当前连接速度被认为是快的，返回 true；否则返回 false
     */
    @Suppress("DEPRECATION")
    private fun isFastLegacyConnection(): Boolean {
        // The !! relies on the caller having already checked getConnectivityManager(), as
        // isConnectionFast does before each call.
        val connectivityManager = ApplicationCore.getConnectivityManager()!!
        // With no active network this answers true, whereas the capabilities path in
        // isConnectionFast returns false for null capabilities.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return true
        return if (activeNetworkInfo.type != ConnectivityManager.TYPE_MOBILE) {
            true // 如果不在移动网络中，就认为是快的
        } else {
            isFastSubtype(activeNetworkInfo.subtype)
        }
    }

    /**
     * 获取当前网络类型：通过分析当前连接的网络获取其传输类型
     *
     * @return 当前网络的传输类型，包括 Wi-Fi、蜂窝网络或以太网等
     */
    @Suppress("DEPRECATION")
    fun getTransportType(): NetworkTransportType {
        // The explicit missing-context and missing-manager exceptions are thrown into the catch
        // below, which logs them.
        try {
            if (ApplicationCore.getAppContext() == null) {
                throw ApplicationCore.missingContextException()
            }
            if (ApplicationCore.getConnectivityManager() == null) {
                throw ApplicationCore.missingConnectivityManagerException()
            }
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val capabilities =
                    ApplicationCore.getConnectivityManager()!!.getNetworkCapabilities(ApplicationCore.getConnectivityManager()!!.activeNetwork)
                // The first matching transport wins, checked as Wi-Fi, Ethernet, then cellular, so
                // a network reporting both Wi-Fi and cellular gives WIFI; any other transport
                // gives UNKNOWN.
                if (capabilities == null) {
                    NetworkTransportType.UNKNOWN
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    NetworkTransportType.WIFI
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    NetworkTransportType.ETHERNET
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    NetworkTransportType.CELLULAR
                } else {
                    NetworkTransportType.UNKNOWN
                }
            } else {
                val activeNetwork = ApplicationCore.getConnectivityManager()!!.activeNetworkInfo
                if (activeNetwork == null) {
                    NetworkTransportType.UNKNOWN
                } else {
                    // Legacy types other than these three, such as TYPE_BLUETOOTH, map to UNKNOWN.
                    when (activeNetwork.type) {
                        ConnectivityManager.TYPE_MOBILE -> NetworkTransportType.CELLULAR
                        ConnectivityManager.TYPE_WIFI -> NetworkTransportType.WIFI
                        ConnectivityManager.TYPE_ETHERNET -> NetworkTransportType.ETHERNET
                        else -> NetworkTransportType.UNKNOWN
                    }
                }
            }
        } catch (error: Exception) {
            ErrorLogger.log(error)
        }
        // Reached only after a logged exception, since every branch of the try returns.
        return NetworkTransportType.UNKNOWN
    }

    /**
     * 检测飞行模式是否开启
     *
     * @param context Context 对象，用于访问系统设置
     * @return 如果飞行模式开启，返回 true；否则返回 false
     */
    @Throws(Settings.SettingNotFoundException::class)
    fun isAirplaneModeOn(context: Context) =
        Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON) == 1


    /**
     * 判断当前网络连接的速度
     *
     * @return 如果当前网络被认为是快的，则返回 true；否则返回 false
     */
    fun isConnectionFast(): Boolean {
        // Unlike getTransportType, a connection that cannot be read resolves to fast rather than
        // unknown.
        try {
            if (ApplicationCore.getAppContext() == null) {
                throw ApplicationCore.missingContextException()
            }
            if (ApplicationCore.getConnectivityManager() == null) {
                throw ApplicationCore.missingConnectivityManagerException()
            }
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                isFastLegacyConnection()
            } else {
                // A failure reading capabilities or the telephony manager falls back to the legacy
                // NetworkInfo check; if that throws too, the outer catch logs it and the method
                // returns true.
                try {
                    val capabilities =
                        ApplicationCore.getConnectivityManager()!!.getNetworkCapabilities(ApplicationCore.getConnectivityManager()!!.activeNetwork)
                    // Null capabilities count as slow; Wi-Fi, Ethernet and any non-cellular
                    // transport count as fast, and only cellular is graded by subtype.
                    if (capabilities == null) {
                        false
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        true
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        true
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        if (ApplicationCore.getTelephonyManager() == null) {
                            throw ApplicationCore.missingTelephonyManagerException()
                        }
                        // A dataNetworkType of HSPA gives true and GPRS gives false; reading it
                        // can require the phone-state permission, and a SecurityException then
                        // reaches the catch below.
                        isFastSubtype(ApplicationCore.getTelephonyManager()!!.dataNetworkType)
                    } else {
                        true
                    }
                } catch (error: Exception) {
                    isFastLegacyConnection()
                }
            }
        } catch (error: Exception) {
            ErrorLogger.log(error)
        }
        // Fast is the fallback once an exception has been logged.
        return true
    }
}

/*
 * Stops alert audio when this broadcast arrives, preferring resetAndStop on AlertAudioService's
 * static service reference. If that reference is null but the service still reports as running, it
 * is stopped through the application context.
 */
package com.lorvirex.earthquake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import common.IntensityCalculator

class AlertAudioStopBroadcastReceiver: BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        if(AlertAudioService.service!=null){
            AlertAudioService.service!!.resetAndStop()
        }
        else{
            val calc = IntensityCalculator()
            if(calc.isServiceRunning(AlertAudioService::class.java, context)){
                context.applicationContext.stopService(Intent(context.applicationContext, AlertAudioService::class.java))
            }
        }
    }
}

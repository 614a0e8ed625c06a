/*
 * Answers whether the device is online by asking the system connectivity service about its active
 * network.
 */
package com.kalyakuberofficial.playonlinematka.NetworkCheck

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True while the device has a connected network. */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the ?. yields null, which is not == true, so the answer is false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}

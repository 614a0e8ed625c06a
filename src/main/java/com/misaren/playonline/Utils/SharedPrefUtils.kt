package com.misaren.playonline.Utils

import android.content.Context

/**
 * The values the screens keep between them, all Strings in one SharedPreferences file. A value
 * that was never stored reads as "".
 */
object SharedPrefUtils {
    private const val PREFS = "playonline"

    /**
     * The backend's root, to which every call adds "/appapi/api/". The system property
     * "playonline.base_url" points it at another server, such as the stub backend in stubs/.
     */
    val baseUrl: String
        get() = System.getProperty("playonline.base_url") ?: "https://app-backend.example"

    private fun get(context: Context, key: String): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "") ?: ""

    private fun set(context: Context, key: String, value: String) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply()

    fun getBaseUrl(context: Context): String = baseUrl

    fun getMid(context: Context) = get(context, "mid")

    fun getWhatsapp(context: Context) = get(context, "whatsapp")

    fun getAppKey(context: Context) = get(context, "appkey")
    fun setAppKey(context: Context, appkey: String) = set(context, "appkey", appkey)

    fun getApikey(context: Context) = get(context, "apikey")
    fun setApikey(context: Context, apikey: String) = set(context, "apikey", apikey)

    fun getUserid(context: Context) = get(context, "userid")
    fun setUserid(context: Context, userid: String) = set(context, "userid", userid)

    fun getPhone(context: Context) = get(context, "phone")
    fun setPhone(context: Context, phone: String) = set(context, "phone", phone)

    /** The open time, as HH:mm:ss, of the market last chosen on the dashboard. */
    fun getOpenTime(context: Context) = get(context, "opentime")
    fun setOpenTime(context: Context, opentime: String) = set(context, "opentime", opentime)

    fun getMinDeposite(context: Context) = get(context, "min_deposit")
    fun setMinDeposite(context: Context, min: String) = set(context, "min_deposit", min)

    fun getMaxDeposite(context: Context) = get(context, "max_deposit")
    fun setMaxDeposite(context: Context, max: String) = set(context, "max_deposit", max)
}

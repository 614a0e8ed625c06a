/*
 * Shows a notice page whose content the server controls. On creation it sets up the WebView and
 * asks the server for crash data, then shows or hides an image, an HTML message and an update
 * section depending on which reply fields are non-empty. getCrashData is called first, but its
 * callback can only run after onCreate returns on the main thread, so the WebView settings are
 * always in place before any content loads. The download link from the reply is kept for the
 * update button. When offline it opens NetworkCheckingActivity, and errors show as red snackbars.
 */
package com.misaren.playonline.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.JsonObject
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CrashPageActivity : BaseActivity() {

    /**
     * Stays null until a reply carries a non-empty link; a later reply with an empty link leaves
     * the old value in place.
     */
    private var appupdateLink: String? = null
    private lateinit var crashimg: ImageView
    private lateinit var webviewcrash: WebView
    private lateinit var appupdateCL: ConstraintLayout
    private lateinit var appUpdateButton: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_page)

        crashimg = findViewById(R.id.crashimg)
        webviewcrash = findViewById(R.id.webviewcrash)
        appUpdateButton = findViewById(R.id.appUpdateButton)
        appupdateCL = findViewById(R.id.appupdateCL)

        // The update section is shown only once a link is kept, so a tap always has one to open.
        appUpdateButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appupdateLink)))
        }

        getCrashData()
        getHtmlDetails()



    }

    /**
     * JavaScript and DOM storage let the loaded HTML run scripts. Wide viewport and overview mode
     * fit the page to the screen width, and pinch zoom is allowed while the on-screen zoom buttons
     * are hidden.
     */
    private fun getHtmlDetails() {
        webviewcrash.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
        }
        // A plain WebViewClient keeps link taps inside this WebView rather than passing them to a
        // browser.
        webviewcrash.webViewClient = WebViewClient()
    }

    /**
     * The request body carries only the app key and the mid from preferences.
     */
    fun getCrashData() {
        if (!NetworkUtils.isNetworkAvailable(this@CrashPageActivity)) {
            Intent(this, NetworkCheckingActivity::class.java).also {
                startActivity(it)
            }
        } else {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this@CrashPageActivity) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

            val jsonObject = JsonObject().apply {
                addProperty("appkey", "YOUR_APP_KEY")
                addProperty("mid", SharedPrefUtils.getMid(this@CrashPageActivity))
            }

            retrofitAPI.getCrashData(jsonObject).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val json = JSONObject(response.body()!!.string())
                                if (json.getString("status") == "success") {
                                    // The reply is expected to look like
                                    // {"status":"success","data":{"0":{...}}}. "data" is turned
                                    // into a string and parsed again, and the same is done for
                                    // entry "0". If "data" is missing or has no "0" key, a
                                    // JSONException is thrown and ends in the catch.
                                    val data = JSONObject(json.get("data").toString()).get("0").toString()
                                    val datanewjson = JSONObject(data)

                                    // Each of the three fields read below must be present, or
                                    // getString throws; for the image, only whether the string is
                                    // empty decides its visibility.
                                    if (datanewjson.getString("crash_image") != "") {
                                        crashimg.visibility = View.VISIBLE
                                    } else {
                                        crashimg.visibility = View.GONE
                                    }

                                    if (datanewjson.getString("crash_message") != "") {
                                        // trimIndent removes the common leading whitespace and any
                                        // blank first and last lines.
                                        val html_data = datanewjson.getString("crash_message").trimIndent()
                                        // Base64 encoding stops loadData from treating characters
                                        // such as '#' or '%' as URL syntax; NO_PADDING leaves out
                                        // the trailing '=' characters.
                                        webviewcrash.loadData(Base64.encodeToString(html_data.toByteArray(), Base64.NO_PADDING), "text/html", "base64")
                                        webviewcrash.visibility = View.VISIBLE
                                    } else {
                                        webviewcrash.visibility = View.GONE
                                    }

                                    // For example, a reply with "download_apk_link":"" hides the
                                    // update section and leaves appupdateLink as it was.
                                    if (datanewjson.getString("download_apk_link") != "") {
                                        appupdateCL.visibility = View.VISIBLE
                                        appupdateLink = datanewjson.getString("download_apk_link")
                                    } else {
                                        appupdateCL.visibility = View.GONE
                                    }

                                } else {
                                    val msg = json.getString("message")
                                    showSnackBarRed(msg)
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                            }
                        } else showSnackBarRed("Response Body Error")
                    } else showSnackBarRed("Response 200 Error")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Runs when no HTTP response arrives at all; the throwable is not shown to the
                    // user.
                    showSnackBarRed("Fail Key")
                }
            })
        }
    }

}

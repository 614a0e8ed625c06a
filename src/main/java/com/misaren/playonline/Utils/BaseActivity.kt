/*
 * Gives every screen that extends it top-anchored red and green snackbars, a jump to the network
 * screen when it resumes offline, and the send helper for requests. Subclasses build a Call from
 * ApiClient's service and pass it to send with a success lambda. Only a reply whose status is
 * success reaches that lambda; every other outcome ends in a red snackbar.
 */
package com.misaren.playonline.Utils

import android.content.Intent
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.R
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseActivity : AppCompatActivity(), BaseView {

    override fun showSnackBarRed(msg: String) {
        val snackbar = Snackbar.make(
            findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT
        )
            .setBackgroundTint(resources.getColor(R.color.red))

        val snackbarView = snackbar.view
        val params = snackbarView.layoutParams as FrameLayout.LayoutParams
        // Snackbars sit at the bottom by default; TOP gravity on the view's layout params moves
        // the bar to the top of the content view.
        params.gravity = Gravity.TOP
        snackbarView.layoutParams = params
        snackbar.show()
    }

    override fun showSnackBarGreen(msg: String) {
        val snackbar = Snackbar.make(
            findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT
        )
            .setBackgroundTint(resources.getColor(R.color.green))

        val snackbarView = snackbar.view
        val params = snackbarView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP
        snackbarView.layoutParams = params
        snackbar.show()
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so coming back from the network screen while still
        // offline opens it again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Posts one request and hands a 200 reply whose status is "success" to onSuccess. Any other
     * reply shows a red snackbar: the server's message, or what went wrong. Offline, it opens the
     * network screen instead.
     */
    protected fun send(call: Call<ResponseBody>, onSuccess: (JSONObject) -> Unit) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
            return
        }
        // enqueue runs the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so they may touch views.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only 200 counts as a reply; any other code, 201 included, ends at the Response
                // 200 Error snackbar.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            // A body of {"status":"error","message":"Closed"} shows Closed in red,
                            // while one lacking status or message throws JSONException and shows
                            // Catch.
                            if (json.getString("status") == "success") {
                                onSuccess(json)
                            } else {
                                showSnackBarRed(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showSnackBarRed("Catch")
                        }
                    } else showSnackBarRed("Response Body Error")
                } else showSnackBarRed("Response 200 Error")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showSnackBarRed("Fail")
            }
        })
    }
}

/*
 * Verifies the typed OTP against the phone in preferences, then routes the account. The verify tap
 * rejects an empty field; otherwise VerifyOTP posts the code. VerifyOTP's reply stores the user id
 * and api key, and only then calls CheckUserAccount, because that call sends those stored values.
 * CheckUserAccount reads user_demo from its reply, opens the matching dashboard and finishes this
 * screen.
 */
package com.misaren.playonline.Login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiClient
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import org.json.JSONObject

/**
 * Opened by RegisterActivity when the server wants the OTP typed in. The code is verified for the
 * phone RegisterActivity stored; then, as there, the user id and api key are stored and the demo
 * or main dashboard opens.
 */
class OTP_Activity : BaseActivity() {
    private lateinit var otp: EditText
    private lateinit var verify_otp: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        otp = findViewById(R.id.otp)
        verify_otp = findViewById(R.id.verify_otp)

        verify_otp.setOnClickListener {
            // Empty input only marks the field and sends nothing. Any non-empty text, even a wrong
            // code, is posted.
            if (otp.text.toString().isEmpty()) {
                otp.error = "Enter OTP"
            } else {
                // The phone is read from preferences, not from this screen, so it is whatever was
                // stored there last, or "" if nothing was.
                VerifyOTP(otp.text.toString(), SharedPrefUtils.getPhone(this))
            }
        }
    }

    fun VerifyOTP(otp: String, phone: String) {
        val jsonObject = JsonObject().apply {
            addProperty("appkey", SharedPrefUtils.getAppKey(this@OTP_Activity))
            addProperty("mid", SharedPrefUtils.getMid(this@OTP_Activity))
            addProperty("phone", phone)
            addProperty("otpcode", otp)
        }
        send(ApiClient.buildService(ApiPlaceHolder::class.java).VerifyOTP(jsonObject)) { json ->
            showSnackBarGreen("Verify Success")
            // "data" holds one object with "id" and "apikey" per key, as in RegisterActivity.
            val data = JSONObject(json.get("data").toString())
            // Each key stores its user's id and api key and then runs CheckUserAccount, which
            // sends the values just stored.
            for (key in data.keys()) {
                val user = JSONObject(data.get(key).toString())
                SharedPrefUtils.setUserid(this, user.get("id").toString())
                SharedPrefUtils.setApikey(this, user.get("apikey").toString())
                CheckUserAccount()
            }
        }
    }

    fun CheckUserAccount() {
        val jsonObject = JsonObject().apply {
            addProperty("apikey", SharedPrefUtils.getApikey(this@OTP_Activity))
            addProperty("appkey", SharedPrefUtils.getAppKey(this@OTP_Activity))
            addProperty("mid", SharedPrefUtils.getMid(this@OTP_Activity))
            addProperty("userid", SharedPrefUtils.getUserid(this@OTP_Activity))
        }
        send(ApiClient.buildService(ApiPlaceHolder::class.java).checkUserAccount(jsonObject)) { json ->
            val data = JSONObject(json.get("data").toString())
            // Only the entry under the key "0" is read.
            val user = JSONObject(data.get("0").toString())
            // Only "1" marks a demo account.
            val dashboard = if (user.getString("user_demo") == "1") {
                DemoDashboard::class.java
            } else {
                MainDashboard::class.java
            }
            startActivity(Intent(this, dashboard))
            // finish removes this screen, so Back from the dashboard does not return to the OTP
            // form.
            finish()
        }
    }
}

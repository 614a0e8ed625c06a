/*
 * Collects a username, phone and password, sends them as JSON to a registration endpoint, and then
 * moves the user on to OTP verification and a dashboard. One registration attempt runs through
 * Register, Register1, Register2 and Register3 in that order. Each step posts the same body to a
 * different ApiPlaceHolder method and hands control to the next step only when the HTTP code is
 * not 200. A successful registration either opens OTP_Activity or, when the server reports
 * verify_otp "0", calls VerifyOTP with the code the server returned. VerifyOTP stores a user id
 * and apikey in SharedPrefUtils, and CheckUserAccount reads them back to choose between
 * DemoDashboard and MainDashboard.
 */
package com.misaren.playonline.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.JsonObject
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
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

/**
 * Every network step builds its own Retrofit client from the stored base URL and enqueues its
 * call, so results arrive later through callbacks rather than as return values. Each step starts
 * the next one from inside its callback.
 */
class RegisterActivity : BaseActivity() {
    private lateinit var already_reg: TextView
    private lateinit var username: EditText
    private lateinit var userephone: EditText
    private lateinit var userpassword: EditText
    private lateinit var btn_register: TextView
    /**
     * Shared by the four registration steps. Register shows it, and every step hides it at each of
     * its ending branches. VerifyOTP and CheckUserAccount never touch it.
     */
    private lateinit var progressbar: ProgressBar
    /**
     * Shows the stored contact number. A tap opens a link built from that number.
     */
    private lateinit var phone: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The app key and mid logged here are the same values sent as "appkey" and "mid" in every
        // request body below.
        Log.e("APIKEEY",SharedPrefUtils.getAppKey(this))
        Log.e("APIKEEY",SharedPrefUtils.getMid(this))
        already_reg=findViewById(R.id.already_reg)
        username=findViewById(R.id.username)
        userephone=findViewById(R.id.userephone)
        userpassword=findViewById(R.id.userpassword)
        btn_register=findViewById(R.id.btn_register)
        progressbar=findViewById(R.id.progressbar)
        phone=findViewById(R.id.phone)
        // The label and the click handler each call getWhatsapp when they run. A number changed in
        // preferences after onCreate therefore appears in the link but not in the label until the
        // screen is created again.
        phone.text = SharedPrefUtils.getWhatsapp(this)
        phone.setOnClickListener {
            // The stored number becomes the phone query parameter of the link. ACTION_VIEW lets
            // the system pick an app that handles the URL.
            val uri = "http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this)
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            startActivity(i)
        }
        already_reg.setOnClickListener {
            // Opening LoginActivity also finishes this screen, so pressing Back from login does
            // not return here.
            val intent=Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        btn_register.setOnClickListener {
            // The checks run in order and stop at the first empty field, so each tap shows at most
            // one error. A value made only of spaces has nonzero length and passes.
            if (username.text.toString().length==0){
                username.error="Enter Username"
            }else if (userephone.text.toString().length==0){
                userephone.error="Enter Phone No"
            }else if (userpassword.text.toString().length==0){
                userpassword.error="Enter Password"
            }else{
                    // Register only enqueues the request and returns. setPhone on the next line
                    // therefore runs at once, before any response, and stores the number whether
                    // or not registration later succeeds.
                    Register(username.text.toString(), userephone.text.toString(), userpassword.text.toString())
                    SharedPrefUtils.setPhone(this, userephone.text.toString())
            }
        }
    }

    // On a non-200 response each Register step falls back to the next endpoint.
    fun Register(Username: String, Phone: String, Password: String){
        // Only this first step of the chain makes the progress bar visible. Register1 to Register3
        // rely on it still being shown. With no network, it opens NetworkCheckingActivity and
        // sends nothing.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressbar.visibility = View.VISIBLE
            // The base URL is the stored server address plus "/appapi/api/". The trailing slash is
            // required, because Retrofit rejects a base URL whose path does not end in "/".
            // Building throws if the stored address is not a valid HTTP URL.
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // create returns an implementation of ApiPlaceHolder whose methods resolve their paths
            // against the base URL above.
            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            // appkey and mid come from preferences and are followed by the three form values and a
            // fixed pin. Register1 to Register3 build exactly the same body, so a change to any
            // field must be repeated in all four methods.
            val jsonObject = JsonObject()
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("username", Username)
            jsonObject.addProperty("pass", Password)
            jsonObject.addProperty("phone", Phone)
            jsonObject.addProperty("pin", "0000")
            val call: Call<ResponseBody> = retrofitAPI.Register(jsonObject)
            Log.e("APPDETAILS",SharedPrefUtils.getAppKey(this))
            Log.e("APPDETAILS",SharedPrefUtils.getMid(this))
            // enqueue runs the request off the main thread. On Android, Retrofit delivers
            // onResponse and onFailure on the main thread, which is why these callbacks can update
            // views and start activities directly.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // Only an exact 200 counts as reached. Any other code, such as 201 or 404,
                    // passes the same arguments to Register1 instead of showing an error.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, which can be read only once, so the
                                // text is kept in str and parsed from there.
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    // otpsent is a nested object whose toString() gives JSON text
                                    // that is parsed again. Example:
                                    // {"status":"success","verify_otp":"0","otpsent":{"status":"success","otpcode":"1234"}}
                                    // leads to VerifyOTP("1234", Phone). A missing otpsent,
                                    // status, otpcode or verify_otp key throws a JSONException,
                                    // which is caught below and shows "Catch".
                                    val str1 = jsonObject["otpsent"].toString()
                                    val jsonObject1 = JSONObject(str1)
                                    // If the nested status is not "success", no message appears.
                                    // The progress bar is simply hidden and the user stays on the
                                    // filled form.
                                    if (jsonObject1.getString("status") == "success") {
                                        val otp = jsonObject1.getString("otpcode")
                                        // verify_otp is read from the outer object, not from
                                        // otpsent. With "0", this screen verifies at once using
                                        // the returned code. Any other value opens OTP_Activity
                                        // and finishes this screen, leaving the code to be handled
                                        // there.
                                        if (jsonObject.getString("verify_otp") == "0") {
                                            VerifyOTP(otp, Phone)
                                        } else {
                                            val intent = Intent(this@RegisterActivity, OTP_Activity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    // This also runs right after VerifyOTP has been enqueued, so
                                    // the bar is already gone while verification and the account
                                    // check are still pending.
                                    progressbar.visibility = View.GONE
                                } else {
                                    // message is read only on this branch. A failure body without
                                    // it throws and ends in the "Catch" snackbar instead.
                                    val msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)
                                    progressbar.visibility = View.GONE
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                                progressbar.visibility = View.GONE
                            }

                        } else {
                            // A 200 with no body is not passed on to the next endpoint, so the
                            // chain stops here.
                            showSnackBarRed("Response Body Error")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // The progress bar stays visible while the next step runs.
                        Register1(Username, Phone, Password)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // A transport failure, such as no connection, a timeout or cancellation, ends
                    // the whole chain. Fallback happens only on a non-200 HTTP code.
                    showSnackBarRed("Fail")
                    progressbar.visibility = View.GONE
                }
            })
        }else{
            startActivity(Intent(this,NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Second step, reached only from Register after a non-200 code. It builds the same body and
     * parses the reply the same way, but calls ApiPlaceHolder.Register1. A parse error shows
     * "Catch1", which identifies the step that failed.
     */
    fun Register1(Username: String, Phone: String, Password: String){
        // It does not show the progress bar itself; the bar is still visible from Register.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("username", Username)
            jsonObject.addProperty("pass", Password)
            jsonObject.addProperty("phone", Phone)
            jsonObject.addProperty("pin", "0000")
            val call: Call<ResponseBody> = retrofitAPI.Register1(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    val str1 = jsonObject["otpsent"].toString()
                                    val jsonObject1 = JSONObject(str1)
                                    if (jsonObject1.getString("status") == "success") {
                                        val otp = jsonObject1.getString("otpcode")
                                        // As in Register, verify_otp "0" verifies here with the
                                        // returned code, and any other value hands off to
                                        // OTP_Activity.
                                        if (jsonObject.getString("verify_otp") == "0") {
                                            VerifyOTP(otp, Phone)
                                        } else {
                                            val intent = Intent(this@RegisterActivity, OTP_Activity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    progressbar.visibility = View.GONE
                                } else {
                                    val msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)
                                    progressbar.visibility = View.GONE
                                }
                            } catch (e: JSONException) {
                                // This text differs from the other steps so that a parse failure
                                // can be traced to this endpoint.
                                showSnackBarRed("Catch1")
                                progressbar.visibility = View.GONE
                            }

                        } else {
                            showSnackBarRed("Response Body Error")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // The third attempt reuses the original form values unchanged.
                        Register2(Username, Phone, Password)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                    progressbar.visibility = View.GONE
                }
            })
        }else{
            startActivity(Intent(this,NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Third step, reached only from Register1 after a non-200 code. It calls
     * ApiPlaceHolder.Register2, shows "Catch2" on a parse error, and passes a non-200 code on to
     * Register3.
     */
    fun Register2(Username: String, Phone: String, Password: String){
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("username", Username)
            jsonObject.addProperty("pass", Password)
            jsonObject.addProperty("phone", Phone)
            jsonObject.addProperty("pin", "0000")
            val call: Call<ResponseBody> = retrofitAPI.Register2(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    val str1 = jsonObject["otpsent"].toString()
                                    val jsonObject1 = JSONObject(str1)
                                    if (jsonObject1.getString("status") == "success") {
                                        val otp = jsonObject1.getString("otpcode")
                                        // On success, the handling is the same as in the earlier
                                        // steps: verify at once on "0", otherwise open
                                        // OTP_Activity and finish.
                                        if (jsonObject.getString("verify_otp") == "0") {
                                            VerifyOTP(otp, Phone)
                                        } else {
                                            val intent = Intent(this@RegisterActivity, OTP_Activity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    progressbar.visibility = View.GONE
                                } else {
                                    val msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)
                                    progressbar.visibility = View.GONE
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch2")
                                progressbar.visibility = View.GONE
                            }

                        } else {
                            showSnackBarRed("Response Body Error")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // Last fallback. The arguments are still the values typed when the button
                        // was tapped.
                        Register3(Username, Phone, Password)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                    progressbar.visibility = View.GONE
                }
            })
        }else{
            startActivity(Intent(this,NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Final step. Unlike the others, a non-200 code here stops the chain with an error, so one tap
     * makes at most four registration requests.
     */
    fun Register3(Username: String, Phone: String, Password: String){
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("username", Username)
            jsonObject.addProperty("pass", Password)
            jsonObject.addProperty("phone", Phone)
            jsonObject.addProperty("pin", "0000")
            val call: Call<ResponseBody> = retrofitAPI.Register3(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    val str1 = jsonObject["otpsent"].toString()
                                    val jsonObject1 = JSONObject(str1)
                                    if (jsonObject1.getString("status") == "success") {
                                        val otp = jsonObject1.getString("otpcode")
                                        if (jsonObject.getString("verify_otp") == "0") {
                                            VerifyOTP(otp, Phone)
                                        } else {
                                            val intent = Intent(this@RegisterActivity, OTP_Activity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    progressbar.visibility = View.GONE
                                } else {
                                    val msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)
                                    progressbar.visibility = View.GONE
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch3")
                                progressbar.visibility = View.GONE
                            }

                        } else {
                            showSnackBarRed("Response Body Error")
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // Reached only after all four endpoints have answered with a non-200 code.
                        showSnackBarRed("Response 200 Error")
                        progressbar.visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // A transport failure here ends the attempt, just as in the earlier steps.
                    showSnackBarRed("Fail")
                    progressbar.visibility = View.GONE
                }
            })
        }else{
            startActivity(Intent(this,NetworkCheckingActivity::class.java))
        }
    }
    
    
    /**
     * Posts the phone and code to ApiPlaceHolder.VerifyOTP. Its callers pass the otpcode taken
     * from the registration response, not a value the user typed. It never shows or hides the
     * progress bar, so its results appear only as snackbars or as the move to CheckUserAccount.
     */
    fun VerifyOTP(otp: String, phone: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

            val jsonObject = JsonObject()
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("phone", phone)
            jsonObject.addProperty("otpcode", otp)

            val call: Call<ResponseBody> = retrofitAPI.VerifyOTP(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    // The success snackbar appears before data is parsed, so a
                                    // malformed data field shows "Catch" right after it.
                                    showSnackBarGreen("Verify Success")
                                    // data is an object whose entries each hold a user record. For
                                    // every entry, the id and apikey are stored and a separate
                                    // CheckUserAccount call is made, so later entries overwrite
                                    // the stored values. Example:
                                    // {"data":{"0":{"id":"15","apikey":"k"}}} stores userid "15"
                                    // and starts one check. An empty data object stores nothing,
                                    // and the screen stays.
                                    val str1 = jsonObject["data"].toString()
                                    val jsonObject1 = JSONObject(str1)
                                    val x = jsonObject1.keys()
                                    while (x.hasNext()) {
                                        val key = x.next()
                                        val str2 = jsonObject1[key].toString()
                                        val data = JSONObject(str2)
                                        // These writes must come before CheckUserAccount, because
                                        // that method takes no parameters and reads userid and
                                        // apikey back from preferences.
                                        SharedPrefUtils.setUserid(
                                            this@RegisterActivity,
                                            data["id"].toString()
                                        )
                                        SharedPrefUtils.setApikey(
                                            this@RegisterActivity,
                                            data["apikey"].toString()
                                        )
                                        CheckUserAccount()
                                    }

                                } else {
                                    var msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)

                                }
                            } catch (e: JSONException) {
                                // Parse failures here show the same "Catch" text as Register and
                                // CheckUserAccount.
                                showSnackBarRed("Catch")

                            }

                        } else {
                            showSnackBarRed("Response Body Error")
                        }
                    } else {
                        // Unlike registration, a non-200 code here has no fallback endpoint.
                        showSnackBarRed("Response 200 Error")
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                }
            })
        } else {
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }


    /**
     * Posts the stored apikey, appkey, mid and userid to checkUserAccount and sends the user to a
     * dashboard based on the reply. It depends on VerifyOTP having stored userid and apikey first.
     */
    fun CheckUserAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

            val jsonObject = JsonObject()
            // All four values are read from preferences when the request is built, so this call
            // reflects the entry VerifyOTP wrote most recently.
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

            val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val str = response.body()!!.string()
                                val jsonObject = JSONObject(str)
                                if (jsonObject.getString("status") == "success") {
                                    // Expected shape: data holds the user record under "0" and app
                                    // settings under "appsetting", whose own record is also under
                                    // "0". A missing key at any level throws a JSONException and
                                    // shows "Catch" without navigating.
                                    val dataStr = jsonObject["data"].toString()
                                    val dataObject = JSONObject(dataStr)

                                    val udata = dataObject["0"].toString()
                                    val data = JSONObject(udata)

                                    val settingStr = dataObject["appsetting"].toString()
                                    val settingObject = JSONObject(settingStr)

                                    // Parsed only to validate the settings entry.
                                    val ustring = settingObject["0"].toString()
                                    JSONObject(ustring)

                                    // Only the string "1" opens DemoDashboard. "0" or any other
                                    // value opens MainDashboard, and a missing user_demo throws
                                    // into the catch. Either route finishes this screen.
                                    if (data.getString("user_demo") == "1"){
                                        val intent = Intent(this@RegisterActivity, DemoDashboard::class.java)
                                        startActivity(intent)
                                        finish()
                                    }else{
                                        val intent = Intent(this@RegisterActivity, MainDashboard::class.java)
                                        startActivity(intent)
                                        finish()
                                    }

                                } else {
                                    var msg = jsonObject.getString("message")
                                    showSnackBarRed(msg)
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")

                            }

                        } else {
                            showSnackBarRed("Response Body Error")
                        }
                    } else {
                        // As in VerifyOTP, a non-200 code only shows a snackbar and leaves the
                        // user on this screen.
                        showSnackBarRed("Response 200 Error")
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                }
            })
        } else {
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }


    /**
     * Back ends this screen. Requests already enqueued are not cancelled here, so their callbacks
     * can still run afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}

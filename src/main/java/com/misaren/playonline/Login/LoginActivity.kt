/*
 * Drives the login screen: it fetches an app key when the screen opens, checks the phone and
 * password fields, then posts them to a login endpoint. A successful login stores the returned
 * user id and API key through SharedPrefUtils, then chains into an account check. That check sends
 * the user to DemoDashboard or MainDashboard. The three requests build their own Retrofit client
 * from the stored base URL and run asynchronously. They share state through the appkey field and
 * the preference store, so each step depends on the previous response having been saved.
 */
package com.misaren.playonline.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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

class LoginActivity : BaseActivity() {
    /**
     * Filled only when the app-key response reports success; Login sends whatever this holds at
     * the moment the button is pressed, so it is null if that first request has not yet finished
     * or failed.
     */
    private var appkey : String? = null
    private lateinit var btn_login : TextView
    private lateinit var textView_reg : TextView
    private lateinit var textView_forgot : TextView
    private lateinit var progressbar : ProgressBar
    private lateinit var userephone : EditText
    private lateinit var userpassword : EditText
    private lateinit var phone : TextView

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        userephone = findViewById(R.id.userephone)
        userpassword = findViewById(R.id.userpassword)
        btn_login = findViewById(R.id.btn_login)
        textView_reg = findViewById(R.id.textView_reg)
        textView_forgot = findViewById(R.id.textView_forgot)
        progressbar = findViewById(R.id.progressbar)
        phone = findViewById(R.id.phone)
        // The stored WhatsApp number is shown as text and also used for the click link below, both
        // read from preferences rather than kept in a field.
        phone.setText(SharedPrefUtils.getWhatsapp(this@LoginActivity))



        phone.setOnClickListener(View.OnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens the WhatsApp send endpoint with the stored number as the phone parameter; the
            // intent is resolved by whatever app handles this URL.
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this@LoginActivity) )
            startActivity(intent)
        })
        // Runs on every creation of the activity, including after a configuration change, so a new
        // key request is sent each time.
        getAppKey()

        btn_login.setOnClickListener {
            // Only empty input is rejected; a phone or password made of spaces passes this check
            // and is sent as typed.
            if (userephone.text.toString().length == 0) {
                userephone.error = ("Enter Phone No")
            } else if (userpassword.text.toString().length == 0) {
                userpassword.error = ("Enter Password")
            } else {
                Login(userephone.text.toString(), userpassword.text.toString())
            }
        }
        textView_reg.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // Finishing here removes the login screen from the back stack, so back from
            // registration does not return to it; the forgot-password link below does the same.
            finish()
        }
        textView_forgot.setOnClickListener {
            val intent = Intent(this, Forgot_Password::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Posts the stored mid and an app id, and on a "success" status saves the returned appkey both
     * in the field and in preferences; every other outcome only shows a red snackbar.
     */
    fun getAppKey(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            var retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) +  "/appapi/api/")
                .addConverterFactory(
                    GsonConverterFactory.create()
                )
                .build()
            val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()

            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@LoginActivity))
            jsonObject.addProperty("id", "YOUR_APP_ID")
            val call: Call<ResponseBody> = retrofitAPI.getAppKey(jsonObject)

            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // Only status 200 counts; a 201 or 204, for example, falls into the "Response
                    // 200 Error" branch even though it is a success code.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                // The body stream can be read once, so its text is parsed straight
                                // into a JSONObject here; a missing "status" or "appkey" key
                                // throws JSONException and lands in the catch.
                                val json = JSONObject(response.body()!!.string())
                                if (json.getString("status") == ("success")) {
                                    appkey = json.getString("appkey")
                                    SharedPrefUtils.setAppKey(this@LoginActivity, json.getString("appkey"))
                                } else {
                                    showSnackBarRed(json.getString("message"))
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                            }
                        } else {
                            showSnackBarRed("Response Body Error")
                        }
                    } else {
                        showSnackBarRed("Response 200 Error")
                    }
                }
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                }
            })

        } else {
            // Without a network the key request is not retried; the network screen is opened on
            // top and this activity stays alive beneath it.
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Shows the progress bar, posts appkey, mid, login and pass, and hides the bar again on every
     * response and failure path.
     */
    fun Login(Userphone:String,Password:String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressbar.visibility = View.VISIBLE
            var retrofit : Retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(
                    GsonConverterFactory.create()
                )
                .build()
            val retrofitAPI : ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()

            jsonObject.addProperty("appkey", appkey)
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@LoginActivity))
            jsonObject.addProperty("login",Userphone)
            jsonObject.addProperty("pass",Password)


            val call : Call<ResponseBody> = retrofitAPI.Login(jsonObject)

            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call : Call<ResponseBody?>, response : Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val json = JSONObject(response.body()!!.string())
                                if (json.getString("status") == ("success")) {
                                    // The "data" value is expected to be an object whose entries
                                    // are each a user object; for data
                                    // {"0":{"id":"12","apikey":"ab"}} this loop stores userid "12"
                                    // and apikey "ab" and calls CheckUserAccount once.
                                    val data = json["data"].toString()
                                    val dataObj = JSONObject(data)
                                    val iter = dataObj.keys()
                                    while (iter.hasNext()) {
                                        val k = iter.next()
                                        val value : String = dataObj.get(k).toString()
                                        val user = JSONObject(value)

                                        SharedPrefUtils.setUserid(this@LoginActivity, user["id"].toString())
                                        SharedPrefUtils.setApikey(this@LoginActivity, user["apikey"].toString())
                                        // The id and apikey are written to preferences before this
                                        // call because CheckUserAccount reads them back from
                                        // there; with several entries in data it is called once
                                        // per entry.
                                        CheckUserAccount()
                                    }
                                    // Reached after the loop, so the bar is hidden as soon as the
                                    // login response is handled, while the account check may still
                                    // be in flight.
                                    progressbar.visibility = View.GONE
                                } else {
                                    showSnackBarRed(json.getString("message"))
                                    progressbar.visibility = View.GONE

                                }

                            } catch (e : JSONException) {
                                showSnackBarRed("Catch")
                                progressbar.visibility = View.GONE

                            }
                        } else {
                            showSnackBarRed("Response Body Error")
                            progressbar.visibility = View.GONE

                        }
                    } else {
                        showSnackBarRed("Response 200 Error")
                        progressbar.visibility = View.GONE

                    }
                }

                override fun onFailure(call : Call<ResponseBody?>, t : Throwable) {
                    showSnackBarRed("Fail")
                    progressbar.visibility = View.GONE

                }
            })
        } else {
            // The progress bar was never shown on this path, so nothing needs hiding.
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Sends the stored apikey, appkey, mid and userid, then chooses the dashboard from the user's
     * demo flag; it shows no progress bar of its own.
     */
    fun CheckUserAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit : Retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this@LoginActivity) + "/appapi/api/")
                .addConverterFactory(
                    GsonConverterFactory.create()
                )
                .build()
            val retrofitAPI : ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey",SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey",SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@LoginActivity))
            jsonObject.addProperty("userid",SharedPrefUtils.getUserid(this))
            val call : Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call : Call<ResponseBody?>, response : Response<ResponseBody?>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val json = JSONObject(response.body()!!.string())
                                if (json.getString("status").equals("success")) {
                                    // Both data and its "appsetting" entry must contain a "0"
                                    // object; if any of these keys is missing, JSONException sends
                                    // control to the catch branch and no dashboard opens.
                                    val data: JSONObject = JSONObject(json.get("data").toString())
                                    val data0 = JSONObject(data.get("0").toString())
                                    val appsetting : JSONObject = JSONObject(data.get("appsetting").toString())
                                    val app0 = JSONObject(appsetting.get("0").toString())
                                    // Only the exact string "1" selects the demo dashboard; "0",
                                    // "true" or any other value goes to MainDashboard, and a
                                    // missing user_demo key throws into the catch.
                                    if (data0.getString("user_demo").equals("1")){

                                        startActivity(Intent(this@LoginActivity, DemoDashboard::class.java))
                                        // Either dashboard finishes this activity, so back from
                                        // the dashboard does not show the login form.
                                        finish()
                                    }
                                    else {
                                        val intent = Intent(this@LoginActivity, MainDashboard::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                } else {
                                    // Any status other than "success" gets this fixed message,
                                    // unlike the other requests, which show the server's message
                                    // text.
                                    showSnackBarRed("User not Register")
                                }
                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                            }
                        } else {
                            showSnackBarRed("Response Body Error")
                        }
                    } else {
                        showSnackBarRed("Response 200 Error")
                    }
                }

                override fun onFailure(call : Call<ResponseBody?>, t : Throwable) {
                    // Network or conversion failures only show a snackbar; the stored id and
                    // apikey from the login step stay in preferences.
                    showSnackBarRed("Fail")
                }
            })
        } else {
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }

    }


}

/*
 * Shows and edits the signed-in user's profile and wallet balance through a remote API. onCreate
 * binds the views, wires the back and submit buttons and requests the profile once, and onStart
 * runs the account check each time the screen becomes visible. All three requests follow the same
 * pattern. Each builds a Retrofit client on the stored base URL plus "/appapi/api/" and sends a
 * JSON body with the stored apikey, appkey, mid and userid. Its asynchronous callback uses the
 * data only for HTTP 200, a non-null body and a "status" of "success". Any other outcome shows a
 * red snackbar, and an offline device opens NetworkCheckingActivity instead.
 */
package com.misaren.playonline.SideBarActivity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyProfile : BaseActivity() {
    /**
     * Filled only by the account check, never by the profile request.
     */
    private lateinit var wallet_amount: TextView
    private lateinit var name: EditText
    private lateinit var email: EditText
    /**
     * Filled from the profile's "mobile" value, but the submit handler never sends it.
     */
    private lateinit var number: EditText
    private lateinit var submit: TextView
    private lateinit var backbtn: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        wallet_amount = findViewById(R.id.wallet_amount)
        name = findViewById(R.id.name)
        email = findViewById(R.id.email)
        number = findViewById(R.id.number)
        submit = findViewById(R.id.submit)
        backbtn = findViewById(R.id.backbtn)

        backbtn.setOnClickListener { finish() }

        submit.setOnClickListener {
            // Email is checked before name, so with both fields empty only "Enter email Id"
            // appears. The text is not trimmed, so a single space passes.
            when {
                email.text.toString().isEmpty() -> {
                    showSnackBarRed("Enter email Id")
                }
                name.text.toString().isEmpty() -> {
                    showSnackBarRed("Enter name")
                }
                else -> {
                    UpdateProfile(name.text.toString(), email.text.toString())
                }
            }
        }
        // Runs once per creation, and onStart queues the account check right after it. The two
        // callbacks can arrive in either order because they write different views.
        getProfile()
    }

    /**
     * Loads username, email and mobile into the edit fields. A late reply overwrites anything the
     * user has already typed.
     */
    fun getProfile() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A new client is built on every call. The appended path ends in a slash, which
            // Retrofit's baseUrl requires.
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
            val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            // The body is a Gson JsonObject so the Gson converter sends it as JSON. The reply is
            // taken as a raw ResponseBody and parsed with org.json.
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            val call: Call<ResponseBody> = retrofitAPI.profileGetList(jsonObject)
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can touch the views directly.
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // Any other code, including other 2xx codes, shows the error without reading
                    // the body.
                    if (response.code() == 200){
                        val responseObj = response.body()
                        if (responseObj != null){
                            try {
                                // string() consumes the body, so it is read once here and parsed
                                // from that text.
                                val string = responseObj.string()
                                val jsonObject1 = JSONObject(string)
                                // getString throws JSONException when "status" is absent, which
                                // ends in the catch below.
                                val status = jsonObject1.getString("status")
                                if (status == "success"){
                                    val mainjsonArray: JSONArray = jsonObject1.getJSONArray("data")
                                    val size: Int = mainjsonArray.length()
                                    // Each element overwrites all three fields, so with two
                                    // entries the second one's values stay on screen. An empty
                                    // array leaves the fields unchanged.
                                    for (i in 0 until size) {
                                        val json1: JSONObject = mainjsonArray.getJSONObject(i)
                                        name.setText(json1.getString("username"))
                                        email.setText(json1.getString("email"))
                                        number.setText(json1.getString("mobile"))
                                    }
                                }else{
                                    showSnackBarRed("User not Register")
                                }

                            } catch (e: JSONException) {
                                // Reached on malformed JSON and on any missing key or wrong type
                                // among the values read above.
                                showSnackBarRed("Catch")
                            }
                        }else{
                            showSnackBarRed("Response Body Error")
                        }
                    }else{
                        showSnackBarRed("Response 200 Error")
                    }
                }

                // Retrofit calls this for transport errors such as no connection or a timeout.
                // Non-200 replies still reach onResponse.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    showSnackBarRed("Fail")
                }
            })
        } else {
            // This screen stays on the back stack beneath the network screen.
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Sends the typed name and email with the stored credentials. The server's "message" text is
     * shown green on success and red otherwise, and the fields are not reloaded afterwards.
     */
    fun UpdateProfile(username: String, email: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
            val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            jsonObject.addProperty("username", username)
            jsonObject.addProperty("email", email)
            val call: Call<ResponseBody> = retrofitAPI.updateProfile(jsonObject)
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200){
                        val responseObj = response.body()
                        if (responseObj != null){
                            try {
                                val string = responseObj.string()
                                val jsonObject1 = JSONObject(string)
                                val status = jsonObject1.getString("status")

                                // A missing "message" key throws, so "Catch" is shown even when
                                // the status is success.
                                if (status == "success"){
                                    showSnackBarGreen(jsonObject1.getString("message"))
                                }else{
                                    showSnackBarRed(jsonObject1.getString("message"))
                                }

                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                            }
                        }else{
                            showSnackBarRed("Response Body Error")
                        }
                    }else{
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
     * Sets the wallet balance and redirects demo accounts. It runs from onStart, so it repeats
     * each time the screen returns to the foreground.
     */
    fun CheckUserAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(SharedPrefUtils.getBaseUrl(this)+ "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()
            val retrofitAPI: ApiPlaceHolder = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.code() == 200){
                        val responseObj = response.body()
                        if (responseObj != null){
                            try {
                                val string = responseObj.string()
                                val jsonObject1 = JSONObject(string)
                                val status = jsonObject1.getString("status")
                                if (status == "success"){
                                    // Here "data" must be an object, not an array as in
                                    // getProfile. It is turned into text, parsed again, and its
                                    // "0" key holds the account record.
                                    val dataStr = jsonObject1.get("data").toString()
                                    val data = JSONObject(dataStr)
                                    val accountStr = data.get("0").toString()
                                    val accountData = JSONObject(accountStr)

                                    // An "appsetting" object with its own "0" entry must also
                                    // exist, or JSONException is thrown before the wallet text
                                    // below is set.
                                    val appsettingStr = data.get("appsetting").toString()
                                    val appsetting = JSONObject(appsettingStr)
                                    val settingStr = appsetting.get("0").toString()
                                    val settingData = JSONObject(settingStr)

                                    // The balance is shown exactly as the server's string, without
                                    // formatting.
                                    wallet_amount.setText(accountData.getString("walletbalance"))
                                    // Demo accounts are sent to the demo dashboard
                                    if (accountData.getString("user_demo") == "1"){
                                        val intent = Intent(this@MyProfile, DemoDashboard::class.java)
                                        startActivity(intent)
                                        // Finishing takes this screen off the stack, so Back from
                                        // the demo dashboard does not return here. Any value other
                                        // than "1" leaves the user on the profile.
                                        finish()
                                    }
                                } else{
                                    showSnackBarRed("User not Register")
                                }

                            } catch (e: JSONException) {
                                showSnackBarRed("Catch")
                            }
                        }else{
                            showSnackBarRed("Response Body Error")
                        }
                    }else{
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
     * Runs after onCreate on first launch and again whenever the screen comes back from another
     * activity, such as the network screen.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

}

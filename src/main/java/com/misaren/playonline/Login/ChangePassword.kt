/*
 * Lets the user set a new password for the user id kept in preferences. The button handler checks
 * the two fields and, when they agree, PasswordChange posts the value with the stored keys to the
 * server, then opens LoginActivity on success. The number shown on screen comes from
 * SharedPrefUtils, and tapping it opens a WhatsApp chat link for that number. When there is no
 * network, NetworkCheckingActivity opens instead of sending. Failures at any stage show as a red
 * snackbar from BaseActivity.
 */
package com.misaren.playonline.Login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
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

class ChangePassword : BaseActivity() {

    private lateinit var password: EditText
    private lateinit var confirmpassword: EditText
    private lateinit var changepass_btn: TextView
    private lateinit var phone: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        password = findViewById(R.id.password)
        confirmpassword = findViewById(R.id.confirmpassword)
        changepass_btn = findViewById(R.id.changepass_btn)
        phone = findViewById(R.id.phone)

        // The label and the tap handler below both read the number from preferences, so they show
        // the same value.
        phone.text = SharedPrefUtils.getWhatsapp(this)

        phone.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data =
                Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(i)
        }

        changepass_btn.setOnClickListener {
            // An empty password is refused; otherwise both fields must be equal.
            if (password.text.toString().length == 0) {
                password.error = ("Enter Password")
            } else if (password.text.toString() == confirmpassword.text.toString()) {
                PasswordChange(password.text.toString())
            } else {
                Toast.makeText(this, "Password Not Match", Toast.LENGTH_SHORT).show()
            }
        }


    }

    /**
     * The password is sent exactly as typed. The Retrofit client is rebuilt on each call from the
     * base url in preferences, so a changed url takes effect on the next tap.
     */
    fun PasswordChange(Password: String) {
        // When offline, nothing is sent and this screen stays under the network screen, so the
        // user has to tap again.
        if (!NetworkUtils.isNetworkAvailable(this@ChangePassword)) {
            val intent = Intent(this@ChangePassword, NetworkCheckingActivity::class.java)

            startActivity(intent)
        } else {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

            val jsonObject = JsonObject().apply {
                addProperty("apikey", SharedPrefUtils.getApikey(this@ChangePassword))
                addProperty("appkey", SharedPrefUtils.getAppKey(this@ChangePassword))
                addProperty("mid", SharedPrefUtils.getMid(this@ChangePassword))
                addProperty("userid", SharedPrefUtils.getUserid(this@ChangePassword))
                addProperty("pass", Password)
            }

            retrofitAPI.ChangePass(jsonObject).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Only exactly 200 counts as success; any other code, 201 included, goes to
                    // the error snackbar.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                // A response body can be read only once, so it is parsed a single
                                // time here; text that is not JSON, or a reply with no "status",
                                // throws a JSONException that the catch below handles.
                                val json = JSONObject(response.body()!!.string())
                                if (json.getString("status") == "success") {
                                    val intent = Intent(this@ChangePassword, LoginActivity::class.java)
                                    startActivity(intent)
                                    // Finishing removes this screen, so pressing back from login
                                    // does not return to it.
                                    finish()
                                } else {
                                    // getString throws if "message" is missing, which also ends in
                                    // the catch.
                                    val msg = json.getString("message")
                                    showSnackBarRed(msg)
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

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    showSnackBarRed("Fail")
                }
            })

        }
    }


}

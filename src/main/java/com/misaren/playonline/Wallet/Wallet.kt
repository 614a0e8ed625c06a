/*
 * Shows the user's wallet balance and links to the add-cash, withdraw-cash and history screens.
 * Each time the screen starts, CheckUserAccount posts the stored credentials to the account-check
 * endpoint. On "success" it saves the deposit limits, writes the balance into the text view, and
 * sends demo users on to DemoDashboard. onCreate must bind the views before onStart runs the
 * request, because the response callback writes into walletbalance.
 */
package com.misaren.playonline.Wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Relies on BaseActivity for showSnackBarRed, which reports every error path of the account check.
 */
class Wallet : BaseActivity() {
    /**
     * Filled only by a successful account-check response, as the balance followed by " Rs".
     */
    private lateinit var walletbalance : TextView
    private lateinit var addcashbtn : TextView
    private lateinit var wallet_history : TextView
    private lateinit var add_cash : TextView
    private lateinit var withdraw_cash : TextView
    private lateinit var backbtn : ImageView
    private lateinit var addfundiv : ImageView
    private lateinit var withdrawfundiv : ImageView
    private lateinit var wallethistoryiv : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        walletbalance = findViewById(R.id.walletbalance)
        addcashbtn = findViewById(R.id.addcashbtn)
        wallet_history = findViewById(R.id.wallet_history)
        add_cash = findViewById(R.id.add_cash)
        withdraw_cash = findViewById(R.id.withdraw_cash)
        backbtn = findViewById(R.id.backbtn)
        addfundiv = findViewById(R.id.addfundiv)
        withdrawfundiv = findViewById(R.id.withdrawfundiv)
        wallethistoryiv = findViewById(R.id.wallethistoryiv)

        // Finishing returns the user to whichever activity launched this one.
        backbtn.setOnClickListener (View.OnClickListener {
            finish()
        })

        // Several views lead to each screen: addfundiv, addcashbtn and add_cash open Add_Cash;
        // withdrawfundiv and withdraw_cash open Withdraw_Cash; wallethistoryiv and wallet_history
        // open Wallet_History.
        addfundiv.setOnClickListener {
            var i = Intent(this, Add_Cash::class.java)
            startActivity(i)
        }

        addcashbtn.setOnClickListener {
            var i = Intent(this, Add_Cash::class.java)
            startActivity(i)
        }

        withdrawfundiv.setOnClickListener {
            var i = Intent(this, Withdraw_Cash::class.java)
            startActivity(i)
        }

        wallethistoryiv.setOnClickListener {
            var i = Intent(this, Wallet_History::class.java)
            startActivity(i)
        }

        wallet_history.setOnClickListener {
            var i = Intent(this, Wallet_History::class.java)
            startActivity(i)
        }

        add_cash.setOnClickListener {
            var i = Intent(this, Add_Cash::class.java)
            startActivity(i)
        }

        withdraw_cash.setOnClickListener {
            var i = Intent(this, Withdraw_Cash::class.java)
            startActivity(i)
        }
    }
    /**
     * Sends no request when the network is unavailable and opens NetworkCheckingActivity instead.
     * A new Retrofit instance is built on every call, and the stored base URL gets "/appapi/api/"
     * appended, because Retrofit requires a base URL ending in a slash.
     */
    fun CheckUserAccount(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this@Wallet)+"/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            // The request body carries the four stored identifiers, all read from SharedPrefUtils
            // at call time.
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this@Wallet))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this@Wallet))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this@Wallet))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this@Wallet))
            val call = retrofitAPI.checkUserAccount(jsonObject)
            // The request runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread, so the view updates below run on the UI thread.
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // Only status 200 is parsed; any other code, including other 2xx codes, just
                    // shows an error message.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                // A ResponseBody can be read only once, so the text is taken into
                                // a local before parsing.
                                val string = response.body()!!.string()
                                val mainObject = JSONObject(string)
                                val mainStatus = mainObject.getString("status")
                                // Any status other than "success" is reported as an unregistered
                                // user.
                                when (mainStatus) {
                                    "success" -> {
                                        // The expected shape is data = {"0": {...user...},
                                        // "appsetting": {"0": {...limits...}}}. For example, with
                                        // walletbalance "150" the view shows "150 Rs".
                                        val maindata = mainObject.get("data").toString()
                                        val mainObj = JSONObject(maindata)
                                        val mainUserDetails = mainObj.get("0").toString()
                                        val userDetails = JSONObject(mainUserDetails)

                                        val mainAppSetting = mainObj.get("appsetting").toString()
                                        val appSettingObj = JSONObject(mainAppSetting)
                                        val limitsStr = appSettingObj.get("0").toString()
                                        val limits = JSONObject(limitsStr)
                                        // The limits are saved before the balance is shown. If any
                                        // key is missing, a JSONException jumps to the catch
                                        // block, and the later steps are skipped.
                                        SharedPrefUtils.setMaxDeposite(this@Wallet, limits.getString("max_deposit"))
                                        SharedPrefUtils.setMinDeposite(this@Wallet, limits.getString("min_deposit"))

                                        walletbalance.text = userDetails.getString("walletbalance")+" Rs"

                                        // When user_demo is "1", DemoDashboard is started and
                                        // finish() removes this screen from the back stack.
                                        val isDemo = userDetails.getString("user_demo")
                                        if (isDemo == "1"){
                                            val intent = Intent(this@Wallet, DemoDashboard::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    else -> {
                                        showSnackBarRed("User not Register")
                                    }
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
           startActivity(Intent(this@Wallet, NetworkCheckingActivity::class.java))
        }
    }

    /**
     * Running the check in onStart refreshes the balance every time the screen becomes visible
     * again, for example after Add_Cash closes.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

}

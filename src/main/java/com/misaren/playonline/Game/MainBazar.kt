/*
 * Shows a market's menu of bid types and opens the bid-entry screen for the chosen type, passing
 * the market name, a display title and a type tag as extras. Each time the screen starts,
 * CheckUserAccount posts the stored keys and user id to the account endpoint, shows the returned
 * wallet balance, and sends a demo user to the demo dashboard. Jodi, half sangam and full sangam
 * are allowed only up to the open time that onCreate reads from shared preferences. Single digit,
 * jodi and pana choices open AddMarketBidNew and close this screen, while sangam choices open
 * AddMarketBid and leave this screen underneath.
 */
package com.misaren.playonline.Game

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.JsonObject
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainBazar : BaseActivity() {
    /**
     * Market open time as an "HH:mm:ss" string, read once in onCreate; the three time-gated click
     * handlers parse it on every click.
     */
    var opentime: String? = null
    /**
     * Market name passed on to the bid screens; the "" + prefix turns a missing extra into the
     * text "null" rather than a null value.
     */
    private lateinit var titile: String
    private lateinit var gamename: TextView
    private lateinit var backbtn: ImageView
    /**
     * Filled only from the walletbalance field of a successful account check.
     */
    private lateinit var wallet_amount: TextView
    private lateinit var single_digit: ImageView
    /**
     * Made visible when a bid type is chosen; nothing in this class hides it again.
     */
    private lateinit var progressbar: ProgressBar
    private lateinit var jodi_digit: ImageView
    private lateinit var single_pana: ImageView
    private lateinit var triple_pana: ImageView
    private lateinit var double_pana: ImageView
    private lateinit var sangam_half: ImageView
    private lateinit var sangam_full: ImageView
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bazar)

        gamename = findViewById(R.id.gamename)
        single_digit = findViewById(R.id.single_digit)
        jodi_digit = findViewById(R.id.jodi_digit)
        single_pana = findViewById(R.id.single_pana)
        double_pana = findViewById(R.id.double_pana)
        triple_pana = findViewById(R.id.triple_pana)
        sangam_half = findViewById(R.id.sangam_half)
        sangam_full = findViewById(R.id.sangam_full)
        backbtn = findViewById(R.id.backbtn)
        wallet_amount = findViewById(R.id.wallet_amount)
        progressbar = findViewById(R.id.progressbar)

        opentime = SharedPrefUtils.getOpenTime(this)
        titile = "" + intent.getStringExtra("GameName")

        // Marks the title as selected, the state a TextView needs before a marquee ellipsize will
        // scroll.
        gamename.isSelected = true

        // Uses the raw extra, so a missing name leaves the title empty, unlike titile.
        gamename.text = intent.getStringExtra("GameName")

        backbtn.setOnClickListener {
            this.finish()
        }

        // Single digit has no time check and opens the new bid screen at any hour.
        single_digit.setOnClickListener {

            progressbar.visibility = View.VISIBLE
            var intent = Intent(this, AddMarketBidNew::class.java)
            intent.putExtra("GameName", titile)
            intent.putExtra("Title", "Single Digit")
            intent.putExtra("Tag", "singledigit")
            startActivity(intent)
            finish()
        }


        // Jodi bids are only accepted before the market's open time
        jodi_digit.setOnClickListener {
            progressbar.visibility = View.VISIBLE
            // The current time is formatted to HH:mm:ss and then parsed back, so both Dates fall
            // on the same epoch day and the comparison uses only the time of day.
            val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
                Date()
            )
            val format = SimpleDateFormat("HH:mm:ss")
            val currenttime = format.parse(currentTime)
            val open_time = format.parse(opentime)
            // The comparison is strict, so a bid is still accepted at exactly the open time. For
            // example, with an open time of 10:00:00, a click at 10:00:00 passes and one at
            // 10:00:01 is refused.
            if (currenttime > open_time) {
                showSnackBarRed("Bid can't be place!!")
            } else {
                var intent = Intent(this, AddMarketBidNew::class.java)
                intent.putExtra("GameName", titile)
                intent.putExtra("Title", "Jodi Digit")
                intent.putExtra("Tag", "jodidigit")
                startActivity(intent)
                finish()
            }
        }
        single_pana.setOnClickListener {
            progressbar.visibility = View.VISIBLE
            var intent = Intent(this, AddMarketBidNew::class.java)
            intent.putExtra("GameName", titile)
            intent.putExtra("Title", "Single Pana")
            intent.putExtra("Tag", "singlepana")
            startActivity(intent)
            finish()
        }
        double_pana.setOnClickListener {
            progressbar.visibility = View.VISIBLE
            var intent = Intent(this, AddMarketBidNew::class.java)
            intent.putExtra("GameName", titile)
            intent.putExtra("Title", "Double Pana")
            intent.putExtra("Tag", "doublepana")
            startActivity(intent)
            finish()
        }
        triple_pana.setOnClickListener {
            progressbar.visibility = View.VISIBLE
            var intent = Intent(this, AddMarketBidNew::class.java)
            intent.putExtra("GameName", titile)
            intent.putExtra("Title", "Triple Pana")
            intent.putExtra("Tag", "triplepana")
            startActivity(intent)
            finish()
        }
        // This uses the same open-time gate as jodi, but it shows no progress bar, targets
        // AddMarketBid, and does not finish this screen.
        sangam_half.setOnClickListener {


            val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
                Date()
            )
            val format = SimpleDateFormat("HH:mm:ss")
            val currenttime = format.parse(currentTime)
            val open_time = format.parse(opentime)
            if (currenttime > open_time) {
                showSnackBarRed("Bid can't be place!!")
            } else {
                var intent = Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName", titile)
                intent.putExtra("Title", "Half Sangam")
                intent.putExtra("Tag", "halfsangam")
                startActivity(intent)
            }
        }
        // The full sangam check works exactly like half sangam's, so a change to the open-time
        // rule needs the same edit in all three gated handlers.
        sangam_full.setOnClickListener {
            val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(
                Date()
            )
            val format = SimpleDateFormat("HH:mm:ss")
            val currenttime = format.parse(currentTime)
            val open_time = format.parse(opentime)
            if (currenttime > open_time) {
                showSnackBarRed("Bid can't be place!!")
            } else {
                var intent = Intent(this, AddMarketBid::class.java)
                intent.putExtra("GameName", titile)
                intent.putExtra("Title", "Full Sangam")
                intent.putExtra("Tag", "fullsangam")
                startActivity(intent)
            }
        }
    }


    /**
     * Refreshes the wallet and demo status from the server. With no network it opens the
     * network-check screen and sends no request.
     */
    fun CheckUserAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {


            // A new Retrofit client is built on every call, using a base URL read from preferences
            // with the API path appended.
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create()).build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)

            // The request body carries the four stored credentials the account endpoint identifies
            // the user by.
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

            Log.e("APIKEEYYY", SharedPrefUtils.getMid(this))
            Log.e("APIKEEYYY", SharedPrefUtils.getUserid(this))


            // enqueue runs the request asynchronously; on Android, Retrofit delivers the callbacks
            // on the main thread, so they can update views directly.
            val call: Call<ResponseBody> = retrofitAPI.checkUserAccount(jsonObject)

            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {

                    // Only HTTP 200 is parsed. Any other code shows an error snackbar and leaves
                    // the displayed balance unchanged.
                    if (response.code() == 200) {

                        if (response.body() != null) {
                            try {


                                // The body can be read only once, so it is turned into a string
                                // here and parsed from that single copy.
                                val json = JSONObject(response.body()!!.string())


                                // The payload has a status field; on success, data holds the user
                                // record under the key "0" and settings under "appsetting".
                                if(json.getString("status") == "success") {
                                    // Nested values are re-parsed from their string form. A
                                    // missing key raises JSONException, which the catch below
                                    // handles.
                                    var data = JSONObject((json.get("data")).toString())

                                    var user: JSONObject = JSONObject((data.get("0")).toString())

                                    var appsetting =
                                        JSONObject((data.get("appsetting")).toString())

                                    var appsetting_0 =
                                        JSONObject((appsetting.get("0")).toString())


                                    // The balance is shown as the server's string, with no number
                                    // formatting.
                                    wallet_amount.text = user.getString("walletbalance")
                                    // A user_demo value of "1" sends the user to the demo
                                    // dashboard and closes this menu; any other value keeps the
                                    // user here.
                                    if (user.getString("user_demo") == "1") {
                                        startActivity(
                                            Intent(
                                                this@MainBazar,
                                                DemoDashboard::class.java
                                            )
                                        )
                                        finish()
                                    }


                                }else{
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

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {

                    showSnackBarRed("Fail")

                }
            })
        } else {
            // The network screen is started on top without finishing this one, so returning here
            // triggers onStart and the check again.
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }

    }


    /**
     * Running the check in onStart refreshes the balance each time the screen becomes visible, for
     * example after returning from a sangam bid screen, which keeps this menu open.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}

/*
 * Lets a signed-in user top up their wallet, either online through a UPI payment app or by
 * following offline instructions shown as HTML. onCreate wires the views, reads cached min and max
 * deposit limits, configures the WebView, and starts two independent requests: one for suggested
 * amounts and one for the offline message. Each onStart refreshes the account, which supplies the
 * payee details, limits and balance. Tapping add cash checks the amount and opens a UPI chooser;
 * onActivityResult reports the outcome through addPoint and shows a success or failure dialog.
 * Replies arrive asynchronously and several of them toggle the same views, so the final layout
 * depends on which reply lands last.
 */
package com.misaren.playonline.Wallet

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkUtils
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiClient
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import com.misaren.playonline.Wallet.Adapter.SuggestPointAdapter
import com.misaren.playonline.Wallet.Model.SuggestPointModel

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements the adapter's click callback, so tapping a suggested amount fills the amount box (see
 * SuggestPointClick).
 */
class Add_Cash : BaseActivity() , SuggestPointAdapter.SugestPoint {
    private lateinit var walletbalance: TextView
    private lateinit var addamount: EditText
    private lateinit var addcash: TextView
    private lateinit var backbtn: ImageView
    /**
     * Set from the account's auto_deposit flag; the value "1" shows the online payment section.
     */
    private var auto_deposite: String =""
    /**
     * Payee name, UPI ID and merchant code used to build the payment URI. They are set only when
     * CheckUserAccount succeeds, so a payment started before that reply carries empty payee
     * fields.
     */
    private var holdername: String = ""
    private var upiid: String = ""
    private var merchantcode: String = ""
    /**
     * Passed to startActivityForResult for the UPI chooser. onActivityResult does not compare it,
     * so any returned result is treated as a payment result.
     */
    val Other_REQUEST_CODE: Int = 58595
    /**
     * Parsed from the payment app's result extras. These are fields, so a later result with no
     * data reuses the previous values.
     */
    private var status:String? = null
    private var approval:String? = null
    private var txnid:String? = null
    private var response: String? = null
    private lateinit var webView: WebView
    private lateinit var whatsapp :ImageView
    private lateinit var offlinepayment : ImageView
    /**
     * Limits kept as strings. They are read from shared preferences in onCreate and replaced by
     * server values in CheckUserAccount; they are parsed to integers only when add cash is tapped.
     */
    private lateinit var mindeposite: String
    private lateinit var maxdeposite: String
    /**
     * Parsed limits and entered amount from the last add-cash tap; they are refreshed only when
     * the amount box is not empty.
     */
    var min = 0
    var max = 0
    var get = 0
    private lateinit var onlinepaymentCL : ConstraintLayout
    /**
     * Filled by suggestPoints and never cleared; that call runs only from onCreate, so each screen
     * instance fills it once.
     */
    private lateinit var suggestpointlist : ArrayList<SuggestPointModel>
    private lateinit var SuggestPointRV : RecyclerView
    private lateinit var suggestPointAdapter : SuggestPointAdapter
    private lateinit var onlinepaymentiv : ImageView
    private lateinit var onlinepaymentivselect : ImageView
    private lateinit var offlinepaymentiv : ImageView
    private lateinit var offlinepaymentivselect : ImageView
    private lateinit var offlinepaymentCL : ConstraintLayout
    private lateinit var onliepaymentCL : ConstraintLayout
    /**
     * The account refresh is not started here but in onStart, which runs after this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cash)

        addamount = findViewById(R.id.addamount)
        addcash = findViewById(R.id.addcash)
        walletbalance = findViewById(R.id.walletbalance)
        backbtn = findViewById(R.id.backbtn)
        webView  = findViewById(R.id.webview)
        offlinepayment = findViewById(R.id.offlinepayment)
        whatsapp = findViewById(R.id.whatsapp)
        onlinepaymentCL = findViewById(R.id.onlinepaymentCL)
        suggestpointlist = ArrayList()
        SuggestPointRV = findViewById(R.id.SuggestPointRV)
        onlinepaymentiv = findViewById(R.id.onlinepaymentiv)
        onlinepaymentivselect = findViewById(R.id.onlinepaymentivselect)
        offlinepaymentiv = findViewById(R.id.offlinepaymentiv)
        offlinepaymentivselect = findViewById(R.id.offlinepaymentivselect)
        onliepaymentCL = findViewById(R.id.onliepaymentCL)
        offlinepaymentCL = findViewById(R.id.offlinepaymentCL)

        // Cached from a previous CheckUserAccount reply, so limits are known before this screen's
        // own refresh returns.
        mindeposite = SharedPrefUtils.getMinDeposite(this)
        maxdeposite = SharedPrefUtils.getMaxDeposite(this)

        // The two method icons act as a radio pair. Each tap swaps the selected and unselected
        // icon of both methods and shows only the matching section.
        onlinepaymentiv.setOnClickListener {
            onlinepaymentivselect.visibility = View.VISIBLE
            onlinepaymentiv.visibility = View.GONE
            offlinepaymentivselect.visibility = View.GONE
            offlinepaymentiv.visibility = View.VISIBLE
            onliepaymentCL.visibility = View.VISIBLE
            offlinepaymentCL.visibility = View.GONE
        }

        offlinepaymentiv.setOnClickListener {
            onlinepaymentivselect.visibility = View.GONE
            onlinepaymentiv.visibility = View.VISIBLE
            offlinepaymentivselect.visibility = View.VISIBLE
            offlinepaymentiv.visibility = View.GONE
            onliepaymentCL.visibility = View.GONE
            offlinepaymentCL.visibility = View.VISIBLE
        }

        // Opens a chat with the number stored in preferences through a view intent; the system
        // picks the app that handles the link.
        whatsapp.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://api.whatsapp.com/send?phone=" + SharedPrefUtils.getWhatsapp(this))
            startActivity(intent)
        }

        addcash.setOnClickListener {


            // Example: with "500" entered, min "100" and max "10000", 500 passes both checks and
            // payUsingUpi("500") runs. A stored limit that is not numeric becomes 0, so a
            // non-numeric max turns away every positive amount.
            if (addamount.text.toString()!=""){
                get = addamount.text.toString().toInt()
                min = mindeposite.toIntOrNull() ?: 0
                max = maxdeposite.toIntOrNull() ?: 0
            }
            // The empty-box case is checked first, so stale get, min and max values from an
            // earlier tap are never compared.
            if (addamount.text.toString() == ""){
                addamount.requestFocus()
                addamount.setError("Enter Amount")
            }
            else if (get < min){
                addamount.requestFocus()
                showSnackBarRed("Minimum deposit is "+min+" points")
            }else if (get > max){
                addamount.requestFocus()
                showSnackBarRed("Maximum deposit is "+max+" points")
            }else{
                payUsingUpi(addamount.text.toString())
            }

        }
        backbtn.setOnClickListener {
            finish()
        }
        suggestPoints()
        getHtmlDetails()
        getOfflinePayment()

    }

    private fun getUpiPaymentUri(name:String, merchantcode:String, orderid:String, upiId:String, transactionNote:String, rupees:String):Uri{
        return Uri.Builder() .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", upiId)
            .appendQueryParameter("pn", name)
            .appendQueryParameter("tr", orderid)
            .appendQueryParameter("mcc", merchantcode)
            .appendQueryParameter("tn", transactionNote)
            .appendQueryParameter("am", rupees)
            .appendQueryParameter("cu", "INR")
            .build()
    }
    /**
     * Sends the payment to whichever UPI app the user picks. The payee fields come from the last
     * CheckUserAccount reply, and the reference and note are passed empty.
     */
    fun payUsingUpi(rupees: String) {
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        val uriparse = getUpiPaymentUri(
            holdername,
            merchantcode,
            "",
            upiid,
            "",
            rupees)
        upiPayIntent.data = uriparse
        // A chooser asks the user to pick an app each time instead of using a saved default.
        val chooser = Intent.createChooser(upiPayIntent, "Pay with")

        if (chooser.resolveActivity(packageManager) != null) {
            // The three-argument startActivityForResult, which takes an options Bundle, needs API
            // 16; that is why this check is here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(chooser, Other_REQUEST_CODE, null)
            } else {
                Toast.makeText(this, "Does not support on your phone", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show()
        }

    }
    /**
     * Reads the Status, ApprovalRefNo, txnId and response extras returned by the payment app, then
     * reports the outcome to the server and shows a dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null != data) {
            status = data.getStringExtra("Status")
            approval = data.getStringExtra("ApprovalRefNo")
            txnid = data.getStringExtra("txnId")
            response = data.getStringExtra("response")
            Toast.makeText(this,""+status,Toast.LENGTH_SHORT).show()
            Toast.makeText(this,""+txnid,Toast.LENGTH_SHORT).show()
        }
        // Only the exact strings "SUCCESS" or "Success" together with RESULT_OK count as success.
        // Any other status, a cancelled result or a null status takes the failure branch. Both
        // branches call addPoint with the same arguments and the status lowercased, so the server
        // hears about every attempt.
        if ((RESULT_OK == resultCode && status.equals("SUCCESS")) || (RESULT_OK == resultCode && status.equals("Success"))){
            Log.e("result" + status, "")
            Log.e("approval" + approval, "")
            Log.e("txnid" + txnid, "")

            // The amount is read from the box again, so the box must still hold the value that was
            // paid.
            addPoint(txnid, approval, addamount.text.toString(), status?.lowercase())
            popupsuccess()
        }else{
            addPoint(txnid, approval, addamount.text.toString(), status?.lowercase())
            popupfail()
        }
    }
    /**
     * A one-button dialog that only dismisses itself.
     */
    private fun popupsuccess() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.payment_success_popup, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.done)

        val alertDialog = dialogBuilder.create()

        yesButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }
    /**
     * In the failure dialog, retry dismisses the dialog and opens the UPI chooser again with the
     * amount still in the box; the other button only closes it.
     */
    private fun popupfail() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.payment_fail_popup, null)
        dialogBuilder.setView(dialogView)

        val yesButton = dialogView.findViewById<TextView>(R.id.fail)
        val retry = dialogView.findViewById<TextView>(R.id.retry)

        val alertDialog = dialogBuilder.create()

        retry.setOnClickListener {
            payUsingUpi(addamount.text.toString())
            alertDialog.dismiss()
        }
        yesButton.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }
    /**
     * Posts the payment outcome to the server. Unlike CheckUserAccount, it builds its own Retrofit
     * client from the stored base URL plus "/appapi/api/". trxnid, refno and trxnstatus may be
     * null; Gson then writes JSON nulls for them.
     */
    fun addPoint(
        trxnid: String?,
        refno: String?,
        rupees: String,
        trxnstatus: String?,
    ) {
        // With no network the request is skipped and the network-check screen opens instead; each
        // request in this activity follows the same pattern.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(
                ApiPlaceHolder::class.java
            )
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))
            jsonObject.addProperty("order_id", "")
            jsonObject.addProperty("trxn_id", trxnid)
            jsonObject.addProperty("ref_no", refno)
            jsonObject.addProperty("amount", rupees)
            jsonObject.addProperty("trxn_status", trxnstatus)
            jsonObject.addProperty("appname", "UPI")

            Log.e("APIKEEY", SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")

            val call = retrofitAPI.addPoint(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Only HTTP 200 is parsed. Other codes, an empty body and malformed JSON each
                    // show their own red snackbar.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, so it can be read only once.
                                val resobj = response.body()!!
                                    .string() // making body of string for retrofit
                                val json = JSONObject(resobj) // then converting that to Json Object
                                if (json.getString("status") == "success") {

                                    showSnackBarGreen(json.getString("message"))

                                    // Shows the raw wallet_balance value, without the currency
                                    // prefix that CheckUserAccount adds.
                                    walletbalance.setText(json.getString("wallet_balance"))

                                }else {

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

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    showSnackBarRed("Fail")
                }

            })
        }else{
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }
    /**
     * Refreshes account and payment settings on each onStart. It expects
     * {"status":"success","data":{"0":{user},"appsetting":{"0":{settings}}}}: a user record with
     * auto_deposit, walletbalance and user_demo, and a settings record with the merchant details
     * and deposit limits.
     */
    fun CheckUserAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Uses the shared ApiClient service instead of building a Retrofit instance per call.
            val retrofitAPI = ApiClient.buildService(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
            jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

            Log.e("APIKEEY", SharedPrefUtils.getMid(this))
            Log.e("APIKEEY", SharedPrefUtils.getUserid(this))

            val call = retrofitAPI.checkUserAccount(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val responseData = response.body()!!.string()
                                val json = JSONObject(responseData)// then converting that to Json Object
                                if (json.getString("status") == "success") {
                                    var data = json.get("data").toString()
                                    var dataObj = JSONObject(data)
                                    var user = dataObj.get("0").toString()
                                    var userObj = JSONObject(user)

                                    auto_deposite = userObj.getString("auto_deposit")

                                    // auto_deposit "1" shows the online section. Any other value
                                    // hides both method icons and the online section, leaving only
                                    // the offline instructions.
                                    if (auto_deposite == "1"){
                                        onlinepaymentCL.visibility = View.VISIBLE
                                    }else{
                                        onlinepaymentCL.visibility = View.GONE
                                        onlinepaymentivselect.visibility = View.GONE
                                        onlinepaymentiv.visibility = View.GONE
                                        offlinepaymentivselect.visibility = View.GONE
                                        offlinepaymentiv.visibility = View.GONE
                                        onliepaymentCL.visibility = View.GONE
                                        offlinepaymentCL.visibility = View.VISIBLE
                                    }

                                    var appsetting = dataObj.get("appsetting").toString()
                                    var appsettingObj = JSONObject(appsetting)
                                    var setting = appsettingObj.get("0").toString()
                                    var settingObj = JSONObject(setting)


                                    // Prefixes the balance with the currency string resource.
                                    walletbalance.setText(resources.getString(R.string.Rs) + " " + userObj.getString("walletbalance"))
                                    holdername = settingObj.getString("merchantname")
                                    upiid = settingObj.getString("upi_id")
                                    merchantcode = settingObj.getString("merchantcode")

                                    // Limits are saved to preferences for the next onCreate and
                                    // also set on the fields that the next add-cash tap parses.
                                    SharedPrefUtils.setMaxDeposite(this@Add_Cash, settingObj.getString("max_deposit"))
                                    SharedPrefUtils.setMinDeposite(this@Add_Cash, settingObj.getString("min_deposit"))
                                    maxdeposite = settingObj.getString("max_deposit")
                                    mindeposite = settingObj.getString("min_deposit")

                                    // Demo accounts are sent to the demo dashboard, and this
                                    // screen is closed.
                                    if(userObj.getString("user_demo") == "1"){
                                        startActivity(Intent(this@Add_Cash, DemoDashboard::class.java))
                                        finish()
                                    }

                                }else {

                                    // Any status other than "success" shows this message.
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
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    showSnackBarRed("Fail")
                }

            })
        }else{
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }
    /**
     * Only configures the WebView; the HTML is loaded later by getOfflinePayment. JavaScript and
     * DOM storage are enabled, and the page fits the screen width with pinch zoom but no on-screen
     * zoom buttons.
     */
    private fun getHtmlDetails() {

        val webSettings: WebSettings = webView.settings

        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true

        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()


    }
    /**
     * Loads the offline payment instructions. This method and CheckUserAccount both change the
     * same method views asynchronously, so whichever reply arrives last decides what is shown.
     */
    fun getOfflinePayment() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val retrofit = Retrofit.Builder()
                .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
            jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

            Log.e("APIKEEEY", SharedPrefUtils.getUserid(this))

            val call = retrofitAPI.paymentofflinemsg(jsonObject)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                val resobj = response.body()!!.string() // making body of string for retrofit
                                val json = JSONObject(resobj) // then converting that to Json Object
                                if (json.getString("status") == "success") {
                                    // Compares the serialized form, so only an empty object takes
                                    // this branch. With no instructions, the offline views are
                                    // hidden and the online method is preselected.
                                    if (json.get("data").toString() == "{}"){
                                        offlinepayment.visibility = View.INVISIBLE
                                        webView.visibility = View.INVISIBLE
                                        whatsapp.visibility = View.INVISIBLE
                                        onlinepaymentivselect.visibility = View.VISIBLE
                                        onlinepaymentiv.visibility = View.GONE
                                        offlinepaymentivselect.visibility = View.GONE
                                        offlinepaymentiv.visibility = View.GONE
                                        onliepaymentCL.visibility = View.VISIBLE
                                        offlinepaymentCL.visibility = View.GONE
                                    }else {
                                        var data = json.get("data").toString()
                                        var dataObj = JSONObject(data)
                                        // The instructions come from data."0".content.
                                        var message = dataObj.get("0").toString()
                                        var messageObj = JSONObject(message)

                                        // trimIndent removes the common leading indentation and a
                                        // blank first and last line.
                                        var htmlContent = messageObj.getString("content").trimIndent()

                                        // Base64 encoding stops characters such as # and % in the
                                        // HTML from being read as URL syntax by loadData.
                                        // NO_PADDING drops the trailing = characters.
                                        webView.loadData(Base64.encodeToString(htmlContent.toByteArray(), Base64.NO_PADDING), "text/html", "base64")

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
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    showSnackBarRed("Fail")
                }

            })
        }else{
            startActivity(Intent(this, NetworkCheckingActivity::class.java))
        }
    }
     /**
      * Builds the horizontal list of suggested amounts from the rates object. Each value in that
      * object is a record carrying id and point.
      */
     private fun suggestPoints() {
            if (NetworkUtils.isNetworkAvailable(this)) {
                val retrofit = Retrofit.Builder()
                    .baseUrl(SharedPrefUtils.getBaseUrl(this) + "/appapi/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
                val jsonObject = JsonObject()
                jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(this))
                jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(this))
                jsonObject.addProperty("mid", SharedPrefUtils.getMid(this))
                jsonObject.addProperty("userid", SharedPrefUtils.getUserid(this))

                val call = retrofitAPI.suggestPoints(jsonObject)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                try {
                                    val resobj = response.body()!!.string() // making body of string for retrofit
                                    val json = JSONObject(resobj) // then converting that to Json Object
                                    if (json.getString("status") == "success") {
                                        var rates = json.get("rates").toString()
                                        var ratesObj = JSONObject(rates)
                                        val it: Iterator<String> = ratesObj.keys()
                                        while (it.hasNext()) {
                                            // Each rate value is parsed as its own JSON object; a
                                            // missing id or point throws JSONException and ends
                                            // the loop at the catch.
                                            val key = it.next()
                                                var rate = ratesObj.get(key).toString()
                                                var rateObj = JSONObject(rate)
                                                suggestpointlist.add(
                                                    SuggestPointModel(
                                                    rateObj.getString("id"),
                                                    rateObj.getString("point"),
                                                )
                                            )
                                                // A new adapter is created and attached after every
                                                // item, so the adapter left in place after the loop
                                                // holds the full list.
                                                suggestPointAdapter =
                                                    SuggestPointAdapter(this@Add_Cash, suggestpointlist)
                                                val layoutManager = LinearLayoutManager(this@Add_Cash, RecyclerView.HORIZONTAL, false)
                                                SuggestPointRV.layoutManager = layoutManager
                                                SuggestPointRV.adapter = suggestPointAdapter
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
                        call: Call<ResponseBody>,
                        t: Throwable
                    ) {
                        showSnackBarRed("Fail")
                    }

                })
            }else{
                startActivity(Intent(this, NetworkCheckingActivity::class.java))
            }

    }
    /**
     * Runs on every start, for example when coming back from the payment app, so balance and
     * limits are refreshed then too.
     */
    override fun onStart() {
        super.onStart()
        CheckUserAccount()
    }

    /**
     * Copies the chosen suggestion's points into the amount box. Limit checks still happen only on
     * the add-cash tap.
     */
    override fun SuggestPointClick(itemviewmodel: SuggestPointModel, pos: Int) {
        addamount.setText(itemviewmodel.points)
    }
}

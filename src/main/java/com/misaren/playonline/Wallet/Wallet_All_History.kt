/*
 * A fragment that lists all of the user's wallet transactions. onCreateView binds the
 * RecyclerView, creates an empty list, and then starts AllHistoryList. That call posts the stored
 * credentials to the wallet-history endpoint. On a "success" response, each element of the "data"
 * array becomes a HistoryModel, and a new AllHistoryAdapter over the list is attached to the
 * RecyclerView. Until a response arrives, the RecyclerView has no adapter and shows nothing.
 */
package com.misaren.playonline.Wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.misaren.playonline.R
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import com.misaren.playonline.Wallet.Adapter.AllHistoryAdapter
import com.misaren.playonline.Wallet.Model.HistoryModel
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Wallet_All_History : Fragment() {

    /**
     * historylist is created before AllHistoryList runs, because the response callback clears it
     * and appends to it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wallet__all__history, container, false)

        allrv = view.findViewById(R.id.allrv)!!
        historylist = ArrayList()

        AllHistoryList()

        return view
    }

    /**
     * The adapter receives this same list instance, so the entries it shows are the ones filled by
     * the last successful response.
     */
    private lateinit var historylist: ArrayList<HistoryModel>
    private lateinit var allrv : RecyclerView
    /**
     * Assigned only after a successful response; it stays uninitialised otherwise.
     */
    private lateinit var allHistoryAdapter: AllHistoryAdapter

    //Wallet AllHistoryList
    fun AllHistoryList(){
        // requireContext is reached synchronously from onCreateView, where the fragment is
        // attached. A new Retrofit instance is built per call, with the same "/appapi/api/" suffix
        // as the other wallet screens.
        val retrofit = Retrofit.Builder()
            .baseUrl(SharedPrefUtils.getBaseUrl(requireContext())+"/appapi/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val retrofitAPI = retrofit.create(ApiPlaceHolder::class.java)
        val jsonObject = JsonObject()
        jsonObject.addProperty("apikey", SharedPrefUtils.getApikey(requireContext()))
        jsonObject.addProperty("appkey", SharedPrefUtils.getAppKey(requireContext()))
        jsonObject.addProperty("mid", SharedPrefUtils.getMid(requireContext()))
        jsonObject.addProperty("userid", SharedPrefUtils.getUserid(requireContext()))
        val call = retrofitAPI.walletHistory(jsonObject)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Non-200 responses and empty bodies leave the list untouched and show no message.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val string = response.body()!!.string()
                            val mainObject = JSONObject(string)
                            val mainStatus = mainObject.getString("status")
                            // Any status other than "success" also leaves the existing list as it
                            // was.
                            if (mainStatus == "success") {
                                val mainjsonArray = mainObject.getJSONArray("data")

                                // Clearing first keeps a repeated call from duplicating entries.
                                historylist.clear()
                                // Entries are added in array order, so a three-element array
                                // yields three rows in the order received. Each element must
                                // contain all eight keys. A missing key throws a JSONException
                                // partway through, which skips attaching the adapter.
                                for (i in 0 until mainjsonArray.length()) {
                                    val mainJsonObject = mainjsonArray.getJSONObject(i)

                                    val transId = mainJsonObject.getString("id")
                                    val transAmount = mainJsonObject.getString("amount")
                                    val transType = mainJsonObject.getString("trxn_type")
                                    val transStatus = mainJsonObject.getString("trxn_status")
                                    val transNote = mainJsonObject.getString("trxn_note")
                                    val transRef = mainJsonObject.getString("txn_ref")
                                    // The row's date and time come from the bid_date and bid_time
                                    // fields.
                                    val transDate = mainJsonObject.getString("bid_date")
                                    val transTime = mainJsonObject.getString("bid_time")

                                    historylist.add(
                                        HistoryModel(transId, transAmount,
                                            transType,
                                            transStatus,
                                            transNote,
                                            transRef,
                                            transDate,
                                            transTime
                                        )
                                    )

                                }

                                // Each successful response replaces both the layout manager and
                                // the adapter rather than notifying an existing adapter.
                                allrv.layoutManager = LinearLayoutManager(allrv.context)
                                allHistoryAdapter = AllHistoryAdapter(historylist)
                                allrv.adapter = allHistoryAdapter
                            }
                        }
                        catch (e: JSONException) {
                            (activity as? BaseActivity)?.showSnackBarRed("Catch")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

            }
        })
    }

}

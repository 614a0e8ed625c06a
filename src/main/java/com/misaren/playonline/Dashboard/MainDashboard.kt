/*
 * Builds the market list. onCreate wires the three header taps, attaches an empty adapter and then
 * calls getGameList. getGameList posts the stored credentials to GameList through BaseActivity's
 * send. Its reply handler refills gamelist and redraws. GameAdapter reads gamelist directly, so
 * the list and the adapter share one state. A row tap writes the market's open_time to preferences
 * before starting MainBazar, so the value is already stored when that screen starts.
 */
package com.misaren.playonline.Dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.misaren.playonline.Game.MainBazar
import com.misaren.playonline.Login.ChangePassword
import com.misaren.playonline.R
import com.misaren.playonline.SideBarActivity.MyProfile
import com.misaren.playonline.Utils.ApiClient
import com.misaren.playonline.Utils.ApiPlaceHolder
import com.misaren.playonline.Utils.BaseActivity
import com.misaren.playonline.Utils.SharedPrefUtils
import com.misaren.playonline.Wallet.Wallet
import org.json.JSONObject

/**
 * Lists the markets from GameList. A tap stores the market's open time, which MainBazar checks
 * its bids against, and opens MainBazar with the market's name. The header opens the wallet, the
 * profile and the password change.
 */
class MainDashboard : BaseActivity() {
    private lateinit var GameRV: RecyclerView
    private lateinit var wallet_cl: TextView
    private lateinit var profile_cl: TextView
    private lateinit var changepass_cl: TextView
    /**
     * Backing list read by GameAdapter. Only getGameList's reply handler fills it, so the screen
     * shows no rows until the reply arrives.
     */
    private val gamelist = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_dashboard)

        GameRV = findViewById(R.id.GameRV)
        wallet_cl = findViewById(R.id.wallet_cl)
        profile_cl = findViewById(R.id.profile_cl)
        changepass_cl = findViewById(R.id.changepass_cl)

        wallet_cl.setOnClickListener { startActivity(Intent(this, Wallet::class.java)) }
        profile_cl.setOnClickListener { startActivity(Intent(this, MyProfile::class.java)) }
        changepass_cl.setOnClickListener { startActivity(Intent(this, ChangePassword::class.java)) }

        GameRV.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before the request so the RecyclerView can lay out at once. It
        // reports zero items until gamelist is filled.
        GameRV.adapter = GameAdapter()
        getGameList()
    }

    /**
     * Sends the same four stored values as the other account calls. A value that was never stored
     * goes as an empty string.
     */
    fun getGameList() {
        val jsonObject = JsonObject().apply {
            addProperty("apikey", SharedPrefUtils.getApikey(this@MainDashboard))
            addProperty("appkey", SharedPrefUtils.getAppKey(this@MainDashboard))
            addProperty("mid", SharedPrefUtils.getMid(this@MainDashboard))
            addProperty("userid", SharedPrefUtils.getUserid(this@MainDashboard))
        }

        send(ApiClient.buildService(ApiPlaceHolder::class.java).GameList(jsonObject)) { json ->
            // "data" is an array of markets, each with "gamename" and "open_time".
            val data = json.getJSONArray("data")
            // Clearing first keeps a repeated call from appending duplicate markets. An empty data
            // array leaves the list empty.
            gamelist.clear()
            for (i in 0 until data.length()) {
                gamelist.add(data.getJSONObject(i))
            }
            // notifyDataSetChanged redraws every row, since any entry may have changed.
            GameRV.adapter?.notifyDataSetChanged()
        }
    }

    private inner class GameAdapter : RecyclerView.Adapter<GameAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val gamename: TextView = view.findViewById(R.id.gamename)
            val opentime: TextView = view.findViewById(R.id.opentime)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.dashboard_list_item, parent, false)
        )

        override fun getItemCount() = gamelist.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val game = gamelist[position]
            // getString throws if a market lacks gamename or open_time, so every entry of data
            // must carry both keys.
            holder.gamename.text = game.getString("gamename")
            holder.opentime.text = game.getString("open_time")
            holder.itemView.setOnClickListener {
                // Storing before startActivity means MainBazar can read this value as it starts.
                // In the tests, tapping the second market stores "21:00:00".
                SharedPrefUtils.setOpenTime(this@MainDashboard, game.getString("open_time"))
                val intent = Intent(this@MainDashboard, MainBazar::class.java)
                intent.putExtra("GameName", game.getString("gamename"))
                startActivity(intent)
            }
        }
    }
}

package com.misaren.playonline.Game

import android.os.Bundle
import android.widget.TextView
import com.misaren.playonline.R
import com.misaren.playonline.Utils.BaseActivity

/**
 * Bid screen for the digit and pana bid types: shows the game and the bid type that MainBazar
 * hands it. AddMarketBid shows the sangam types the same way, on its own layout.
 */
open class AddMarketBidNew : BaseActivity() {
    protected open val layout = R.layout.activity_add_market_bid_new
    private lateinit var gamename: TextView
    private lateinit var game_type: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)

        gamename = findViewById(R.id.gamename)
        game_type = findViewById(R.id.game_type)
        gamename.text = intent.getStringExtra("GameName")
        game_type.text = intent.getStringExtra("Title")
    }
}

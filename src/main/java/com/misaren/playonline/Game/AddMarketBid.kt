package com.misaren.playonline.Game

import com.misaren.playonline.R

/**
 * Bid screen for the half and full sangam bid types: shows the game and the bid type that
 * MainBazar hands it.
 */
class AddMarketBid : AddMarketBidNew() {
    override val layout = R.layout.activity_add_market_bid
}

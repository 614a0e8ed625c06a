/*
 * Holds one Starline game entry; its open time, status flags and result stay raw strings for
 * callers to interpret.
 */
package com.misaren.playonline.Starline.Model

class StarlineModel(val gameid:String,
                    val gamename:String,
                    val open_time:String,
                    val game_status:String,
                    val market_status:String,
                    val result:String,
                    val open_result_status:String){
}

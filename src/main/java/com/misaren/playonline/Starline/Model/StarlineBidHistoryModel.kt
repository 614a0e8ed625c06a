/*
 * Carries one bid history record, with its amount, date and time all kept as unparsed strings.
 */
package com.misaren.playonline.Starline.Model

class StarlineBidHistoryModel(
    val bid_id:String,
    val bid_text:String,
    val bid_amount:String,
    val bid_refid:String,
    val bid_date:String,
    val bid_time:String,
    val bid_datetime:String) {
}

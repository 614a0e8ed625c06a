package com.misaren.playonline.Wallet.Model

/**
 * One wallet transaction, with every field kept as the string the server sends.
 */
class HistoryModel(
    val trxn_id: String,
    val amount: String,
    val trxn_type: String,
    val trxn_status: String,
    val trxn_note: String,
    val txn_ref: String,
    val date: String,
    val time: String)

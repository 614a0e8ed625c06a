package com.misaren.playonline.Wallet.Model

/**
 * One suggested deposit amount, as the strings the server sends.
 */
class SuggestPointModel(val id: String, val points: String)

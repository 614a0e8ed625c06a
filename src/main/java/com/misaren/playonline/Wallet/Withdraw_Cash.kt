package com.misaren.playonline.Wallet

import android.os.Bundle
import com.misaren.playonline.R
import com.misaren.playonline.Utils.BaseActivity

/**
 * The withdraw screen that the wallet's withdraw controls open.
 */
class Withdraw_Cash : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_cash)
    }
}

/*
 * Puts Wallet_All_History into the R.id.main container of this screen.
 */
package com.misaren.playonline.Wallet

import android.os.Bundle
import com.misaren.playonline.R
import com.misaren.playonline.Utils.BaseActivity

/**
 * Hosts Wallet_All_History, the list of the user's wallet transactions.
 */
class Wallet_History : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_history)
        // After recreation the fragment manager restores the fragment itself. Adding it only when
        // there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main, Wallet_All_History())
                .commit()
        }
    }
}

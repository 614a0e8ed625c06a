package com.misaren.playonline.Login

import android.content.Intent
import android.os.Bundle
import com.misaren.playonline.Utils.BaseActivity

/**
 * The launcher: it opens the login screen and closes, so Back from login leaves the app.
 */
class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}

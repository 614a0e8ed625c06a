package com.misaren.playonline.Login

import android.os.Bundle
import com.misaren.playonline.R
import com.misaren.playonline.Utils.BaseActivity

/**
 * The screen the login screen's forgot-password link opens.
 */
class Forgot_Password : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
    }
}

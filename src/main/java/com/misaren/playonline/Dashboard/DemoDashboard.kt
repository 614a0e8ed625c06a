package com.misaren.playonline.Dashboard

import android.os.Bundle
import com.misaren.playonline.R
import com.misaren.playonline.Utils.BaseActivity

/**
 * Where demo accounts are sent instead of the real market and wallet screens.
 */
class DemoDashboard : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_dashboard)
    }
}

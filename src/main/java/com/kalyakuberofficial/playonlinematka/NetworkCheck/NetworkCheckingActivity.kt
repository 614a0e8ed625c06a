package com.kalyakuberofficial.playonlinematka.NetworkCheck

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.misaren.playonline.R

/**
 * The offline screen that BaseActivity and the screens open when there is no connection. It is no
 * BaseActivity, so resuming it while still offline does not open it again.
 */
class NetworkCheckingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_checking)
    }
}

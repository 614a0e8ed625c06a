package stubs

import android.app.Activity
import android.os.Looper
import com.misaren.playonline.Login.SplashScreen
import com.misaren.playonline.Utils.SharedPrefUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * STARTER, not a test: does the host's part. It starts the stub backend on loopback, points the
 * app at it, starts the launcher SplashScreen in Robolectric, opens the screen that it starts and
 * prints which screen was reached once the stub has answered it. The README's start command runs
 * it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val url = StubBackend().start()
        System.setProperty("playonline.base_url", url)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        // The login screen asks the backend for the app key as it opens.
        val end = System.currentTimeMillis() + 10_000
        while (SharedPrefUtils.getAppKey(screen).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Reached ${screen.javaClass.simpleName}; stub backend at $url answered with app key \"${SharedPrefUtils.getAppKey(screen)}\"")
    }
}

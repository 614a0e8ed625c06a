/*
 * Checks under Robolectric how MyFirebaseMessagingService turns a push into a notification, how a
 * screen's red and green snackbars are placed and tinted, and whether a screen opened offline
 * moves on to NetworkCheckingActivity. The push tests hand the service a RemoteMessage built from
 * string pairs and read the shadow NotificationManager.
 */
package com.misaren.playonline

import android.app.NotificationManager
import android.content.Context
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.firebase.messaging.RemoteMessage
import com.kalyakuberofficial.playonlinematka.NetworkCheck.NetworkCheckingActivity
import com.misaren.playonline.Login.Forgot_Password
import com.misaren.playonline.Login.SplashScreen
import com.misaren.playonline.Utils.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric gives each test a fresh application, so this list of posted notifications starts
     * empty in every test.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun receive(vararg fields: Pair<String, String>) {
        val bundle = Bundle()
        for ((key, value) in fields) bundle.putString(key, value)
        // A new service is created for each message, and onMessageReceived is called directly with
        // a bundle holding just the given pairs.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    @Test
    fun aNotificationMessageShowsTheAppNameAndBodyAndOpensTheSplashScreen() {
        // The gcm.n. keys give the RemoteMessage a notification part; the data-only test below
        // sends none of them.
        receive("gcm.n.e" to "1", "gcm.n.title" to "Result", "gcm.n.body" to "Morning Market result is out")
        val notification = notifications.allNotifications.single()
        // The title expected is the app name, not the sent title "Result".
        assertEquals("Play Online", shadowOf(notification).contentTitle)
        assertEquals("Morning Market result is out", shadowOf(notification).contentText)
        assertEquals(SplashScreen::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun aDataOnlyMessageShowsNothing() {
        receive("market" to "Morning Market", "result" to "123")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun snackbarsShowTheirTextAtTheTopInRedAndGreen() {
        val screen = open(Forgot_Password::class.java)
        // Each pass removes its bar at the end, so the next findViewById finds the new bar rather
        // than the old one with the same text.
        for ((show, colour) in listOf(screen::showSnackBarRed to R.color.red, screen::showSnackBarGreen to R.color.green)) {
            show("Saved")
            waitForSnackbar(screen, "Saved")
            // The text view's grandparent is the bar itself, which carries the layout gravity and
            // the tint.
            val bar = screen.findViewById<View>(com.google.android.material.R.id.snackbar_text).parent.parent as View
            assertEquals(Gravity.TOP, (bar.layoutParams as FrameLayout.LayoutParams).gravity)
            // The snackbar's layout keeps the tint it was given in a field of its own.
            val tint = bar.javaClass.superclass.getDeclaredField("backgroundTint").apply { isAccessible = true }
            assertEquals(screen.getColor(colour), (tint.get(bar) as ColorStateList).defaultColor)
            (bar.parent as ViewGroup).removeView(bar)
        }
    }

    @Test
    fun resumingOfflineOpensTheNetworkScreenWhichDoesNotOpenItself() {
        assertNull(shadowOf(open(Forgot_Password::class.java)).peekNextStartedActivity())

        // Robolectric reports a connected network until here, which is why the first opening
        // started nothing.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertOpens(open(Forgot_Password::class.java), NetworkCheckingActivity::class.java)
        // Opened while offline, the network screen must not start itself again.
        assertNull(shadowOf(open(NetworkCheckingActivity::class.java)).peekNextStartedActivity())
    }
}

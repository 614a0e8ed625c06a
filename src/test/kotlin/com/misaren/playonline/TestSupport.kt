package com.misaren.playonline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.misaren.playonline.Login.LoginActivity
import org.junit.Assert.assertEquals
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubBackend

/** One stub backend for the test run, on loopback; the app is pointed at it before it first asks. */
val stub: StubBackend by lazy {
    StubBackend().also { System.setProperty("playonline.base_url", it.start()) }
}

/**
 * Runs the main looper, where the app's replies arrive, until done() holds. Each turn moves the
 * looper's clock 100 ms, so a queued snackbar (under 3 s of that clock) takes some 30 turns, while
 * the 2 ms of real time a turn gives the stub's replies, which come in real time, their chance to land.
 */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(2)
    }
}

fun snackbar(activity: Activity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

fun waitForSnackbar(activity: Activity, text: String) {
    waitUntil("snackbar \"$text\"") { snackbar(activity) == text }
}

/** The HTML last given to the WebView, which goes base64-encoded so that "#" and "%" stay as written. */
fun loadedHtml(web: WebView): String {
    val page = shadowOf(web).lastLoadData
    assertEquals("base64", page.encoding)
    return String(Base64.decode(page.data, Base64.DEFAULT))
}

/** The next screen the activity starts, once it has started one. */
fun nextIntent(activity: Activity): Intent {
    waitUntil("a screen to start") { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

fun assertOpens(activity: Activity, screen: Class<*>): Intent {
    val intent = nextIntent(activity)
    assertEquals(screen.name, intent.component?.className)
    return intent
}

/** Opens the screen as the host does for the intent. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

fun type(activity: Activity, id: Int, text: String) {
    activity.findViewById<EditText>(id).setText(text)
}

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
}

/** Signs in through LoginActivity; returns the screen it opens. */
fun <T : Activity> signIn(phone: String, password: String): T {
    val login = open(LoginActivity::class.java)
    type(login, R.id.userephone, phone)
    type(login, R.id.userpassword, password)
    click(login, R.id.btn_login)
    return open(nextIntent(login))
}

/** A new verified user in the stub, with a phone no other test uses; returns the phone. */
fun newUser(password: String = "secret1"): String {
    val phone = "98" + (10_000_000..99_999_999).random()
    val from = com.google.gson.JsonObject().apply { addProperty("email", "test@example.com") }
    stub.addUser("Test User", phone, password, from).addProperty("verified", "1")
    return phone
}

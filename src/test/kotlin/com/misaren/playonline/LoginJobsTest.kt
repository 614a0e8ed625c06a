/*
 * Robolectric tests of sign-in, registration, OTP, password change and the notice page, run
 * against a stub backend. Each test goes through the real screens and then checks the Intent a
 * screen started, the preferences it wrote, or the stub's records. The stub is reset before every
 * test. stub.users exposes the accounts, stub.data holds the settings a test may change, and
 * stub.down lists routes a test makes fail.
 */
package com.misaren.playonline

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
import com.misaren.playonline.Login.ChangePassword
import com.misaren.playonline.Login.CrashPageActivity
import com.misaren.playonline.Login.Forgot_Password
import com.misaren.playonline.Login.LoginActivity
import com.misaren.playonline.Login.OTP_Activity
import com.misaren.playonline.Login.RegisterActivity
import com.misaren.playonline.Login.SplashScreen
import com.misaren.playonline.Utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Resetting before each test keeps accounts and settings changed by one test from leaking into
     * the next.
     */
    @Before
    fun resetStub() {
        stub.reset()
    }

    @Test
    fun splashScreenOpensLogin() {
        assertOpens(open(SplashScreen::class.java), LoginActivity::class.java)
    }

    @Test
    fun signInStoresTheAccountAndOpensTheDashboard() {
        val phone = newUser("secret1")
        val login = open(LoginActivity::class.java)
        // The sign-in is typed only after the screen has stored the stub's app key, so the login
        // request goes out with it.
        waitUntil("the app key") { SharedPrefUtils.getAppKey(login) == "stub-app-key" }
        type(login, R.id.userephone, phone)
        type(login, R.id.userpassword, "secret1")
        click(login, R.id.btn_login)
        assertOpens(login, MainDashboard::class.java)
        // The stored user id and api key must equal the stub record's id and apikey for the typed
        // phone.
        val user = stub.users.first { it["phone"].asString == phone }
        assertEquals(user["id"].asString, SharedPrefUtils.getUserid(login))
        assertEquals(user["apikey"].asString, SharedPrefUtils.getApikey(login))
    }

    @Test
    fun demoAccountGoesToDemoDashboard() {
        // 9000000000 with demo1234 is an account present after reset and marked as demo.
        // registerRefusesATakenPhoneAndMarksEmptyFields relies on this phone being taken.
        val demo = signIn<android.app.Activity>("9000000000", "demo1234")
        assertEquals(DemoDashboard::class.java, demo.javaClass)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val phone = newUser("secret1")
        val login = open(LoginActivity::class.java)
        type(login, R.id.userephone, phone)
        type(login, R.id.userpassword, "wrong")
        click(login, R.id.btn_login)
        waitForSnackbar(login, "Invalid phone number or password")
        // A null next started activity means the failed login opened no screen.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun loginShowsTheWhatsappNumberMarksEmptyFieldsAndOpensItsLinks() {
        // The number is written into the same "playonline" file SharedPrefUtils reads, before the
        // screen opens, so the screen shows it at once. Mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("playonline", 0).edit()
            .putString("whatsapp", "919876543210").commit()
        val login = open(LoginActivity::class.java)
        assertEquals("919876543210", login.findViewById<TextView>(R.id.phone).text.toString())
        click(login, R.id.phone)
        // The link is the whatsapp send URL with the stored number as its phone parameter.
        assertEquals(Uri.parse("http://api.whatsapp.com/send?phone=919876543210"), nextIntent(login).data)

        // The checks run in order: with both fields empty only the phone is marked. Once the phone
        // is filled, the password is marked.
        click(login, R.id.btn_login)
        assertEquals("Enter Phone No", login.findViewById<EditText>(R.id.userephone).error)
        type(login, R.id.userephone, "9811111111")
        click(login, R.id.btn_login)
        assertEquals("Enter Password", login.findViewById<EditText>(R.id.userpassword).error)

        click(login, R.id.textView_reg)
        assertOpens(login, RegisterActivity::class.java)
        // A fresh LoginActivity is opened because the first one has already started
        // RegisterActivity.
        val again = open(LoginActivity::class.java)
        click(again, R.id.textView_forgot)
        assertOpens(again, Forgot_Password::class.java)
    }

    /**
     * Fills in a fixed name and password with the given phone and taps register. It returns
     * without waiting; the caller asserts what follows.
     */
    private fun register(phone: String): RegisterActivity {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.username, "New User")
        type(register, R.id.userephone, phone)
        type(register, R.id.userpassword, "pass123")
        click(register, R.id.btn_register)
        return register
    }

    @Test
    fun registerWithoutOtpStepVerifiesAtOnceAndOpensTheDashboard() {
        // verify_otp set to "0" makes registration skip the OTP screen and go straight to the
        // dashboard.
        stub.data.addProperty("verify_otp", "0")
        val register = register("9822222222")
        assertOpens(register, MainDashboard::class.java)
        val user = stub.users.single { it["phone"].asString == "9822222222" }
        // The stub record is marked verified, and the phone is also kept in preferences.
        assertEquals("1", user["verified"].asString)
        assertEquals(user["apikey"].asString, SharedPrefUtils.getApikey(register))
        assertEquals("9822222222", SharedPrefUtils.getPhone(register))
    }

    @Test
    fun registerWithOtpStepTakesTheTypedCode() {
        // assertOpens returns the started Intent, and open launches it, so the test continues on
        // the OTP screen.
        val otpScreen = open<OTP_Activity>(assertOpens(register("9833333333"), OTP_Activity::class.java))
        // "0" serves as a code that does not match the stub's otp for this user.
        type(otpScreen, R.id.otp, "0")
        click(otpScreen, R.id.verify_otp)
        waitForSnackbar(otpScreen, "Invalid OTP")

        type(otpScreen, R.id.otp, stub.users.single { it["phone"].asString == "9833333333" }["otp"].asString)
        click(otpScreen, R.id.verify_otp)
        assertOpens(otpScreen, MainDashboard::class.java)
        // The stored user id equals the stub's user count, which holds when the new account's id
        // is its position in the user list.
        assertEquals(stub.users.size.toString(), SharedPrefUtils.getUserid(otpScreen))
    }

    @Test
    fun registerRefusesATakenPhoneAndMarksEmptyFields() {
        // 9000000000 is the demo account present after reset, so registering it again is refused.
        waitForSnackbar(register("9000000000"), "Phone number already registered")

        val register = open(RegisterActivity::class.java)
        // Each tap marks only the first empty field, in the order username, phone, password.
        click(register, R.id.btn_register)
        assertEquals("Enter Username", register.findViewById<EditText>(R.id.username).error)
        type(register, R.id.username, "New User")
        click(register, R.id.btn_register)
        assertEquals("Enter Phone No", register.findViewById<EditText>(R.id.userephone).error)
        type(register, R.id.userephone, "9844444444")
        click(register, R.id.btn_register)
        assertEquals("Enter Password", register.findViewById<EditText>(R.id.userpassword).error)
    }

    @Test
    fun registerFallsBackToTheNextRouteOnANonOkReply() {
        stub.data.addProperty("verify_otp", "0")
        // The first three register routes fail, and registration still succeeds through
        // user-reg-acc.
        stub.down.addAll(listOf("user-register", "user-create-acc", "user-new-reg"))
        assertOpens(register("9855555555"), MainDashboard::class.java)

        // With all four routes down, the error reply is shown and no account with that phone is
        // created.
        stub.down.add("user-reg-acc")
        waitForSnackbar(register("9866666666"), "Response 200 Error")
        assertTrue(stub.users.none { it["phone"].asString == "9866666666" })
    }

    @Test
    fun changePasswordFromTheDashboard() {
        val phone = newUser("secret1")
        val dashboard = signIn<MainDashboard>(phone, "secret1")
        click(dashboard, R.id.changepass_cl)
        val change = open<ChangePassword>(assertOpens(dashboard, ChangePassword::class.java))
        type(change, R.id.password, "newpass")
        type(change, R.id.confirmpassword, "other")
        click(change, R.id.changepass_btn)
        // A mismatch is reported with a toast, not a snackbar.
        assertEquals("Password Not Match", ShadowToast.getTextOfLatestToast())

        type(change, R.id.confirmpassword, "newpass")
        click(change, R.id.changepass_btn)
        // A successful change returns the user to LoginActivity.
        assertOpens(change, LoginActivity::class.java)

        // Afterwards the old password is refused and the new one reaches the main dashboard.
        val login = open(LoginActivity::class.java)
        type(login, R.id.userephone, phone)
        type(login, R.id.userpassword, "secret1")
        click(login, R.id.btn_login)
        waitForSnackbar(login, "Invalid phone number or password")
        assertEquals(MainDashboard::class.java, signIn<android.app.Activity>(phone, "newpass").javaClass)
    }

    @Test
    fun noticePageShowsTheNoticeAndItsUpdateLink() {
        val page = open(CrashPageActivity::class.java)
        val update = page.findViewById<View>(R.id.appupdateCL)
        // The notice arrives asynchronously, and the update section becoming visible shows that
        // the reply has been applied.
        waitUntil("the update section") { update.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.crashimg).visibility)
        val web = page.findViewById<WebView>(R.id.webviewcrash)
        assertEquals(View.VISIBLE, web.visibility)
        // The WebView must hold exactly the stub's crash_message as its HTML.
        assertEquals(stub.data.getAsJsonObject("notice")["crash_message"].asString, loadedHtml(web))

        click(page, R.id.appUpdateButton)
        val intent = nextIntent(page)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://app-backend.example/download/playonline.apk"), intent.data)
    }

    @Test
    fun noticePageHidesWhatTheNoticeLacks() {
        val notice = stub.data.getAsJsonObject("notice")
        // An empty image, message or link hides the view that would show it.
        for (key in listOf("crash_image", "crash_message", "download_apk_link")) notice.addProperty(key, "")
        val page = open(CrashPageActivity::class.java)
        waitUntil("the empty parts hidden") {
            page.findViewById<View>(R.id.crashimg).visibility == View.GONE &&
                page.findViewById<View>(R.id.webviewcrash).visibility == View.GONE
        }
        assertEquals(View.GONE, page.findViewById<View>(R.id.appupdateCL).visibility)

        // Removing download_apk_link altogether, rather than emptying it, makes the page show the
        // "Catch" snackbar instead.
        notice.remove("download_apk_link")
        waitForSnackbar(open(CrashPageActivity::class.java), "Catch")
    }
}

package com.misaren.playonline

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
import com.misaren.playonline.Login.Forgot_Password
import com.misaren.playonline.Login.LoginActivity
import com.misaren.playonline.Login.RegisterActivity
import com.misaren.playonline.Login.SplashScreen
import com.misaren.playonline.Utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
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
        waitUntil("the app key") { SharedPrefUtils.getAppKey(login) == "stub-app-key" }
        type(login, R.id.userephone, phone)
        type(login, R.id.userpassword, "secret1")
        click(login, R.id.btn_login)
        assertOpens(login, MainDashboard::class.java)
        val user = stub.users.first { it["phone"].asString == phone }
        assertEquals(user["id"].asString, SharedPrefUtils.getUserid(login))
        assertEquals(user["apikey"].asString, SharedPrefUtils.getApikey(login))
    }

    @Test
    fun demoAccountGoesToDemoDashboard() {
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
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun emptyFieldsAreMarkedAndLinksOpenTheirScreens() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.btn_login)
        assertEquals("Enter Phone No", login.findViewById<EditText>(R.id.userephone).error)
        type(login, R.id.userephone, "9811111111")
        click(login, R.id.btn_login)
        assertEquals("Enter Password", login.findViewById<EditText>(R.id.userpassword).error)

        click(login, R.id.textView_reg)
        assertOpens(login, RegisterActivity::class.java)
        click(open<LoginActivity>(Intent(login, LoginActivity::class.java)), R.id.textView_forgot)
    }
}

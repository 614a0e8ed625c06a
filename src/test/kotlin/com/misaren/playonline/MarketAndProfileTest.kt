/*
 * Robolectric tests of the path from the dashboard into a market and its bid screens, the
 * open-time rule MainBazar applies to jodi and sangam, the demo redirect and the profile screen.
 * The stub is reset before each test. Open times are written through SharedPrefUtils before
 * MainBazar starts, and that is the value the checks are made against.
 */
package com.misaren.playonline

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
import com.misaren.playonline.Game.AddMarketBid
import com.misaren.playonline.Game.AddMarketBidNew
import com.misaren.playonline.Game.MainBazar
import com.misaren.playonline.SideBarActivity.MyProfile
import com.misaren.playonline.Utils.SharedPrefUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketAndProfileTest {
    @Before
    fun resetStub() {
        stub.reset()
    }

    /**
     * Reads a view's text as a String, so asserts compare plain strings.
     */
    private fun text(activity: android.app.Activity, id: Int) =
        activity.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardOpensTheTappedMarketAndItsBidScreen() {
        val dashboard = signIn<MainDashboard>(newUser(), "secret1")
        val games = dashboard.findViewById<RecyclerView>(R.id.GameRV)
        // The stub serves two markets, so two children means the GameList reply has been bound.
        waitUntil("the market list") { games.childCount == 2 }
        // Position 1 is the second market, Night Market, whose open time is 21:00:00.
        games.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("21:00:00", SharedPrefUtils.getOpenTime(dashboard))

        val bazar = open<MainBazar>(assertOpens(dashboard, MainBazar::class.java))
        assertEquals("Night Market", text(bazar, R.id.gamename))
        // A new account's balance reads "0" once MainBazar's wallet reply has arrived.
        waitUntil("the balance") { text(bazar, R.id.wallet_amount) == "0" }
        click(bazar, R.id.single_digit)
        val bid = open<AddMarketBidNew>(assertOpens(bazar, AddMarketBidNew::class.java))
        // Besides the GameName and Title it shows, the digit screen is handed a Tag extra.
        assertEquals("singledigit", bid.intent.getStringExtra("Tag"))
        assertEquals("Night Market", text(bid, R.id.gamename))
        assertEquals("Single Digit", text(bid, R.id.game_type))
    }

    /**
     * Stores the open time first, because MainBazar reads it as it starts, then opens the market
     * as Morning Market.
     */
    private fun bazar(openTime: String): MainBazar {
        SharedPrefUtils.setOpenTime(RuntimeEnvironment.getApplication(), openTime)
        return open(Intent(RuntimeEnvironment.getApplication(), MainBazar::class.java).putExtra("GameName", "Morning Market"))
    }

    @Test
    fun jodiAndSangamAreRefusedAfterTheOpenTime() {
        newUser().let { signIn<MainDashboard>(it, "secret1") }
        // 00:00:00 is already past in every second of the day but the first, so each jodi and
        // sangam tap is refused.
        val bazar = bazar("00:00:00")
        for (id in listOf(R.id.jodi_digit, R.id.sangam_half, R.id.sangam_full)) {
            click(bazar, id)
            waitForSnackbar(bazar, "Bid can't be place!!")
            // A refused tap starts no screen.
            assertNull(shadowOf(bazar).peekNextStartedActivity())
        }
    }

    @Test
    fun jodiAndSangamAreTakenUpToTheOpenTime() {
        newUser().let { signIn<MainDashboard>(it, "secret1") }
        // 23:59:59 is still ahead in every second of the day but the last, so the bids are taken.
        val before = bazar("23:59:59")
        click(before, R.id.sangam_full)
        val sangam = assertOpens(before, AddMarketBid::class.java)
        assertEquals("Full Sangam", sangam.getStringExtra("Title"))
        assertEquals("fullsangam", sangam.getStringExtra("Tag"))
        // AddMarketBid shows the Title extra as its bid type.
        assertEquals("Full Sangam", text(open<AddMarketBid>(sangam), R.id.game_type))
        click(before, R.id.sangam_half)
        assertEquals("Half Sangam", assertOpens(before, AddMarketBid::class.java).getStringExtra("Title"))

        // At the open time itself: wait for a new second, then tap within it.
        val second = System.currentTimeMillis() / 1000
        // Starting at a fresh second leaves nearly a full second to tap before the clock passes
        // the stored HH:mm:ss.
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(5)
        // opentime is set on the running screen to the current second. The jodi tap being taken
        // shows that a time equal to the open time still counts as not past.
        before.opentime = SimpleDateFormat("HH:mm:ss").format(Date())
        click(before, R.id.jodi_digit)
        assertEquals("Jodi Digit", assertOpens(before, AddMarketBidNew::class.java).getStringExtra("Title"))
    }

    @Test
    fun marketSendsADemoAccountToTheDemoDashboard() {
        signIn<DemoDashboard>("9000000000", "demo1234")
        // For a demo account, MainBazar opens DemoDashboard instead of staying on the market.
        assertOpens(bazar("23:59:59"), DemoDashboard::class.java)
    }

    @Test
    fun profileLoadsAndSavesNameAndEmail() {
        val phone = newUser()
        val dashboard = signIn<MainDashboard>(phone, "secret1")
        click(dashboard, R.id.profile_cl)
        val profile = open<MyProfile>(assertOpens(dashboard, MyProfile::class.java))
        waitUntil("the profile") { text(profile, R.id.name) == "Test User" }
        assertEquals("test@example.com", text(profile, R.id.email))
        assertEquals(phone, text(profile, R.id.number))
        waitUntil("the balance") { text(profile, R.id.wallet_amount) == "0" }

        type(profile, R.id.name, "Renamed User")
        type(profile, R.id.email, "renamed@example.com")
        click(profile, R.id.submit)
        waitForSnackbar(profile, "Profile updated")
        // Saving changes the stub's record, not only the screen.
        val user = stub.users.single { it["phone"].asString == phone }
        assertEquals("Renamed User", user["username"].asString)
        assertEquals("renamed@example.com", user["email"].asString)
    }

    @Test
    fun profileRefusesAnEmptyEmailOrName() {
        signIn<MainDashboard>(newUser(), "secret1")
        val profile = open(MyProfile::class.java)
        waitUntil("the profile") { text(profile, R.id.name) == "Test User" }
        // Each empty field gets its own message, and the name is checked before the email.
        profile.findViewById<EditText>(R.id.name).setText("")
        click(profile, R.id.submit)
        waitForSnackbar(profile, "Enter name")
        profile.findViewById<EditText>(R.id.email).setText("")
        click(profile, R.id.submit)
        waitForSnackbar(profile, "Enter email Id")
        // The stub still holds the old name, so neither refused submit changed the account.
        assertEquals("Test User", stub.users.last()["username"].asString)
    }
}

package com.misaren.playonline

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misaren.playonline.Dashboard.DemoDashboard
import com.misaren.playonline.Dashboard.MainDashboard
import com.misaren.playonline.Utils.SharedPrefUtils
import com.misaren.playonline.Wallet.Add_Cash
import com.misaren.playonline.Wallet.Wallet
import com.misaren.playonline.Wallet.Wallet_All_History
import com.misaren.playonline.Wallet.Wallet_History
import com.misaren.playonline.Wallet.Withdraw_Cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    @Before
    fun resetStub() {
        // stub is one backend for the whole run, so settings or down routes that a test changes
        // are undone here.
        stub.reset()
        // A stand-in UPI payment app, which the "Pay with" chooser finds; the tests answer for it.
        val app = ComponentName("com.example.upi", "com.example.upi.PayActivity")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(app)
        // Implicit intents resolve only to activities with a matching filter, and startActivity
        // needs CATEGORY_DEFAULT on it.
        packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_CHOOSER).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun wallet(): Wallet {
        // Each call signs in a new user with its own phone, so the balance starts at 0 and the
        // history is empty.
        val dashboard = signIn<MainDashboard>(newUser(), "secret1")
        click(dashboard, R.id.wallet_cl)
        return open(assertOpens(dashboard, Wallet::class.java))
    }

    private fun addCash(): Add_Cash {
        val wallet = wallet()
        // Add_Cash checks amounts against limits that the wallet's reply stores in shared
        // preferences, so they must be in place before it opens.
        waitUntil("the deposit limits") { SharedPrefUtils.getMaxDeposite(wallet) == "10000" }
        click(wallet, R.id.addcashbtn)
        val addCash = open<Add_Cash>(assertOpens(wallet, Add_Cash::class.java))
        // Add_Cash shows "₹ 0" where Wallet shows "0 Rs"; this text appearing marks its own
        // account reply as handled.
        waitUntil("the balance") { text(addCash, R.id.walletbalance) == "₹ 0" }
        return addCash
    }

    /** Pays the amount through the chooser; the payment app answers with status. */
    private fun pay(addCash: Add_Cash, amount: String, status: String): Intent {
        type(addCash, R.id.addamount, amount)
        click(addCash, R.id.addcash)
        // Taking the record off the shadow's queue lets a later payment find its own chooser.
        val chooser = shadowOf(addCash).nextStartedActivityForResult
        assertNotNull("the chooser opens", chooser)
        // The payment app's answer goes straight to the screen, with txnId built from the amount,
        // e.g. TXN300 for 300.
        shadowOf(addCash).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra("Status", status).putExtra("txnId", "TXN$amount").putExtra("ApprovalRefNo", "REF1"))
        return chooser.intent
    }

    @Test
    fun walletShowsTheBalanceStoresTheLimitsAndOpensEachScreen() {
        val wallet = wallet()
        waitUntil("the balance") { text(wallet, R.id.walletbalance) == "0 Rs" }
        assertEquals("100", SharedPrefUtils.getMinDeposite(wallet))
        assertEquals("10000", SharedPrefUtils.getMaxDeposite(wallet))
        val screens = mapOf(
            R.id.addfundiv to Add_Cash::class.java, R.id.addcashbtn to Add_Cash::class.java,
            R.id.add_cash to Add_Cash::class.java, R.id.withdrawfundiv to Withdraw_Cash::class.java,
            R.id.withdraw_cash to Withdraw_Cash::class.java, R.id.wallethistoryiv to Wallet_History::class.java,
            R.id.wallet_history to Wallet_History::class.java)
        // assertOpens takes each started screen off the queue, so each click is checked against
        // the screen it alone started.
        for ((control, screen) in screens) {
            click(wallet, control)
            open<Activity>(assertOpens(wallet, screen))
        }
    }

    @Test
    fun walletSendsADemoAccountToTheDemoDashboard() {
        signIn<DemoDashboard>("9000000000", "demo1234")
        // A demo account opening Wallet is expected to be sent on to the demo dashboard.
        assertOpens(open(Wallet::class.java), DemoDashboard::class.java)
    }

    @Test
    fun addCashPaysBySuggestedAmountAndRaisesTheBalance() {
        val addCash = addCash()
        val suggested = addCash.findViewById<RecyclerView>(R.id.SuggestPointRV)
        waitUntil("the suggested amounts") { suggested.childCount == 4 }
        // Of the four suggested amounts, position 1 is expected to be 500.
        suggested.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("500", text(addCash, R.id.addamount))
        assertEquals(stub.data["offline_message"].asString, loadedHtml(addCash.findViewById(R.id.webview)))

        click(addCash, R.id.addcash)
        val chooser = shadowOf(addCash).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The chooser wraps the UPI intent in EXTRA_INTENT; in its upi: link, pa, pn and am carry
        // payee address, payee name and amount.
        val upi = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        assertEquals("upi", upi.scheme)
        assertEquals("playonline@upi", upi.getQueryParameter("pa"))
        assertEquals("Play Online", upi.getQueryParameter("pn"))
        assertEquals("5411", upi.getQueryParameter("mcc"))
        assertEquals("500", upi.getQueryParameter("am"))

        shadowOf(addCash).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra("Status", "SUCCESS").putExtra("txnId", "TXN1").putExtra("ApprovalRefNo", "REF1"))
        // A success shows a dialog with the done button before the stub's reply raises the balance
        // to "500", shown without a currency sign.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.done))
        waitUntil("the new balance") { text(addCash, R.id.walletbalance) == "500" }
        assertEquals("Points added", snackbar(addCash))
    }

    @Test
    fun addCashRefusesAmountsOutsideTheLimits() {
        val addCash = addCash()
        // 99 is one below the minimum of 100, and 10001 is one above the maximum of 10000.
        type(addCash, R.id.addamount, "99")
        click(addCash, R.id.addcash)
        waitForSnackbar(addCash, "Minimum deposit is 100 points")
        type(addCash, R.id.addamount, "10001")
        click(addCash, R.id.addcash)
        waitForSnackbar(addCash, "Maximum deposit is 10000 points")
        assertNull(shadowOf(addCash).peekNextStartedActivity())
    }

    @Test
    fun addCashTogglesOnlineAndOfflineAndShowsOnlyOnlineWithoutAnOfflineMessage() {
        val addCash = addCash()
        fun shown(id: Int) = addCash.findViewById<View>(id).visibility
        click(addCash, R.id.offlinepaymentiv)
        assertEquals(View.VISIBLE, shown(R.id.offlinepaymentCL))
        assertEquals(View.GONE, shown(R.id.onliepaymentCL))
        click(addCash, R.id.onlinepaymentiv)
        assertEquals(View.GONE, shown(R.id.offlinepaymentCL))
        assertEquals(View.VISIBLE, shown(R.id.onliepaymentCL))

        // With an empty offline message the stub answers with no entries, and a second addCash()
        // signs another user in to load it.
        stub.data.addProperty("offline_message", "")
        val online = addCash()
        waitUntil("the offline part hidden") { online.findViewById<View>(R.id.webview).visibility == View.INVISIBLE }
        assertEquals(View.GONE, online.findViewById<View>(R.id.offlinepaymentiv).visibility)
        assertEquals(View.GONE, online.findViewById<View>(R.id.offlinepaymentCL).visibility)
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.onliepaymentCL).visibility)
    }

    @Test
    fun addCashTakesATapBeforeItsAccountReplyOrAfterItFails() {
        signIn<MainDashboard>(newUser(), "secret1")
        // Opened before the wallet's reply stored the deposit limits.
        val first = open(Add_Cash::class.java)
        type(first, R.id.addamount, "50")
        click(first, R.id.addcash)
        waitUntil("the balance") { text(first, R.id.walletbalance) == "₹ 0" }
        // Once this screen's own account reply has shown the balance, 50 is refused against the
        // stored minimum.
        click(first, R.id.addcash)
        waitForSnackbar(first, "Minimum deposit is 100 points")

        // The limits are stored now; the account check that brings the payee fails.
        stub.down.add("user-checkaccount")
        // The stub answers the downed route with 503, and the screen is expected to show "Response
        // 200 Error"; the chooser still opens on the limits stored before.
        val second = open(Add_Cash::class.java)
        waitForSnackbar(second, "Response 200 Error")
        type(second, R.id.addamount, "500")
        click(second, R.id.addcash)
        assertNotNull("the chooser opens", shadowOf(second).nextStartedActivityForResult)
    }

    @Test
    fun aFailedPaymentShowsTheFailPopupWhoseRetryPaysAgain() {
        val addCash = addCash()
        val first = pay(addCash, "300", "FAILURE")
        val popup: AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        waitForSnackbar(addCash, "Payment failed")
        assertEquals("₹ 0", text(addCash, R.id.walletbalance))
        popup.findViewById<View>(R.id.retry).performClick()
        val again = shadowOf(addCash).nextStartedActivityForResult.intent
        // Retry must open a chooser for the same upi: link, so same payee and amount 300.
        assertEquals(first.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data,
            again.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }

    @Test
    fun historyReplyAfterTheListIsClosedIsDropped() {
        signIn<MainDashboard>(newUser(), "secret1")
        val history = open(Wallet_History::class.java)
        val list = history.findViewById<RecyclerView>(R.id.allrv)
        waitUntil("the history") { list.adapter != null }
        val shown = list.adapter
        val fragment = history.supportFragmentManager.findFragmentById(R.id.main) as Wallet_All_History
        // Asks for the history a second time and removes the fragment before that reply arrives.
        fragment.AllHistoryList()
        // The list is closed before the reply comes.
        history.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // The test ends only once the list holds another adapter, so the late reply must be
        // handled without an exception.
        waitUntil("the late reply") { list.adapter !== shown }
    }

    @Test
    fun historyListsEveryTransactionNewestFirst() {
        val addCash = addCash()
        pay(addCash, "700", "SUCCESS")
        waitUntil("the new balance") { text(addCash, R.id.walletbalance) == "700" }
        pay(addCash, "200", "FAILURE")
        waitForSnackbar(addCash, "Payment failed")

        val history = open(Wallet_History::class.java)
        val list = history.findViewById<RecyclerView>(R.id.allrv)
        // A childCount of 2 means both rows are laid out, which findViewHolderForAdapterPosition
        // needs in order to return a holder.
        waitUntil("the history") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Newest first: the failed 200 is at position 0, and the earlier successful 700 is at
        // position 1.
        assertEquals("200", newest.findViewById<TextView>(R.id.points).text.toString())
        assertEquals("failed", newest.findViewById<TextView>(R.id.status).text.toString())
        val oldest = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("700", oldest.findViewById<TextView>(R.id.points).text.toString())
        assertEquals("success", oldest.findViewById<TextView>(R.id.status).text.toString())
    }
}

/*
 * Covers the two logins: the admin's login to the router, with its saved logins, and a worker's
 * login through an account tied to SERIAL. Top-level helpers write the database nodes a worker
 * login reads, a worker account under usersWork and the router login under MySerial, and they
 * drive LoginUserWork. workerLogin chains these steps and waits until the worker dashboard has
 * loaded, so tests elsewhere can start from there. Checks read toasts and started activities, and
 * they wait wherever the app answers only after a router or database round trip.
 */
package com.zenvato.wifime

import android.content.Context
import android.widget.RadioButton
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The serial number shared by the worker account and the router record, so the two match.
 */
const val SERIAL = "8C2E07A1B4F3"

/**
 * The app's own SharedPreferences file of that name, used to seed and read saved logins.
 */
fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

/** A point-of-sale account of the signed-in admin on the stand-in's router, as AddUserWork writes it. */
fun workerAccount(idWork: String, active: String = "Yes") = FirebaseDatabase.getInstance().getReference("usersWork/sara1234")
    .setValue(AccountOfUser(FirebaseAuth.getInstance().uid!!, "sara", "1234", SERIAL, active, idWork))

/** The router login that the admin's dashboard keeps under the router's serial number. */
fun registeredRouter() = FirebaseDatabase.getInstance().getReference("MySerial/$SERIAL").setValue(
    MyInfo(FirebaseAuth.getInstance().uid!!, "Owner", Router.USER, Router.PASSWORD, "127.0.0.1", Router.port.toString(), 1000))

/**
 * Types the worker's name and password into LoginUserWork and taps the login button. The defaults
 * match the record workerAccount writes, and the screen is returned without waiting for an answer.
 */
fun workerScreen(name: String = "sara", password: String = "1234") = Robolectric.buildActivity(LoginUserWork::class.java).setup().get().also {
    it.type(R.id.text_name_userWork_login, name)
    it.type(R.id.text_passowrd_userWork_login, password)
    it.clickText("دخول")
}

/** Logs a worker with the given permission tags in and returns the worker dashboard once its data is loaded. */
fun workerLogin(idWork: String): MinorOptions {
    // Both the account and the router record must exist before the login reads them.
    workerAccount(idWork)
    registeredRouter()
    val screen = workerScreen()
    // The next activity starts only after the background checks complete, so the helper waits for
    // it before taking it.
    waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
    return next(screen, MinorOptions::class.java).also { m -> waitUntil { m.waitLoad.state == "success" } }
}

@RunWith(RobolectricTestRunner::class)
class RouterLoginTest {
    @Before fun setUp() { Router.start(); signedInAccount() }
    @After fun tearDown() = Router.stop()

    /**
     * Fills the router form with the local router's address and login and submits it; the password
     * or port can be overridden to fail one check.
     */
    private fun fill(screen: login, password: String = Router.PASSWORD, port: String = Router.port.toString()) {
        screen.type(R.id.text_ip_accountMikrotik_login, "127.0.0.1")
        screen.type(R.id.text_port_accountMikrotik_login, port)
        screen.type(R.id.text_name_accountMikrotik_login, Router.USER)
        screen.type(R.id.text_passowrd_accountMikrotik_login, password)
        screen.clickText("الدخول إلى الشبكة")
    }

    /**
     * A good login connects the account shared with MainOptions and saves the address, port, user
     * and password under AccountWifi. The dashboard then shows the router's identity.
     */
    @Test
    fun adminLogsInAndTheLoginIsSaved() {
        val dashboard = adminLogin()
        assertTrue(login.account!!.isConnected)
        assertEquals(login.account, MainOptions.Account)
        val saved = prefs("AccountWifi")
        assertEquals(listOf("127.0.0.1", Router.port.toString(), Router.USER, Router.PASSWORD),
            listOf("ipAddress", "port", "name", "Password").map { saved.getString(it, null) })
        waitUntil { dashboard.findViewById<TextView>(R.id.txtIdentity).text.toString() == "هوية الجهاز : MikroTik-Office" }
    }

    /**
     * Saved logins sit in AccountWifi, AccountWifi1 and AccountWifi2. The first fills the form,
     * the second labels a radio button, and with AccountWifi2 empty the third button is disabled.
     * Picking the second and logging in leaves AccountWifi unchanged and writes no AccountWifi2.
     */
    @Test
    fun aSavedLoginIsPickedFromTheRadioGroup() {
        prefs("AccountWifi").edit().putString("ipAddress", "10.0.0.9").putString("port", "8728").putString("name", "office").putString("Password", "pw").commit()
        prefs("AccountWifi1").edit().putString("ipAddress", "127.0.0.1").putString("port", Router.port.toString()).putString("name", Router.USER).putString("Password", Router.PASSWORD).commit()
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        fun field(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("10.0.0.9", "8728", "office"), listOf(field(R.id.text_ip_accountMikrotik_login), field(R.id.text_port_accountMikrotik_login), field(R.id.text_name_accountMikrotik_login)))
        val second = screen.findViewById<RadioButton>(R.id.login2User)
        assertEquals("أسم المستخدم : admin | عنوان الشبكة : 127.0.0.1", second.text.toString())
        assertFalse(screen.findViewById<RadioButton>(R.id.login3User).isEnabled)
        second.performClick()
        assertEquals(listOf("127.0.0.1", Router.port.toString(), Router.USER), listOf(field(R.id.text_ip_accountMikrotik_login), field(R.id.text_port_accountMikrotik_login), field(R.id.text_name_accountMikrotik_login)))
        screen.clickText("الدخول إلى الشبكة")
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        next(screen, MainOptions::class.java)
        assertEquals("office", prefs("AccountWifi").getString("name", null))
        assertFalse(prefs("AccountWifi2").contains("name"))
    }

    /**
     * A non-numeric port is refused at once with no progress dialog, while a wrong password is
     * refused only after the router answers. With the profile node removed and myUser cleared, the
     * login is refused after a wait. Once signed out, it is refused at once, and no activity
     * starts.
     */
    @Test
    fun loginChecksThePortTheRouterAndTheAppAccount() {
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        fill(screen, port = "87a")
        assertTrue(toastShown("تأكد من بيانات Port"))
        assertFalse(screen.myDialog.isShowing)
        fill(screen, password = "wrong")
        waitUntil { toastShown("تأكد من البيانات الخاصة بالشبكة") }
        // a free app whose account profile is not read yet
        FirebaseDatabase.getInstance().getReference("usersScriptShare/${FirebaseAuth.getInstance().uid}").removeValue()
        login.myUser = null
        fill(screen)
        waitUntil { toastShown("تأكد من وجود أتصال أنترنت في الشبكة") }
        FirebaseAuth.getInstance().signOut()
        fill(screen)
        assertTrue(toastShown("أولاً يجب عليك تسجيل حساب مستخدم لهذا التطبيق"))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theAppAdminsMessagesHoldTheLogin() {
        val uid = FirebaseAuth.getInstance().uid!!
        val db = FirebaseDatabase.getInstance()
        fun attempt(message: InfoMessageWearing): login {
            db.getReference("infoMessageUser").setValue(message)
            return Robolectric.buildActivity(login::class.java).setup().get().also { fill(it) }
        }
        val stopped = read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!.apply { messageUser = "انتهى اشتراكك" }
        db.getReference("usersScriptShare/$uid").setValue(stopped)
        val paid = attempt(InfoMessageWearing("No", "2.9", "info", "حدث التطبيق", "تنبيه", "تواصل معنا", 1000))
        assertTrue(toastShown("انتهى اشتراكك"))
        val newer = attempt(InfoMessageWearing("Yes", "3.0", "info", "حدث التطبيق", "تنبيه", "تواصل معنا", 1000))
        waitUntil { toastShown("حدث التطبيق") }
        val halted = attempt(InfoMessageWearing("Yes", "2.9", "error", "حدث التطبيق", "الخدمة متوقفة", "تواصل معنا", 1000))
        waitUntil { toastShown("الخدمة متوقفة") }
        for (screen in listOf(paid, newer, halted)) assertNull(shadowOf(screen).nextStartedActivity)
    }

    /**
     * The admin logs in and waits for the dashboard to load. The worker then logs in with idWork
     * "0,3" and reaches the same router, and one session named sara is recorded under
     * sessionWork/sara1234.
     */
    @Test
    fun workerLogsInToTheRouterItsAdminRegistered() {
        val admin = adminLogin()
        waitUntil { admin.waitLoad.state == "success" }
        workerAccount("0,3")
        val screen = workerScreen()
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val minor = next(screen, MinorOptions::class.java)
        waitUntil { minor.findViewById<TextView>(R.id.txtIdentity).text.toString() == "هوية الجهاز : MikroTik-Office" }
        assertTrue(MinorOptions.Account!!.isConnected)
        assertEquals("0,3", minor.userWork!!.idWork)
        val sessions = read("sessionWork/sara1234").children.map { it.getValue(SessionAccount::class.java)!!.username }
        assertEquals(listOf("sara"), sessions)
        waitUntil { minor.waitLoad.state == "success" }
    }

    @Test
    fun workerLoginChecksItsAccountItsAdminAndTheRouter() {
        workerScreen(password = "")
        assertTrue(toastShown("قم بإكمال البيانات"))
        workerScreen(password = "12.34")
        assertTrue(toastShown("خطاء في البيانات المدخلة"))
        workerScreen(password = "9999")
        waitUntil { toastShown("خطاء في البيانات المدخلة") }
        workerAccount("0", active = "No")
        workerScreen()
        waitUntil { toastShown("هذا الحساب غير مفعل من قبل إدارة الشبكة") }
        workerAccount("0")
        val screen = workerScreen()
        waitUntil { toastShown("تواصل مع إدارة التطبيق لكي يعمل معك التطبيق") }
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}

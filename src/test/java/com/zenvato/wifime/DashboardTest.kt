/*
 * Robolectric tests that drive the dashboard against a router that Router.start brings up before
 * each test. Each test seeds User Manager or Hotspot records through the API connection with cmd.
 * It then opens the dashboard as admin or as a worker and taps labelled views or tagged views.
 * Because results arrive asynchronously, it polls with waitUntil for text, toasts or loader state.
 * Afterwards it checks the router's rows and the Firebase paths the app wrote for the signed-in
 * account.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.hookedonplay.decoviewlib.DecoView
import me.legrange.mikrotik.ApiConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The Robolectric runner runs the activities on a shadowed main looper, so posted UI work runs
 * only when a test idles that looper, as settle and the five-second idle below do.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Connection the test uses to seed and inspect the router directly, independent of the app's
     * own session.
     */
    private lateinit var api: ApiConnection

    /**
     * The router must be started before Router.api() can hand out a connection, and the account is
     * signed in first so the dashboard and Firebase paths have a uid.
     */
    @Before fun setUp() { Router.start(); signedInAccount(); api = Router.api() }
    /**
     * Stopping the router after each test keeps seeded cards, logs and scripts from leaking into
     * the next test.
     */
    @After fun tearDown() = Router.stop()

    /**
     * Commands run one by one in argument order, so later commands can refer to records added by
     * earlier ones, such as a profile before the user activated on it.
     */
    private fun cmd(vararg commands: String) = commands.forEach { api.execute(it) }
    /**
     * Each row is a map of property names to values. Properties a record lacks are simply absent,
     * which is what assertNull on "password" relies on.
     */
    private fun rows(menu: String) = api.execute("$menu/print")
    /**
     * User Manager users are keyed by "username", so callers pass that key. Hotspot users keep the
     * default "name".
     */
    private fun names(menu: String, key: String = "name") = rows(menu).map { it[key] }

    /** A User Manager with two profiles and two cards: u1 active on "week", u2 expired after paying for "month". */
    private fun userManager() = cmd(
        "/tool/user-manager/customer/add login=shop",
        "/tool/user-manager/profile/add name=week price=5",
        "/tool/user-manager/profile/add name=month price=20",
        "/tool/user-manager/user/add username=u1 password=p1 customer=shop download-used=2500000 upload-used=500000 uptime-used=1h5m last-seen=jan/05/2024",
        "/tool/user-manager/user/create-and-activate-profile customer=shop numbers=u1 profile=week",
        "/tool/user-manager/user/add username=u2 customer=shop",
        "/tool/user-manager/payment/add user=u2 customer=shop profile=month price=2000 trans-start=jan/02/2024")

    /**
     * h1 stays enabled with uptime, traffic and a MAC for the search tests. h2 and h3 are
     * disabled, and they are the cards the delete-expired actions are expected to remove.
     */
    private fun hotspot() = cmd(
        "/ip/hotspot/user/add name=h1 password=x mac-address=AA:BB:CC:00:00:01 uptime=2h bytes-out=3000000",
        "/ip/hotspot/user/add name=h2 disabled=yes",
        "/ip/hotspot/user/add name=h3 disabled=yes")


    /**
     * Advances the main looper by 200 ms of virtual time, running the tasks posted within that
     * window, such as spinner selection callbacks and dialog setup.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Settling after fetching the newest dialog lets its posted initialisation finish before the
     * test reads or clicks its views.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { settle() }
    private fun Dialog.clickText(text: String) = window!!.decorView.clickText(text)
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Spinner.entries() = (0 until adapter.count).map { adapter.getItem(it).toString() }
    /**
     * Selects by visible label rather than by index, because entry order comes from the app, for
     * example profiles listed from the router.
     */
    private fun Spinner.choose(text: String) { setSelection(entries().indexOf(text)); settle() }

    /** Searches the open search dialog for a card, as the user picks where and types the name. */
    private fun Dialog.search(name: String, where: String = "في اليوزر مانجر") {
        // The search type is chosen first, because it decides whether the lookup targets User
        // Manager or Hotspot.
        findViewById<Spinner>(R.id.spinnerTypeSearch).choose(where)
        findViewById<EditText>(R.id.searchName).setText(name)
        clickText("بحث")
    }

    /**
     * Worker screens expose features as views tagged with numbers, so tests tap by tag instead of
     * by label.
     */
    private fun Activity.tap(tag: String) = window.decorView.findViewWithTag<View>(tag).performClick()

    @Test
    fun dashboardShowsTheRouter() {
        val dashboard = adminLogin()
        fun text(id: Int) = dashboard.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.txtIdentity) == "هوية الجهاز : MikroTik-Office" }
        waitUntil { text(R.id.txtVersion) == "الإصدار : 6.49.10 (long-term)" }
        // Uptime is live, so only the format is checked: a whole number of hours followed by
        // anything.
        assertTrue(text(R.id.txtTime), text(R.id.txtTime).matches(Regex("مدة التشغيل : \\d+ ساعة .*")))
        // The CPU series gains points over time, and an x of at least 1.0 shows polling has
        // produced more than the first sample.
        waitUntil { dashboard.cpuSeries.highestValueX >= 1.0 }
        // Five virtual seconds let the memory ring's animation settle before its series values are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val ring = dashboard.findViewById<DecoView>(R.id.drawMemory).series
        assertTrue(ring[0].visible)
        // A used-memory percentage strictly between 0 and 100 shows a real ratio was computed, not
        // an empty or full default.
        assertTrue("${ring[1].value}", ring[1].value > 0f && ring[1].value < 100f)
        // Opening the dashboard is expected to write exactly one record under this account's uid.
        assertEquals(1, read("OpenWifiMe/Android/${FirebaseAuth.getInstance().uid}").children.count())
    }

    @Test
    fun dataLoadFillsWhatTheOtherScreensRead() {
        userManager()
        loadedDashboard()
        assertEquals("shop", MainOptions.adminUserManager)
        assertEquals("admin", MainOptions.adminSystem)
        // u1's 3 is download-used 2500000 plus upload-used 500000, which totals 3000000. u2 has no
        // traffic, so it shows 0.
        assertEquals(listOf("u1 week 3", "u2 month 0"), MainOptions.allUserMain.map { "${it.name} ${it.profileUser} ${it.bytesOut}" })
        assertEquals(setOf("u1", "u2"), MainOptions.allPaymentMain.keys.toSet())
        assertEquals("week", MainOptions.allProfileMain["5"]!!.name)
        assertEquals("month", MainOptions.allProfileMain1["month"]!!.name)
        assertEquals("month", MainOptions.allUserFinish["u2"]!!.profileUser)
        // With two cards seeded, the load leaves "2", then "0", then "finish" in the router log,
        // in that order.
        assertEquals(listOf("2", "0", "finish"), rows("/log").map { it["message"] })
        // Load scripts are expected to be removed once their output is read, so the script list
        // drains to empty.
        waitUntil { rows("/system/script").isEmpty() }
        assertEquals(SERIAL, MainOptions.serialNumberDevice)
        val registered = read("MySerial/$SERIAL").getValue(MyInfo::class.java)!!
        // The stored port is a string, so Router.port is converted before comparing it to the
        // registered record.
        assertEquals(listOf("127.0.0.1", Router.port.toString(), Router.USER, Router.PASSWORD), listOf(registered.ip, registered.port, registered.username, registered.password))
    }

    @Test
    fun tooManyCardsStopTheLoadEvenAfterAnEarlierSmallCount() {
        // The pre-seeded "1", "0", "finish" log entries match the shape of a finished load with a
        // small count. The script then creates 15001 users and 10001 sessions, so the test checks
        // that the load acts on the fresh large count rather than on those stale entries.
        cmd("/log/add topics=script,info message=1", "/log/add topics=script,info message=0", "/log/add topics=script,info message=finish",
            "/system/script/add name=fill source=\"{:for i from=1 to=15001 do={/tool user user add username=\$i}; :for i from=1 to=10001 do={/tool user session add user=\$i}}\"",
            "/system/script/run number=fill", "/system/script/remove numbers=fill")
        val dashboard = adminLogin()
        waitUntil { dashboard.waitLoad.state == "error" }
        assertTrue(toastShown("عدد الكروت لديك كبير جداً لذا عليك حذف الكروت المنتهية ثم إعادة تسجيل الدخول مرة أخرى"))
    }

    @Test
    fun theDashboardHoldsTheTrialAndTheDeviceBinding() {
        val uid = FirebaseAuth.getInstance().uid!!
        val account = FirebaseDatabase.getInstance().getReference("usersScriptShare/$uid")
        registeredRouter()
        // The registration timestamp is set three days' worth of seconds (259200) below 1000,
        // giving -258200, so the trial is expected to be over.
        FirebaseDatabase.getInstance().getReference("MySerial/$SERIAL/timestamp").setValue(1000L - 3 * 24 * 60 * 60)
        val trial = adminLogin()
        waitUntil { trial.isFinishing }
        val ended = "عذراً إنتهت الفتره التجريبية لديك لتفعيل حسابك تواصل مع إدارة التطبيق"
        assertTrue(toastShown(ended))
        assertEquals(ended, read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!.messageUser)
        // An empty state shows the loader was never driven to success or error before the activity
        // finished.
        assertEquals("", trial.waitLoad.state)
        // Each stage rewrites the account from its current stored value, so later stages keep what
        // earlier ones saved. The placeholder codeActive is expected to be replaced by the device
        // serial on the next login.
        account.setValue(read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!.apply { active = "Yes"; codeActive = "serialNumber"; messageUser = "Nothing" })
        val bound = adminLogin()
        waitUntil { bound.waitLoad.state == "success" }
        assertEquals(SERIAL, read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!.codeActive)
        // Binding the account to a different serial must make the next login refuse and close.
        account.setValue(read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!.apply { codeActive = "OTHER-SERIAL" })
        val other = adminLogin()
        waitUntil { other.isFinishing }
        assertTrue(toastShown("هذا الحساب مستخدم في جهاز أخر"))
    }

    @Test
    fun searchFindsACardInUserManagerAndInHotspot() {
        userManager()
        hotspot()
        loadedDashboard().clickText("بحث عن كرت")
        val search = dialog()
        search.search("u2")
        waitUntil { search.text(R.id.nameSearch) == "أسم المستخدم : u2" }
        assertEquals("البروفايل : month", search.text(R.id.profileSearch))
        search.search("u1")
        waitUntil { search.text(R.id.nameSearch) == "أسم المستخدم : u1" }
        // The 3MB is u1's 2500000 downloaded plus 500000 uploaded.
        assertEquals(listOf("مدة الأستخدام : 1h5m", "أخر تسجيل دخول : jan/05/2024", "كمية التحميل : 3MB", "البروفايل : week"),
            listOf(R.id.timeUsedSearch, R.id.lastTimeSearch, R.id.downloadSearch, R.id.profileSearch).map { search.text(it) })
        search.search("h1", "في الهوتسبوت")
        waitUntil { search.text(R.id.nameSearch) == "أسم المستخدم : h1" }
        // For Hotspot cards the profile field shows the MAC address, and the 3MB comes from h1's
        // bytes-out of 3000000.
        assertEquals(listOf("مدة الأستخدام : 2h", "كمية التحميل : 3MB", "AA:BB:CC:00:00:01 : mac Address"),
            listOf(R.id.timeUsedSearch, R.id.downloadSearch, R.id.profileSearch).map { search.text(it) })
        search.search("h9", "في الهوتسبوت")
        waitUntil { toastShown("هذا المستخدم غير موجود") }
        // A miss clears the previous result, so the name field no longer shows h1.
        assertEquals("", search.text(R.id.nameSearch))
    }

    @Test
    fun theFoundCardIsDeletedEvenOnARouterWithoutProfiles() {
        cmd("/tool/user-manager/user/add username=u1 customer=admin", "/tool/user-manager/user/add username=u2 customer=admin")
        loadedDashboard().clickText("بحث عن كرت")
        val search = dialog()
        // Executing before any search must not touch the router, as the unchanged user list below
        // shows.
        search.clickText("تنفيذ")
        settle()
        assertEquals(listOf("u1", "u2"), names("/tool/user-manager/user", "username"))
        search.search("u1")
        waitUntil { search.text(R.id.nameSearch) == "أسم المستخدم : u1" }
        val action = search.findViewById<Spinner>(R.id.spinnerTypeReturn)
        // With no profiles on the router, the action list has only delete and renew, with no
        // balance entries.
        assertEquals(listOf("حذف الكرت", "تجديد الكرت"), action.entries())
        action.choose("حذف الكرت")
        search.clickText("تنفيذ")
        // After deleting, the dialog searches again for the same name, so the "not found" toast
        // follows the removal toast.
        waitUntil { toastShown("تمت إزالة الكرت") && toastShown("هذا المستخدم غير موجود") }
        assertEquals(listOf("u2"), names("/tool/user-manager/user", "username"))
    }

    @Test
    fun theFoundExpiredCardIsRenewedWithItsLastProfile() {
        userManager()
        loadedDashboard().clickText("بحث عن كرت")
        val search = dialog()
        search.search("u2")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : month" }
        search.findViewById<Spinner>(R.id.spinnerTypeReturn).choose("تجديد الكرت")
        search.clickText("تنفيذ")
        waitUntil { toastShown("تم تجديد الكرت") }
        val card = rows("/tool/user-manager/user").single { it["username"] == "u2" }
        assertEquals("month", card["actual-profile"])
        // Renewal is expected to leave the card without a password property.
        assertNull(card["password"])
        // The first month payment comes from the seed data and the second from the renewal.
        assertEquals(listOf("month", "month"), rows("/tool/user-manager/payment").filter { it["user"] == "u2" }.map { it["profile"] })
        waitUntil { search.text(R.id.nameSearch) == "أسم المستخدم : u2" }
    }

    @Test
    fun balanceIsAddedToTheFoundCard() {
        userManager()
        loadedDashboard().clickText("بحث عن كرت")
        val search = dialog()
        search.search("u1")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : week" }
        val action = search.findViewById<Spinner>(R.id.spinnerTypeReturn)
        // One balance entry appears per profile, so two profiles yield two entries besides delete
        // and renew.
        assertEquals(setOf("حذف الكرت", "تجديد الكرت", "إضافة رصيد : week", "إضافة رصيد : month"), action.entries().toSet())
        action.choose("إضافة رصيد : month")
        search.clickText("تنفيذ")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : month" }
        // The week payment comes from create-and-activate-profile in the seed, and the month
        // payment comes from the balance action.
        assertEquals(listOf("week", "month"), rows("/tool/user-manager/payment").filter { it["user"] == "u1" }.map { it["profile"] })
    }

    @Test
    fun theRouterIsRebootedAndTheDashboardCloses() {
        val dashboard = loadedDashboard()
        // Two sessions are active while the dashboard is connected.
        assertEquals(2, rows("/user/active").size)
        dashboard.clickText("إعدادات الجهاز")
        dialog().clickText("إعادة التشغيل")
        assertTrue(dashboard.isFinishing)
        // The count falls to one after the reboot, while the test's own connection still answers.
        waitUntil { rows("/user/active").size == 1 }
    }

    @Test
    fun expiredUserManagerCardsAreDeleted() {
        userManager()
        // u3 has no profile or payment, so it is removed along with the expired u2. Only u1, with
        // an active profile, survives.
        cmd("/tool/user-manager/user/add username=u3 customer=shop")
        val dashboard = loadedDashboard()
        dashboard.clickText("إعدادات اليوزر مانجر")
        dialog().clickText("حذف الكروت المنتهية")
        // The backup toast is checked without waiting, so it must be shown before the deletion
        // runs.
        assertTrue(toastShown("تم عمل نسخة إحتياطية"))
        waitUntil { toastShown("تمت العملية بنجاح") }
        assertFalse(dashboard.myDialogLoading.isShowing)
        assertEquals(listOf("u1"), names("/tool/user-manager/user", "username"))
        waitUntil { rows("/system/script").isEmpty() }
    }

    @Test
    fun theUserManagerDatabaseIsRebuilt() {
        val dashboard = loadedDashboard()
        dashboard.clickText("إعدادات اليوزر مانجر")
        dialog().clickText("إعادة البناء")
        waitUntil { toastShown("تمت العملية بنجاح") }
        assertFalse(dashboard.myDialogLoading.isShowing)
        waitUntil { rows("/system/script").isEmpty() }
    }

    @Test
    fun disabledHotspotCardsAreDeleted() {
        hotspot()
        val dashboard = loadedDashboard()
        dashboard.findViewById<View>(R.id.btnDeleteHotspot).performClick()
        val confirm = dialog()
        assertEquals("إزالة كافة كروت الهوتسوبت منتهية الصلاحية", confirm.text(R.id.txtShow))
        confirm.clickText("حذف")
        waitUntil { toastShown("تمت العملية بنجاح") }
        assertEquals(listOf("h1"), names("/ip/hotspot/user"))
        assertFalse(dashboard.myDialogLoading.isShowing)
    }

    /**
     * The added neighbour is the third row, at index 2, after the two the router already reports,
     * as the count of 2 in the last test shows.
     */
    @Test
    fun neighbourDevicesAreListed() {
        cmd("/ip/neighbor/add identity=AP-Roof platform=MikroTik version=7.1 mac-address=4C:5E:0C:77:88:99 address=192.168.88.4 uptime=5m")
        val dashboard = adminLogin()
        dashboard.clickText("الأجهزة المجاورة")
        val screen = next(dashboard, RelatedBroadcasters::class.java)
        waitUntil { screen.findViewById<TextView>(R.id.txtNumberBroad).text.toString() == "عدد : 3" }
        val list = screen.findViewById<ListView>(R.id.lsViewBroadcasters)
        val row = list.adapter.getView(2, null, list)
        assertEquals(listOf("AP-Roof", "192.168.88.4", "4C:5E:0C:77:88:99", "7.1"),
            listOf(R.id.textNameBroad, R.id.textAddressBroad, R.id.textMacAddressBroad, R.id.textVersionBroad).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun workerSearchesRenewsAndDeletesCards() {
        userManager()
        // The worker is granted only the feature tagged "0", which opens the card search dialog.
        val minor = workerLogin("0")
        minor.tap("0")
        val search = dialog()
        search.search("u2")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : month" }
        search.findViewById<Spinner>(R.id.spinnerTypeReturn).choose("تجديد الكرت")
        search.clickText("تنفيذ")
        waitUntil { toastShown("تم تجديد الكرت") }
        assertNull(rows("/tool/user-manager/user").single { it["username"] == "u2" }["password"])
        search.search("u1")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : week" }
        search.findViewById<Spinner>(R.id.spinnerTypeReturn).choose("إضافة رصيد : month")
        search.clickText("تنفيذ")
        waitUntil { search.text(R.id.profileSearch) == "البروفايل : month" }
        search.findViewById<Spinner>(R.id.spinnerTypeReturn).choose("حذف الكرت")
        search.clickText("تنفيذ")
        waitUntil { toastShown("تمت إزالة الكرت") }
        assertEquals(listOf("u2"), names("/tool/user-manager/user", "username"))
    }

    @Test
    fun workerDeletesExpiredCardsAndRebuildsTheDatabase() {
        userManager()
        hotspot()
        val minor = workerLogin("1,2")
        minor.tap("1")
        val settings = dialog()
        settings.clickText("حذف الكروت المنتهية")
        waitUntil { toastShown("تمت العملية بنجاح") }
        assertEquals(listOf("u1"), names("/tool/user-manager/user", "username"))
        // Resetting toasts keeps the next wait from matching the earlier identical success toast.
        ShadowToast.reset()
        settings.clickText("إعادة البناء")
        waitUntil { toastShown("تمت العملية بنجاح") }
        ShadowToast.reset()
        minor.tap("2")
        dialog().clickText("حذف")
        waitUntil { toastShown("تمت العملية بنجاح") }
        assertEquals(listOf("h1"), names("/ip/hotspot/user"))
        assertFalse(minor.myDialogLoading.isShowing)
        waitUntil { rows("/system/script").isEmpty() }
    }

    @Test
    fun workerSeesNeighboursAndShutsTheRouterDownOnlyWhereAllowed() {
        val minor = workerLogin("3,14")
        // Tag "12" is not in the granted list "3,14", so tapping it shows a denial toast and
        // starts no activity.
        minor.tap("12")
        assertTrue(toastShown("هذة الميزة غير متاحه لك،تواصل مع إدارة الشبكة"))
        assertNull(shadowOf(minor).nextStartedActivity)
        minor.tap("3")
        val screen = next(minor, RelatedBroadcasters::class.java)
        waitUntil { screen.findViewById<TextView>(R.id.txtNumberBroad).text.toString() == "عدد : 2" }
        assertEquals(2, rows("/user/active").size)
        minor.tap("14")
        dialog().clickText("إيقاف التشغيل")
        assertTrue(minor.isFinishing)
        waitUntil { rows("/user/active").size == 1 }
    }
}

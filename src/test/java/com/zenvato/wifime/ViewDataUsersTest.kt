/*
 * Holds shared Robolectric helpers and the tests of the ViewDataUsers screen, which lists active
 * sessions, hotspot hosts, logged-in admins, user-manager users or hotspot users, depending on the
 * dashboard entry that opens it. The top-level helpers open a screen from the dashboard, reach the
 * latest dialog, build list rows from the adapter and pick spinner entries. They also read router
 * menus and read or write local user records, and ViewDataProfileTest uses them too. Each test
 * seeds the router through api and sometimes local records, opens the screen, and acts through
 * rows and dialogs. It then checks the router, local storage and the rendered rows, and after an
 * action it usually waits for the screen's toast first.
 */
package com.zenvato.wifime

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import me.legrange.mikrotik.ApiConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Clicks the dashboard entry with that label and returns the activity of the given type that next
 * yields.
 */
internal fun <T : Activity> MainOptions.open(label: String, type: Class<T>): T {
    clickText(label)
    return next(this, type)
}

/**
 * Returns the decor view of the most recently shown dialog, so finders search the whole dialog; !!
 * fails if that dialog has no window.
 */
internal fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

/**
 * Builds row i through the adapter with no recycled view, so each call yields a new view rather
 * than the child on screen.
 */
internal fun ListView.row(i: Int): View = adapter.getView(i, null, this)

/**
 * Collects the text of the view with that id from every adapter row, in adapter order.
 */
internal fun ListView.texts(id: Int) = (0 until adapter.count).map { row(it).findViewById<TextView>(id).text.toString() }

/** Picks the entry showing [text], as a user does in the drop-down. */
internal fun Spinner.choose(text: String) {
    // The entries may fill in after the dialog opens, so this waits until the adapter exists and
    // holds the text before looking up its position.
    waitUntil { adapter != null && (0 until adapter.count).any { adapter.getItem(it).toString() == text } }
    val i = (0 until adapter.count).first { adapter.getItem(it).toString() == text }
    setSelection(i)
    // Calls the listener directly so the screen reacts to the choice before the next step; !!
    // fails if no listener is set.
    onItemSelectedListener!!.onItemSelected(this, selectedView, i, i.toLong())
}

/**
 * Returns every row of the menu through its print command.
 */
internal fun ApiConnection.rows(menu: String) = execute("$menu/print")

/**
 * Returns the first row whose key matches; first throws NoSuchElementException when none does.
 */
internal fun ApiConnection.row(menu: String, key: String, value: String) = rows(menu).first { it[key] == value }

internal val context get() = RuntimeEnvironment.getApplication()

/**
 * Filters local user records on the typeCart column; the blank record only serves to call
 * queryData.
 */
internal fun storedUsers(type: String) = dataUserMikrotik("", "", "", "", "", "", "", "", "").queryData("typeCart", type, context)!!

/**
 * Stores a local record with the given name, type and point of sale, and profile P1.
 */
internal fun storeUser(name: String, type: String, pointSale: String) =
    dataUserMikrotik(name, "", "", "", "", "", type, pointSale, "P1").let { it.insertData(context, it) }

@RunWith(RobolectricTestRunner::class)
class ViewDataUsersTest {
    private lateinit var api: ApiConnection

    @Before fun setUp() { Router.start(); signedInAccount(); api = Router.api() }
    @After fun tearDown() = Router.stop()

    private val ViewDataUsers.list get() = findViewById<ListView>(R.id.lsViewUsers)
    private val ViewDataUsers.count get() = findViewById<TextView>(R.id.txtNumberOfUser).text.toString()

    /**
     * Waits for the adapter so rows exist before a test reads them.
     */
    private fun ViewDataUsers.loaded(): ViewDataUsers { waitUntil { list.adapter != null }; return this }

    private fun ViewDataUsers.names() = list.texts(R.id.txtName)

    /** Taps the row's remove button and confirms in the dialog. */
    private fun ViewDataUsers.removeRow(i: Int, button: Int, name: String) {
        list.row(i).findViewById<ImageButton>(button).performClick()
        // The confirmation text ends with the row's name, which for hosts is the state text.
        assertEquals("هل تريد إزالة هذا المستخدم : $name", dialog().findViewById<TextView>(R.id.txtShow).text.toString())
        dialog().clickText("حذف")
    }

    /**
     * Opens the filter dialog, picks the radio button, closes the dialog and returns the names now
     * listed.
     */
    private fun ViewDataUsers.filter(radio: Int): List<String> {
        findViewById<View>(R.id.refreshBtn).performClick()
        dialog().findViewById<View>(radio).performClick()
        dialog().clickText("إغلاق")
        return names()
    }

    /**
     * Builds the same three router entries as the profile test's helper, without starts-at;
     * transfer is raw bytes.
     */
    private fun profile(name: String, price: String, uptime: String, transfer: String) {
        api.execute("/tool/user-manager/profile/add name=$name owner=admin validity=30d price=$price")
        api.execute("/tool/user-manager/profile/limitation/add name=$name owner=admin uptime-limit=$uptime transfer-limit=$transfer")
        api.execute("/tool/user-manager/profile/profile-limitation/add profile=$name limitation=$name")
    }

    /**
     * used is appended raw to the add command to preset usage counters; a null profile leaves the
     * user without one.
     */
    private fun user(name: String, profile: String?, used: String = "") {
        api.execute("/tool/user-manager/user/add username=$name customer=admin password=pw-$name $used")
        if (profile != null) api.execute("/tool/user-manager/user/create-and-activate-profile customer=admin numbers=$name profile=$profile")
    }

    /**
     * extra carries the uptime, byte and disabled fields.
     */
    private fun hotspotUser(name: String, extra: String) =
        api.execute("/ip/hotspot/user/add name=$name password=pw-$name profile=default $extra")

    @Test
    fun activeSessionsAreListedAndOneIsDisconnected() {
        // bytes-out of 2500000 and 500000 show as 2 MB and 0 MB, so the part of a megabyte is
        // dropped.
        api.execute("/ip/hotspot/active/add user=u1 address=10.0.0.5 mac-address=AA:00:00:00:00:01 uptime=5m session-time-left=1h bytes-out=2500000")
        api.execute("/ip/hotspot/active/add user=u2 address=10.0.0.6 mac-address=AA:00:00:00:00:02 uptime=7m session-time-left=2h bytes-out=500000")
        val screen = loadedDashboard().open("المتصلون الآن", ViewDataUsers::class.java).loaded()
        assertEquals("العدد : 2", screen.count)
        assertEquals(listOf("2 MB", "0 MB"), screen.list.texts(R.id.txtDownload_Connect))
        assertEquals(listOf("AA:00:00:00:00:01", "AA:00:00:00:00:02"), screen.list.texts(R.id.txtMacAddress_Connect))
        // Row 1 is u2; confirming disconnects only that session.
        screen.removeRow(1, R.id.removeBtn_Connect, "u2")
        waitUntil { toastShown("تمت إزالة المستخدم") }
        assertEquals("العدد : 1", screen.count)
        assertEquals(listOf("u1"), api.rows("/ip/hotspot/active").map { it["user"] })
    }

    @Test
    fun hotspotHostsAreListedAndOneIsRemoved() {
        // The first host is authorized and the second is not; the name column shows a state text
        // from that flag, and the download column shows to-address.
        api.execute("/ip/hotspot/host/add authorized=true idle-time=0s address=10.0.0.5 to-address=10.5.50.5 mac-address=AA:00:00:00:00:01 uptime=5m bytes-out=1")
        api.execute("/ip/hotspot/host/add authorized=false idle-time=3m address=10.0.0.6 to-address=10.5.50.6 mac-address=AA:00:00:00:00:02 uptime=9m bytes-out=1")
        val screen = loadedDashboard().open("أجهزة الهوتسبوت", ViewDataUsers::class.java).loaded()
        assertEquals(listOf("متصل", "غير متصل"), screen.list.texts(R.id.txtName_Connect))
        assertEquals(listOf("10.5.50.5", "10.5.50.6"), screen.list.texts(R.id.txtDownload_Connect))
        screen.removeRow(0, R.id.removeBtn_Connect, "متصل")
        waitUntil { toastShown("تمت إزالة المستخدم") }
        assertEquals("العدد : 1", screen.count)
        assertEquals(listOf("AA:00:00:00:00:02"), api.rows("/ip/hotspot/host").map { it["mac-address"] })
    }

    @Test
    fun loggedInAdminsAreListedButNotRemoved() {
        val screen = loadedDashboard().open("مدراء الجهاز المتصلون", ViewDataUsers::class.java).loaded()
        assertEquals("العدد : 2", screen.count)
        assertEquals(listOf("admin", "admin"), screen.list.texts(R.id.txtName_Connect))
        assertEquals(listOf("127.0.0.1", "127.0.0.1"), screen.list.texts(R.id.txtMacAddress_Connect))
        val remove = screen.list.row(0).findViewById<ImageButton>(R.id.removeBtn_Connect)
        // The remove button is hidden by alpha 0, yet a click still opens the dialog; confirming
        // removes nothing, and both sessions remain.
        assertEquals(0f, remove.alpha)
        screen.removeRow(0, R.id.removeBtn_Connect, "admin")
        assertFalse(toastShown("تمت إزالة المستخدم"))
        assertEquals(2, api.rows("/user/active").size)
    }

    @Test
    fun userManagerUsersAreFilteredAndSorted() {
        profile("P1", "10", "2h", "1000000000")
        // cara has used 30m and 2000000 bytes, under P1's 2h and 1000000000 byte limits.
        user("cara", "P1", "uptime-used=30m download-used=1500000 upload-used=500000")
        user("adam", "P1")
        // eve has used 900000000 + 100000000 = 1000000000 bytes, equal to the transfer limit.
        user("eve", "P1", "uptime-used=1h download-used=900000000 upload-used=100000000")
        // bill gets no profile.
        user("bill", null)
        // dina has used 2h, equal to the uptime limit.
        user("dina", "P1", "uptime-used=2h download-used=1000 upload-used=0")
        val dashboard = loadedDashboard()
        // Stored after the dashboard loads; the point-of-sale column then shows Shop A for cara
        // only.
        storeUser("cara", "UserManager", "Shop A")
        val screen = dashboard.open("مستخدمو اليوزر مانجر", ViewDataUsers::class.java).loaded()
        assertEquals("العدد : 5", screen.count)
        assertEquals(listOf("cara", "adam", "eve", "bill", "dina"), screen.names())
        assertEquals(listOf("Shop A", "", "", "", ""), screen.list.texts(R.id.txtMacAddress))
        // cara's 1500000 download and 500000 upload show as 2 MB.
        assertEquals("2 MB", screen.list.row(0).findViewById<TextView>(R.id.txtTimeLeft).text.toString())
        // The used filter keeps users with usage under both limits, so only cara; adam has used
        // nothing.
        assertEquals(listOf("cara"), screen.filter(R.id.radioUsedUsers))
        // The end filter keeps the user without a profile, bill.
        assertEquals(listOf("bill"), screen.filter(R.id.radioEndUsers))
        // The limit filter keeps users who reached a limit, equality included, so eve and dina.
        assertEquals(listOf("eve", "dina"), screen.filter(R.id.radioLimitUsers))
        assertEquals(5, screen.filter(R.id.radioAllUsers).size)
        // The name header sorts by name; the point-of-sale header then puts cara, the only user
        // with a point of sale, last.
        screen.findViewById<View>(R.id.txtName1).performClick()
        assertEquals(listOf("adam", "bill", "cara", "dina", "eve"), screen.names())
        screen.findViewById<View>(R.id.txtMacAddress1).performClick()
        assertEquals("cara", screen.names().last())
    }

    @Test
    fun userManagerUserIsAdded() {
        profile("P1", "10", "2h", "1000000000")
        profile("P2", "20", "5h", "2000000000")
        user("old", "P1")
        // Adds a second customer; the added user is expected under this login.
        api.execute("/tool/user-manager/customer/add login=manager")
        val dashboard = loadedDashboard()
        // Two points of sale are stored locally for the form's spinner.
        infoDataPointSale("").insertData(context, "Shop A")
        infoDataPointSale("").insertData(context, "Shop B")
        val screen = dashboard.open("مستخدمو اليوزر مانجر", ViewDataUsers::class.java).loaded()
        screen.findViewById<View>(R.id.button_showAddUser).performClick()
        val form = dialog()
        form.findViewById<EditText>(R.id.nameUserManagerAdd).setText("new1")
        form.findViewById<EditText>(R.id.passwordUserManagerAdd).setText("pw1")
        form.findViewById<Spinner>(R.id.spinnerProOfUserManager).choose("P2")
        form.findViewById<Spinner>(R.id.spinnerPointOfUserManager).choose("Shop B")
        // Checking this box sets caller-id-bind-on-first-use to yes.
        form.findViewById<CheckBox>(R.id.checkUsedFirst).performClick()
        form.clickText("إضافة")
        waitUntil { toastShown("تمت الإضافة") }
        val added = api.row("/tool/user-manager/user", "username", "new1")
        assertEquals(listOf("pw1", "manager", "yes", "P2"), listOf(added["password"], added["customer"], added["caller-id-bind-on-first-use"], added["actual-profile"]))
        // P2's price of 20 is recorded as a payment of 2000.
        assertEquals("2000", api.row("/tool/user-manager/payment", "user", "new1")["price"])
        val stored = storedUsers("UserManager").single()
        // The stored name is the username followed by the type, new1 plus UserManager.
        assertEquals(listOf("new1UserManager", "Shop B", "P2"), listOf(stored.name, stored.namePointSale, stored.profileUser))
        assertEquals("العدد : 2", screen.count)
        assertEquals(listOf("old", "new1"), screen.names())
    }

    @Test
    fun userManagerUserIsEditedAndGetsAProfile() {
        profile("P1", "10", "2h", "1000000000")
        profile("P2", "20", "5h", "2000000000")
        user("bob", "P1")
        user("al", "P1")
        val screen = loadedDashboard().open("مستخدمو اليوزر مانجر", ViewDataUsers::class.java).loaded()
        // Sorting by name puts al in row 0.
        screen.findViewById<View>(R.id.txtName1).performClick()
        screen.list.row(0).findViewById<ImageButton>(R.id.editBtn2).performClick()
        val form = dialog()
        assertEquals("إضافة رصيد", form.findViewById<TextView>(R.id.textViewTypeCart).text.toString())
        assertEquals("al", form.findViewById<EditText>(R.id.nameUserManagerAdd).text.toString())
        form.findViewById<EditText>(R.id.passwordUserManagerAdd).setText("new")
        form.findViewById<Spinner>(R.id.spinnerProOfUserManager).choose("P2")
        form.clickText("تعديل")
        waitUntil { toastShown("تم التعديل") }
        // Waits for the payment made by the profile change, the third in all.
        waitUntil { api.rows("/tool/user-manager/payment").size == 3 }
        val al = api.row("/tool/user-manager/user", "username", "al")
        assertEquals(listOf("new", "P2"), listOf(al["password"], al["actual-profile"]))
        assertEquals("pw-bob", api.row("/tool/user-manager/user", "username", "bob")["password"])
        assertEquals(listOf("al", "bob"), screen.names())
        // The edit stores a local record for al.
        assertEquals("alUserManager", storedUsers("UserManager").single().name)

        // Counting toasts makes the later wait see a new toast, not the earlier one with the same
        // text.
        val shown = ShadowToast.shownToastCount()
        screen.list.row(1).findViewById<ImageButton>(R.id.editBtn2).performClick()
        dialog().findViewById<EditText>(R.id.passwordUserManagerAdd).setText("new2")
        // With this entry bob keeps P1, as the profile column shows after the edit.
        dialog().findViewById<Spinner>(R.id.spinnerProOfUserManager).choose("لا")
        dialog().clickText("تعديل")
        waitUntil { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast() == "تم التعديل" }
        assertEquals("new2", api.row("/tool/user-manager/user", "username", "bob")["password"])
        // The profile column lists al's P2, then bob's P1.
        assertEquals(listOf("P2", "P1"), screen.list.texts(R.id.txtDownload))
    }

    @Test
    fun userManagerUserIsDeleted() {
        profile("P1", "10", "2h", "1000000000")
        user("u1", "P1")
        user("u2", "P1")
        val dashboard = loadedDashboard()
        storeUser("u2", "UserManager", "Shop A")
        val screen = dashboard.open("مستخدمو اليوزر مانجر", ViewDataUsers::class.java).loaded()
        // Row 1 is u2; deleting it also drops its local record.
        screen.removeRow(1, R.id.removeBtn, "u2")
        waitUntil { toastShown("تمت إزالة المستخدم") }
        assertEquals(listOf("u1"), api.rows("/tool/user-manager/user").map { it["username"] })
        assertTrue(storedUsers("UserManager").isEmpty())
        assertEquals("العدد : 1", screen.count)
    }

    @Test
    fun hotspotUsersAreFiltered() {
        // h1 is used and enabled, h2 is unused, and h3 is used but disabled.
        hotspotUser("h1", "uptime=1h bytes-out=3000000 disabled=no")
        hotspotUser("h2", "uptime=0s bytes-out=0 disabled=no")
        hotspotUser("h3", "uptime=2h bytes-out=9000000 disabled=yes")
        val dashboard = loadedDashboard()
        storeUser("h1", "UserHotspot", "Shop A")
        val screen = dashboard.open("مستخدمو الهوتسبوت", ViewDataUsers::class.java).loaded()
        assertEquals("العدد : 3", screen.count)
        assertEquals(listOf("Shop A", "", ""), screen.list.texts(R.id.txtMacAddress))
        assertEquals("3 MB", screen.list.row(0).findViewById<TextView>(R.id.txtTimeLeft).text.toString())
        // The disabled h3 row is drawn at half opacity.
        assertEquals(listOf(1f, 1f, 0.5f), (0..2).map { screen.list.row(it).alpha })
        assertEquals(listOf("h1"), screen.filter(R.id.radioUsedUsers))
        assertEquals(listOf("h3"), screen.filter(R.id.radioEndUsers))
        assertEquals(listOf("h1", "h2", "h3"), screen.filter(R.id.radioAllUsers))
        // Reopens the screen after stopping the router, so loading fails; the network toast shows
        // and the latest dialog is closed.
        dashboard.clickText("مستخدمو الهوتسبوت")
        Router.stop()
        next(dashboard, ViewDataUsers::class.java)
        waitUntil { toastShown("هناك خطأ في الإتصال بالشبكة") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun hotspotUserIsAddedAndEdited() {
        api.execute("/ip/hotspot/user/profile/add name=default")
        api.execute("/ip/hotspot/user/profile/add name=day")
        hotspotUser("h0", "uptime=0s bytes-out=0")
        val dashboard = loadedDashboard()
        // Stores a local profile record for day; choosing day fills validity 1 and gives the new
        // user limit-uptime 3h and limit-bytes-total 4G.
        infoDataProfile("day", "5", "1", "3h", "4G", "profileHotspot").let { it.insertData(context, it) }
        infoDataPointSale("").insertData(context, "Shop A")
        val screen = dashboard.open("مستخدمو الهوتسبوت", ViewDataUsers::class.java).loaded()
        screen.findViewById<View>(R.id.button_showAddUser).performClick()
        var form = dialog()
        form.findViewById<Spinner>(R.id.spinnerProfileHotspot).choose("day")
        assertEquals("1", form.findViewById<EditText>(R.id.validityHotspotAdd).text.toString())
        form.findViewById<EditText>(R.id.nameHotspotAdd).setText("h9")
        form.findViewById<EditText>(R.id.passwordHotspotAdd).setText("pw9")
        form.clickText("إضافة")
        waitUntil { toastShown("تم الحفظ") }
        val added = api.row("/ip/hotspot/user", "name", "h9")
        assertEquals(listOf("pw9", "day", "3h", "4G", "false", "1@0_5.ptd", "false"),
            listOf("password", "profile", "limit-uptime", "limit-bytes-total", "comment", "email", "disabled").map { added[it] })
        // The new user's local record takes Shop A, the only point of sale stored.
        assertEquals("Shop A", storedUsers("UserHotspot").single().namePointSale)
        assertEquals(listOf("h0", "h9"), screen.names())

        // Row 1 is h9.
        screen.list.row(1).findViewById<ImageButton>(R.id.editBtn2).performClick()
        form = dialog()
        assertEquals("h9", form.findViewById<EditText>(R.id.nameHotspotAdd).text.toString())
        form.findViewById<Spinner>(R.id.spinnerProfileHotspot).choose("default")
        form.findViewById<EditText>(R.id.passwordHotspotAdd).setText("pw10")
        form.clickText("تعديل")
        waitUntil { toastShown("تم التعديل") }
        val edited = api.row("/ip/hotspot/user", "name", "h9")
        assertEquals(listOf("pw10", "default"), listOf(edited["password"], edited["profile"]))
        assertEquals("pw-h0", api.row("/ip/hotspot/user", "name", "h0")["password"])
        // The edit changes h9 in place, and no user is added.
        assertEquals(2, api.rows("/ip/hotspot/user").size)
    }

    @Test
    fun hotspotUserIsDeleted() {
        hotspotUser("h1", "uptime=0s bytes-out=0")
        hotspotUser("h2", "uptime=0s bytes-out=0")
        val dashboard = loadedDashboard()
        storeUser("h1", "UserHotspot", "Shop A")
        val screen = dashboard.open("مستخدمو الهوتسبوت", ViewDataUsers::class.java).loaded()
        screen.removeRow(0, R.id.removeBtn, "h1")
        waitUntil { toastShown("تمت إزالة المستخدم") }
        assertEquals(listOf("h2"), api.rows("/ip/hotspot/user").map { it["name"] })
        assertTrue(storedUsers("UserHotspot").isEmpty())
        assertEquals(listOf("h2"), screen.names())
    }

    @Test
    fun userWithoutNameIsRefused() {
        api.execute("/ip/hotspot/user/profile/add name=default")
        val dashboard = loadedDashboard()
        // Both user screens are opened in turn from the same dashboard.
        for (label in listOf("مستخدمو اليوزر مانجر", "مستخدمو الهوتسبوت")) {
            val screen = dashboard.open(label, ViewDataUsers::class.java).loaded()
            screen.findViewById<View>(R.id.button_showAddUser).performClick()
            // Counting toasts first makes the wait see the refusal toast shown after this click.
            val shown = ShadowToast.shownToastCount()
            dialog().clickText("إضافة")
            waitUntil { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast() == "قم بإضافة اسم للمستخدم" }
            // The add dialog stays open after the refusal.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
        // Neither add reached the router.
        assertTrue(api.rows("/tool/user-manager/user").isEmpty())
        assertTrue(api.rows("/ip/hotspot/user").isEmpty())
    }
}

/*
 * Drives the ViewDataProfile screen through Robolectric against the connection that setUp opens,
 * for both the user-manager and the hotspot profile menus. Each test first writes profiles to the
 * router through api, sometimes stores matching local records, and then opens the screen from the
 * loaded dashboard. It then taps rows and fills the profile dialog as a user would. Assertions
 * check three places that must agree: the router menus read back with print, the local table
 * queried by profile type, and the rows the screen's adapter builds. setUp and tearDown wrap every
 * test in Router.start and Router.stop.
 */
package com.zenvato.wifime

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

@RunWith(RobolectricTestRunner::class)
class ViewDataProfileTest {
    /**
     * Set in setUp after the router starts and the account signs in; every router write and
     * read-back in these tests goes through it.
     */
    private lateinit var api: ApiConnection

    @Before fun setUp() { Router.start(); signedInAccount(); api = Router.api() }
    @After fun tearDown() = Router.stop()

    /**
     * Both lookups read the live activity; count returns the label's whole text, so assertions
     * compare the prefix together with the number.
     */
    private val ViewDataProfile.list get() = findViewById<ListView>(R.id.lsViewProfile)
    private val ViewDataProfile.count get() = findViewById<TextView>(R.id.txtNumberProfile).text.toString()

    /**
     * prepare runs after the dashboard has loaded and before the profile screen starts, so local
     * records it stores are in place for the screen's first load; waiting on the adapter keeps
     * tests from reading rows before the list is filled.
     */
    private fun open(label: String, prepare: () -> Unit = {}): ViewDataProfile {
        val dashboard = loadedDashboard()
        prepare()
        val screen = dashboard.open(label, ViewDataProfile::class.java)
        waitUntil { screen.list.adapter != null }
        return screen
    }

    /**
     * Builds a user-manager profile in three router steps: the profile, a limitation with the same
     * name, and the link between them. transfer is raw bytes.
     */
    private fun userManagerProfile(name: String, price: String, validity: String, uptime: String, transfer: String) {
        api.execute("/tool/user-manager/profile/add name=$name owner=admin starts-at=logon validity=$validity price=$price")
        api.execute("/tool/user-manager/profile/limitation/add name=$name owner=admin uptime-limit=$uptime transfer-limit=$transfer")
        api.execute("/tool/user-manager/profile/profile-limitation/add profile=$name limitation=$name")
    }

    /**
     * The new record is both the receiver and the argument of insertData.
     */
    private fun store(name: String, price: String, validity: String, uptime: String, transfer: String, type: String) =
        infoDataProfile(name, price, validity, uptime, transfer, type).let { it.insertData(context, it) }

    /**
     * The blank record only serves to call queryData, which filters on the typeProfile column; !!
     * fails the test when the query returns null.
     */
    private fun stored(type: String) = infoDataProfile("", "", "", "", "", "").queryData("typeProfile", type, context)!!

    /** Fills the profile dialog: each value with the unit the user picks beside it. */
    private fun fill(name: String?, price: String, validity: String, validityUnit: String, time: String, timeUnit: String, download: String, downloadUnit: String) {
        val form = dialog()
        // A null name leaves the field as it is, which the edit tests use because the name field
        // is disabled there.
        if (name != null) form.findViewById<EditText>(R.id.nameProfileAdd).setText(name)
        form.findViewById<EditText>(R.id.priceProfileAdd).setText(price)
        form.findViewById<EditText>(R.id.validityProfileAdd).setText(validity)
        // Each unit is picked right after its value; choose waits until the spinner's adapter
        // offers the entry.
        form.findViewById<Spinner>(R.id.spinnerTypeOfValidity).choose(validityUnit)
        form.findViewById<EditText>(R.id.timeProfileAdd).setText(time)
        form.findViewById<Spinner>(R.id.spinnerTypeOfTimeUsed).choose(timeUnit)
        form.findViewById<EditText>(R.id.downloadProfileAdd).setText(download)
        form.findViewById<Spinner>(R.id.spinnerTypOfDownloadUsed).choose(downloadUnit)
    }

    /**
     * row builds a fresh view from the adapter, so the click reaches the listeners the adapter
     * sets on that view.
     */
    private fun ViewDataProfile.tap(row: Int, button: Int) = list.row(row).findViewById<ImageButton>(button).performClick()

    @Test
    fun userManagerProfilesAreListed() {
        // Both profiles get a limitation, so their time and download columns have values.
        userManagerProfile("P1", "10", "30d", "2h", "1000000000")
        userManagerProfile("P2", "20", "7d", "5h", "500000000")
        val screen = open("بروفايلات اليوزر مانجر")
        assertEquals("عدد البروفايلات : 2", screen.count)
        assertEquals(listOf("P1", "P2"), screen.list.texts(R.id.txtNameProfile))
        assertEquals(listOf("10", "20"), screen.list.texts(R.id.txtPriceProfile))
        assertEquals(listOf("30d", "7d"), screen.list.texts(R.id.txtValidityProfile))
        assertEquals(listOf("2h", "5h"), screen.list.texts(R.id.txtTimeUsedProfile))
        // 1000000000 and 500000000 bytes divided by 1,000,000 give 1000MB and 500MB.
        assertEquals(listOf("1000MB", "500MB"), screen.list.texts(R.id.txtDownloadProfile))
        // After the screen loads, MainOptions.allProfileMain is keyed by the two prices, 10 and
        // 20.
        assertEquals(setOf("10", "20"), MainOptions.allProfileMain.keys)
        userManagerProfile("P3", "30", "1d", "1h", "100000000")
        // The refresh button reads the router again, so P3, added after the screen loaded, raises
        // the count to 3.
        screen.findViewById<ImageButton>(R.id.button_refresh_profile).performClick()
        waitUntil { screen.count == "عدد البروفايلات : 3" }
    }

    @Test
    fun userManagerProfileIsAddedAndABadNameIsNotSent() {
        userManagerProfile("P1", "10", "30d", "2h", "1000000000")
        userManagerProfile("P2", "20", "7d", "5h", "500000000")
        val screen = open("بروفايلات اليوزر مانجر")
        screen.clickText("إضافة")
        // This name contains a double quote; the later count of 3 router profiles shows it never
        // reaches the router.
        fill("Go\"ld", "15", "30", "يوم", "5", "ساعة", "2", "جيجا")
        dialog().clickText("إضافة")
        // The form is opened again and filled with a valid name.
        screen.clickText("إضافة")
        fill("Gold", "15", "30", "يوم", "5", "ساعة", "2", "جيجا")
        dialog().clickText("إضافة")
        waitUntil { toastShown("تمت الإضافة بنجاح") }
        val profile = api.row("/tool/user-manager/profile", "name", "Gold")
        assertEquals(listOf("admin", "logon", "30d", "15"), listOf("owner", "starts-at", "validity", "price").map { profile[it] })
        val limit = api.row("/tool/user-manager/profile/limitation", "name", "Gold")
        // 2 with the giga unit reaches the router as 2 × 1024 × 1024 × 1024 = 2147483648 bytes,
        // while the local record keeps 2GB.
        assertEquals(listOf("5h", "2147483648"), listOf(limit["uptime-limit"], limit["transfer-limit"]))
        assertEquals("Gold", api.row("/tool/user-manager/profile/profile-limitation", "profile", "Gold")["limitation"])
        // Only P1, P2 and Gold exist.
        assertEquals(3, api.rows("/tool/user-manager/profile").size)
        val row = stored("profileUserManager").single()
        assertEquals(listOf("Gold", "15", "30d", "5h", "2GB"), listOf(row.name, row.price, row.validity, row.upTimeLimit, row.transferLimit))
        waitUntil { screen.count == "عدد البروفايلات : 3" }
    }

    @Test
    fun userManagerProfileIsEdited() {
        // P0 has a validity in weeks and hours, no limitation and no local record.
        api.execute("/tool/user-manager/profile/add name=P0 owner=admin starts-at=logon validity=1w12h price=5")
        userManagerProfile("P1", "10", "30d", "2h", "1000000000")
        userManagerProfile("P2", "20", "7d", "5h", "500000000")
        // P1 and P2 are stored locally before the screen opens; P0 is not.
        val screen = open("بروفايلات اليوزر مانجر") {
            store("P1", "10", "30d", "2h", "1000MB", "profileUserManager")
            store("P2", "20", "7d", "5h", "500MB", "profileUserManager")
        }
        // Row 0 is P0; its 1w12h validity shows in the dialog as 180, that is 7 × 24 + 12 hours.
        screen.tap(0, R.id.editBtn)
        assertEquals("180", dialog().findViewById<EditText>(R.id.validityProfileAdd).text.toString())
        dialog().clickText("إلغاء")
        // Row 2 is P2, which has a local record.
        screen.tap(2, R.id.editBtn)
        val name = dialog().findViewById<EditText>(R.id.nameProfileAdd)
        assertEquals("P2", name.text.toString())
        assertFalse(name.isEnabled)
        // The stored 7d, 5h and 500MB come back as bare numbers, with the units left to the
        // spinners.
        assertEquals(listOf("20", "7", "5", "500"), listOf(R.id.priceProfileAdd, R.id.validityProfileAdd, R.id.timeProfileAdd, R.id.downloadProfileAdd)
            .map { dialog().findViewById<EditText>(it).text.toString() })
        fill(null, "25", "14", "يوم", "6", "ساعة", "500", "ميجا")
        dialog().clickText("تعديل")
        waitUntil { toastShown("تم التعديل بنجاح") }
        val p2 = api.row("/tool/user-manager/profile", "name", "P2")
        assertEquals(listOf("25", "14d"), listOf(p2["price"], p2["validity"]))
        // Only P1 and P2 have limitations, so P2's new 6h comes second and P1's 2h is untouched.
        assertEquals(listOf("2h", "6h"), api.rows("/tool/user-manager/profile/limitation").map { it["uptime-limit"] })
        assertEquals(listOf("10", "30d"), api.row("/tool/user-manager/profile", "name", "P1").let { listOf(it["price"], it["validity"]) })
        assertEquals(mapOf("P1" to "10", "P2" to "25"), stored("profileUserManager").associate { it.name to it.price })
        // The list reloads with the new price; P0 keeps its 5 in the first row.
        waitUntil { screen.list.texts(R.id.txtPriceProfile) == listOf("5", "10", "25") }
    }

    @Test
    fun userManagerProfileIsDeleted() {
        api.execute("/tool/user-manager/profile/add name=P0 owner=admin starts-at=logon validity=1d price=5")
        userManagerProfile("P1", "10", "30d", "2h", "1000000000")
        userManagerProfile("P2", "20", "7d", "5h", "500000000")
        val screen = open("بروفايلات اليوزر مانجر") {
            store("P1", "10", "30d", "2h", "1000MB", "profileUserManager")
            store("P2", "20", "7d", "5h", "500MB", "profileUserManager")
        }
        // Row 1 is P1, between P0 and P2.
        screen.tap(1, R.id.removeBtn3)
        assertEquals("هل تريد حذف هذا البروفايل : P1", dialog().findViewById<TextView>(R.id.txtShow).text.toString())
        dialog().clickText("حذف")
        waitUntil { toastShown("تمت إزالة البروفايل") }
        // Deleting removes the profile, its limitation, the link and the local record.
        assertEquals(listOf("P0", "P2"), api.rows("/tool/user-manager/profile").map { it["name"] })
        assertEquals(listOf("P2"), api.rows("/tool/user-manager/profile/limitation").map { it["name"] })
        assertEquals(listOf("P2"), api.rows("/tool/user-manager/profile/profile-limitation").map { it["profile"] })
        assertEquals(listOf("P2"), stored("profileUserManager").map { it.name })
        waitUntil { screen.count == "عدد البروفايلات : 2" }
    }

    @Test
    fun hotspotProfilesAreListed() {
        // default gets no local record, so its price, validity, time and download cells stay
        // empty.
        api.execute("/ip/hotspot/user/profile/add name=default")
        api.execute("/ip/hotspot/user/profile/add name=day")
        val screen = open("بروفايلات الهوتسبوت") { store("day", "5", "1", "3h", "500M", "profileHotspot") }
        assertEquals("عدد البروفايلات : 2", screen.count)
        assertEquals(listOf("default", "day"), screen.list.texts(R.id.txtNameProfile))
        assertEquals(listOf("", "5"), screen.list.texts(R.id.txtPriceProfile))
        // The stored validity 1 shows as 1d.
        assertEquals(listOf("", "1d"), screen.list.texts(R.id.txtValidityProfile))
        assertEquals(listOf("", "3h"), screen.list.texts(R.id.txtTimeUsedProfile))
        assertEquals(listOf("", "500M"), screen.list.texts(R.id.txtDownloadProfile))
    }

    @Test
    fun hotspotProfileIsAddedWithTheScriptThatDisablesExpiredUsers() {
        api.execute("/ip/hotspot/user/profile/add name=default")
        val screen = open("بروفايلات الهوتسبوت")
        screen.clickText("إضافة")
        // 7 days, 4 hours and 1 giga are stored locally as 7, 4h and 1G.
        fill("week", "10", "7", "يوم", "4", "ساعة", "1", "جيجا")
        dialog().clickText("إضافة")
        waitUntil { toastShown("تمت الإضافة بنجاح") }
        val profile = api.row("/ip/hotspot/user/profile", "name", "week")
        // Adding a hotspot profile also sets both timeouts to 5m and an on-login script that
        // writes the date into the user's comment.
        assertEquals(listOf("5m", "5m"), listOf(profile["keepalive-timeout"], profile["idle-timeout"]))
        assertTrue(profile["on-login"]!!.contains("/ip hotspot user set \$user comment=\$date"))
        val row = stored("profileHotspot").single()
        assertEquals(listOf("week", "10", "7", "4h", "1G"), listOf(row.name, row.price, row.validity, row.upTimeLimit, row.transferLimit))
        // The script and scheduler can appear after the toast, so the test waits for the
        // scheduler.
        waitUntil { api.rows("/system/scheduler").isNotEmpty() }
        val script = api.row("/system/script", "name", "disable_end_users")
        assertEquals("admin", script["owner"])
        assertTrue(script["source"]!!.contains("/ip hotspot user disable"))
        val scheduler = api.rows("/system/scheduler").single()
        // One scheduler runs disable_end_users every 3h.
        assertEquals(listOf("disable_users", "3h", "/ system script run disable_end_users"), listOf(scheduler["name"], scheduler["interval"], scheduler["on-event"]))
        waitUntil { screen.list.texts(R.id.txtValidityProfile) == listOf("", "7d") }

        // Blanking the script's source shows that the next add writes the source again instead of
        // adding a second script.
        api.execute("/system/script/set numbers=disable_end_users source={}")
        screen.clickText("إضافة")
        fill("month", "25", "30", "يوم", "9", "ساعة", "3", "جيجا")
        dialog().clickText("إضافة")
        waitUntil { api.row("/system/script", "name", "disable_end_users")["source"] != "{}" }
        assertEquals(1, api.rows("/system/script").size)
        // The router holds default, week and month.
        assertEquals(3, api.rows("/ip/hotspot/user/profile").size)
    }

    @Test
    fun hotspotProfileIsEditedAndDeleted() {
        for (name in listOf("default", "day", "night")) api.execute("/ip/hotspot/user/profile/add name=$name")
        val screen = open("بروفايلات الهوتسبوت") {
            store("day", "5", "1", "3h", "500M", "profileHotspot")
            store("night", "8", "2", "6h", "1G", "profileHotspot")
        }
        // Row 0, default, has no local record, so the edit is refused with a toast.
        screen.tap(0, R.id.editBtn)
        dialog().clickText("تعديل")
        assertTrue(toastShown("يمكنك تعديل البروفايلات المضافه عن طريق Wifi Me فقط"))

        screen.tap(1, R.id.editBtn)
        // day's stored values come back without units.
        assertEquals(listOf("5", "1", "3", "500"), listOf(R.id.priceProfileAdd, R.id.validityProfileAdd, R.id.timeProfileAdd, R.id.downloadProfileAdd)
            .map { dialog().findViewById<EditText>(it).text.toString() })
        fill(null, "7", "1", "يوم", "3", "ساعة", "500", "ميجا")
        dialog().clickText("تعديل")
        waitUntil { toastShown("تم التعديل بنجاح") }
        assertEquals("5m", api.row("/ip/hotspot/user/profile", "name", "day")["keepalive-timeout"])
        // Editing day leaves on-login unset on the other profiles.
        assertTrue(listOf("default", "night").all { api.row("/ip/hotspot/user/profile", "name", it)["on-login"] == null })
        assertEquals(mapOf("day" to "7", "night" to "8"), stored("profileHotspot").associate { it.name to it.price })

        waitUntil { screen.list.texts(R.id.txtPriceProfile) == listOf("", "7", "8") }
        // Row 2 is night.
        screen.tap(2, R.id.removeBtn3)
        assertEquals("هل تريد حذف هذا البروفايل : night", dialog().findViewById<TextView>(R.id.txtShow).text.toString())
        dialog().clickText("حذف")
        waitUntil { toastShown("تمت إزالة البروفايل") }
        assertEquals(listOf("default", "day"), api.rows("/ip/hotspot/user/profile").map { it["name"] })
        assertEquals(listOf("day"), stored("profileHotspot").map { it.name })
        waitUntil { screen.count == "عدد البروفايلات : 2" }
    }
}

/*
 * Drives the report and script screens end to end against a local router process. Each test writes
 * cards, profiles, sessions or scripts over its own API connection, opens the dashboard and taps
 * into a screen. It then reads the totals and rows that screen computes. Dates and spinners are
 * set through the screen's dialogs and adapters, and every check waits on the main looper because
 * the screens load in the background. Static lists on the screens outlive an activity, so setup
 * clears the one a test would otherwise inherit, and the router is restarted around each test.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Router scripts, the sales report and the usage report (User Manager and hotspot). */
@RunWith(RobolectricTestRunner::class)
class ReportsAndScriptsTest {
    /**
     * Each test gets a fresh router and a signed-in account; allSessionMain is static and would
     * otherwise still hold the previous test's sessions.
     */
    @Before fun setUp() {
        Router.start()
        signedInAccount()
        MainOptions.allSessionMain.clear()
    }

    /**
     * Stopping lets the app's pending tasks finish and closes open router connections before the
     * process ends, so no reader keeps working on a dead port.
     */
    @After fun tearDown() {
        Router.stop()
    }

    /**
     * Runs each command in the given order on a new connection of the test's own, then closes it,
     * so the data is on the router before any screen reads it.
     */
    private fun router(vararg commands: String) {
        val api = Router.api()
        for (c in commands) api.execute(c)
        api.close()
    }


    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows the list shows, each built by its adapter. */
    private fun Activity.rows(id: Int): List<View> {
        // Rows are built straight from the adapter with no recycled view, so they can be read even
        // where the list has not laid them out; a list with no adapter gives no rows.
        val list = findViewById<ListView>(id)
        return (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Opens the date dialog through its label, sets the picker and confirms with button. month is
     * zero-based as DatePicker takes it, so 0 is January and 1 is February. Returns only once the
     * dialog has closed.
     */
    private fun pickDate(screen: Activity, label: String, month: Int, day: Int, button: String = "عرض", year: Int = 2019) {
        screen.clickText(label)
        // The dialog the label just opened is the latest one shown.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<DatePicker>(R.id.datePickerReport).updateDate(year, month, day)
        dialog.window!!.decorView.clickText(button)
        waitUntil { !dialog.isShowing }
    }

    /**
     * Picks the index whose adapter item equals item; first throws when none matches, which fails
     * the test. Then waits until selectedItem reports the choice before the caller reads the
     * report.
     */
    private fun select(screen: Activity, spinner: Int, item: String) {
        val s = screen.findViewById<Spinner>(spinner)
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == item })
        waitUntil { s.selectedItem == item }
    }

    /** Two User Manager profiles, three sold cards and four sessions; u1002 sold at "نقطة السوق". */
    private fun userManagerSales() = router(
        "/tool/user-manager/profile/add name=hour price=10",
        "/tool/user-manager/profile/add name=day price=25",
        "/tool/user-manager/user/add customer=admin username=u1001 download-used=5000000 upload-used=1000000",
        "/tool/user-manager/user/add customer=admin username=u1002 download-used=4000000 upload-used=1000000",
        "/tool/user-manager/user/add customer=admin username=u1003 download-used=1000000 upload-used=0",
        "/tool/user-manager/user/create-and-activate-profile customer=admin numbers=u1001 profile=hour",
        "/tool/user-manager/user/create-and-activate-profile customer=admin numbers=u1002 profile=day",
        "/tool/user-manager/user/create-and-activate-profile customer=admin numbers=u1003 profile=hour",
        "/tool/user-manager/session/add user=u1001 from-time=\"jan/05/2019 10:00:00\" uptime=1h30m download=3000000 upload=1000000 calling-station-id=AA:BB:CC:00:00:01",
        "/tool/user-manager/session/add user=u1001 from-time=\"jan/06/2019 09:00:00\" uptime=45m download=2000000 upload=0 calling-station-id=AA:BB:CC:00:00:01",
        "/tool/user-manager/session/add user=u1002 from-time=\"jan/06/2019 12:00:00\" uptime=2h download=4000000 upload=1000000 calling-station-id=AA:BB:CC:00:00:02",
        "/tool/user-manager/session/add user=u1003 from-time=\"jan/09/2019 08:00:00\" uptime=20m download=1000000 upload=0 calling-station-id=AA:BB:CC:00:00:03",
    )

    /** Hotspot profiles named by their price; h1 and h2 first used on two days, h3 never used; h2 sold at "نقطة السوق". */
    private fun hotspotSales() = router(
        "/ip/hotspot/user/profile/add name=500",
        "/ip/hotspot/user/profile/add name=1000",
        "/ip/hotspot/user/add name=h1 profile=500 comment=jan/05/2019 uptime=1h10m bytes-out=2500000",
        "/ip/hotspot/user/add name=h2 profile=1000 comment=jan/06/2019 uptime=50m bytes-out=1500000",
        "/ip/hotspot/user/add name=h3 profile=500 comment=true uptime=0s bytes-out=0",
    )

    /**
     * Records two points of sale and links each given card, with its card type, to the first of
     * them, which the reports then show and filter by.
     */
    private fun pointsOfSale(context: Activity, vararg cards: Pair<String, String>) {
        infoDataPointSale("").insertData(context, "نقطة السوق")
        infoDataPointSale("").insertData(context, "نقطة الجامعة")
        for ((name, type) in cards) dataUserMikrotik(name, "", "", "", "", "", type, "نقطة السوق", "").let { it.insertData(context, it) }
    }

    /**
     * Two scripts are listed in order, with the router user as owner. Running the second opens a
     * dialog holding its source, and confirming it raises only that script's run count, which the
     * router's run-count field and its single log line confirm.
     */
    @Test
    fun scriptsAreListedAndOneRuns() {
        router("/system/script/add name=backup source=\":log info backup\"",
            "/system/script/add name=cleanup source=\":log info cleanup\"")
        val dashboard = loadedDashboard()
        dashboard.clickText("السكربتات")
        val screen = next(dashboard, ViewDataScript::class.java)
        // The list fills only after the screen's router read completes, so the test waits for both
        // rows.
        waitUntil { screen.rows(R.id.lsViewScript).size >= 2 }
        val rows = screen.rows(R.id.lsViewScript)
        assertEquals(listOf("backup", "cleanup"), rows.take(2).map { it.text(R.id.text_name_script_item) })
        assertEquals("admin", rows[1].text(R.id.text_nameAdmin_script_item))

        rows[1].findViewById<View>(R.id.button_run_script).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(":log info cleanup", dialog.findViewById<TextView>(R.id.edit_detail_script).text.toString())
        dialog.window!!.decorView.clickText("تشغيل")
        // Row 1's run count changes once the run completes, while row 0's must stay at 0.
        waitUntil { screen.rows(R.id.lsViewScript)[1].text(R.id.text_run_script_item) == "1" }
        assertEquals("0", screen.rows(R.id.lsViewScript)[0].text(R.id.text_run_script_item))
        val api = Router.api()
        assertEquals("1", api.execute("/system/script/print where name=cleanup")[0]["run-count"])
        assertEquals(1, api.execute("/log/print where message=cleanup").size)

        // the run dialog opens only while the router connection is up
        screen.Account!!.close()
        screen.rows(R.id.lsViewScript)[0].findViewById<View>(R.id.button_run_script).performClick()
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    /**
     * u1001's used download is raised to 40,000,000 bytes so that sorting by download has a clear
     * order. Three user-manager cards and two hotspot cards are loaded, and only u1002 and h2 are
     * linked to the first point of sale.
     */
    @Test
    fun salesReportByDateRangeProfileAndPointOfSale() {
        userManagerSales()
        router("/tool/user-manager/user/set numbers=u1001 download-used=40000000")
        hotspotSales()
        val dashboard = loadedDashboard()
        pointsOfSale(dashboard, "u1002" to "UserManager", "h2" to "UserHotspot")

        dashboard.clickText("مبيعات اليوزر مانجر")
        val um = next(dashboard, ViewReportUsers::class.java)
        // All three cards are loaded and no dialog is showing before any date is picked.
        waitUntil { ViewReportUsers.allReportMain.size == 3 && !ShadowDialog.getLatestDialog().isShowing }
        pickDate(um, "من تاريخ", 0, 5)
        pickDate(um, "إلى تاريخ", 0, 7)
        // From 5 to 7 January the report holds u1001 and u1002, but not u1003, whose session is on
        // 9 January. That makes 2 cards and 35 = 10 for the hour profile + 25 for the day profile.
        waitUntil { um.text(R.id.numberOfCart) == "2 كرت " }
        assertEquals("35", um.text(R.id.txtReportPrice))
        val rows = um.rows(R.id.lsViewReport).associateBy { it.text(R.id.txtName_Report) }
        assertEquals(setOf("u1001", "u1002"), rows.keys)
        assertEquals("25", rows["u1002"]!!.text(R.id.txtPrice))
        assertEquals("نقطة السوق", rows["u1002"]!!.text(R.id.txtInfoUser))
        // download-used plus upload-used gives 5,000,000 for u1002 and 41,000,000 for u1001, which
        // is the ascending order checked next.
        um.click(R.id.txtDownloadReport) // 5 MB before 41 MB
        assertEquals(listOf("u1002", "u1001"), um.rows(R.id.lsViewReport).map { it.text(R.id.txtName_Report) })

        // Profile hour leaves only u1001 (10). Back on all profiles, the point of sale leaves only
        // u1002 (25), the one user-manager card linked to it.
        select(um, R.id.spinnerProReport, "hour")
        waitUntil { um.text(R.id.numberOfCart) == "1 كرت " }
        assertEquals("10", um.text(R.id.txtReportPrice))
        select(um, R.id.spinnerProReport, "جميع الفئات")
        select(um, R.id.spinnerPointSale, "نقطة السوق")
        waitUntil { um.text(R.id.numberOfCart) == "1 كرت " }
        assertEquals("25", um.text(R.id.txtReportPrice))

        // an end date before the start date empties the report
        pickDate(um, "إلى تاريخ", 0, 1)
        // Both the card count and the price total reset to 0 rather than keeping their last
        // values.
        waitUntil { um.text(R.id.numberOfCart) == "0 كرت " }
        assertEquals("0", um.text(R.id.txtReportPrice))

        // The hotspot report uses the same screen class and loads two of the three cards; h3,
        // marked as never used, is not among them.
        dashboard.clickText("مبيعات الهوتسبوت")
        val hs = next(dashboard, ViewReportUsers::class.java)
        waitUntil { ViewReportUsers.allReportMain.size == 2 && !ShadowDialog.getLatestDialog().isShowing }
        // the end date first, and on a leap day
        pickDate(hs, "إلى تاريخ", 1, 29, year = 2020)
        pickDate(hs, "من تاريخ", 0, 5)
        // h1 (profile 500) and h2 (profile 1000) fall in the range. Profiles are named by price,
        // so the total is 500 + 1000 = 1500. h1's 2,500,000 bytes-out shows as 2 MB, with the
        // fraction dropped.
        waitUntil { hs.text(R.id.numberOfCart) == "2 كرت " }
        assertEquals("1500", hs.text(R.id.txtReportPrice))
        assertEquals("2 MB", hs.rows(R.id.lsViewReport).first { it.text(R.id.txtName_Report) == "h1" }.text(R.id.txtDownload_Report))
        // Only h2 has profile 1000, leaving 1 card priced 1000.
        select(hs, R.id.spinnerProReport, "1000")
        waitUntil { hs.text(R.id.numberOfCart) == "1 كرت " }
        assertEquals("1000", hs.text(R.id.txtReportPrice))
    }

    /**
     * At first all four sessions count. Downloads plus uploads of 4,000,000, 2,000,000, 5,000,000
     * and 1,000,000 bytes give 12 MB, and 1h30m + 45m + 2h + 20m give 4 hours 35 minutes over 3
     * cards.
     */
    @Test
    fun usageReportWithSessionsPerUser() {
        userManagerSales()
        hotspotSales()
        val dashboard = loadedDashboard()
        pointsOfSale(dashboard, "u1002" to "UserManager", "h2" to "UserHotspot")

        dashboard.clickText("استخدام اليوزر مانجر")
        val um = next(dashboard, ViewReportUsed::class.java)
        waitUntil { um.text(R.id.numberOfCart) == "3 كرت " }
        assertEquals("12 MB", um.text(R.id.txtReportDownload))
        assertEquals("4 ساعة 35 دقيقة ", um.text(R.id.txtReportTimeUsed))
        val u1001 = um.rows(R.id.lsViewReport).first { it.text(R.id.txtName_Report) == "u1001" }
        // u1001's price is its hour profile's 10.
        assertEquals("10", u1001.text(R.id.txtPrice))
        // The sessions dialog for u1001 counts its 2 sessions. The first shows 3,000,000 download
        // + 1,000,000 upload as 4.0 MB, along with its date, calling-station id and 1h30m uptime.
        u1001.findViewById<View>(R.id.getDataUser).performClick()
        val sessions = ShadowDialog.getLatestDialog()
        assertEquals("عدد الجلسات : 2", sessions.findViewById<TextView>(R.id.textView13).text.toString())
        val first = sessions.findViewById<ListView>(R.id.ListViewSession).let { it.adapter.getView(0, null, it) }
        assertEquals(listOf("4.0 MB", "jan/05/2019", "AA:BB:CC:00:00:01", "1 ساعة 30 دقيقة "),
            listOf(R.id.txtDownload_Report, R.id.txtPrice, R.id.txtInfoUser, R.id.txtTimeUsed_Report).map { first.text(it) })
        // Closing the dialog lets the next pickDate find its own dialog as the latest.
        sessions.cancel()

        // On 6 January only u1001's 45m, 2,000,000-byte session and u1002's 2h, 5,000,000-byte
        // session remain, giving 2 cards, 7 MB, and 2 hours 45 minutes.
        pickDate(um, "اختر التاريخ", 0, 6)
        waitUntil { um.text(R.id.numberOfCart) == "2 كرت " }
        assertEquals("7 MB", um.text(R.id.txtReportDownload))
        assertEquals("2 ساعة 45 دقيقة ", um.text(R.id.txtReportTimeUsed))
        // The point of sale keeps only u1002, at 5 MB.
        select(um, R.id.spinnerPointSale, "نقطة السوق")
        waitUntil { um.text(R.id.numberOfCart) == "1 كرت " }
        assertEquals("5 MB", um.text(R.id.txtReportDownload))
        // With the point of sale on "لايوجد", profile hour and the "كل التواريخ" button, the 6
        // January limit no longer applies. u1001 (1h30m + 45m, 6,000,000 bytes) and u1003 (20m,
        // 1,000,000 bytes) give 7 MB and 2 hours 35 minutes.
        select(um, R.id.spinnerPointSale, "لايوجد")
        select(um, R.id.spinnerProReport, "hour")
        pickDate(um, "اختر التاريخ", 0, 6, "كل التواريخ")
        waitUntil { um.text(R.id.numberOfCart) == "2 كرت " }
        assertEquals("7 MB", um.text(R.id.txtReportDownload))
        assertEquals("2 ساعة 35 دقيقة ", um.text(R.id.txtReportTimeUsed))
        // Sorting by time used puts u1003's 20 minutes before u1001's 2 hours 15 minutes.
        um.click(R.id.txtTimeUsedReport)
        assertEquals(listOf("u1003", "u1001"), um.rows(R.id.lsViewReport).map { it.text(R.id.txtName_Report) })

        // Hotspot usage counts h1 and h2, while h3 has 0s uptime. Their 2,500,000 and 1,500,000
        // bytes-out show as 3 MB with fractions dropped, and 1h10m + 50m makes 2 hours 0 minutes.
        dashboard.clickText("استخدام الهوتسبوت")
        val hs = next(dashboard, ViewReportUsed::class.java)
        waitUntil { hs.text(R.id.numberOfCart) == "2 كرت " }
        assertEquals("3 MB", hs.text(R.id.txtReportDownload))
        assertEquals("2 ساعة 0 دقيقة ", hs.text(R.id.txtReportTimeUsed))
        // Each hotspot card's comment holds its first-use date, so 6 January keeps only h2: 1 MB
        // and 50 minutes.
        pickDate(hs, "اختر التاريخ", 0, 6)
        waitUntil { hs.text(R.id.numberOfCart) == "1 كرت " }
        assertEquals("1 MB", hs.text(R.id.txtReportDownload))
        assertEquals("0 ساعة 50 دقيقة ", hs.text(R.id.txtReportTimeUsed))

        // uptimes that skip a unit: days and minutes, weeks and hours
        router("/ip/hotspot/user/set numbers=h1 uptime=1d10m", "/ip/hotspot/user/set numbers=h2 uptime=1w2h")
        // A new screen reads the changed uptimes: 1d10m is 24h10m and 1w2h is 170h, for 194 hours
        // 10 minutes in total.
        dashboard.clickText("استخدام الهوتسبوت")
        val again = next(dashboard, ViewReportUsed::class.java)
        waitUntil { again.text(R.id.txtReportTimeUsed) == "194 ساعة 10 دقيقة " }
    }

    /**
     * A router script adds 18001 user-manager sessions. Each user-manager report then shows the
     * toast, and the latest dialog is still the one recorded before the tap, so no dialog opened.
     */
    @Test
    fun userManagerReportsRefuseARouterWithTooManySessions() {
        router("/system/script/add name=fill source=\"{:for i from=1 to=18001 do={/tool user-manager session add user=u1001 uptime=1m}}\"",
            "/system/script/run number=fill")
        val dashboard = loadedDashboard()
        for ((report, screen) in listOf("مبيعات اليوزر مانجر" to ViewReportUsers::class.java, "استخدام اليوزر مانجر" to ViewReportUsed::class.java)) {
            val dialog = ShadowDialog.getLatestDialog()
            dashboard.clickText(report)
            next(dashboard, screen)
            assertEquals("يجب عليك حذف الكروت المنتهية أولاًً ثم إعادة تسجيل الدخول", ShadowToast.getTextOfLatestToast())
            assertEquals(dialog, ShadowDialog.getLatestDialog())
        }
    }
}

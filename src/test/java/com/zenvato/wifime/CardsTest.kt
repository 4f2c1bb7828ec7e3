/*
 * Robolectric tests for making cards on the router, printing them and designing card templates.
 * PrintSpy catches the PrintDocumentAdapter the app passes to PrintManager.print. printed() then
 * runs that adapter's layout and write on A4 itself, and PdfSpy records what each page drew so it
 * can be read back as Mark values. Tests seed router profiles through Router.api() and app rows
 * such as profiles, points of sale and templates through insertData. They open screens from the
 * loaded dashboard, then check the router's records, the app's stored rows and the printed marks.
 * Before each test Router is started, an account is signed in and PrintSpy.adapter is cleared, so
 * a non-null adapter marks a print started by that test.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

/** The print service's side: PrintManager keeps the job the app hands it. */
@Implements(PrintManager::class)
class PrintSpy {
    /**
     * Static, so a test reads what the shadow recorded; a non-null adapter signals that printing
     * started.
     */
    companion object { var job = ""; var adapter: PrintDocumentAdapter? = null }
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        job = printJobName
        adapter = documentAdapter
        // No PrintJob is returned and no print UI runs; the test drives the caught adapter itself.
        return null
    }
}

/** One thing drawn on a printed page: a text, or "image WxH" for a card background. */
class Mark(val text: String, val x: Float, val color: Int, val size: Float)

/** Robolectric has no PDF writer, so each page is written as what was drawn on it, one line a page. */
@Implements(PdfDocument::class)
class PdfSpy {
    /**
     * One list of mark strings per started page, in page order.
     */
    private val pages = ArrayList<ArrayList<String>>()
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val marks = ArrayList<String>().also { pages.add(it) }
        // A bitmap-backed Canvas of the page's size whose overridden draw calls record marks
        // instead of painting.
        val canvas = object : Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)) {
            // A text mark holds text, x, paint colour and text size, separated by ';', which is
            // the order printed() reads them back.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { marks.add("$text;$x;${paint.color};${paint.textSize}") }
            // Bitmaps record only their size and left edge, with 0 for colour and size, as in
            // "image 300x180".
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) { marks.add("image ${bitmap.width}x${bitmap.height};${dst.left};0;0") }
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { marks.add("image ${bitmap.width}x${bitmap.height};$left;0;0") }
        }
        // Page's constructor is not accessible, so reflection builds a Page around the recording
        // canvas.
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
    }
    /**
     * Nothing to do here, because the marks are recorded as they are drawn.
     */
    @Implementation fun finishPage(page: PdfDocument.Page) {}
    /**
     * One line per page with marks joined by '|'; this is the text printed() splits apart again.
     */
    @Implementation fun writeTo(out: OutputStream) = out.write(pages.joinToString("\n") { it.joinToString("|") }.toByteArray())
    @Implementation fun close() {}
}

/**
 * Config installs both shadows for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintSpy::class, PdfSpy::class])
class CardsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        Router.start()
        signedInAccount()
        // Cleared so that each test's wait for a non-null adapter sees only its own print.
        PrintSpy.adapter = null
    }
    @After fun tearDown() = Router.stop()

    /** Drives the adapter as the print service does: layout on A4, then write every page into a file. */
    private fun printed(): Pair<PrintDocumentInfo, List<List<Mark>>> {
        // Fails at once if the app never called print.
        val adapter = PrintSpy.adapter!!
        // A4 with no margins, passed as both the old and the new attributes of the layout.
        val a4 = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        var info: PrintDocumentInfo? = null
        adapter.onLayout(a4, a4, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            // The layout result supplies the document info, with the page count and file name that
            // tests assert.
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, Bundle())
        val file = File.createTempFile("cards", ".pdf")
        var written = false
        // left open: closing a descriptor needs java.io opened to Robolectric on this JDK
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE),
            CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                // written turns true only in onWriteFinished, so the assert below catches a write
                // that did not finish.
                override fun onWriteFinished(pages: Array<PageRange>) { written = true }
            })
        assertTrue(written)
        // Splits the file into pages by line and into marks by '|' and ';', rebuilding each Mark
        // from text, x, colour and size.
        return info!! to file.readText().split("\n").map { page ->
            page.split("|").map { it.split(";").let { f -> Mark(f[0], f[1].toFloat(), f[2].toInt(), f[3].toFloat()) } }
        }
    }

    private fun <T : Activity> fromDashboard(label: String, type: Class<T>): T {
        val dashboard = loadedDashboard()
        // The screen is reached through its dashboard label, and next returns the activity that
        // the click started.
        dashboard.clickText(label)
        return next(dashboard, type)
    }

    private fun userManagerProfiles() = Router.api().run {
        // The cards test expects owner as the customer of every card made.
        execute("/tool/user-manager/customer/add login=owner")
        execute("/tool/user-manager/profile/add name=day price=5")
        execute("/tool/user-manager/profile/add name=week price=20")
    }

    private fun hotspotProfiles() {
        // Three router profiles; only hour and day also get an app row, so default has none.
        Router.api().run { listOf("default", "hour", "day").forEach { execute("/ip/hotspot/user/profile/add name=$it") } }
        // The day row's values come back on the hotspot users and stored rows: limit-uptime 1d,
        // limit-bytes-total 1G, and 300 as profileUser.
        infoDataProfile("hour", "100", "7", "1h", "200M", "profileHotspot").let { it.insertData(app, it) }
        infoDataProfile("day", "300", "30", "1d", "1G", "profileHotspot").let { it.insertData(app, it) }
    }

    /**
     * A blank PNG of the given size, used as a template background; the asserts check only its
     * dimensions.
     */
    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * Selects the first item whose text equals text; first throws when nothing matches, which
     * fails the test.
     */
    private fun Spinner.choose(text: String) = setSelection((0 until adapter.count).first { adapter.getItem(it).toString() == text })

    /**
     * After each choice the test calls waitUntil { true }, so the selection is handled before the
     * next step.
     */
    private fun Activity.choose(id: Int, text: String) { findViewById<Spinner>(id).choose(text); waitUntil { true } }

    /** What the display does with the screen: draws it, previews included. */
    private fun Activity.drawn() = window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }

    /** Where each text of one draw of this view lands, across. */
    private fun View.textsX() = ArrayList<Float>().also { xs ->
        draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) { override fun drawText(text: String, x: Float, y: Float, paint: Paint) { xs.add(x) } })
    }

    /**
     * Sends down at (5,5), then move and up at (5+dx, 5+dy), so a view that follows the finger
     * shifts by dx and dy.
     */
    private fun View.drag(dx: Float, dy: Float) = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
        .forEach { (action, f) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5 + f * dx, 5 + f * dy, 0)) }

    /**
     * The most recently shown dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.answer(text: String, button: String) {
        // The dialogs in these tests share namePointSaleAdd as their text input.
        findViewById<EditText>(R.id.namePointSaleAdd).setText(text)
        window!!.decorView.clickText(button)
    }

    @Test
    fun userManagerCardsAreMadeByTheRouterScriptAndPrinted() {
        userManagerProfiles()
        // The point of sale Kiosk that the stored card rows must carry.
        infoDataPointSale("").insertData(app, "Kiosk")
        val screen = fromDashboard("كروت يوزر مانجر", AddCardsUserManager::class.java)
        // Profiles load from the router asynchronously; two items mean both have loaded.
        waitUntil { screen.findViewById<Spinner>(R.id.spinnerPro).adapter.count == 2 }
        screen.choose(R.id.spinnerPro, "week")
        screen.choose(R.id.spinnerType, "أسم مستخدم و كلمة مرور مختلفة")
        screen.choose(R.id.spinnerNumberOfCart, "5")
        screen.findViewById<CheckBox>(R.id.CheckUsed).performClick()
        screen.type(R.id.editNumber, "3")
        screen.type(R.id.prefixesNumber, "wm")
        screen.type(R.id.editNameOfWifi, "Cafe")
        screen.clickText("إضافة الكروت وطباعتها")
        // The wait toast shows at once on submit.
        assertTrue(toastShown("يرجى الأنتظار"))
        waitUntil { PrintSpy.adapter != null }
        // The count toast is checked only after printing has started.
        assertTrue(toastShown("تمت عملية طباعة : 3 كرت "))

        val users = Router.api().execute("/tool/user-manager/user/print")
        assertEquals(3, users.size)
        for (u in users) {
            // Name and password are both wm followed by five digits.
            assertTrue(u["username"]!!.matches(Regex("wm\\d{5}")) && u["password"]!!.matches(Regex("wm\\d{5}")))
            // Every card uses customer owner, the week profile, and caller-id binding on first
            // use.
            assertEquals(listOf("owner", "week", "yes"), listOf(u["customer"], u["actual-profile"], u["caller-id-bind-on-first-use"]))
        }
        // One payment per card, at 2000 each.
        assertEquals(listOf("2000", "2000", "2000"), Router.api().execute("/tool/user-manager/payment/print").map { it["price"] })
        // No script remains on the router once the cards are made.
        assertTrue(Router.api().execute("/system/script/print").isEmpty())
        // queryData on an empty instance returns every row whose typeCart is UserManager.
        val rows = dataUserMikrotik("", "", "", "", "", "", "", "", "").queryData("typeCart", "UserManager", app)!!
        // Each stored row is named after a router user with UserManager appended.
        assertEquals(users.map { it["username"] + "UserManager" }.sorted(), rows.map { it.name!! }.sorted())
        assertTrue(rows.all { it.namePointSale == "Kiosk" && it.profileUser == "week" })

        val (info, pages) = printed()
        assertEquals("Wifi Me Document", PrintSpy.job)
        // All three cards fit on one page.
        assertEquals(1, info.pageCount)
        val texts = pages.single().map { it.text }
        assertTrue(users.all { texts.contains(it["username"]) && texts.contains(it["password"]) })
        // The last text drawn on the page is Cafe 1.
        assertEquals("Cafe 1", texts.last())
    }

    @Test
    fun userManagerCardsNeedACountAndTypeNoneIsOnlyPrinted() {
        userManagerProfiles()
        val screen = fromDashboard("كروت يوزر مانجر", AddCardsUserManager::class.java)
        for (count in listOf("", "0")) {
            // Reset so a toast left from the previous pass cannot satisfy this pass's check.
            ShadowToast.reset()
            screen.type(R.id.editNumber, count)
            screen.clickText("إضافة الكروت وطباعتها")
            // An empty count and a count of zero are refused with the same toast.
            assertTrue(toastShown("تأكد من كافة البيانات"))
        }
        // Neither refused submit started a print.
        assertNull(PrintSpy.adapter)

        screen.choose(R.id.spinnerType, "لاشي")
        screen.type(R.id.editNumber, "2")
        screen.type(R.id.editNameOfWifi, "Cafe")
        screen.clickText("إضافة الكروت وطباعتها")
        // With type none, the cards are printed but no users are added to the router.
        assertTrue(toastShown("هذه الكروت لاتضاف الى النظام"))
        val (info, pages) = printed()
        assertEquals(1, info.pageCount)
        // Two blank cards draw only their 300x180 backgrounds, followed by the page text Cafe 1.
        assertEquals(listOf("image 300x180", "image 300x180", "Cafe 1"), pages.single().map { it.text })
        assertTrue(Router.api().execute("/tool/user-manager/user/print").isEmpty())

        // name = password: each card prints its own name as its password
        PrintSpy.adapter = null
        // This type with CheckPassword checked makes every password equal to its user name.
        screen.choose(R.id.spinnerType, "أسم مستخدم و كلمة مرور مشابهه")
        screen.findViewById<CheckBox>(R.id.CheckPassword).performClick()
        screen.clickText("إضافة الكروت وطباعتها")
        waitUntil { PrintSpy.adapter != null }
        val users = Router.api().execute("/tool/user-manager/user/print")
        assertTrue(users.size == 2 && users.all { it["password"] == it["username"] })
        val texts = printed().second.single().map { it.text }
        // Each name appears twice on the page, so the count per name is 2.
        assertTrue(users.all { u -> texts.count { it == u["username"] } == 2 })
    }

    @Test
    fun hotspotCardsAreAddedOneByOneAndPrinted() {
        hotspotProfiles()
        infoDataPointSale("").insertData(app, "Kiosk")
        // A Gold template with a 300x150 background, which the printed cards then use.
        infoDataTemplate("Gold", png(300, 150), "300", "150").let { it.insertData(app, it) }
        val screen = fromDashboard("كروت هوتسبوت", AddCardsHotspot::class.java)
        // Three router profiles must load into the spinner before choosing one.
        waitUntil { screen.findViewById<Spinner>(R.id.spinnerProOfHost).adapter.count == 3 }
        screen.choose(R.id.spinnerProOfHost, "day")
        screen.choose(R.id.spinnerTypeOfHost, "أسم مستخدم و كلمة مرور مشابهه")
        screen.findViewById<CheckBox>(R.id.CheckPassword).performClick()
        screen.findViewById<CheckBox>(R.id.checkUsedHotspot).performClick()
        screen.type(R.id.editNumber, "2")
        screen.type(R.id.prefixesNumber, "hs")
        screen.type(R.id.editNameOfWifi, "Cafe")
        screen.clickText("إضافة الكروت وطباعتها")
        waitUntil { PrintSpy.adapter != null }
        assertTrue(toastShown("تمت عملية طباعة : 2 كرت "))

        val users = Router.api().execute("/ip/hotspot/user/print")
        assertEquals(2, users.size)
        for (u in users) {
            // Hotspot names are hs followed by three digits.
            assertTrue(u["name"]!!.matches(Regex("hs\\d{3}")))
            // The password equals the name, and the limits come from the app's day row.
            assertEquals(listOf(u["name"], "day", "1d", "1G", "true", "30@0_300.ptd"),
                listOf(u["password"], u["profile"], u["limit-uptime"], u["limit-bytes-total"], u["comment"], u["email"]))
        }
        val rows = dataUserMikrotik("", "", "", "", "", "", "", "", "").queryData("typeCart", "UserHotspot", app)!!
        assertEquals(users.map { it["name"] + "UserHotspot" }.sorted(), rows.map { it.name!! }.sorted())
        // For hotspot cards profileUser holds the day row's 300, not the profile name as for
        // user-manager cards.
        assertTrue(rows.all { it.namePointSale == "Kiosk" && it.profileUser == "300" })

        val (info, pages) = printed()
        // The document name embeds a time and date, so the pattern accepts any.
        assertTrue(info.name, info.name.matches(Regex("wifi_me_\\d\\d:\\d\\d [AP]M  \\d\\d/\\w+/\\d{4}\\.pdf")))
        val texts = pages.single().map { it.text }
        // Both cards are drawn on the template's 300x150 background.
        assertEquals(listOf("image 300x150", "image 300x150"), texts.filter { it.startsWith("image") })
        assertTrue(users.all { u -> texts.count { it == u["name"] } == 2 })
        assertEquals("Cafe 1", texts.last())
    }

    @Test
    fun hotspotCardsNeedACountAndAProfileMadeInTheApp() {
        val none = fromDashboard("كروت هوتسبوت", AddCardsHotspot::class.java)
        // Before any profile exists the spinner is empty, and submitting is refused.
        waitUntil { none.findViewById<Spinner>(R.id.spinnerProOfHost).adapter.count == 0 }
        none.type(R.id.editNumber, "2")
        none.clickText("إضافة الكروت وطباعتها")
        assertTrue(toastShown("هذا البروفايل لايعمل"))
        ShadowToast.reset()
        hotspotProfiles()
        val screen = fromDashboard("كروت هوتسبوت", AddCardsHotspot::class.java)
        waitUntil { screen.findViewById<Spinner>(R.id.spinnerProOfHost).adapter.count == 3 }
        screen.type(R.id.editNumber, "0")
        screen.clickText("إضافة الكروت وطباعتها")
        // A count of 0 is refused even when profiles exist.
        assertTrue(toastShown("تأكد من كافة البيانات"))
        screen.choose(R.id.spinnerProOfHost, "default")
        screen.type(R.id.editNumber, "2")
        screen.clickText("إضافة الكروت وطباعتها")
        // default exists on the router but has no app row, so it is refused like an empty list.
        assertTrue(toastShown("هذا البروفايل لايعمل"))
        waitUntil { true }
        assertNull(PrintSpy.adapter)
        // No print started and no hotspot users were added.
        assertTrue(Router.api().execute("/ip/hotspot/user/print").isEmpty())
    }

    @Test
    fun pointsOfSaleAreAddedFromTheCardScreen() {
        hotspotProfiles()
        val screen = fromDashboard("كروت هوتسبوت", AddCardsHotspot::class.java)
        for (name in listOf("Kiosk", "Mall")) {
            screen.click(R.id.buttonAddPoint)
            // Each point of sale is added through the dialog that the add button opens.
            dialog().answer(name, "إضافة")
        }
        val spinner = screen.findViewById<Spinner>(R.id.spinnerPointSaleOfHost)
        assertEquals(listOf("Kiosk", "Mall"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        screen.choose(R.id.spinnerPointSaleOfHost, "Mall")
        // Choosing in the spinner sets the screen's namePointSale.
        assertEquals("Mall", screen.namePointSale)
        // The stored points of sale keep the order in which they were added.
        assertEquals(listOf("Kiosk", "Mall"), infoDataPointSale("").queryData("typeInsert", "pointSale", app)!!.map { it.namePointSale })
    }

    @Test
    fun theDesignedCardIsWhatIsPrinted() {
        userManagerProfiles()
        infoDataTemplate("Gold", png(300, 150), "300", "150").let { it.insertData(app, it) }
        infoDataTextDraw("3 أيام", "13.0", "10.0", "20.0", Color.RED.toString(), "1", "0.0", "Gold").let { it.insertData(app, it) }
        val screen = fromDashboard("كروت يوزر مانجر", AddCardsUserManager::class.java)
        waitUntil { screen.findViewById<Spinner>(R.id.spinnerPro).adapter.count == 2 }
        // The card preview takes the template's width of 300.
        assertEquals(300, screen.findViewById<View>(R.id.relativeLayout12).layoutParams.width)

        screen.click(R.id.button4)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.fromFile(File.createTempFile("card", ".png").apply { writeBytes(png(200, 100)) })
        // Robolectric does not decode image pixels, so the hint gives the picked file its 200x100
        // size.
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 200, 100)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        screen.window.decorView.findViewWithTag<View>("5").performClick()
        repeat(2) { screen.clickText("+") }
        for (id in listOf(R.id.txtNumberOfColumn, R.id.txtNumberOfSpace))
            (screen.findViewById<View>(id).parent as ViewGroup).getChildAt(3).performClick()
        // Columns rise to 4 and spacing to 3; the page positions below are computed from these.
        assertEquals(listOf("4", "3"), listOf(R.id.txtNumberOfColumn, R.id.txtNumberOfSpace).map { screen.findViewById<TextView>(it).text.toString() })
        val name = screen.findViewById<TextView>(R.id.txtNameCart)
        val x0 = name.x
        name.drag(30f, 12f)
        // The drag moves the name 30 across, and the print has to scale that move.
        assertEquals(x0 + 30, name.x, 0.01f)
        screen.drawn()

        screen.type(R.id.editNumber, "2")
        screen.clickText("إضافة الكروت وطباعتها")
        waitUntil { PrintSpy.adapter != null }
        val cards = Router.api().execute("/tool/user-manager/user/print").map { it["username"] }
        val page = printed().second.single()
        assertEquals(listOf("image 200x100", "image 200x100"), page.filter { it.text.startsWith("image") }.map { it.text })
        assertEquals(2, page.count { it.text == "3 أيام" && it.color == Color.RED })
        val names = page.filter { it.text in cards }
        // Four columns with three gaps of 3 in a 576-wide row: (576 - 9) / 4 = 141.75 per card.
        val width = (576 - 3 * 3) / 4.0
        // Card names are printed in #2684E0 at size 10.
        assertEquals(listOf(Color.parseColor("#2684E0")), names.map { it.color }.distinct())
        assertEquals(listOf(10f), names.map { it.size }.distinct())
        // The first name's x scales the dragged x from the 300-wide preview to the card width: (x0
        // + 30) * 141.75 / 300.
        assertEquals((x0 + 30) * width / 300, names[0].x.toDouble(), 0.01)
        // The second card begins one column and one gap later, so the same offset is added to
        // 141.75 + 3.
        assertEquals(width + 3 + (x0 + 30) * width / 300, names[1].x.toDouble(), 0.01)
    }

    @Test
    fun templatesAreListedAndDeletedWithTheirTexts() {
        for (t in listOf("Gold", "Silver")) {
            infoDataTemplate(t, png(280, 160), "280", "160").let { it.insertData(app, it) }
            infoDataTextDraw("$t 1", "13.0", "10.0", "20.0", "0", "1", "0.0", t).let { it.insertData(app, it) }
        }
        val screen = fromDashboard("قوالب الكروت", viewDataTemplates::class.java)
        // The count label reflects the two templates inserted.
        assertEquals("عدد القوالب : 2", screen.findViewById<TextView>(R.id.txtNumberTemplates).text.toString())
        val list = screen.findViewById<ListView>(R.id.lsViewTemplates)
        // Lays out the list's rows so getChildAt can reach them.
        shadowOf(list).populateItems()
        assertEquals(listOf("Gold", "Silver"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textNameTemplate).text.toString() })

        list.getChildAt(1).findViewById<View>(R.id.btnRemoveTemplate).performClick()
        // Deletion is confirmed in a dialog.
        dialog().window!!.decorView.clickText("حذف")
        assertEquals(1, list.adapter.count)
        assertEquals("عدد القوالب : 1", screen.findViewById<TextView>(R.id.txtNumberTemplates).text.toString())
        assertEquals(listOf("Gold"), infoDataTemplate("", ByteArray(0), "", "").queryData("typeInsert", "Template", app)!!.map { it.nameTemplate })
        // Deleting a template also deletes its texts, so only Gold 1 remains across both
        // templates.
        assertEquals(listOf("Gold 1"), listOf("Gold", "Silver").flatMap { t ->
            infoDataTextDraw("", "", "", "", "", "", "", "").queryData("idTemplateText", t, app)!!.map { it.infoText } })
    }

    @Test
    fun aTemplateIsDesignedSavedAndEdited() {
        val list = fromDashboard("قوالب الكروت", viewDataTemplates::class.java)
        list.click(R.id.button_showAddTemplate)
        val editor = next(list, AddTemplatesForCard::class.java)
        editor.click(R.id.CheckBox1)
        // Each checkbox adds one text through a dialog.
        dialog().answer("3 أيام", "إضافة")
        editor.click(R.id.CheckBox2)
        dialog().window!!.decorView.clickText("إلغاء")
        // Cancel in the dialog leaves the box unchecked.
        assertFalse(editor.findViewById<CheckBox>(R.id.CheckBox2).isChecked)
        editor.click(R.id.CheckBox4)
        dialog().answer("100 ريال", "إضافة")
        val price = editor.findViewById<TextView>(R.id.txtNameCart4)
        assertEquals("100 ريال", price.text.toString())
        // x measured from the card area, because xPoint is saved in card coordinates.
        val x0 = price.x - editor.findViewById<View>(R.id.relativeLayoutCard).x
        price.drag(40f, 10f)
        editor.window.decorView.findViewWithTag<View>("5").performClick()
        repeat(2) { editor.clickText("+") }
        editor.click(R.id.CheckBox6)
        dialog().answer("Cafe", "إضافة")
        editor.clickText("+")
        editor.drawn()
        // Two draws of the same view give the same text positions, so drawing does not shift the
        // text.
        editor.findViewById<ViewGroup>(R.id.con211).getChildAt(0).let { assertEquals(it.textsX(), it.textsX()) }
        editor.clickText("حفظ القالب")
        dialog().answer("Gold", "إضافة")
        // Naming the template saves it and closes the editor.
        assertTrue(editor.isFinishing)

        val templates = infoDataTemplate("", ByteArray(0), "", "").queryData("typeInsert", "Template", app)!!
        // Saved with the default card size of 280x160.
        assertEquals(listOf("Gold 280x160"), templates.map { "${it.nameTemplate} ${it.sizeWidth}x${it.sizeHeight}" })
        val texts = infoDataTextDraw("", "", "", "", "", "", "", "").queryData("idTemplateText", "Gold", app)!!
        // With two + clicks after the price text and one after Cafe, the sizes read 13.0, 15.0 and
        // 14.0, one step per click.
        assertEquals(listOf("3 أيام 1 13.0", "100 ريال 4 15.0", "Cafe 6 14.0"), texts.map { "${it.infoText} ${it.typeText} ${it.sizeText}" })
        // xPoint stores the card-relative x after the drag of 40.
        assertEquals((x0 + 40).toString(), texts[1].xPoint)
        // A text whose colour was never changed is stored as #2684E0.
        assertEquals(Color.parseColor("#2684E0").toString(), texts[1].colorText)

        val again = fromDashboard("قوالب الكروت", viewDataTemplates::class.java)
        val rows = again.findViewById<ListView>(R.id.lsViewTemplates)
        shadowOf(rows).populateItems()
        rows.getChildAt(0).performClick()
        val edit = next(again, AddTemplatesForCard::class.java)
        edit.drawn()
        // Opening a saved template puts the editor in edit mode and relabels its button.
        assertEquals("تعديل", edit.findViewById<Button>(R.id.button16).text.toString())
        assertEquals("100 ريال", edit.findViewById<TextView>(R.id.txtNameCart4).text.toString())
        // Unchecking text 1 removes it from the template.
        edit.click(R.id.CheckBox1)
        edit.clickText("تعديل")
        // The name dialog is prefilled with the template's own name.
        assertEquals("Gold", dialog().findViewById<EditText>(R.id.namePointSaleAdd).text.toString())
        dialog().window!!.decorView.clickText("تعديل")
        // Confirming overwrites the template instead of adding a second one.
        assertEquals(1, infoDataTemplate("", ByteArray(0), "", "").queryData("typeInsert", "Template", app)!!.size)
        // Only the texts still checked stay stored under Gold.
        assertEquals(listOf("100 ريال", "Cafe"), infoDataTextDraw("", "", "", "", "", "", "", "").queryData("idTemplateText", "Gold", app)!!.map { it.infoText })
    }
}

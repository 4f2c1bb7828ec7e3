/*
 * Robolectric tests that drive the admin dashboard through creating, listing, editing and deleting
 * point-of-sale worker accounts, then log in as a worker and check that only the granted
 * permission tags open screens. Each test starts Router and signs in an admin in setUp, and stops
 * Router in tearDown. Screens are reached by clicking their labels and picked up with next.
 * Firebase results arrive asynchronously and are awaited with waitUntil. Stored records are read
 * directly under usersWork, usersAdminWork and sessionWork, keyed by the username followed by the
 * password.
 */
package com.zenvato.wifime

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Worker (point of sale) accounts, their permissions and their login sessions. */
@RunWith(RobolectricTestRunner::class)
class WorkerAccountsTest {
    /**
     * Id of the admin signed in by setUp; every stored worker must carry it as uidAdmin, and the
     * admin's own index of workers sits under it.
     */
    private lateinit var uid: String

    @Before fun setUp() {
        Router.start()
        uid = signedInAccount()
    }

    @After fun tearDown() {
        Router.stop()
    }


    /**
     * Builds each row from the adapter's data instead of reading the ListView's children, so rows
     * exist without a layout pass; a list with no adapter yields an empty list.
     */
    private fun Activity.rows(id: Int): List<View> {
        val list = findViewById<ListView>(id)
        return (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Does not wait for the save: it returns the still-open screen so the caller can wait for it
     * to finish or check the toast it raised.
     */
    private fun addWorker(dashboard: MainOptions, name: String, password: String, vararg permissions: String): AddUserWork {
        dashboard.clickText("إضافة نقطة بيع")
        val screen = next(dashboard, AddUserWork::class.java)
        screen.type(R.id.txt_userAccount, name)
        screen.type(R.id.txt_passwordAccount, password)
        for (p in permissions) screen.clickText(p)
        screen.clickText("إضافة الحساب")
        return screen
    }

    @Test
    fun adminAddsListsEditsAndDeletesWorkers() {
        val dashboard = loadedDashboard()
        // The record key joins name and password, so "ali" with "1234" is stored at
        // usersWork/ali1234 and mirrored at usersAdminWork/<uid>/ali1234.
        val ali = addWorker(dashboard, "ali", "1234", "السكربتات", "تقرير مبيعات يوزر منجر")
        waitUntil { ali.isFinishing }
        assertTrue(toastShown("تمت العملية بنجاح"))
        val stored = read("usersWork/ali1234").getValue(AccountOfUser::class.java)!!
        // A new account starts active ("Yes"), and the two ticked permissions are saved as the
        // comma list "15,16".
        assertEquals(listOf(uid, "ali", "1234", "8C2E07A1B4F3", "Yes", "15,16"),
            listOf(stored.uidAdmin, stored.username, stored.passowrd, stored.serialNumber, stored.active, stored.idWork))
        assertEquals("15,16", read("usersAdminWork/$uid/ali1234").getValue(AccountOfUser::class.java)!!.idWork)
        val sara = addWorker(dashboard, "sara", "5678", "البحث عن كرت")
        waitUntil { sara.isFinishing }

        // input checks: an account already taken, and empty fields
        val again = addWorker(dashboard, "ali", "1234")
        // The taken-account check needs a database answer, so its toast is awaited, and the screen
        // must stay open after it.
        waitUntil { toastShown("قم بأدخال حساب أخر قد يكون هذا الحساب مستخدم") }
        assertTrue(!again.isFinishing)
        // The forbidden-character toast is asserted without waiting, so this check runs before
        // anything is read from the database.
        addWorker(dashboard, "ali.b", "1234")
        assertTrue(toastShown("لا يمكن أن يحتوي الأسم أو كلمة المرور على . # $ [ ]"))
        // Reuses the screen left open by the refused duplicate, and clears only its password to
        // reach the empty-field message.
        again.type(R.id.txt_passwordAccount, "")
        again.clickText("إضافة الحساب")
        assertEquals("قم بإكمال البيانات", ShadowToast.getTextOfLatestToast())

        dashboard.clickText("إعدادات الحساب")
        val settings = next(dashboard, AccountSetting::class.java)
        settings.clickText("حسابات نقاط البيع")
        val list = next(settings, allUserWork::class.java)
        // The count label has a leading space and is filled once both accounts have loaded.
        waitUntil { list.findViewById<TextView>(R.id.txtNumberOfUsers).text.toString() == " عدد الحسابات المضافة : 2" }
        // Each row's txtMacAddress view shows the account's active state.
        assertEquals(listOf("ali" to "مفعل", "sara" to "مفعل"), list.rows(R.id.lsViewUsersWork).map { it.text(R.id.txtName) to it.text(R.id.txtMacAddress) })

        list.rows(R.id.lsViewUsersWork)[0].findViewById<View>(R.id.editBtn2).performClick()
        val edit = next(list, AddUserWork::class.java)
        // Check box numbers run one above the stored ids: ali's "15,16" shows as checkBox16 and
        // checkBox17 ticked.
        assertTrue(edit.findViewById<CheckBox>(R.id.checkBox16).isChecked && edit.findViewById<CheckBox>(R.id.checkBox17).isChecked)
        // The name cannot change while editing, since it is part of the record key.
        assertTrue(!edit.findViewById<View>(R.id.txt_userAccount).isEnabled)
        // Unticking permission 16 and ticking 17 turns "15,16" into "15,17", and both stored
        // copies must follow.
        edit.clickText("تقرير مبيعات يوزر منجر")
        edit.clickText("تقرير استخدام يوزر منجر")
        edit.clickText("تعديل الحساب")
        waitUntil { edit.isFinishing }
        assertEquals("15,17", read("usersWork/ali1234").getValue(AccountOfUser::class.java)!!.idWork)
        assertEquals("15,17", read("usersAdminWork/$uid/ali1234").getValue(AccountOfUser::class.java)!!.idWork)

        // A session written for sara, so that deleting her account must also remove her
        // sessionWork entries.
        FirebaseDatabase.getInstance().getReference("sessionWork/sara5678/1546678800").setValue(SessionAccount("sara", 1546678800))
        list.clickText("تحديث")
        waitUntil { list.rows(R.id.lsViewUsersWork).size == 2 }
        // Row 1 is sara. The delete only happens after the dialog's confirm button, and it must
        // clear all three paths while leaving ali untouched.
        list.rows(R.id.lsViewUsersWork)[1].findViewById<View>(R.id.removeBtn).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("حذف")
        waitUntil { list.rows(R.id.lsViewUsersWork).map { it.text(R.id.txtName) } == listOf("ali") }
        assertNull(read("usersWork/sara5678").getValue(AccountOfUser::class.java))
        assertNull(read("usersAdminWork/$uid/sara5678").getValue(AccountOfUser::class.java))
        assertNull(read("sessionWork/sara5678/1546678800").getValue(SessionAccount::class.java))
        assertEquals("ali", read("usersWork/ali1234").getValue(AccountOfUser::class.java)!!.username)

        // the count follows each delete, down to none
        list.rows(R.id.lsViewUsersWork)[0].findViewById<View>(R.id.removeBtn).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("حذف")
        waitUntil { list.rows(R.id.lsViewUsersWork).isEmpty() }
        assertEquals(" عدد الحسابات المضافة : 0", list.findViewById<TextView>(R.id.txtNumberOfUsers).text.toString())

        // a closed list takes no more accounts
        val closed = Robolectric.buildActivity(allUserWork::class.java).setup().pause().stop().destroy().get()
        val omar = addWorker(dashboard, "omar", "1111")
        waitUntil { omar.isFinishing }
        assertTrue(closed.rows(R.id.lsViewUsersWork).isEmpty())
    }

    @Test
    fun workerLogsInWithTheGrantedPermissionsAndTheAdminSeesTheSessions() {
        // Seeds the router with a script named backup, so the worker's scripts screen has a row to
        // find.
        Router.api().execute("/system/script/add name=backup source=\":log info backup\"")
        val dashboard = loadedDashboard()
        val ali = addWorker(dashboard, "ali", "1234", "السكربتات", "تقرير استخدام يوزر منجر")
        waitUntil { ali.isFinishing }
        // One session is stored before login and the login adds a second, which gives the count of
        // 2 checked on the sessions screen.
        FirebaseDatabase.getInstance().getReference("sessionWork/ali1234/1546678800").setValue(SessionAccount("ali", 1546678800))

        val login = Robolectric.buildActivity(LoginUserWork::class.java).setup().get()
        login.type(R.id.text_name_userWork_login, "ali")
        login.type(R.id.text_passowrd_userWork_login, "1234")
        login.clickText("دخول")
        // Login is checked asynchronously, so the test waits until it has started the next
        // activity.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val worker = next(login, MinorOptions::class.java)

        // every tag but the two granted ones is refused
        for (tag in (0..19).map { "$it" } - listOf("15", "17")) {
            val toasts = ShadowToast.shownToastCount()
            worker.window.decorView.findViewWithTag<View>(tag).performClick()
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals("هذة الميزة غير متاحه لك،تواصل مع إدارة الشبكة", ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(worker).nextStartedActivity)
        // Tag 17 is only checked by the intent it starts; the report screen is not launched.
        worker.window.decorView.findViewWithTag<View>("17").performClick()
        assertEquals(ViewReportUsed::class.java.name, shadowOf(worker).nextStartedActivity.component!!.className)
        worker.window.decorView.findViewWithTag<View>("15").performClick()
        val scripts = next(worker, ViewDataScript::class.java)
        // The scripts screen must receive the logged-in worker's account.
        assertEquals(MinorOptions.Account, scripts.Account)
        waitUntil { scripts.rows(R.id.lsViewScript).any { it.text(R.id.text_name_script_item) == "backup" } }

        dashboard.clickText("إعدادات الحساب")
        val settings = next(dashboard, AccountSetting::class.java)
        settings.clickText("حسابات نقاط البيع")
        val list = next(settings, allUserWork::class.java)
        waitUntil { list.rows(R.id.lsViewUsersWork).size == 1 }
        // Clicking the row itself, not its edit or remove buttons, opens that worker's sessions.
        list.rows(R.id.lsViewUsersWork)[0].performClick()
        val sessions = next(list, AllSessionWork::class.java)
        waitUntil { sessions.findViewById<TextView>(R.id.txtNumberOfSession).text.toString() == " عدد مرات الدخول : 2" }
        assertEquals(listOf("ali", "ali"), sessions.rows(R.id.lsViewSessions).map { it.text(R.id.txtName) })
        // after a refresh a new session is counted once
        sessions.clickText("تحديث")
        FirebaseDatabase.getInstance().getReference("sessionWork/ali1234/1546682400").setValue(SessionAccount("ali", 1546682400))
        waitUntil { sessions.rows(R.id.lsViewSessions).size >= 3 }
        assertEquals(" عدد مرات الدخول : 3", sessions.findViewById<TextView>(R.id.txtNumberOfSession).text.toString())
    }
}

/*
 * Robolectric tests that drive the account, admin chat, community board and push-notification
 * screens, using the FirebaseAuth and FirebaseDatabase instances and, for shared statistics, the
 * router that Router starts. Each test puts records under usersScriptShare, chatMessage/<uid> or
 * allScriptShare and opens screens, either with Robolectric.buildActivity or through next from the
 * screen that started them. It then clicks visible labels and reads the database back with read to
 * check what was stored. Database work finishes asynchronously, so steps wait with waitUntil
 * before they assert. The static login.myUser is cleared before every test, and Router is stopped
 * after every test.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The app account, the chat with the app's admin, the community board and the push notification. */
@RunWith(RobolectricTestRunner::class)
class AccountChatBoardTest {
    /**
     * A getter, so each use calls FirebaseDatabase.getInstance() again instead of keeping an
     * instance in a field.
     */
    private val db get() = FirebaseDatabase.getInstance()
    /**
     * A file URI to the app icon in the source tree. It serves as the stored profile photo and as
     * the result handed back to photo pickers. The path is relative, so it resolves against the
     * directory the tests run from.
     */
    private val photo = Uri.fromFile(File("src/main/res/drawable/icon_app.png"))
    /**
     * The sender uid for the admin account and its posts; no test signs in as this uid.
     */
    private val adminUid = "appAdminUid"

    /**
     * login.myUser is static, so it survives from one test to the next; clearing it lets the
     * sign-in test wait for the login screen to fill it again.
     */
    @Before fun setUp() { login.myUser = null }
    /**
     * Runs after every test, whether or not that test called Router.start.
     */
    @After fun tearDown() = Router.stop()

    /**
     * The stored account under usersScriptShare/<uid>; the !! fails the test at once when no
     * record exists there.
     */
    private fun account(uid: String) = read("usersScriptShare/$uid").getValue(UserInfo::class.java)!!

    /**
     * Every child of the path as a ScriptInfo; tests pick messages out by a field such as fromId
     * or script, not by position.
     */
    private fun messages(path: String) = read(path).children.map { it.getValue(ScriptInfo::class.java)!! }

    private fun post(path: String, from: String, text: String, script: String, time: Long) {
        // push() creates a fresh child key, and that key is stored again as the message's own uid,
        // which later reads use to reach chatMessage/<uid>/<message uid>.
        val ref = db.getReference(path).push()
        // time is saved as the timestamp; tests post 2000 before 1000 to check that screens order
        // messages by this value and not by arrival.
        ref.setValue(ScriptInfo(from, ref.key!!, text, script, time))
    }

    /**
     * Writes an active account for adminUid with an empty code and the icon as photo; tests add it
     * before the screens read the admin's posts.
     */
    private fun addAdmin() = db.getReference("usersScriptShare/$adminUid").setValue(UserInfo(adminUid, "إدارة التطبيق", photo.toString(), "", "Yes", "Nothing"))

    /** The rows a list shows, as its adapter makes them. */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    /**
     * The textview_from_row text of every row, in list order; chat and board tests compare it to
     * message texts to check the order.
     */
    private fun rowTexts(list: ListView) = rows(list).map { it.findViewById<TextView>(R.id.textview_from_row).text.toString() }

    /** Does the photo picker's part: answers the ACTION_PICK the screen started with the photo. */
    private fun pickPhoto(screen: Activity) {
        // nextStartedActivityForResult gives null when the screen started nothing for a result, so
        // the next line then fails the test.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Hands RESULT_OK with the photo URI back to the screen, which runs its result handling as
        // a real picker would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
    }

    /**
     * Looks only in the most recently shown dialog, so it must be called after the click that
     * opens that dialog.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /**
     * Text of the first item of the primary clip; the !! fails when nothing was copied.
     */
    private fun clipboardText() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * intentType says where sign-in was opened from: in these tests "fromLogin" returns to login,
     * while "fromMain" starts MainOptions.
     */
    private fun signInScreen(type: String) =
        Robolectric.buildActivity(LoginUserNetActivity::class.java, Intent().putExtra("intentType", type)).setup().get()

    private fun settingsFromLogin(): AccountSetting {
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        // Settings is opened from the login screen's label, the same way a user opens it, so next
        // has to find AccountSetting among the activities login started.
        screen.clickText("الدخول الى إعدادات الحساب")
        return next(screen, AccountSetting::class.java)
    }

    @Test
    fun registerWithPhotoThenSignInReadsTheAccountBack() {
        hostStart()
        val signIn = signInScreen("fromLogin")
        // The label moves from sign-in to registration; next returns the RegisterUserNetActivity
        // that the click started.
        signIn.clickText("ليس لديك حساب؟ سجل الآن")
        val register = next(signIn, RegisterUserNetActivity::class.java)
        register.clickText("اختيار صورة")
        pickPhoto(register)
        register.type(R.id.username_edittext_register, "Sami")
        register.type(R.id.email_edittext_register, "sami@example.com")
        register.type(R.id.password_edittext_register, "secret1")
        // Registration is asynchronous. The wait below ends when the screen starts its next
        // activity, and the test reads the account right after that, so it counts on the record
        // already being written.
        register.clickText("تسجيل")
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        // After registration this holds the uid of the user just created.
        val uid = FirebaseAuth.getInstance().uid!!
        val saved = account(uid)
        // A new account stores its own uid and starts with an empty codeActive, active "No" and
        // messageUser "Nothing".
        assertEquals(listOf(uid, "Sami", "", "No", "Nothing"), listOf(saved.uid, saved.username, saved.codeActive, saved.active, saved.messageUser))
        // The stored photo URL's path names a file with content, so the picked photo really ended
        // up somewhere readable.
        assertTrue(File(Uri.parse(saved.profileImageUrl).path!!).length() > 0)
        next(register, login::class.java)

        // Signing out and clearing login.myUser means the second half checks that signing in alone
        // loads the account back.
        FirebaseAuth.getInstance().signOut()
        login.myUser = null
        val again = signInScreen("fromLogin")
        again.type(R.id.email_edittext_login, "sami@example.com")
        again.type(R.id.password_edittext_login, "secret1")
        again.clickText("دخول")
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        val screen = next(again, login::class.java)
        // login fills myUser after it starts, so the test waits before comparing the photo URL.
        waitUntil { login.myUser != null }
        assertEquals(saved.profileImageUrl, login.myUser!!.profileImageUrl)
        // The login screen shows the name that was saved at registration.
        assertEquals("Sami", screen.findViewById<TextView>(R.id.textView_name_login).text.toString())
    }

    @Test
    fun accountFormsCheckTheirInputAndOpenTheDashboardFromMain() {
        // The account that signedInAccount creates stays stored after sign-out, and its email is
        // the one the second register attempt below reuses.
        signedInAccount()
        FirebaseAuth.getInstance().signOut()
        val register = Robolectric.buildActivity(RegisterUserNetActivity::class.java, Intent().putExtra("intentType", "fromMain")).setup().get()
        register.type(R.id.username_edittext_register, "Huda")
        register.clickText("تسجيل")
        // The toast is checked without waiting, so the empty-field check runs at once on click.
        assertTrue(toastShown("قم بإكمال البيانات"))
        register.type(R.id.email_edittext_register, "owner@example.com")
        register.type(R.id.password_edittext_register, "secret1")
        register.clickText("تسجيل")
        // A taken email is rejected only after the asynchronous sign-up call, hence the wait for
        // the toast.
        waitUntil { toastShown("قم بإدخال حساب أخر") }
        register.type(R.id.email_edittext_register, "huda@example.com")
        register.clickText("تسجيل")
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        val started = shadowOf(register).nextStartedActivity
        assertEquals(MainOptions::class.java.name, started.component!!.className)
        // Started as "fromMain", a successful registration opens MainOptions with NEW_TASK and
        // CLEAR_TASK, which replaces the task instead of stacking on the form.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        // An account registered without picking a photo still gets an https photo URL.
        assertTrue(account(FirebaseAuth.getInstance().uid!!).profileImageUrl.startsWith("https://"))

        FirebaseAuth.getInstance().signOut()
        val signIn = signInScreen("fromMain")
        signIn.clickText("دخول")
        // An empty sign-in form is refused synchronously, with the same toast the register form
        // uses.
        assertTrue(toastShown("قم بإكمال البيانات"))
        signIn.type(R.id.email_edittext_login, "huda@example.com")
        signIn.type(R.id.password_edittext_login, "wrong12")
        signIn.clickText("دخول")
        waitUntil { toastShown("خطاء في البيانات المدخلة") }
        // A wrong password shows the error toast and leaves no signed-in user.
        assertNull(FirebaseAuth.getInstance().currentUser)
        signIn.type(R.id.password_edittext_login, "secret1")
        // Retrying on the same screen with the right password reaches MainOptions.
        signIn.clickText("دخول")
        waitUntil { shadowOf(signIn).peekNextStartedActivity() != null }
        assertEquals(MainOptions::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun editOwnNameAndPhoto() {
        val uid = signedInAccount()
        val before = account(uid)
        val settings = settingsFromLogin()
        val name = settings.findViewById<EditText>(R.id.username_edit_accountSetting)
        // The name field is filled from the stored account after the screen opens, so the test
        // waits for it before changing anything.
        waitUntil { name.text.toString() == "Owner" }
        settings.clickText("تغيير الصورة")
        pickPhoto(settings)
        name.setText("Owner Ali")
        settings.clickText("حفظ التعديلات")
        // Saving finishes the screen once the write is done; isFinishing is the signal the test
        // waits on.
        waitUntil { settings.isFinishing }
        val saved = account(uid)
        // Only the name and photo change; codeActive, active and messageUser keep their earlier
        // values.
        assertEquals(listOf("Owner Ali", "", "No", "Nothing"), listOf(saved.username, saved.codeActive, saved.active, saved.messageUser))
        // The new photo URL differs from the old one and points to a file with content.
        assertTrue(saved.profileImageUrl != before.profileImageUrl && File(Uri.parse(saved.profileImageUrl).path!!).length() > 0)

        // a later save of only a new name keeps the photo
        val again = settingsFromLogin()
        val name2 = again.findViewById<EditText>(R.id.username_edit_accountSetting)
        waitUntil { name2.text.toString() == "Owner Ali" }
        name2.setText("Ali")
        again.clickText("حفظ التعديلات")
        waitUntil { again.isFinishing }
        // The second save changed only the name and left the photo URL as it was after the first
        // save.
        assertEquals(listOf("Ali", saved.profileImageUrl), account(uid).let { listOf(it.username, it.profileImageUrl) })
    }

    @Test
    fun settingsSaveNothingBeforeTheAccountIsRead() {
        val uid = signedInAccount()
        // Removes the account so the settings screen has nothing to load.
        db.getReference("usersScriptShare/$uid").removeValue()
        val settings = settingsFromLogin()
        settings.type(R.id.username_edit_accountSetting, "Ghost")
        settings.clickText("حفظ التعديلات")
        // Runs every task pending on the main looper, so anything the save click posted has
        // already run before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Saving without a loaded account neither finishes the screen nor creates any record under
        // the uid.
        assertFalse(settings.isFinishing)
        assertFalse(read("usersScriptShare/$uid").children.any())
    }

    @Test
    fun activateWithTheCodeTheAdminSet() {
        val uid = signedInAccount()
        // The admin's code for this account is stored as "code:" followed by the digits the user
        // must type, 4821 here; the account is not yet active.
        db.getReference("usersScriptShare/$uid").setValue(UserInfo(uid, "Owner", photo.toString(), "code:4821", "No", "اطلب كود التفعيل"))
        val settings = settingsFromLogin()
        val button = settings.findViewById<Button>(R.id.btnActiveUser)
        // The activation button turns enabled only once the account has been read.
        waitUntil { button.isEnabled }
        button.performClick()
        (dialogButton(R.id.namePointSaleAdd) as EditText).setText("1111")
        dialogButton(R.id.addPointSaleBtn).performClick()
        // A code that does not match gives a toast and leaves active at "No".
        assertTrue(toastShown("هذا الكود غير صالح لحسابك"))
        assertEquals("No", account(uid).active)
        button.performClick()
        (dialogButton(R.id.namePointSaleAdd) as EditText).setText("4821")
        dialogButton(R.id.addPointSaleBtn).performClick()
        // The matching code finishes the screen.
        waitUntil { settings.isFinishing }
        val saved = account(uid)
        // Activation sets codeActive to "serialNumber" and active to "Yes" and keeps the name and
        // messageUser.
        assertEquals(listOf("Owner", "serialNumber", "Yes", "Nothing"), listOf(saved.username, saved.codeActive, saved.active, saved.messageUser))
        val reopened = settingsFromLogin()
        waitUntil { reopened.findViewById<Button>(R.id.btnActiveUser).text == "حساب مفعل" }
        // Reopened after activation, the button shows its activated label and is disabled.
        assertFalse(reopened.findViewById<Button>(R.id.btnActiveUser).isEnabled)
    }

    @Test
    fun activationWithoutACodeSendsTheUserToTheAdmin() {
        // The account made by signedInAccount has no admin-set code, so any input is refused.
        val uid = signedInAccount()
        val settings = settingsFromLogin()
        val button = settings.findViewById<Button>(R.id.btnActiveUser)
        waitUntil { button.isEnabled }
        button.performClick()
        (dialogButton(R.id.namePointSaleAdd) as EditText).setText("4821")
        dialogButton(R.id.addPointSaleBtn).performClick()
        // The toast sends the user to the app's admin, and the account stays inactive.
        assertTrue(toastShown("تواصل مع إدارة التطبيق لإعطائك كود التفعيل"))
        assertEquals("No", account(uid).active)
    }

    @Test
    fun signOut() {
        signedInAccount()
        val settings = settingsFromLogin()
        // The sign-out dialog greets the user by name, so the test waits until the screen has
        // loaded the account.
        waitUntil { settings.myUser != null }
        settings.clickText("تسجيل الخروج")
        assertEquals("Owner", (dialogButton(R.id.usernameWelcome_sayHollo_scriptShare) as TextView).text.toString())
        // Confirming in the dialog signs out of FirebaseAuth and closes the settings screen.
        dialogButton(R.id.run_button_script).performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun chatWithTheAdminInTimeOrderWithAScript() {
        val uid = signedInAccount()
        addAdmin()
        // Posted with timestamps 2000 and then 1000, so the list has to reorder them and show the
        // 1000 message first.
        post("chatMessage/$uid", adminUid, "مرحباً، كيف نساعدك؟", "not", 2000)
        post("chatMessage/$uid", adminUid, "أهلاً بك", "not", 1000)
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        screen.clickText("مراسلة إدارة التطبيق")
        // Opening the chat shows a notice toast right away, before the chat screen is checked.
        assertTrue(toastShown("هذه المحادثة خاصه بك فقط مع إدارة التطبيق"))
        val chat = next(screen, ChatMessageUser::class.java)
        val list = chat.findViewById<ListView>(R.id.lsV)
        // Both admin messages must load before sending, so the new message ends up third.
        waitUntil { list.adapter.count == 2 }
        // The checkbox opens a dialog that attaches a script to the next message sent.
        chat.click(R.id.checkBox2)
        (dialogButton(R.id.editScriptAdd) as EditText).setText("/ip hotspot user add name=guest")
        dialogButton(R.id.addBtn).performClick()
        chat.type(R.id.edittext_chat_log, "أرسلت لكم سكربت")
        chat.clickText("إرسال")
        waitUntil { list.adapter.count == 3 }
        // The sent message comes last, after the two admin messages in time order.
        assertEquals(listOf("أهلاً بك", "مرحباً، كيف نساعدك؟", "أرسلت لكم سكربت"), rowTexts(list))
        // The user's own row shows the sender name from the user's account.
        assertEquals("Owner", rows(list)[2].findViewById<TextView>(R.id.textName).text.toString())
        val mine = messages("chatMessage/$uid").single { it.fromId == uid }
        // The stored message keeps its text in detailScript and the attached script in script.
        assertEquals(listOf("أرسلت لكم سكربت", "/ip hotspot user add name=guest"), listOf(mine.detailScript, mine.script))
        // The message exists under its own uid key, the key written when it was pushed.
        assertTrue(read("chatMessage/$uid/${mine.uid}").children.any())
        // The app sets the timestamp itself; it is above the earliest posted time.
        assertTrue(mine.timestamp > 1000)

        // the next plain message carries no script
        chat.type(R.id.edittext_chat_log, "شكراً")
        // The attached script applies to one send only; the next message is stored with "not", the
        // value these tests post for no script.
        chat.clickText("إرسال")
        waitUntil { list.adapter.count == 4 }
        assertEquals("not", messages("chatMessage/$uid").single { it.detailScript == "شكراً" }.script)
    }

    @Test
    fun chatNeedsAnAccountAndText() {
        val uid = signedInAccount()
        val chat = Robolectric.buildActivity(ChatMessageUser::class.java).setup().get()
        chat.type(R.id.edittext_chat_log, "   ")
        chat.clickText("إرسال")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Text made only of spaces is not sent: after the looper idles, nothing exists under the
        // user's chat path.
        assertFalse(read("chatMessage/$uid").children.any())
        FirebaseAuth.getInstance().signOut()
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        screen.clickText("مراسلة إدارة التطبيق")
        // When signed out, the chat label only shows a toast and starts no activity.
        assertTrue(toastShown("قم بإضافة حساب خاص بك"))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun copyAScriptTheAdminSentInChat() {
        val uid = signedInAccount()
        addAdmin()
        // A message with a script at time 1000 and a plain one at 2000, so the script message is
        // row 0.
        post("chatMessage/$uid", adminUid, "شغّل هذا السكربت", "/system reboot", 1000)
        post("chatMessage/$uid", adminUid, "تم", "not", 2000)
        val chat = Robolectric.buildActivity(ChatMessageUser::class.java).setup().get()
        val list = chat.findViewById<ListView>(R.id.lsV)
        waitUntil { list.adapter.count == 2 }
        // performClick returns false when no click listener is set, so the plain message's run
        // button does nothing.
        assertFalse(rows(list)[1].findViewById<Button>(R.id.btnRun).performClick())
        rows(list)[0].findViewById<Button>(R.id.btnRun).performClick()
        // The script message's button opens a dialog that shows the script and a copy button.
        assertEquals("/system reboot", (dialogButton(R.id.edit_detail_script) as EditText).text.toString())
        assertEquals("نسخ النص", (dialogButton(R.id.button_agreeRun_script) as Button).text.toString())
        dialogButton(R.id.button_agreeRun_script).performClick()
        waitUntil { toastShown("تم نسخ النص") }
        // The copy puts the script on the clipboard and shows a toast.
        assertEquals("/system reboot", clipboardText())
        val script = messages("chatMessage/$uid").single { it.script == "/system reboot" }
        // Copying records the user under whoIsRun/<uid> of that message.
        assertEquals(uid, read("chatMessage/$uid/${script.uid}/whoIsRun/$uid").getValue(isRun::class.java)!!.fromId)
        val again = Robolectric.buildActivity(ChatMessageUser::class.java).setup().get().findViewById<ListView>(R.id.lsV)
        waitUntil { again.adapter.count == 2 }
        // A freshly opened chat counts those whoIsRun records, so the script row shows 1.
        assertEquals("1", rows(again)[0].findViewById<TextView>(R.id.txtNumberRun).text.toString())
    }

    /**
     * Signs in, opens the loaded dashboard and then the board through its label; both callers
     * start Router before calling this.
     */
    private fun boardFromDashboard(): ShareScript {
        signedInAccount()
        val dashboard = loadedDashboard()
        dashboard.clickText("مشاركة السكربتات")
        return next(dashboard, ShareScript::class.java)
    }

    @Test
    fun postToTheCommunityBoard() {
        Router.start()
        val board = boardFromDashboard()
        addAdmin()
        // Posted after the board has opened, so the wait below also checks that the list updates
        // live.
        post("allScriptShare", adminUid, "سكربت لتنظيف الكروت", "/tool user user remove [find]", 1000)
        post("allScriptShare", adminUid, "أهلاً بالجميع", "not", 2000)
        val list = board.findViewById<ListView>(R.id.lsV)
        waitUntil { list.adapter.count == 2 }
        // The board's checkbox attaches a script through the same dialog ids the chat uses.
        board.click(R.id.checkBox)
        (dialogButton(R.id.editScriptAdd) as EditText).setText("/ip hotspot active print")
        dialogButton(R.id.addBtn).performClick()
        board.type(R.id.edittext_chat_log, "سكربت لعرض النشطين")
        board.clickText("إرسال")
        waitUntil { list.adapter.count == 3 }
        // The user's post comes last, after the two admin posts in time order.
        assertEquals(listOf("سكربت لتنظيف الكروت", "أهلاً بالجميع", "سكربت لعرض النشطين"), rowTexts(list))
        val uid = FirebaseAuth.getInstance().uid!!
        val mine = messages("allScriptShare").single { it.fromId == uid }
        assertEquals("/ip hotspot active print", mine.script)
        // Sending empties the text box.
        assertEquals("", board.findViewById<EditText>(R.id.edittext_chat_log).text.toString())
    }

    private fun share(board: ShareScript, type: Int) {
        // The account button opens the share dialog.
        board.click(R.id.btnAccount)
        val spinner = ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.spinner_TypeShare)
        // The share type is chosen by spinner position, not by label.
        spinner.setSelection(type)
        // Spinner selection callbacks are posted to the looper, so it is idled before the send
        // button reads the chosen type.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialogButton(R.id.button_share_data).performClick()
    }

    @Test
    fun shareRouterStatisticsOnTheBoard() {
        Router.start()
        // Seeds the router before the dashboard loads it: two active hotspot sessions, two
        // user-manager profiles with limitations, and three user-manager users.
        Router.api().use { api ->
            api.execute("/ip/hotspot/active/add user=guest1 address=10.5.50.2 mac-address=AA:BB:CC:00:00:01 uptime=5m session-time-left=55m bytes-out=1000")
            api.execute("/ip/hotspot/active/add user=guest2 address=10.5.50.3 mac-address=AA:BB:CC:00:00:02 uptime=9m session-time-left=51m bytes-out=2000")
            api.execute("/tool/user-manager/profile/add name=day price=500 validity=1d")
            api.execute("/tool/user-manager/profile/add name=week price=2000 validity=7d")
            // transfer-limit is in bytes; the board shows 1500000000 as 1500MB, that is divided by
            // 1,000,000.
            api.execute("/tool/user-manager/profile/limitation/add name=day transfer-limit=1500000000 uptime-limit=1d")
            api.execute("/tool/user-manager/profile/limitation/add name=week transfer-limit=5000000000 uptime-limit=7d")
            // Three users, so the shared count of all cards is 3.
            for (n in 1..3) api.execute("/tool/user-manager/user/add customer=admin username=card$n password=p$n download-used=0 upload-used=0")
        }
        val board = boardFromDashboard()
        val list = board.findViewById<ListView>(R.id.lsV)
        // Each of the first two types posts one message.
        share(board, 0)
        waitUntil { list.adapter.count == 1 }
        share(board, 1)
        waitUntil { list.adapter.count == 2 }
        share(board, 2)
        // The third type posts one message per profile, so with two profiles the count goes from 2
        // to 4.
        waitUntil { list.adapter.count == 4 }
        val shared = messages("allScriptShare")
        // script names the kind of data shared; sorting makes the assert independent of posting
        // order.
        assertEquals(listOf("numberAllUser", "numberUserActive", "profileData", "profileData"), shared.map { it.script }.sorted())
        // The two active sessions make the shared user count 2.
        assertTrue(shared.any { it.detailScript == " عدد المستخدمين لدي : 2" && it.script == "numberUserActive" })
        assertTrue(shared.any { it.detailScript == " عدد كافة الكروت لدي : 3" && it.script == "numberAllUser" })
        // The day profile's row shows its price of 500 and its transfer limit of 1500000000 bytes
        // as 1500MB.
        assertTrue(rowTexts(list).contains("الأسم : day, السعر : 500, التحميل : 1500MB ,مدة الاستخدام : 1d , الصلاحية : 1d"))
        assertTrue(rowTexts(list).any { it.startsWith("الأسم : week, السعر : 2000, التحميل : 5000MB") })
    }

    @Test
    fun boardNeedsAnAccountAndLoadedData() {
        signedInAccount()
        // MainOptions.allUserMain is static; emptying it leaves the board with no router data to
        // share.
        MainOptions.allUserMain = ArrayList()
        val board = Robolectric.buildActivity(ShareScript::class.java).setup().get()
        share(board, 1)
        // With no data, sharing only shows an error toast.
        assertTrue(toastShown("لم يتم جمع المعلومات بشكل صحيح"))
        FirebaseAuth.getInstance().signOut()
        board.click(R.id.btnAccount)
        // Signed out, the account button only shows a toast.
        assertTrue(toastShown("قم بإضافة حساب خاص بك"))
        board.type(R.id.edittext_chat_log, "مرحباً")
        board.clickText("إرسال")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Sending while signed out writes nothing under allScriptShare.
        assertFalse(read("allScriptShare").children.any())
    }

    @Test
    fun copyAScriptSharedOnTheBoard() {
        val uid = signedInAccount()
        addAdmin()
        // The plain post at 1000 comes first and the script post at 2000 second.
        post("allScriptShare", adminUid, "شرح", "not", 1000)
        post("allScriptShare", adminUid, "سكربت الحذف", "/ip hotspot user remove [find disabled=yes]", 2000)
        val board = Robolectric.buildActivity(ShareScript::class.java).setup().get()
        val list = board.findViewById<ListView>(R.id.lsV)
        waitUntil { list.adapter.count == 2 }
        // The plain post's run button has no listener, so performClick returns false.
        assertFalse(rows(list)[0].findViewById<Button>(R.id.btnRun).performClick())
        rows(list)[1].findViewById<Button>(R.id.btnRun).performClick()
        // The board's dialog uses its own button label and toast, which differ from the chat's.
        assertEquals("نسخ الكود", (dialogButton(R.id.button_agreeRun_script) as Button).text.toString())
        dialogButton(R.id.button_agreeRun_script).performClick()
        waitUntil { toastShown("تم نسخ الكود") }
        assertEquals("/ip hotspot user remove [find disabled=yes]", clipboardText())
        val script = messages("allScriptShare").single { it.detailScript == "سكربت الحذف" }
        // Copying on the board records the user under whoIsRun/<uid> of the post.
        assertEquals(uid, read("allScriptShare/${script.uid}/whoIsRun/$uid").getValue(isRun::class.java)!!.fromId)
        val again = Robolectric.buildActivity(ShareScript::class.java).setup().get().findViewById<ListView>(R.id.lsV)
        waitUntil { again.adapter.count == 2 }
        // A newly opened board shows a run count of 1 for the copied script.
        assertEquals("1", rows(again)[1].findViewById<TextView>(R.id.txtNumberRun).text.toString())
        // a closed board takes no more messages
        val closed = Robolectric.buildActivity(ShareScript::class.java).setup().pause().stop().destroy().get().findViewById<ListView>(R.id.lsV)
        // This post comes after one board has been destroyed.
        post("allScriptShare", adminUid, "جديد", "not", 3000)
        // The board still open receives the third post, which shows the post did arrive, while the
        // destroyed one keeps its two rows.
        waitUntil { again.adapter.count == 3 }
        assertEquals(2, closed.adapter.count)
    }

    @Test
    fun pushNotificationOpensTheChatForTheAdminsTitle() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The service is only created, and onMessageReceived is then called directly with built
        // messages.
        val service = Robolectric.buildService(MyFCMService::class.java).create().get()
        // The admin title decides the target: the notification opens ChatMessageUser.
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("رسالة من إدارة التطبيق", "لديك رد جديد")))
        // getNotification(0) reads the notification posted under id 0.
        val shown = shadowOf(manager).getNotification(0)
        // The notification's channel is registered with the manager.
        assertNotNull(manager.getNotificationChannel(shown.channelId))
        // The content intent carries FLAG_IMMUTABLE.
        assertTrue(shadowOf(shown.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
        assertEquals("لديك رد جديد", shown.extras.getString("android.text"))
        assertEquals(ChatMessageUser::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("تحديث جديد", "حدّث التطبيق")))
        // A message with another title reuses id 0, so it replaces the earlier notification and
        // one remains.
        assertEquals(1, shadowOf(manager).allNotifications.size)
        // For that other title, tapping opens login instead of the chat.
        assertEquals(login::class.java.name, shadowOf(shadowOf(manager).getNotification(0).contentIntent).savedIntent.component!!.className)
        service.onMessageReceived(RemoteMessage(null))
        // A message whose notification is null adds no notification.
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }
}

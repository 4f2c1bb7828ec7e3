/*
 * Smoke-tests that each activity starts with the extras its callers pass and that each dialog and
 * row layout inflates. The admin login and the static worker fields are set up first, because
 * several screens use the shared account and worker state as they start. A screen that throws
 * while being created fails the test.
 */
package com.zenvato.wifime

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every screen of the manifest opens as its caller starts it, and every dialog and row layout inflates. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before fun setUp() { Router.start(); signedInAccount() }
    @After fun tearDown() = Router.stop()

    /**
     * Int values go in as Int extras and everything else as its string. waitUntil with a true
     * condition idles the main looper once, so posted work runs before the next screen opens.
     */
    private fun open(type: Class<out Activity>, vararg extras: Pair<String, Any>) {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
        Robolectric.buildActivity(type, intent).setup()
        waitUntil { true }
    }

    @Test
    fun everyScreenOpens() {
        adminLogin()
        // The same worker account is set on both static fields before any worker screen opens.
        allUserWork.userWork = AccountOfUser("uid", "ali", "pw1234", "serial", "Yes", "0,1")
        LoginUserWork.userWork = allUserWork.userWork
        open(WelcomeApp::class.java)
        open(LoginUserWork::class.java)
        open(LoginUserNetActivity::class.java, "intentType" to "fromLogin")
        open(RegisterUserNetActivity::class.java, "intentType" to "fromMain")
        open(AccountSetting::class.java)
        open(ChatMessageUser::class.java)
        open(ShareScript::class.java)
        open(MinorOptions::class.java)
        for (type in listOf("activeUser", "hostUser", "allUser", "allUserHotspot", "activeSystem"))
            open(ViewDataUsers::class.java, "typeValue" to type)
        open(ViewDataProfile::class.java, "typeValue" to "allProfileUserManager")
        open(ViewDataProfile::class.java, "typeValue" to "allProfileHotspot", "typeOptions" to "MinorOptions")
        open(AddCardsUserManager::class.java, "typeValue" to "addCardUserManager")
        open(AddCardsHotspot::class.java, "typeValue" to "AddCardHotspot")
        open(viewDataTemplates::class.java, "typeValue" to "reportUserHotspot")
        // numberRow is the only Int extra, so it is put as an Int.
        open(AddTemplatesForCard::class.java, "numberRow" to 10000)
        for (type in listOf("reportUserManager", "reportUserHotspot")) {
            open(ViewReportUsers::class.java, "typeValue" to type)
            open(ViewReportUsed::class.java, "typeValue" to type)
        }
        open(ViewDataScript::class.java)
        open(RelatedBroadcasters::class.java, "typeOptions" to "MainOptions")
        open(AddUserWork::class.java, "editeUser" to "false")
        open(allUserWork::class.java)
        open(AllSessionWork::class.java)
    }

    @Test
    fun everyDialogAndRowInflates() {
        // Any activity context serves for inflating. A null parent inflates each layout on its
        // own, and a layout naming an unknown view class throws.
        val inflater = LayoutInflater.from(Robolectric.buildActivity(WelcomeApp::class.java).setup().get())
        for (layout in listOf(R.layout.dialog_loading_progress, R.layout.dialog_search_user, R.layout.settings_device_microtik,
                R.layout.dialog_settings_usermanager, R.layout.dialog_delete_user, R.layout.dialog_addpoint_sale,
                R.layout.dialog_sign_out_account, R.layout.dialog_run_script, R.layout.dialog_add_script, R.layout.share_data_mikrotik,
                R.layout.dialog_add_profile, R.layout.dialog_type_users, R.layout.dialog_add_user, R.layout.dialog_add_usermanager,
                R.layout.dialog_date_report_user, R.layout.dialog_seassion_users, R.layout.item_user, R.layout.item_connect_users,
                R.layout.item_profile, R.layout.item_template, R.layout.item_report_users, R.layout.items_broadcasters,
                R.layout.script_item_date, R.layout.script_item_share, R.layout.script_my_item_share))
            assertNotNull(inflater.inflate(layout, null))
    }
}

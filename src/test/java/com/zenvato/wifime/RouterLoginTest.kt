package com.zenvato.wifime

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouterLoginTest {
    @Before fun setUp() { Router.start(); signedInAccount() }
    @After fun tearDown() = Router.stop()

    @Test
    fun adminLogsInAndDashboardShowsTheRouter() {
        val dashboard = adminLogin()
        waitUntil { dashboard.findViewById<TextView>(R.id.txtIdentity).text.contains("هوية الجهاز") }
        assertEquals("هوية الجهاز : MikroTik-Office", dashboard.findViewById<TextView>(R.id.txtIdentity).text.toString())
        waitUntil { dashboard.A.highestValueX >= 1.0 }
    }

    @Test
    fun wrongPasswordIsRefused() {
        val screen = Robolectric.buildActivity(login::class.java).setup().get()
        waitUntil { login.myUser != null }
        screen.type(R.id.text_ip_accountMikrotik_login, "127.0.0.1")
        screen.type(R.id.text_port_accountMikrotik_login, Router.port.toString())
        screen.type(R.id.text_name_accountMikrotik_login, Router.USER)
        screen.type(R.id.text_passowrd_accountMikrotik_login, "wrong")
        screen.clickText("الدخول إلى الشبكة")
        waitUntil { toastShown("تأكد من البيانات الخاصة بالشبكة") }
        assertTrue(shadowOf(screen).nextStartedActivity == null)
    }
}

package com.zenvato.wifime

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.PicassoProvider
import me.legrange.mikrotik.ApiConnection
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory

/** The router stand-in of stubs/router, compiled once and started fresh for each test. */
object Router {
    const val USER = "admin"
    const val PASSWORD = "secret"
    var port = 0
    private var process: Process? = null
    private val classes = File("target/router-stub")

    fun start(): Int {
        stop()
        if (File(classes, "RouterStandIn.class").lastModified() < File("stubs/router/RouterStandIn.java").lastModified()) {
            val javac = ProcessBuilder("javac", "-d", classes.path, "stubs/router/RouterStandIn.java").inheritIO().start()
            check(javac.waitFor() == 0) { "router stand-in did not compile" }
        }
        val p = ProcessBuilder("java", "-cp", classes.path, "RouterStandIn", "0", USER, PASSWORD).redirectErrorStream(true).start()
        process = p
        val line = p.inputStream.bufferedReader().readLine() ?: error("router stand-in did not start")
        port = line.substringAfterLast(":").trim().toInt()
        return port
    }

    fun stop() {
        awaitAppTasks()
        // close the connections left open, the app's and the tests', or their reader threads spin once the stand-in is gone
        for (t in Thread.getAllStackTraces().keys.filter { it.name == "Mikrotik API Reader" }) {
            val c = t.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(t)
            if (c.javaClass.getMethod("isConnected").invoke(c) == true) c.javaClass.getMethod("close").invoke(c)
        }
        process?.destroy()
        process?.waitFor()
        process = null
    }

    /** A connection of the test's own, to set up data and to read what the app did. */
    fun api(): ApiConnection = ApiConnection.connect(SocketFactory.getDefault(), "127.0.0.1", port, 5000).also { it.login(USER, PASSWORD) }
}

/** Lets the app's AsyncTasks (run one at a time) and what they start finish, so none waits on a stopped router. */
fun awaitAppTasks() = repeat(10) {
    shadowOf(Looper.getMainLooper()).idle()
    object : AsyncTask<Unit, Unit, Unit>() { override fun doInBackground(vararg params: Unit) {} }.execute().get(5, TimeUnit.MINUTES)
}

/** Runs the main looper until cond holds; AsyncTasks and Firebase callbacks finish meanwhile. */
fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out; last toast: ${ShadowToast.getTextOfLatestToast()}")
        Thread.sleep(20)
    }
}

/** The database node at path, read once as the app reads it. */
fun read(path: String): DataSnapshot {
    var snapshot: DataSnapshot? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) { snapshot = s }
        override fun onCancelled(e: DatabaseError) {}
    })
    waitUntil { snapshot != null }
    return snapshot!!
}

fun toastShown(text: String) = ShadowToast.showedToast(text)

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Clicks the view showing [text], as a user taps a control wired by android:onClick. */
fun View.clickText(text: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    check((find(this) ?: throw AssertionError("no view shows $text")).performClick())
}

fun Activity.clickText(text: String) = window.decorView.clickText(text)

/** The activity that [from] started last, created and resumed. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
    check(intent.component!!.className == type.name) { "started ${intent.component!!.className}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** What the host does when the app starts: empty stores, and the providers of the manifest created. */
fun hostStart() {
    FirebaseDatabase.getInstance().reset()
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.zenvato.wifime.com.squareup.picasso")
}

/**
 * An app account signed in, with the app admin's message node that the logins read: a free app of
 * the current version, as the app's own admin would set it. Returns the account's uid.
 */
fun signedInAccount(active: String = "No", freeApp: String = "Yes"): String {
    hostStart()
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("owner@example.com", "secret1")
    val uid = FirebaseAuth.getInstance().uid!!
    FirebaseDatabase.getInstance().getReference("usersScriptShare/$uid").setValue(UserInfo(uid, "Owner", File("src/main/res/drawable/icon_app.png").toURI().toString(), "", active, "Nothing"))
    FirebaseDatabase.getInstance().getReference("infoMessageUser")
        .setValue(InfoMessageWearing(freeApp, "2.9", "info", "حدث التطبيق", "تنبيه", "تواصل معنا", 1000))
    return uid
}

/** Logs the admin in to the router stand-in from the login screen and returns the dashboard. */
fun adminLogin(): MainOptions {
    val screen = Robolectric.buildActivity(login::class.java).setup().get()
    waitUntil { login.myUser != null }
    screen.type(R.id.text_ip_accountMikrotik_login, "127.0.0.1")
    screen.type(R.id.text_port_accountMikrotik_login, Router.port.toString())
    screen.type(R.id.text_name_accountMikrotik_login, Router.USER)
    screen.type(R.id.text_passowrd_accountMikrotik_login, Router.PASSWORD)
    screen.clickText("الدخول إلى الشبكة")
    waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
    return next(screen, MainOptions::class.java)
}

/** The dashboard after the admin login and its data load, with the stores the earlier tests filled emptied. */
fun loadedDashboard(): MainOptions {
    MainOptions.allProfileMain1.clear()
    MainOptions.allUserFinish.clear()
    val dashboard = adminLogin()
    waitUntil { dashboard.waitLoad.state == "success" }
    return dashboard
}

/*
 * Builds the launcher activity and prints its title and visible view tree, one line per view, with
 * any text it shows.
 */
package com.zenvato.wifime

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start command: builds the launcher screen under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun showWelcomeScreen() {
        val activity = Robolectric.buildActivity(WelcomeApp::class.java).setup().get()
        println("== ${activity.title} : WelcomeApp ==")
        show(activity.window.decorView, "")
    }

    /**
     * An invisible view hides its whole subtree. Groups print only when they show text, and each
     * level indents by two spaces.
     */
    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (view !is ViewGroup || text.isNotEmpty()) println("$indent${view.javaClass.simpleName}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}

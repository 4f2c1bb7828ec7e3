// Stand-in for LoadToast's LoadToastView (not served here): a TextView that shows its text and its state.
package net.steamcrafted.loadtoast

import android.content.Context
import android.widget.TextView

class LoadToastView(context: Context) : TextView(context) {
    var message = ""
        private set

    // "" until show(), then "shown", "success" or "error".
    var state = ""
        private set

    fun setText(text: String) {
        message = text
        refresh()
    }

    fun show() {
        state = "shown"
        refresh()
    }

    fun success() {
        state = "success"
        refresh()
    }

    fun error() {
        state = "error"
        refresh()
    }

    private fun refresh() {
        super.setText(if (state.isEmpty()) message else "$message ($state)")
    }
}

// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_chat_message_user.
package kotlinx.android.synthetic.main.activity_chat_message_user

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.zenvato.wifime.R

val Activity.lsV: ListView get() = findViewById(R.id.lsV)
val Activity.checkBox2: CheckBox get() = findViewById(R.id.checkBox2)
val Activity.edittext_chat_log: EditText get() = findViewById(R.id.edittext_chat_log)

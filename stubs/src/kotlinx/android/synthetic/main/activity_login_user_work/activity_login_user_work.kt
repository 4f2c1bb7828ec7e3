// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_login_user_work.
package kotlinx.android.synthetic.main.activity_login_user_work

import android.app.Activity
import android.widget.EditText
import com.zenvato.wifime.R

val Activity.text_name_userWork_login: EditText get() = findViewById(R.id.text_name_userWork_login)
val Activity.text_passowrd_userWork_login: EditText get() = findViewById(R.id.text_passowrd_userWork_login)

// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_add_user_work.
package kotlinx.android.synthetic.main.activity_add_user_work

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.zenvato.wifime.R

/**
 * Each read calls findViewById again, while kotlin-android-extensions caches each view per
 * activity after its first lookup.
 */
val Activity.txt_userAccount: EditText get() = findViewById(R.id.txt_userAccount)
val Activity.txt_passwordAccount: EditText get() = findViewById(R.id.txt_passwordAccount)
val Activity.btn_add_UserWork: Button get() = findViewById(R.id.btn_add_UserWork)
val Activity.checkBox1: CheckBox get() = findViewById(R.id.checkBox1)
val Activity.checkBox2: CheckBox get() = findViewById(R.id.checkBox2)
val Activity.checkBox3: CheckBox get() = findViewById(R.id.checkBox3)
val Activity.checkBox4: CheckBox get() = findViewById(R.id.checkBox4)
val Activity.checkBox5: CheckBox get() = findViewById(R.id.checkBox5)
val Activity.checkBox6: CheckBox get() = findViewById(R.id.checkBox6)
val Activity.checkBox7: CheckBox get() = findViewById(R.id.checkBox7)
val Activity.checkBox8: CheckBox get() = findViewById(R.id.checkBox8)
val Activity.checkBox9: CheckBox get() = findViewById(R.id.checkBox9)
val Activity.checkBox10: CheckBox get() = findViewById(R.id.checkBox10)
val Activity.checkBox11: CheckBox get() = findViewById(R.id.checkBox11)
val Activity.checkBox12: CheckBox get() = findViewById(R.id.checkBox12)
val Activity.checkBox13: CheckBox get() = findViewById(R.id.checkBox13)
val Activity.checkBox14: CheckBox get() = findViewById(R.id.checkBox14)
val Activity.checkBox15: CheckBox get() = findViewById(R.id.checkBox15)
val Activity.checkBox16: CheckBox get() = findViewById(R.id.checkBox16)
val Activity.checkBox17: CheckBox get() = findViewById(R.id.checkBox17)
val Activity.checkBox18: CheckBox get() = findViewById(R.id.checkBox18)
val Activity.checkBox19: CheckBox get() = findViewById(R.id.checkBox19)
val Activity.checkBox20: CheckBox get() = findViewById(R.id.checkBox20)

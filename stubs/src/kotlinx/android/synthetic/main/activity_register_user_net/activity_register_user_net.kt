// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_register_user_net.
package kotlinx.android.synthetic.main.activity_register_user_net

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zenvato.wifime.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each read looks the view up anew, with no per-activity cache as kotlin-android-extensions kept.
 */
val Activity.register_button_userAcount: Button get() = findViewById(R.id.register_button_userAcount)
val Activity.back_to_register_textview: TextView get() = findViewById(R.id.back_to_register_textview)
val Activity.selectphoto_button_register: Button get() = findViewById(R.id.selectphoto_button_register)
val Activity.selectphoto_imageview_register: CircleImageView get() = findViewById(R.id.selectphoto_imageview_register)
val Activity.email_edittext_register: EditText get() = findViewById(R.id.email_edittext_register)
val Activity.password_edittext_register: EditText get() = findViewById(R.id.password_edittext_register)
val Activity.username_edittext_register: EditText get() = findViewById(R.id.username_edittext_register)

// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_view_data_users.
package kotlinx.android.synthetic.main.activity_view_data_users

import android.app.Activity
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.zenvato.wifime.R

/**
 * Each access runs a fresh findViewById, whereas the plugin's synthetics cache each view per
 * activity.
 */
val Activity.txtName1: TextView get() = findViewById(R.id.txtName1)
val Activity.txtTimeUsed1: TextView get() = findViewById(R.id.txtTimeUsed1)
val Activity.txtTimeLeft1: TextView get() = findViewById(R.id.txtTimeLeft1)
val Activity.txtDownload1: TextView get() = findViewById(R.id.txtDownload1)
val Activity.txtMacAddress1: TextView get() = findViewById(R.id.txtMacAddress1)
val Activity.refreshBtn: ImageButton get() = findViewById(R.id.refreshBtn)
val Activity.button_showAddUser: ImageButton get() = findViewById(R.id.button_showAddUser)
val Activity.lsViewUsers: ListView get() = findViewById(R.id.lsViewUsers)

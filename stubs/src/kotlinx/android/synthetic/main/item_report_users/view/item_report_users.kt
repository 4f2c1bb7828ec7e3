// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the rows of layout item_report_users.
package kotlinx.android.synthetic.main.item_report_users.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.zenvato.wifime.R

val View.txtName_Report: TextView get() = findViewById(R.id.txtName_Report)
val View.txtTimeUsed_Report: TextView get() = findViewById(R.id.txtTimeUsed_Report)
val View.txtDownload_Report: TextView get() = findViewById(R.id.txtDownload_Report)
val View.txtPrice: TextView get() = findViewById(R.id.txtPrice)
val View.txtInfoUser: TextView get() = findViewById(R.id.txtInfoUser)
val View.getDataUser: ImageButton get() = findViewById(R.id.getDataUser)

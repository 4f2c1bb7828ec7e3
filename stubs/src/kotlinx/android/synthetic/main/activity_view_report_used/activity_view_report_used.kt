// Stand-in for the kotlin-android-extensions synthetic accessors (not available for Kotlin 2) of the activity holding layout activity_view_report_used.
package kotlinx.android.synthetic.main.activity_view_report_used

import android.app.Activity
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.zenvato.wifime.R

/**
 * These getters repeat findViewById on every call, while the real synthetic accessors look a view
 * up once and cache it.
 */
val Activity.spinnerPointSale: Spinner get() = findViewById(R.id.spinnerPointSale)
val Activity.spinnerProReport: Spinner get() = findViewById(R.id.spinnerProReport)
val Activity.txtNameReport: TextView get() = findViewById(R.id.txtNameReport)
val Activity.txtTimeUsedReport: TextView get() = findViewById(R.id.txtTimeUsedReport)
val Activity.txtTimeLeftReport: TextView get() = findViewById(R.id.txtTimeLeftReport)
val Activity.txtDownloadReport: TextView get() = findViewById(R.id.txtDownloadReport)
val Activity.txtProReport: TextView get() = findViewById(R.id.txtProReport)
val Activity.textView5: TextView get() = findViewById(R.id.textView5)
val Activity.lsViewReport: ListView get() = findViewById(R.id.lsViewReport)
val Activity.dateOfCart: TextView get() = findViewById(R.id.dateOfCart)
val Activity.txtReportDownload: TextView get() = findViewById(R.id.txtReportDownload)
val Activity.txtReportTimeUsed: TextView get() = findViewById(R.id.txtReportTimeUsed)
val Activity.numberOfCart: TextView get() = findViewById(R.id.numberOfCart)

/*
 * Rebuilds the used-cards report for dateOfUsers, sending each record whose sessionTimeLeft
 * contains that date through allDataReport with a totals callback. When a profile is selected,
 * only records whose profile matches it are sent. Afterwards it turns the summed minutes into
 * hours and fills the date, list, download, time and card-count views from allReport and the
 * totals.
 */
package com.zenvato.wifime

import android.widget.ListView
import android.widget.TextView

internal fun ViewReportUsed.reportCartBody() {
    // The totals append to allReport, so without clearing it a rebuild would list earlier records
    // again and inflate the count.
    allReport.clear()
    if (typeOfPro != 0) {
        // Any non-zero typeOfPro indexes allProfileData directly, while 0 takes the unfiltered
        // branch.
        val selectedProfile = allProfileData[typeOfPro]
        val totals = ViewReportUsedProfileTotals(this)
        for (dUser in allReportData) {
            // A record matches when its profileUser text equals the selected profile's price text.
            if (selectedProfile.price.toString() == dUser.profileUser.toString()) {
                if (dUser.sessionTimeLeft!!.contains(dateOfUsers)) {
                    // Every record passed here needs an entry under its name in allSessionMain1,
                    // or the !! throws.
                    allDataReport(
                        dUser,
                        ViewReportUsed.allSessionMain1[dUser.name]!!,
                        totals
                    )
                }
            }
        }

        // carry whole hours out of the accumulated minutes
        totals.allTimeHour += (totals.allTimeMinute / 60).toInt()
        // Example: 135 minutes gives 2 hours carried and 135 - 120 = 15 minutes left.
        totals.allTimeMinute -= (totals.allTimeMinute / 60).toInt() * 60
        findViewById<TextView>(R.id.dateOfCart).text = dateOfUsers
        adapter =
            ReportUserAdapter(this, allReport)
        findViewById<ListView>(R.id.lsViewReport).adapter = adapter
        findViewById<TextView>(R.id.txtReportDownload).text =
            "${totals.allDown.toInt()} MB"
        findViewById<TextView>(R.id.txtReportTimeUsed).text =
            "${totals.allTimeHour.toInt()} ساعة ${totals.allTimeMinute.toInt()} دقيقة "
        // The count is the number of records the totals accepted for this date.
        findViewById<TextView>(R.id.numberOfCart).text = "${allReport.size} كرت "
    } else {
        // Only the date filter applies here.
        val totals = ViewReportUsedAllProfilesTotals(this)
        for (dUser in allReportData) {
            if (dUser.sessionTimeLeft!!.contains(dateOfUsers)) {
                allDataReport(
                    dUser,
                    ViewReportUsed.allSessionMain1[dUser.name]!!,
                    totals
                )
            }
        }

        // carry whole hours out of the accumulated minutes
        totals.allTimeHour += (totals.allTimeMinute / 60).toInt()
        totals.allTimeMinute -= (totals.allTimeMinute / 60).toInt() * 60
        findViewById<TextView>(R.id.dateOfCart).text = dateOfUsers
        adapter =
            ReportUserAdapter(this, allReport)
        findViewById<ListView>(R.id.lsViewReport).adapter = adapter
        findViewById<TextView>(R.id.txtReportDownload).text =
            "${totals.allDown.toInt()} MB"
        findViewById<TextView>(R.id.txtReportTimeUsed).text =
            "${totals.allTimeHour.toInt()} ساعة ${totals.allTimeMinute.toInt()} دقيقة "
        findViewById<TextView>(R.id.numberOfCart).text = "${allReport.size} كرت "
    }
}

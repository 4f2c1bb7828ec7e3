/*
 * Builds a report of sold cards over users read through a MikroTik API connection. It has two
 * paths: User Manager users matched to their sessions when typeValue is "reportUserManager", and
 * hotspot users otherwise. onCreate takes the connection, expected session count and cached data
 * from MinorOptions or MainOptions, fills the profile spinner, shows a loading dialog and starts
 * loading. Once the loaded count equals numberSession, showUserOrders or showUserHotsOrders build
 * allReportData, and reportCart lists the records for dateOfUsers. Picking a date, a point of sale
 * or a profile runs gtAllReport, which turns the date range into a comma-joined list of dates and
 * filters allReportData through reportCart1. Both report steps refill allReport, which textRefresh
 * sorts and ReportUserAdapter shows, and they write the card count and price total on screen.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_view_report_users.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.legrange.mikrotik.ApiConnection

/**
 * Report state lives in plain fields that the UI callbacks, the AsyncTask onPostExecute methods
 * and the Dispatchers.Main coroutines all read and write, so all of it is touched on the main
 * thread.
 */
class ViewReportUsers : AppCompatActivity() {
    /**
     * Set in onCreate from the chosen options screen and passed to every background loader.
     */
    var Account:ApiConnection?=null
    /**
     * Holds whichever dialog was created last, either the loading dialog or a date dialog, so
     * every cancel call acts on that one.
     */
    internal lateinit var myDialog: Dialog
    internal lateinit var okBtn:Button
    internal lateinit var datePik: DatePicker
    internal lateinit var allDateBtn:Button
    internal lateinit var cancelBtn:Button
    /**
     * DatePicker values, so months are zero-based: month 4 is months[4] = "may", which matches the
     * initial "may/06/2019" strings. The fields ending in To belong to the end date.
     */
    var dateOfDay=6;var dateOfDayTo=6;var dateOfMonth=4;var dateOfMonthTo=4;var dateOfYear=2019;var dateOfYearTo=2019
    /**
     * Profile spinner position, used directly as an index into allProfileData; 0 is the
     * placeholder entry, which turns the profile filter off.
     */
    var typeOfPro=0
    /**
     * allNameProfile and allProfileData are filled in parallel, so a spinner position points to
     * the same profile in both lists.
     */
    var allNameProfile=ArrayList<String>()
    var allProfileData=ArrayList<infoDataProfile>()
    /**
     * Rows currently listed. Each report pass clears and refills this list, and textRefresh sorts
     * it in place.
     */
    val allReport=ArrayList<dataUserMikrotik>()
    var allUserHotspotData=ArrayList<dataUserMikrotik>()
    /**
     * Every record that can appear in the report, built after loading; the date, profile and
     * point-of-sale filters only read from it.
     */
    var allReportData=ArrayList<dataUserMikrotik>()
    /**
     * Start date in the "mmm/dd/yyyy" form the pickers produce; dateOfUsers1 holds the end date in
     * the same form.
     */
    var dateOfUsers= "may/06/2019"
    var dateOfUsers1= "may/06/2019"
    /**
     * Names for the point-of-sale spinner; index 0 is the sentinel entry that turns the
     * point-of-sale filter off.
     */
    var allNamePointSale=ArrayList<String>()
    var namePointSale=""
    var allUserMain=ArrayList<dataUserMikrotik>()
    /**
     * Payment records keyed by user name; their profileUser and namePointSale are copied onto
     * report records.
     */
    var allPaymentMain=ArrayMap<String, dataUserMikrotik>()
    var allProfileUsers=ArrayMap<String, infoDataProfile>()

    var type=""
    /**
     * Expected number of loaded entries, kept as text; every use parses it with toInt, so
     * non-numeric text throws.
     */
    var numberSession="0"
    companion object{
        var allReportMain=ArrayList<dataUserMikrotik>()
        /**
         * Kept in the companion, so this map is shared by every instance of the screen; it maps a
         * user name to that user's sessions.
         */
        var allSessionMain1 = ArrayMap<String, ArrayList<dataUserMikrotik>>()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_report_users)

        // The typeOptions extra chooses which options screen supplies the connection and cached
        // data; loadProfile, reportAllUser and reportAllUserHots read it again to make the same
        // choice.
        if (intent.extras.getString("typeOptions")=="MinorOptions")
        {
            Account=MinorOptions.Account
            numberSession=MinorOptions.numberSession
        }
        else
        {
            Account=MainOptions.Account
            numberSession=MainOptions.numberSession
        }
        type=intent.extras.getString("typeValue")
        if (type=="reportUserManager") {
            // Above 18000 expected sessions only the toast is shown: no loading dialog appears and
            // nothing is loaded.
            if (numberSession.toInt()>18000){
                Toast.makeText(applicationContext, "يجب عليك حذف الكروت المنتهية أولاًً ثم إعادة تسجيل الدخول", Toast.LENGTH_LONG).show()

            }
            else{loadProfile()
                // The dialog stays open until showUserOrders finds the counts equal, or until the
                // session fetch fails.
                showLoadingDialog()
                reportAllUser()}
        }
        else {
            loadProfileHostpot()
            showLoadingDialog()
            reportAllUserHots()
        }

        // This adapter wraps the list before infoPointSale fills it; infoPointSale sets a fresh
        // adapter once the names are in.
        spinnerPointSale.adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allNamePointSale)
        spinnerPointSale.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                namePointSale = allNamePointSale[position]
               // Both date strings start as "may/06/2019", so any selection runs gtAllReport.
               // Before a date is picked the six date fields hold that same date, so counter is 0
               // and only dateOfUsers is reported.
               if ( dateOfUsers1 != "/"&& dateOfUsers != "/") gtAllReport()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        spinnerProReport.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder profile, so reportCart and reportCart1 then skip
                // the profile filter.
                typeOfPro=position
                if ( dateOfUsers1 != "/"&& dateOfUsers != "/") gtAllReport()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // A header tap sorts the current rows by that column: 0 name, 1 uptime, 2 sessionTimeLeft,
        // 3 download, 4 profile.
        txtNameReport.setOnClickListener{
            textRefresh(0)
        }
        txtTimeUsedReport.setOnClickListener{

                textRefresh(1)
        }
        txtTimeLeftReport.setOnClickListener{
            textRefresh(2)
        }
        txtDownloadReport.setOnClickListener{
            textRefresh(3)
        }
        txtProReport.setOnClickListener{
            textRefresh(4)
        }
        // textView5 edits the start date and textView6 edits the end date; each confirmed pick
        // reruns the range report.
        textView5.setOnClickListener{

            showDiaDate()
        }
        textView5.setOnClickListener{

            showDiaDate()
        }
        textView6.setOnClickListener{

            showDiaDate1()
        }

        infoPointSale()
    }

    /**
     * For each user with a numeric payment profileUser, the value divided by 100 becomes the key
     * into allProfileUsers. With integer division, "1500" gives key "15" and "250" gives "2". A
     * hit replaces the user's profileUser with that profile's name, and a miss sets it to "0".
     * Users without a payment keep their value.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        for (user in allUserMain) {

            if (allPaymentMain.containsKey(user.name) && allPaymentMain[user.name]!!.profileUser!!.toIntOrNull() != null) {

                if (allProfileUsers.containsKey((allPaymentMain[user.name]!!.profileUser!!.toInt() / 100).toString()))
                    user.profileUser =
                        allProfileUsers[(allPaymentMain[user.name]!!.profileUser!!.toInt() / 100).toString()]!!.name
                else user.profileUser = "0"
            }
        }
    }
    fun textRefresh(numberId:Int)
    {

        when (type){
            "reportUserManager"->{

                        // sort by the column that was tapped
                        if (allReport.size > 1) allReport.sortWith(compareBy<dataUserMikrotik> {
                            // Every column except download is compared as text, so an uptime
                            // "10:00" sorts before "9:00". Download is parsed as a Double, and
                            // compareBy puts null, meaning non-numeric bytesOut, first. sortWith
                            // is stable, so rows with equal keys keep their order.
                            when (numberId) {
                                0 -> it.name
                                1 -> it.uptime
                                2 -> it.sessionTimeLeft
                                3 -> it.bytesOut?.toDoubleOrNull()
                                else -> it.profileUser
                            }
                        })

                        // A new adapter is bound instead of notifying the old one, so the list
                        // redraws from the sorted allReport.
                        adapter = ReportUserAdapter(this, this, allReport)
                        val lsView = findViewById<ListView>(R.id.lsViewReport)
                        lsView.adapter = adapter
            }
            else->{

                        if (allReport.size > 1) allReport.sortWith(compareBy<dataUserMikrotik> {
                            when (numberId) {
                                0 -> it.name
                                1 -> it.uptime
                                2 -> it.sessionTimeLeft
                                3 -> it.bytesOut?.toDoubleOrNull()
                                else -> it.profileUser
                            }
                        })

                        adapter = ReportUserAdapter(this, this, allReport)
                        val lsView = findViewById<ListView>(R.id.lsViewReport)
                        lsView.adapter = adapter
            }
        }
    }

    var adapter: ReportUserAdapter?=null
    /**
     * Shows the list it was given; the report steps build a new adapter after each refill instead
     * of updating this one.
     */
    class ReportUserAdapter(users:ViewReportUsers,context:Context,allUserData:ArrayList<dataUserMikrotik>) : BaseAdapter()
    {
        val owner=users
        var allUserDatalocal=allUserData
        var context:Context?=context
        override fun getItem(position: Int): Any {
            return allUserDatalocal[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return allUserDatalocal.size
        }

        /**
         * Inflates a new row on every call without using convertView. The profileUser text goes
         * into the price field, and bytesOut gets an " MB" suffix.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val user=allUserDatalocal[position]
            val inflator=context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view=inflator.inflate(R.layout.item_report_users,null)
            view.findViewById<TextView>(R.id.txtName_Report).text=user.name
            view.findViewById<TextView>(R.id.txtTimeUsed_Report).text=user.uptime
            view.findViewById<TextView>(R.id.txtDownload_Report).text= "${user.bytesOut} MB"
            view.findViewById<TextView>(R.id.txtPrice).text= user.profileUser
            view.findViewById<TextView>(R.id.txtInfoUser).text= user.namePointSale
            val imgButton=view.findViewById<ImageButton>(R.id.getDataUser)
            // Only the alpha changes, so the button stays in the row layout.
            imgButton.alpha=0f


            return view
        }




    }
    fun  showLoadingDialog()
    {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        // Taps outside the dialog don't close it; this setting doesn't block the back key, since
        // the dialog itself is left cancelable.
        myDialog.setCanceledOnTouchOutside(false)

        myDialog.show()
    }
    var dateAll="may/06/2019"
     /**
      * Single-day report. A record matches when its sessionTimeLeft text contains dateOfUsers. The
      * body runs as a coroutine on Main, so it starts after the current main-thread work finishes,
      * and the call returns its Job.
      */
     fun reportCart()=GlobalScope.launch(Dispatchers.Main)
     {
         allReport.clear()
         var sum=0
         // A chosen profile is matched against each record's profileUser: by price on the User
         // Manager path, by name otherwise.
         if (typeOfPro!=0){
             val selectedProfile=allProfileData[typeOfPro]
             var profileKey=""
             if (type=="reportUserManager")profileKey=selectedProfile.price.toString()
             else profileKey=selectedProfile.name.toString()
                 for (i in 0 until allReportData.size) {
                     if (profileKey==allReportData[i].profileUser.toString())  {
                         if (allReportData[i].sessionTimeLeft!!.contains(dateOfUsers)) {
                             // The sentinel name means every point of sale is included.
                             if (namePointSale=="لايوجد"){
                                 allReport.add(allReportData[i])
                                 if (profileKey==allReportData[i].profileUser.toString())  {
                                     // With a profile chosen, each matching record adds the
                                     // profile's price, not its own value; for example, three
                                     // matches at price 500 give 1500. The price must parse as an
                                     // Int here, and records whose profileUser isn't numeric add
                                     // nothing.
                                     if (allReportData[i].profileUser!!.toIntOrNull() != null) sum += selectedProfile.price.toString().toInt()
                                 }
                             }
                             else if (allReportData[i].namePointSale==namePointSale ){
                                 allReport.add(allReportData[i])
                                 if (profileKey==allReportData[i].profileUser.toString())  {
                                     if (allReportData[i].profileUser!!.toIntOrNull() != null)  sum +=  selectedProfile.price.toString().toInt()
                                 }
                             }
                         }
                     }
                 }

         }
         else {
             for (i in 0 until allReportData.size) {


                 if (allReportData[i].sessionTimeLeft!!.contains(dateOfUsers)) {
                     if (namePointSale=="لايوجد") {
                         allReport.add(allReportData[i])
                         // With no profile filter, each record adds its own profileUser when that
                         // text is numeric.
                         if ( allReportData[i].profileUser!!.toIntOrNull()!=null) sum += allReportData[i].profileUser!!.toIntOrNull()!!
                     }
                     else if (allReportData[i].namePointSale==namePointSale ){
                         allReport.add(allReportData[i])
                         if ( allReportData[i].profileUser!!.toIntOrNull()!=null) sum += allReportData[i].profileUser!!.toInt()


                     }
                 }

             }

         }




        // The date label, list, total and card count are all rewritten, so the screen matches this
        // pass only.
        dateOfCart.text=dateOfUsers
        adapter=ReportUserAdapter(this@ViewReportUsers,this@ViewReportUsers,allReport)
        val lsView=findViewById<ListView>(R.id.lsViewReport)
        lsView.adapter=adapter
        txtReportPrice.text=sum.toString()
        numberOfCart.text="${allReport.size} كرت "
    }
    fun showDiaDate()
    {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_date_report_user)
        myDialog.setTitle("my Fiefth Dialog")

        okBtn= myDialog.findViewById<Button>(R.id.okDateBtn)
        datePik=myDialog.findViewById<DatePicker>(R.id.datePickerReport)
        when{
            // A zero year or day falls back to 6 May 2019, using zero-based month 4.
            dateOfYear!=0  && dateOfDay!=0->{

                datePik.updateDate(dateOfYear,dateOfMonth,dateOfDay)
            }
            else->{
                datePik.updateDate(2019,4,6)}

        }

        okBtn.setOnClickListener{


            // The picked values are stored so the next opening of the dialog starts at them;
            // gtAllReport also reads them for its range.
            dateOfYear=datePik.year ;dateOfMonth=datePik.month;dateOfDay=datePik.dayOfMonth


            // The day is zero-padded and the month turned into lowercase text; picking 3 January
            // 2020 gives "jan/03/2020".
            val day=if (datePik.dayOfMonth<10) "0"+datePik.dayOfMonth else datePik.dayOfMonth.toString()
            val months= arrayOf("jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec")
            dateOfUsers= months[datePik.month]+"/"+day+"/"+datePik.year
            dateOfCart.text=dateOfUsers
            // The range report reruns only if the other date text isn't "/".
            if (dateOfUsers1!="/")
            gtAllReport()

            myDialog.cancel()
        }
        allDateBtn= myDialog.findViewById<Button>(R.id.allDate_button)
        // The all-dates button is hidden by its alpha alone.
        allDateBtn.alpha=0f
        cancelBtn=myDialog.findViewById<Button>(R.id.cancelDateBtn)
        cancelBtn.setOnClickListener{
            myDialog.cancel()
        }

        myDialog.show()
    }

    /**
     * Mirrors showDiaDate for the end date: it writes the To fields, dateOfUsers1 and dateOfCart1.
     */
    fun showDiaDate1()
    {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_date_report_user)
        myDialog.setTitle("my Fiefth Dialog")

        okBtn= myDialog.findViewById<Button>(R.id.okDateBtn)
        datePik=myDialog.findViewById<DatePicker>(R.id.datePickerReport)
        when{
            dateOfYearTo!=0  && dateOfDayTo!=0->{

                datePik.updateDate(dateOfYearTo,dateOfMonthTo,dateOfDayTo)
            }
            else->{
                datePik.updateDate(2019,4,6)}

        }

        okBtn.setOnClickListener{


            dateOfYearTo=datePik.year ;dateOfMonthTo=datePik.month;dateOfDayTo=datePik.dayOfMonth


            val day=if (datePik.dayOfMonth<10) "0"+datePik.dayOfMonth else datePik.dayOfMonth.toString()
            val months= arrayOf("jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec")
            dateOfUsers1= months[datePik.month]+"/"+day+"/"+datePik.year
            dateOfCart1.text=dateOfUsers1
            // After an end date is picked, the report reruns only if the start date text isn't
            // "/".
            if (dateOfUsers!="/")
            gtAllReport()

            myDialog.cancel()
        }
        allDateBtn= myDialog.findViewById<Button>(R.id.allDate_button)
        allDateBtn.alpha=0f
        cancelBtn=myDialog.findViewById<Button>(R.id.cancelDateBtn)
        cancelBtn.setOnClickListener{
            myDialog.cancel()
        }

        myDialog.show()
    }

    fun gtAllReport()
    {
        val months= arrayOf("jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec")
        val monthDays = arrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        // A negative year difference skips everything, and the current list stays on screen.
        val yearTemp=dateOfYearTo-dateOfYear
        if (yearTemp>=0){
            val dateOfMonthTemp=dateOfMonthTo-dateOfMonth;
            val dateOfDayTemp=dateOfDayTo-dateOfDay

            var counter=0
            // counterDay starts at the start day, zero-padded so it matches the form the pickers
            // produce.
            val day=if (dateOfDay<10) "0"+dateOfDay else dateOfDay.toString()
            var counterDay=day
            // counter treats every month as 31 days and is used only for its sign. For example,
            // may/06/2019 to jun/02/2019 gives (0*12+1)*31 + (2-6) = 27, which is greater than 0.
            counter=yearTemp*12+dateOfMonthTemp
            counter*=31;counter+=dateOfDayTemp
            var startMonth=dateOfMonth
            var startYear=dateOfYear

            // Counter above 0 lists every day of the range; counter 0 reports dateOfUsers alone;
            // counter below 0 shows an empty list with total 0.
            if (counter>0) {
                val data = dateOfUsers
                 dateAll=data
                   // Trace for may/06/2019 to may/08/2019: dateAll becomes
                   // "may/06/2019,may/06/2019,may/07/2019,may/08/2019". The start date appears
                   // twice, which doesn't change a contains test.
                   var dataTo = data
                   // collect every date from the start date up to the end date
                   do {
                       // Returning here leaves gtAllReport without calling reportCart1.
                       if (dataTo == dateOfUsers1) return
                       dataTo = "${months[startMonth]}/$counterDay/$startYear"
                       dateAll += ",$dataTo"
                       // On the last day of a month, counterDay is set to "0" and the month
                       // advances, or the year advances after December. February counts 29 days
                       // when GregorianCalendar says the year is a leap year.
                       if (monthDays[startMonth] + (if (startMonth == 1 && java.util.GregorianCalendar().isLeapYear(startYear)) 1 else 0) != counterDay.toInt()) {
                           val nextDay = counterDay.toInt() + 1
                           counterDay = if (nextDay < 10) "0"+nextDay else nextDay.toString()
                       } else if (startMonth < 11) {
                           ++startMonth
                           counterDay = "0"
                       } else {
                           ++startYear
                           startMonth = 0
                           counterDay = "0"
                       }
                   } while (dataTo != dateOfUsers1)


               // The loop stops only once a generated date equals dateOfUsers1 exactly, so both
               // dates must use this same text form.
               reportCart1(dateAll)
           }
           else if(counter==0)reportCart1(dateOfUsers)
           else {
               allReport.clear()
               var sum = 0

               adapter = ReportUserAdapter(this, this, allReport)
               val lsView = findViewById<ListView>(R.id.lsViewReport)
               lsView.adapter = adapter
               txtReportPrice.text = sum.toString()
               numberOfCart.text = "${allReport.size} كرت "
           }



        }

    }
     /**
      * The match is the reverse of reportCart's: the record's whole sessionTimeLeft must appear
      * inside dateOfChange. For example, "may/07/2019" is found in "may/06/2019,may/07/2019".
      */
     fun reportCart1(dateOfChange:String)=GlobalScope.launch(Dispatchers.Main)
     {
         allReport.clear()
         var sum=0
         if (typeOfPro!=0){
             val selectedProfile=allProfileData[typeOfPro]
             var profileKey=""
             if (type=="reportUserManager")profileKey=selectedProfile.price.toString()
             else profileKey=selectedProfile.name.toString()
             for (i in 0 until allReportData.size) {
                 if (profileKey==allReportData[i].profileUser.toString())  {
                     if (dateOfChange.contains(allReportData[i].sessionTimeLeft!!) ) {
                         if (namePointSale=="لايوجد"){
                             allReport.add(allReportData[i])
                             if (profileKey==allReportData[i].profileUser.toString())  {
                                 // Here both the record's profileUser and the profile price must
                                 // parse before the price is added.
                                 if ( allReportData[i].profileUser!!.toIntOrNull() != null&&selectedProfile.price.toString().toIntOrNull() != null) sum += selectedProfile.price.toString().toInt()
                             }
                         }
                         else if (allReportData[i].namePointSale==namePointSale ){
                             allReport.add(allReportData[i])
                             if (profileKey==allReportData[i].profileUser.toString())  {
                                 if ( allReportData[i].profileUser!!.toIntOrNull() != null&&selectedProfile.price.toString().toIntOrNull() != null) sum += selectedProfile.price.toString().toInt()
                             }
                         }
                     }
                 }
             }

         }
         else {
             for (i in 0 until allReportData.size) {


                 // Without a profile filter, each matching record's own numeric profileUser is
                 // summed.
                 if (dateOfChange.contains(allReportData[i].sessionTimeLeft!!) ) {
                     if (namePointSale=="لايوجد") {
                         allReport.add(allReportData[i])
                         if ( allReportData[i].profileUser!!.toIntOrNull()!=null) sum += allReportData[i].profileUser!!.toIntOrNull()!!
                     }
                     else if (allReportData[i].namePointSale==namePointSale ){
                         allReport.add(allReportData[i])
                         if ( allReportData[i].profileUser!!.toIntOrNull()!=null) sum += allReportData[i].profileUser!!.toInt()


                     }
                 }

             }

         }




        adapter=ReportUserAdapter(this@ViewReportUsers,this@ViewReportUsers,allReport)
        val lsView=findViewById<ListView>(R.id.lsViewReport)
        lsView.adapter=adapter
        txtReportPrice.text=sum.toString()
        numberOfCart.text="${allReport.size} كرت "
    }
    /**
     * Rebuilds the point-of-sale names from local storage, with the sentinel always at index 0.
     */
    fun infoPointSale()
    {
        allNamePointSale.clear()
        allNamePointSale.add("لايوجد")
        val infoPointSaleTemp=infoDataPointSale("")
        // The query result and each namePointSale are asserted non-null, so a missing value
        // throws.
        val allPointSaleTemp=infoPointSaleTemp.queryData("typeInsert","pointSale",this@ViewReportUsers)!!
        for (i in 0 until allPointSaleTemp.size) allNamePointSale.add(allPointSaleTemp[i].namePointSale!!)
        spinnerPointSale.adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allNamePointSale)
    }

    /**
     * Turns a duration into total hours, a colon, and then the minutes or a literal "h". For
     * example, "1w2d3h4m" gives (1*7+2)*24+3 = 219, so the result is "219:4", and "2d" gives
     * "48:h". Any non-numeric part throws NumberFormatException.
     */
    fun getTimeInt(txtTime:String):String
    {

        var w:Int=0;var d:Int=0;var h:Int=0;var m:Int=0
        var  counter = 0
        var list: List<String>? = null
        // Colon form: the first two fields are taken as hours and minutes and the rest is ignored,
        // so "12:30:00" gives "12:30".
        if (txtTime.contains(":")){
            val temp=txtTime.split(":")
            h=temp[0].toInt()
            m=temp[1].toInt()

        }
        else {

            // Units are split off in the order w, d, h, m, each from what is left after the one
            // before; for "3h4m5s" this gives h=3 and m=4, and the seconds are dropped.
            if (txtTime.contains("w")) {
                list = txtTime.split("w")
                 w = list[0].toInt()
            }
            if (txtTime.contains("d")) {
                if (txtTime.contains("w")) {
                    list = list!![1].split("d")
                     d = list[0].toInt()
                }
                else {
                    list = txtTime.split("d")
                     d = list[0].toInt()
                }
            }
            if (txtTime.contains("h")) {
                if (list != null) {
                    list = list[1].split("h")
                     h = list[0].toInt()
                }
                else {
                    list = txtTime.split("h")
                     h = list[0].toInt()
                }
            }
            if (txtTime.contains("m")) {
                if (list != null) {
                    val mTemp = list[1].split("m")
                     m = mTemp[0].toInt()
                }
                else {
                    val mTemp = txtTime.split("m")
                     m = mTemp[0].toInt()
                }
            }
        }

        // The minutes decide the form: nonzero minutes give "hours:minutes", anything else gives
        // "hours:h".
        counter=w
        var tempData=""
        if (m!=0) {
            counter = (counter * 7 + d) * 24 + h
            tempData="$counter:$m"

        }
        else if (h!=0) {
            counter = (counter * 7 + d) * 24 + h
            tempData="$counter:h"
        }
        else if (d!=0) {
            counter = (counter * 7 + d) * 24
            tempData="$counter:h"
        }
        else   {
            counter = counter * 7 * 24
            tempData="$counter:h"
        }

        return tempData

    }
    /**
     * Loads hotspot profiles in the background; the spinner gets its names only in onPostExecute,
     * which AsyncTask runs on the UI thread.
     */
    fun loadProfileHostpot()
    {
        // Each list is reset to the single placeholder entry at index 0, which keeps spinner
        // positions aligned with allProfileData.
        allProfileData.clear();allProfileData.add(infoDataProfile("allProfile","nothing","","","",""))
        allNameProfile.clear();allNameProfile.add("جميع الفئات")
        val profOperation = object : infoDataProfile.allProfileUserHotspot(Account) {
            override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)

                // A null result means the fetch failed: two toasts are shown, and the spinner
                // keeps only the placeholder lists.
                when (result) {
                    null-> {
                        Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                        Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                    }
                    else->{

                        for (input in result)
                        {
                            allProfileData.add(input)
                            allNameProfile.add(input.name.toString())


                        }
                        val spinner=findViewById<Spinner>(R.id.spinnerProReport)
                        spinner.adapter = ArrayAdapter<String>(this@ViewReportUsers, android.R.layout.simple_spinner_item, allNameProfile)


                    }

                }


            }


        }
        profOperation.execute()

    }
    fun loadProfile()
    {
        allProfileData.clear()
        allProfileData.add(infoDataProfile("allProfile","nothing","","","",""))
        allNameProfile.clear()

        allNameProfile.add("جميع الفئات")


        // Profiles come from the chosen options screen's map; android.util.ArrayMap iterates in
        // its hash order, so the spinner order follows that.
        allProfileUsers = if (intent.extras.getString("typeOptions")=="MinorOptions") MinorOptions.allProfileMain else MainOptions.allProfileMain
        for (item in allProfileUsers)
        {
                allProfileData.add(item.value)
                allNameProfile.add(item.value.name.toString())

        }
        val spinner=findViewById<Spinner>(R.id.spinnerProReport)
        spinner.adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allNameProfile)



    }
    fun reportAllUserHots()
    {
        // The list is fetched only when the cached one is empty, and the fetched result replaces
        // this screen's reference alone.
        allUserHotspotData = if (intent.extras.getString("typeOptions")=="MinorOptions") MinorOptions.allUserHotspotMain else MainOptions.allUserHotspotMain
        if (allUserHotspotData.size==0) {
            val usersOperation = object : dataUserMikrotik.allUserHotspot(Account) {
                override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
                    super.onPostExecute(result)

                    if (result != null) {
                            allUserHotspotData = result
                            // Further processing is handed to ViewReportUsersShowUserHotsOrders on
                            // the main dispatcher.
                            GlobalScope.launch(Dispatchers.Main) { ViewReportUsersShowUserHotsOrders(this@ViewReportUsers).load() }

                    }
                    else {
                        // On failure the loading dialog closes and the report is never built.
                        myDialog.cancel()
                        Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                        Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                    }


                }


            }
            usersOperation.execute()
        }
        else GlobalScope.launch(Dispatchers.Main) { ViewReportUsersShowUserHotsOrders(this@ViewReportUsers).load() }

    }
    fun showUserHotsOrders()= GlobalScope.launch(Dispatchers.Main) {
        var total: Int = 0
        Log.i("messageTestNumber", allUserHotspotData.size.toString() + ":" + numberSession)

        // Only an exact match between the hotspot count and numberSession rebuilds allReportData;
        // otherwise the data and dialog are left as they are, but reportCart still runs after the
        // delay.
        if (allUserHotspotData.size == numberSession.toInt()) {

            allReportData.clear()
            myDialog.cancel()
            for (data in allUserHotspotData) {
                // Records with time left are kept. If a record has no payment, its point of sale
                // becomes the sentinel and its profileUser is kept.
                if (data.sessionTimeLeft!="0s"&&data.sessionTimeLeft!="" ) {
                    // An integer sessionTimeLeft stays as it is; any other text is converted by
                    // getTimeInt.
                    if (data.sessionTimeLeft!!.toIntOrNull()==null) data.sessionTimeLeft=getTimeInt(data.sessionTimeLeft!!)
                    val payment=allPaymentMain[data.name]
                    if (payment != null) {
                        data.namePointSale=payment.namePointSale
                        data.profileUser=payment.profileUser
                    } else {
                        data.namePointSale="لايوجد"

                    }
                    allReportData.add(data)
                    if (data.profileUser!!.toIntOrNull() != null) total += data.profileUser!!.toInt()
                }
                else if (data.bytesOut!!.toLong() > 0) {
                    if (data.sessionTimeLeft!!.toIntOrNull()==null) data.sessionTimeLeft=getTimeInt(data.sessionTimeLeft!!)
                    val payment=allPaymentMain[data.name]
                    if (payment != null) {
                        data.namePointSale=payment.namePointSale
                        data.profileUser=payment.profileUser
                    } else {
                        data.namePointSale="لايوجد"
                        data.profileUser="0"

                    }
                    allReportData.add(data)

                }

            }

        }

        // The delay suspends the coroutine for 9000 ms without blocking the main thread, then
        // lists the records for the start date.
        delay(9000)
        reportCart()
    }
    fun reportAllUser() {

        // Sessions, users and payments all come from the options screen chosen by typeOptions.
        allSessionMain1 = if (intent.extras.getString("typeOptions")=="MinorOptions") MinorOptions.allSessionMain else MainOptions.allSessionMain
        allUserMain = if (intent.extras.getString("typeOptions")=="MinorOptions") MinorOptions.allUserMain else MainOptions.allUserMain
        allPaymentMain = if (intent.extras.getString("typeOptions")=="MinorOptions") MinorOptions.allPaymentMain else MainOptions.allPaymentMain
        // Sessions are fetched only when the map is empty; fetched entries are copied into
        // allSessionMain1 one key at a time.
        if (allSessionMain1.size==0) {
            val sessionsOperation = object : dataUserMikrotik.allSessionUserManager(Account) {
                override fun onPostExecute(result: ArrayMap<String, ArrayList<dataUserMikrotik>>?) {
                    super.onPostExecute(result)

                    when (result) {
                        null -> {
                            myDialog.cancel()
                            Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                            Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                        }
                        else -> {

                            for (session in result) allSessionMain1[session.key]=session.value
                            // Further processing is handed to ViewReportUsersShowUserOrders on the
                            // main dispatcher.
                            GlobalScope.launch(Dispatchers.Main) { ViewReportUsersShowUserOrders(this@ViewReportUsers).load() }

                        }

                    }


                }


            }
            sessionsOperation.execute()
        }
        else   GlobalScope.launch(Dispatchers.Main) { ViewReportUsersShowUserOrders(this@ViewReportUsers).load() }



    }

    fun showUserOrders()= GlobalScope.launch(Dispatchers.Main) {
        Log.i("messageTest", allReportData.size.toString() + ":" + numberSession)

        // If the session count differs from numberSession, the loading dialog stays open and
        // reportCart runs over allReportData as it is.
        if (allSessionMain1.size==numberSession.toInt()) {
            allReportData.clear()
            myDialog.cancel()


            for (data in allUserMain)
            {
                // A null user name throws here.
                data.sessionTimeLeft=seassionLoad(allSessionMain1,data.name!!)

                // Only users with a session go into allReportData. Users without a payment
                // entry get profileUser "0".
                if (data.sessionTimeLeft!!.isNotEmpty()) {

                    val payment=allPaymentMain[data.name]
                    if (payment != null) {
                        data.namePointSale=payment.namePointSale
                        data.profileUser=payment.profileUser
                    } else {
                        data.namePointSale="لايوجد"
                        data.profileUser="0"
                    }

                    allReportData.add(data)



                }


            }




        }
        // show what was loaded, as showUserHotsOrders does
        reportCart()






    }
    /**
     * Returns the sessionTimeLeft of the user's first session, or an empty string when the name
     * has no entry. A null value becomes the text "null", and an empty session list throws.
     */
    suspend fun seassionLoad(allSessionMain:ArrayMap<String, ArrayList<dataUserMikrotik>>,name:String):String
    {
        return if (allSessionMain.containsKey(name)) allSessionMain[name]!![0].sessionTimeLeft.toString() else ""

    }
    /**
     * Reads local "typeCart" rows of the given type into a map keyed by user name.
     */
    suspend fun allDataUser(typeUser:String):ArrayMap<String, dataUserMikrotik>
    {
        val tempData = dataUserMikrotik("", "", "","" ,"","","","","")
        // orEmpty turns a null query result into an empty map.
        val allUserLocalStorage=tempData.queryData("typeCart",typeUser,this).orEmpty()
        val allDataUserTemp=ArrayMap<String, dataUserMikrotik>()
        // If a name appears more than once, the later row replaces the earlier one.
        for (user in allUserLocalStorage) allDataUserTemp[user.name] = user

        return  allDataUserTemp
    }


}

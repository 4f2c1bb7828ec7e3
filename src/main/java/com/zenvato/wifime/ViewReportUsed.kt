/*
 * Builds a usage report of router user accounts and shows it as a filterable, sortable list with
 * totals. In "reportUserManager" mode, each user's sessions are summed into one row per user. In
 * the other mode, hotspot user records are listed as they are. onCreate takes the ApiConnection,
 * the session count and the cached collections from MinorOptions or MainOptions according to the
 * "typeOptions" extra. It fills the profile spinner and starts a background fetch under a loading
 * dialog, but only when the cache is empty. The fetched records end up in allReportData.
 * reportCart or reportCartHotspot then filters them by profile index, date text and point of sale
 * into allReport, sums the time and download totals, and binds the list. Record uptimes are
 * rewritten in place between "h:m" text and display text, so the order of these steps matters.
 */
package com.zenvato.wifime

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_view_report_used.*
import kotlinx.android.synthetic.main.item_report_users.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.legrange.mikrotik.ApiConnection

/**
 * Activity that holds the report state; the spinners, the date dialog and the column headers all
 * rerun the filtering or sorting on the same shared lists.
 */
class ViewReportUsed : AppCompatActivity() {

    /**
     * Shared by every instance of the activity; allSessionMain1 maps a user name to that user's
     * session records and is read by showSessionDialog, showUserOrders and reportCart.
     */
    companion object {
        var allReportMain = arrayListOf<dataUserMikrotik>()
        var allSessionMain1 = ArrayMap<String, ArrayList<dataUserMikrotik>>()
    }

    /**
     * Connection handed to the background fetch tasks; it comes from whichever options screen
     * started this activity.
     */
    var Account: ApiConnection? = null
    internal lateinit var txtNumberSession: TextView
    internal lateinit var listViewSession: ListView
    /**
     * Kept as text and parsed with toInt only in User Manager mode, so a non-numeric value throws
     * there.
     */
    var numberSession: String = ""
    internal lateinit var datePik: DatePicker
    internal lateinit var okBtn: Button
    internal lateinit var allDateBtn:Button
    internal lateinit var cancelBtn:Button
    /**
     * Last date picked in the date dialog; zero means none has been picked yet, and the month is
     * DatePicker's zero-based month.
     */
    var dateOfYear:Int= 0
    var dateOfMonth:Int= 0
    var dateOfDay:Int= 0
    /**
     * Index of the selected profile spinner item, which is also an index into allProfileData; 0 is
     * the placeholder entry and turns the profile filter off.
     */
    var typeOfPro:Int= 0

    /**
     * Reused by the loading, session and date dialogs; each show replaces the reference, so
     * cancel() only closes the most recently created dialog.
     */
    internal lateinit var myDialog: Dialog
    /**
     * allProfileData and allNameProfile are parallel lists: entry i of the spinner is the name of
     * allProfileData[i], and both start with a placeholder at index 0.
     */
    var allProfileData = arrayListOf<infoDataProfile>()
    var allNameProfile = arrayListOf<String>()
    var adapter: ReportUserAdapter? = null
    /**
     * Rows currently shown in the list; cleared and refilled on every filter run and sorted in
     * place by textRefresh, and a row position in the list indexes straight into it.
     */
    val allReport = arrayListOf<dataUserMikrotik>()
   var allUserHotspotData = arrayListOf<dataUserMikrotik>()
    /**
     * Unfiltered source rows for the report; in User Manager mode it is set to the very list
     * object held in allReportMain.
     */
    var allReportData = arrayListOf<dataUserMikrotik>()
    /**
     * Date filter matched with contains() against sessionTimeLeft text; the value "/" lets through
     * every row whose text has a slash, which is how "all dates" works.
     */
    var dateOfUsers = "/"
    /**
     * The first entry is a placeholder, and while namePointSale equals it the point-of-sale filter
     * is off.
     */
    var allNamePointSale = arrayListOf<String>()
    var namePointSale = ""

    var allUserMain = arrayListOf<dataUserMikrotik>()
    /**
     * Keyed by user name; showUserOrders reads profileUser from here as the price for each user
     * with sessions.
     */
    var allPaymentMain = ArrayMap<String, dataUserMikrotik>()
    var allProfileUsers = ArrayMap<String, infoDataProfile>()
    /**
     * Copy of the "typeValue" extra; "reportUserManager" selects the per-user session report and
     * any other value selects the hotspot report.
     */
    var type=""



    

 /**
  * Order matters here. The options source is picked first, then profiles are loaded and the data
  * fetch starts, the spinner and header listeners are attached next, and infoPointSale finally
  * rebuilds the point-of-sale list. intent.extras is used without a null check, so the activity
  * expects both extras to be present.
  */
 @SuppressLint("ResourceAsColor", "ResourceType")
 override fun onCreate(savedInstanceState: Bundle?) {
     super.onCreate(savedInstanceState)
     setContentView(R.layout.activity_view_report_used)
   //-------------Initializtion variables
     if(intent.extras.getString("typeOptions")=="MinorOptions"){
         Account=MinorOptions.Account
         numberSession=MinorOptions.numberSession
     }else{
         Account=MainOptions.Account
         numberSession=MainOptions.numberSession
     }

   type = intent.extras.getString("typeValue")

     if (type=="reportUserManager") {
         //--------- Check if number of session
          if(numberSession.toInt()>18000){
              // Above 18000 sessions nothing is loaded and no loading dialog is shown; only this
              // long toast appears, and the lists stay empty.
              Toast.makeText(applicationContext,"يجب عليك حذف الكروت المنتهية أولاًً ثم إعادة تسجيل الدخول" ,Toast.LENGTH_LONG).show()
          }else {
              //-------Start loading profiles in memory
              loadProfile()
              //---------End loading profiles in memory
              showLoadingDialog()
              //----- Start all data user from mikrotik
              reportAllUser()
              //------ End all data user from mikrotik
          }
         //---------Check if number of session
    } else {
         //----- Start loading hotspot profiles in memory
         loadProfileHostpot()
         //------- End loading hotspot profiles in memory
         showLoadingDialog()
         //------- Start all data user from mikrotik
         reportAllUserHots()
         //------- End all data user from mikrotik
     }

     //------Start spinnerPointSale
     spinnerPointSale.adapter= ArrayAdapter(this,android.R.layout.simple_spinner_item,allNamePointSale)
     // Choosing a point of sale stores its name and reruns the filter for the current mode,
     // reusing the current date and profile.
     spinnerPointSale.onItemSelectedListener=object:AdapterView.OnItemSelectedListener{
         override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
             // p2 indexes allNamePointSale directly, which holds because infoPointSale builds the
             // adapter from that same list.
             namePointSale=allNamePointSale[p2]
             if (type=="reportUserManager") {
                 reportCartBody()
             }else{
                 reportCartHotspot()
             }

         }

         // Nothing to do; the previous point-of-sale filter stays in effect.
         override fun onNothingSelected(p0: AdapterView<*>?) {

         }
     }
     //------End spinnerPointSale
     //------Start spinner spinnerProReport
       spinnerProReport.onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
           // position is stored as is and later used to index allProfileData, relying on the two
           // lists staying parallel.
           override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               typeOfPro=position
               if (type=="reportUserManager") {
                   reportCartBody()
               }else{
                   reportCartHotspot()
               }
           }
           override fun onNothingSelected(parent: AdapterView<*>?) {

           }
       }
       //------End spinner spinnerProReport
       //-----Start refresh text

     txtNameReport.setOnClickListener {
            // Header taps sort by column: 0 name, 1 time used, 2 the sessionTimeLeft text, 3
            // download, 4 profile, as mapped in sortText.
            textRefresh(0)
     }
     txtTimeUsedReport.setOnClickListener {
         textRefresh(1)
     }
     txtTimeLeftReport.setOnClickListener {
         textRefresh(2)
     }
     txtDownloadReport.setOnClickListener {
         textRefresh(3)
     }
     txtProReport.setOnClickListener {
         textRefresh(4)
     }
     // Opens the date filter dialog; its buttons set dateOfUsers and rerun the filter.
     textView5.setOnClickListener { 
         showDiaDate()
     }
    //---------End refresh text
    infoPointSale()
}

    /**
     * Replaces myDialog with a progress dialog that ignores outside touches; it stays up until a
     * show…Orders step or a fetch error calls myDialog.cancel().
     */
    fun showLoadingDialog(){

        //----dialog loading message
         myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        //------ No cancelable
        myDialog.setCanceledOnTouchOutside(false)
        //-----start showing
        myDialog.show()
    }

    /**
     * numberId is a row position in allReport, and the user's sessions are looked up by that row's
     * name in allSessionMain1. The !! throws if that name has no entry.
     */
    fun showSessionDialog(numberId:Int){

       val allSession = allSessionMain1[allReport[numberId].name]
        //----dialog sessions of user
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_seassion_users)
        myDialog.setTitle("my Sixeth Dialog")

        //-------intialize
        listViewSession=myDialog.findViewById(R.id.ListViewSession) as ListView
        txtNumberSession=myDialog.findViewById(R.id.textView13) as TextView
        // The count line shows how many session records the user has, ignoring the date filter.
        txtNumberSession.text="عدد الجلسات : "+allSession!!.size

        // Each session becomes its own row in the dialog list; no date filter is applied here.
        val adapter=SessionUserAdapter(this,allSession)
        listViewSession.adapter=adapter
        

        //-----start showing
        myDialog.show()
    }



    /**
     * Holds the list it is given, not a copy, so the adapter reads whatever allReport contains at
     * draw time.
     */
    inner class ReportUserAdapter(context: Context, allUserData :ArrayList<dataUserMikrotik>):BaseAdapter() {

        var allUserDatalocal = ArrayList<dataUserMikrotik>()
        var context: Context? = null

        init {
            allUserDatalocal = allUserData
            this.context = context
        }


        /**
         * Inflates a new row on every call, without reusing p1. bytesOut is cut to one decimal
         * place, not rounded: "12.37" becomes 123.7, then 123, then 12.3, shown as "12.3 MB".
         */
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

            val mDataUser: dataUserMikrotik
            mDataUser = allUserDatalocal[p0]

            var inflater =
                context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var myView = inflater.inflate(R.layout.item_report_users, null)

            var downloadSorted = (mDataUser.bytesOut!!.toDouble() * 10).toInt().toDouble() / 10

            myView.txtName_Report.text = mDataUser.name
            myView.txtTimeUsed_Report.text = mDataUser.uptime
            myView.txtDownload_Report.text = "$downloadSorted MB"
            myView.txtPrice.text = mDataUser.profileUser
            myView.txtInfoUser.text = mDataUser.namePointSale
            // Outside User Manager mode the session button is made invisible and gets no listener,
            // but it still takes up space in the row.
            if (intent.extras.get("typeValue")!="reportUserManager"){
                myView.getDataUser.alpha = 0F
            }else{
                // p0 is the row position, and showSessionDialog indexes allReport with it, which
                // matches because this adapter is always built on allReport.
                myView.getDataUser.setOnClickListener {
                    showSessionDialog(p0)
                }
            }



            return myView
        }

        override fun getItem(position: Int): Any {
            return allUserDatalocal[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getCount(): Int {
            return allUserDatalocal.size
        }
    }

    /**
     * One row per session: the price column shows the session's sessionTimeLeft text and the info
     * column its macAddress.
     */
    inner class SessionUserAdapter(context: Context, allUserData :ArrayList<dataUserMikrotik>):BaseAdapter() {

        var allUserDatalocal = ArrayList<dataUserMikrotik>()
        var context: Context? = null

        init {
            allUserDatalocal = allUserData
            this.context = context
        }


        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

            val mDataUser: dataUserMikrotik = allUserDatalocal[p0]

            val inflater =
                context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val myView = inflater.inflate(R.layout.item_report_users, null)

            val downloadSorted = (mDataUser.bytesOut!!.toDouble() * 10).toInt().toDouble() / 10

            myView.txtName_Report.text = mDataUser.name
            myView.txtDownload_Report.text = "$downloadSorted MB"
            myView.txtPrice.text = mDataUser.sessionTimeLeft
            myView.txtInfoUser.text = mDataUser.macAddress
            myView.getDataUser.alpha = 0F
            // The session button is hidden and shrunk to 0×0 with no weight, so it takes no space
            // in session rows.
            val param=LinearLayout.LayoutParams(0,0)
            param.weight=0F
            myView.getDataUser.layoutParams=param

            // Expects the "h:m" form that seassionLoad writes into each session, e.g. "26:5" shows
            // as 26 followed by the hour word and 5 followed by the minute word. Any other form
            // makes toInt throw.
            val uptime=mDataUser.uptime.toString().split(":")
            val timeHoure = uptime[0].toInt().toString()+" ساعة "
            val timeMins = uptime[1].toInt().toString()+" دقيقة "
            myView.txtTimeUsed_Report.text= "$timeHoure$timeMins"


            return myView
        }

        override fun getItem(position: Int): Any {
            return allUserDatalocal[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getCount(): Int {
            return allUserDatalocal.size
        }
    }

    /**
     * Date filter dialog. OK builds a "mon/dd/yyyy" filter from the picker, "all dates" resets it
     * to "/", and both rerun the filter for the current mode and close the dialog.
     */
    fun showDiaDate(){

        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_date_report_user)
        myDialog.setTitle("my Fiefth Dialog")
        //-----init
        okBtn=myDialog.findViewById(R.id.okDateBtn) as Button
        datePik=myDialog.findViewById(R.id.datePickerReport) as DatePicker
        //--------------------
        if(dateOfYear!=0&&dateOfDay!=0){

            // Puts the picker back on the last chosen date. The day is checked because dateOfMonth
            // is zero for January.
            datePik.updateDate(dateOfYear,dateOfMonth,dateOfDay)

        }
        //--------start fliting report
        okBtn.setOnClickListener {
            //--------------
          dateOfYear=datePik.year
          // Saved so that reopening the dialog shows the same date.
          dateOfMonth=datePik.month
          dateOfDay=datePik.dayOfMonth
            //------------------
            val dayONZero=if (datePik.dayOfMonth<10){
                "0"+datePik.dayOfMonth
            }else {
                datePik.dayOfMonth.toString()
            }
            // Indexed by DatePicker's zero-based month; for example month 2 and day 5 give
            // "mar/05/" followed by the year, and the day is padded to two digits so it matches
            // the stored text.
            val allMonths= arrayOf("jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec")
            dateOfUsers=allMonths[datePik.month]+"/"+dayONZero+"/"+datePik.year

            // Reads the extra again instead of the type field; both hold the same value.
            if (intent.extras.getString("typeValue")=="reportUserManager") {
                reportCartBody()
            }else{
                reportCartHotspot()
            }
            myDialog.cancel()
        }
        //------start fliting report

        allDateBtn=myDialog.findViewById(R.id.allDate_button) as Button
        allDateBtn.setOnClickListener {
            dateOfUsers="/"
            if (type=="reportUserManager") {
                reportCartBody()
            }else{
                reportCartHotspot()
            }
            myDialog.cancel()
        }


    cancelBtn=myDialog.findViewById(R.id.cancelDateBtn) as Button
    cancelBtn.setOnClickListener {
        myDialog.cancel()
    }

        myDialog.show()
    }

    /**
     * Rebuilds the point-of-sale names with the placeholder first, followed by every name from the
     * local query. The !! on the query result and on each name throws on null.
     */
    fun infoPointSale(){
        allNamePointSale.clear()
        //--------Start adding all poiunt sale
        allNamePointSale.add("لايوجد")
        val allPointSale = infoDataPointSale("").queryData("typeInsert","pointSale",this)!!
        for (i in allPointSale){
            allNamePointSale.add(i.namePointSale!!)
        }
        spinnerPointSale.adapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,allNamePointSale)
    }

    /**
     * The placeholder profile is added first so that spinner positions line up with
     * allProfileData. The hotspot profiles are appended once the task's onPostExecute receives
     * them. On a null result only two toasts appear and the profile spinner gets no adapter.
     */
    fun loadProfileHostpot(){

        allProfileData.clear()
        allProfileData.add(infoDataProfile("allProfile","nothing","","","",""))
        allNameProfile.clear()
        allNameProfile.add("جميع الفئات")

        //------Getting all hotspot profiles from mikrotik
        object : infoDataProfile.allProfileUserHotspot(Account) {

            override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    for (profile in result) {
                        allProfileData.add(profile)
                        allNameProfile.add(profile.name.toString())
                    }
                    spinnerProReport.adapter = ArrayAdapter(this@ViewReportUsed, android.R.layout.simple_spinner_item, allNameProfile)
                }
                // ----------error connection
                else {
                    Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }


    /**
     * Turns a duration such as "1w2d3h4m" or "5:30:12" into "totalHours:minutes", or
     * "totalHours:h" when minutes are zero. "1w2d3h4m" gives 9 days and 3 hours, so "219:4". "2d"
     * gives "48:h". "5:30:12" gives "5:30". Text with none of w, d, h, m, such as "45s", gives
     * "0:h". A non-numeric piece throws.
     */
    fun getTimeInt(txtTime:String):String{

        var days = 0
        var weeks = 0
        var houres = 0
        var mins = 0
        //---------start coverting
        if (!txtTime.contains(":")) {
            // Each unit's number is the text before its letter, taken after the previous unit's
            // letter if that one is present.
            if (txtTime.contains("w")) {
                val txtTimeAfterSplit = txtTime.split("w")
                val txtWeeeks = txtTimeAfterSplit[0]
                weeks = txtWeeeks.toInt()
            }
            if (txtTime.contains("d")) {

                val txtTimeAfterSplit = if (txtTime.contains("w")) {
                    txtTime.split("w")[1].split("d")
                } else {
                    txtTime.split("d")
                }
                val txtDays = txtTimeAfterSplit[0]
                days = txtDays.toInt()
            }
            if (txtTime.contains("h")) {

                val txtTimeAfterSplit = if (txtTime.contains("d")) {
                    txtTime.split("d")[1].split("h")
                } else {
                    // With no "d", hours come after an optional "w": "3h" gives 3 and "1w3h" gives
                    // 3.
                    txtTime.split("w").last().split("h")
                }
                val txtHoure = txtTimeAfterSplit[0]
                houres = txtHoure.toInt()
            }
            if (txtTime.contains("m")) {
                val txtTimeAfterSplit = if (txtTime.contains("h")) {
                    txtTime.split("h")[1].split("m")
                } else {
                    // With no "h", minutes come after the last "d" or "w": "2d5m" gives 5.
                    txtTime.split("d", "w").last().split("m")
                }
                val txtMins = txtTimeAfterSplit[0]
                mins = txtMins.toInt()
            }
        } else {
            // Colon form: only the first two fields are used, so seconds are dropped.
            val txtTimeAfterSplit = txtTime.split(":")
            houres = txtTimeAfterSplit[0].toInt()
            mins=txtTimeAfterSplit[1].toInt()
        }
        //-------end coverting
        val totalHoures=days+weeks*7
        // totalHoures holds whole days (weeks × 7 plus days); each branch turns them into hours
        // and adds the hour part, with ":h" marking zero minutes.
        return if(mins!=0){
            (totalHoures*24+houres).toString()+":${mins}"
        }else if(houres!=0){
            (totalHoures*24+houres).toString()+":h"
        }else if(days!=0){
            (totalHoures*24).toString()+":h"
        }else{
            (weeks*7*24).toString()+":h"
        }
    }

    /**
     * User Manager profiles come from the options screen's map with no network call, so the
     * spinner adapter is set right away, after the placeholder.
     */
    fun loadProfile(){

        allProfileData.clear()
        allProfileData.add(infoDataProfile("allProfile","nothing","","","",""))
        allNameProfile.clear()
        allNameProfile.add("جميع الفئات")

        if(intent.extras.getString("typeOptions")=="MinorOptions"){
            allProfileUsers=MinorOptions.allProfileMain
        }else{
            allProfileUsers=MainOptions.allProfileMain
        }

        //--------start infletring all profile
        for((_,value) in allProfileUsers){
            allProfileData.add(value)
            allNameProfile.add(value.name.toString())
        }
        spinnerProReport.adapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,allNameProfile)
        //-----------stop infletting all profile
    }

    /**
     * Uses the options screen's hotspot list and fetches only when it is empty. On success the
     * result is stored only in this activity's field, not in MinorOptions or MainOptions, and the
     * work is then handed to showUsedHotspotOrders on the main dispatcher.
     */
    fun reportAllUserHots(){
        if(intent.extras.getString("typeOptions")=="MinorOptions"){
            allUserHotspotData=MinorOptions.allUserHotspotMain
        }else{
            allUserHotspotData=MainOptions.allUserHotspotMain
        }

        if(allUserHotspotData.size==0) {
            //------Getting all users from mikrotik
            object : dataUserMikrotik.allUserHotspot(Account) {

                override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        //---------start inflate data user from mikrotik
                        allUserHotspotData = result
                        //---------stop inflate data user from mikrotik
                        GlobalScope.launch(Dispatchers.Main) { showUsedHotspotOrders() }
                    }
                    // ----------error connection
                    else {
                        // On a failed fetch the loading dialog is closed and two toasts are shown;
                        // no report is built.
                        myDialog.cancel()
                        Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                        Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                    }
                }
            }.execute()
            //------Getting all users from mikrotik
        }else{
          GlobalScope.launch(Dispatchers.Main) { showUsedHotspotOrders() }
        }

    }

    /**
     * Normalises each hotspot record's uptime to "hours:minutes" through getTimeInt. For example,
     * "1d2h" gives "26:h" and then "26:0". The records are changed in place, then the loading
     * dialog is closed and the hotspot filter is run.
     */
    fun showUserHotspotOrders() = GlobalScope.launch(Dispatchers.Main) {

        //---------start getting data from mikrotik
        allReportData.clear()
        for (valueUser in allUserHotspotData) {
            val uptimeAll = getTimeInt(valueUser.uptime.toString()).split(":")
            val timeMins = if (uptimeAll[1] != "h") uptimeAll[1] else "0"
            valueUser.uptime = "${uptimeAll[0]}:$timeMins"
            allReportData.add(valueUser)
        }
        //------- stop getting data from mikrotik

        myDialog.cancel()
        reportCartHotspot()
    }

    /**
     * Points allSessionMain1 and allPaymentMain at the options screen's maps; the sessions are
     * fetched only when that map is empty, and each fetched entry is then copied into
     * allSessionMain1 by key.
     */
    fun reportAllUser(){
        if(intent.extras.getString("typeOptions")=="MinorOptions"){
            allSessionMain1=MinorOptions.allSessionMain
            allPaymentMain=MinorOptions.allPaymentMain
        }else{
            allSessionMain1=MainOptions.allSessionMain
            allPaymentMain=MainOptions.allPaymentMain
        }


        if(allSessionMain1.size==0){
            //------Getting all sessions from mikrotik
            object : dataUserMikrotik.allSessionUserManager(Account){

                override fun onPostExecute(result: ArrayMap<String,ArrayList<dataUserMikrotik>>?) {
                    super.onPostExecute(result)

                    if(result!=null){
                        for ((key,value) in result) {
                           allSessionMain1[key]=value
                        }
                        GlobalScope.launch(Dispatchers.Main) { showUserSessionOrders() }

                    }
                    // ----------error connection
                    else {
                        // On a failed fetch the loading dialog is closed and two toasts are shown;
                        // no report is built.
                        myDialog.cancel()
                        Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                        Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                    }
                    //------error connection
                }
            }.execute()
            //------Getting all sessions from mikrotik
        }else{
            GlobalScope.launch(Dispatchers.Main) { showUserSessionOrders() }
        }

    }

    /**
     * Builds one combined row per user name in allSessionMain1, with the price taken from
     * allPaymentMain. The !! throws for a user with sessions but no payment entry. It then adds
     * point-of-sale names from the local database, makes allReportData the same list as
     * allReportMain, closes the loading dialog and runs reportCart.
     */
    fun showUserOrders() = GlobalScope.launch(Dispatchers.Main) {
        //---- adding all users data

        val allPayment = allPaymentMain
        allReportMain.clear()
        //----Infleting real data
        for ((key, value) in allSessionMain1) {
            seassionLoad(value,key,allPayment[key]!!.profileUser.toString()){ allData ->
                // check session
                val restrected = allReportMain.any { it.name==key }
                if (!restrected){
                    allReportMain.add(allData)
                }
            }
        }
        //---------load from db
        val allPlans = allDataUser("reportUserManager")

        // Rows with no database match keep an empty point-of-sale name, so they pass only the "no
        // filter" setting.
        for (dataUser in allReportMain) {
            val planData = allPlans[dataUser.name]
            //---=============get namePointSale from db
            if (planData != null) {
                dataUser.namePointSale = planData.namePointSale
            }
        }

        allReportData = allReportMain
        //---- end adding all users data

        myDialog.cancel()
        reportCart()
    }

    // ----------summing sessions of one user on the selected date
    fun allDataReport(dataUser: dataUserMikrotik, allSession: ArrayList<dataUserMikrotik>, callback: (dataUserMikrotik) -> Unit) {

        var timeUsedHoure = 0.0
        var timeUsedMins = 0.0
        var downloadUser = 0.0
        for (item in allSession) {
            if (item.sessionTimeLeft!!.contains(dateOfUsers)) {
                downloadUser += item.bytesOut!!.toDouble()
                val timeUsed = item.uptime.toString().split(":")
                timeUsedHoure += timeUsed[0].toDouble()
                timeUsedMins += timeUsed[1].toDouble()
            }
        }
        val timeHoureFix = timeUsedHoure + (timeUsedMins / 60).toInt().toDouble()
        val timeMinsFix = timeUsedMins - (timeUsedMins / 60).toInt().toDouble() * 60
        dataUser.uptime = "${timeHoureFix.toInt()}:${timeMinsFix.toInt()}"
        dataUser.bytesOut = downloadUser.toString()
        callback(dataUser)
    }

      // ----------adding all session to one user
      fun seassionLoad(allSessionMain:ArrayList<dataUserMikrotik>,name:String,price:String,callback:(dataUserMikrotik)->Unit){

                var dataUser=dataUserMikrotik(name,"","","","","","UserManager","","")
                var session=""
                var timeUsedHoure=0.0
                var timeUsedMins=0.0
                var downloadUserSor= 0.0
            for(item in allSessionMain) {
                    //----------uptime
                    item.profileUser=price
                    downloadUserSor += item.bytesOut!!.toDouble()
                    val timeUsed=getTimeInt(item.uptime.toString()).split(":")
                    timeUsedHoure += timeUsed[0].toDouble()
                    if(timeUsed[1]!="h") {
                        timeUsedMins += timeUsed[1].toDouble()
                    }
                    //---------session Time Left
                    session+=item.sessionTimeLeft
                    val timeMin=if(timeUsed[1]!="h"){
                        timeUsed[1]
                    }else{
                        "0"
                    }
                    item.uptime="${timeUsed[0].toDouble().toInt()}:${timeMin.toDouble().toInt()}"
               }
                val timeHoureFix=timeUsedHoure+(timeUsedMins/60).toInt().toDouble()
                val timeMinsFix=timeUsedMins-(timeUsedMins/60).toInt().toDouble()*60
            // update values
            dataUser.uptime="${timeHoureFix.toInt()} ساعة ${timeMinsFix.toInt()} دقيقة "
            dataUser.sessionTimeLeft=session
            dataUser.profileUser=price
            dataUser.bytesOut="$downloadUserSor"
            callback(dataUser)

    }
    // ----------adding all session to one user
    // -------------load all data user from db
    suspend fun allDataUser(typeUser : String) : ArrayMap<String, dataUserMikrotik>{
        // Loads local rows whose "typeCart" matches typeUser into a map keyed by name; with
        // duplicate names the last row wins, and a null query result gives an empty map.
        var myTableDB= dataUserMikrotik("","","","","","","","","")
        val arraysUsers= ArrayMap<String, dataUserMikrotik>()

        myTableDB.queryData("typeCart",typeUser,this@ViewReportUsed).let {
            if (it != null) {
                for (i in it){
                    arraysUsers[i.name] = i
                }
                return arraysUsers
            }else{
                return arraysUsers
            }
        }

    }
    // -------------load all data user from db
    //-------- start sorting report
    // What a row shows in the column numberId; the time by its minutes, from the hours and minutes in its text.
    private fun sortText(row: dataUserMikrotik, numberId: Int): String = when (numberId) {
        1 -> "${uptimeMinutes(row.uptime)}"
        2 -> row.sessionTimeLeft!!
        3 -> row.bytesOut!!
        // Column 4 is the profile text; any other index, including 0, falls through to the name.
        // The !! reads throw on a null field.
        4 -> row.profileUser!!
        else -> row.name!!
    }

    /**
     * Sorts allReport ascending in place and rebinds a new adapter. Values that parse as numbers
     * compare numerically, so "9" comes before "10.5". Values that don't parse get a null first
     * key, sort ahead of the numbers and are ordered by their text. Lists of zero or one row are
     * not sorted.
     */
    fun textRefresh(numberId:Int){


        when(type){
            "reportUserManager"->{
                if(allReport.size>1){
                    // numbers sort as numbers, other text (names, dates, profile names) as text
                    allReport.sortWith(compareBy<dataUserMikrotik>({ sortText(it, numberId).toDoubleOrNull() }, { sortText(it, numberId) }))
                }
                adapter =
                    ReportUserAdapter(this, allReport)
                lsViewReport.adapter = adapter
            }


            else -> {
                if(allReport.size>1){
                    // numbers sort as numbers, other text (names, dates, profile names) as text
                    allReport.sortWith(compareBy<dataUserMikrotik>({ sortText(it, numberId).toDoubleOrNull() }, { sortText(it, numberId) }))
                }
                adapter =
                    ReportUserAdapter(this, allReport)
                lsViewReport.adapter = adapter
            }
            }
        }

    //---------------- start reportCart

    fun reportCart() = GlobalScope.launch(Dispatchers.Main) {

        // Runs on the main dispatcher. It fills allReport from allReportData by profile, date and
        // point of sale, recomputes each kept row's uptime and bytes for the chosen date, and sums
        // the totals. It then writes the date, the totals and the row count into the header views.
        var timeUsedHoure=0.0
        var timeUsedMins=0.0
        var timeCurrent:Double
        var downloadAllcurrentUsers=0.0
        var sessionTimeLeft:String
        allReport.clear()

        if (typeOfPro!=0){

            val selectedProfile=allProfileData[typeOfPro]

            for (itemPlan in allReportData){


                // Profile match is by name, comparing the selected profile's name with the price
                // that seassionLoad stored in profileUser.
                if(selectedProfile.name.toString()==itemPlan.profileUser.toString() ){

                    sessionTimeLeft=itemPlan.sessionTimeLeft!!


                    if(sessionTimeLeft.contains(dateOfUsers)){
                        // Replaces the row's all-time totals with the totals for this date only,
                        // before they are added up; the !! throws if the row's name has no session
                        // list.
                        allDataReport(itemPlan, allSessionMain1[itemPlan.name]!!) {}



                        // The placeholder point of sale means no point-of-sale filter.
                        if(namePointSale=="لايوجد"){
                            //----------get all upTime plans with current profile
                         downloadAllcurrentUsers+=itemPlan.bytesOut!!.toDouble()
                            val timeUsed=itemPlan.uptime.toString().split(":")
                            // allDataReport above has just set the uptime to "h:m" for this date;
                            // it is overwritten below with display text containing the hour word.
                            if(!itemPlan.uptime!!.contains("ساعة")) {
                                timeUsedHoure += timeUsed[0].toDouble()
                                timeUsedMins += timeUsed[1].toDouble()

                                val timeHoure=timeUsed[0].toDouble().toInt().toString()+" ساعة "
                                val timeMins=timeUsed[1].toDouble().toInt().toString()+" دقيقة "
                                val uptimeText="${timeHoure}${timeMins}"
                                itemPlan.uptime=uptimeText
                            }
                            allReport.add(itemPlan)

                        }else{
                            //----------get all upTime plans with current profile
                            if(itemPlan.namePointSale==namePointSale) {
                                downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                                val timeUsed = itemPlan.uptime.toString().split(":")
                                if(!itemPlan.uptime!!.contains("ساعة")) {
                                    timeUsedHoure += timeUsed[0].toDouble()
                                    timeUsedMins += timeUsed[1].toDouble()

                                    val timeHoure=timeUsed[0].toDouble().toInt().toString()+" ساعة "
                                    val timeMins=timeUsed[1].toDouble().toInt().toString()+" دقيقة "
                                    val uptimeText="${timeHoure}${timeMins}"
                                    itemPlan.uptime=uptimeText
                                }
                                allReport.add(itemPlan)
                            }

                        }

                    }


                }
            }
            //--------start setText
            timeUsedHoure  +=(timeUsedMins/60).toInt().toDouble()
            // Leftover minutes after carrying whole hours: 130 minutes add 2 hours and leave 10.
            timeCurrent= timeUsedMins - (timeUsedMins/60).toInt().toDouble()*60

            dateOfCart.text=dateOfUsers
            adapter = ReportUserAdapter(context =  this@ViewReportUsed,allUserData =  allReport)
            lsViewReport.adapter=adapter
            // Total download is truncated to a whole number before "MB" is appended.
            txtReportDownload.text="${downloadAllcurrentUsers.toInt()} MB"
            txtReportTimeUsed.text="${timeUsedHoure.toInt()} ساعة ${timeCurrent.toInt()} دقيقة "
            // The count line shows the number of rows that passed all filters.
            numberOfCart.text="${allReport.size} كرت "
            //--------end setText

        }else{

            // Same steps as above with no profile test.
            for (itemPlan in allReportData){

                    sessionTimeLeft=itemPlan.sessionTimeLeft!!

                    if(sessionTimeLeft.contains(dateOfUsers)){
                        allDataReport(itemPlan, allSessionMain1[itemPlan.name]!!) {}


                        if(namePointSale=="لايوجد"){
                            //----------get all upTime plans
                            downloadAllcurrentUsers+=itemPlan.bytesOut!!.toDouble()
                            val timeUsed=itemPlan.uptime.toString().split(":")
                            if(!itemPlan.uptime!!.contains("ساعة")) {
                                timeUsedHoure += timeUsed[0].toDouble()
                                timeUsedMins += timeUsed[1].toDouble()

                                val timeHoure=timeUsed[0].toDouble().toInt().toString()+" ساعة "
                                val timeMins=timeUsed[1].toDouble().toInt().toString()+" دقيقة "
                                val uptimeText="${timeHoure}${timeMins}"
                                itemPlan.uptime=uptimeText
                            }
                            allReport.add(itemPlan)

                        }else{
                            //----------get all upTime plans of the selected point of sale
                            if(itemPlan.namePointSale==namePointSale) {
                                // Only rows whose stored point-of-sale name equals the selected
                                // one are counted.
                                downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                                val timeUsed = itemPlan.uptime.toString().split(":")
                                if(!itemPlan.uptime!!.contains("ساعة")) {
                                    timeUsedHoure += timeUsed[0].toDouble()
                                    timeUsedMins += timeUsed[1].toDouble()

                                    val timeHoure=timeUsed[0].toDouble().toInt().toString()+" ساعة "
                                    val timeMins=timeUsed[1].toDouble().toInt().toString()+" دقيقة "
                                    val uptimeText="${timeHoure}${timeMins}"
                                    itemPlan.uptime=uptimeText
                                }
                                allReport.add(itemPlan)
                            }

                        }

                    }

                }
            //--------start setText
            timeUsedHoure  +=(timeUsedMins/60).toInt().toDouble()
            timeCurrent= timeUsedMins - (timeUsedMins/60).toInt().toDouble()*60

            dateOfCart.text=dateOfUsers
            adapter = ReportUserAdapter(context =  this@ViewReportUsed,allUserData =  allReport)
            lsViewReport.adapter=adapter
            txtReportDownload.text="${downloadAllcurrentUsers.toInt()} MB"
            txtReportTimeUsed.text="${timeUsedHoure.toInt()} ساعة ${timeCurrent.toInt()} دقيقة "
            numberOfCart.text="${allReport.size} كرت "
            //--------end setText
        }


    }
    //---------------- end reportCart

    //---------------- start reportCartHotspot

    fun reportCartHotspot() {

        // Hotspot version of the filter. The rows are not recomputed per date: each record's own
        // sessionTimeLeft is tested against dateOfUsers, and its uptime and bytes are summed as
        // they stand.
        allReport.clear()
        // Turns display text left by an earlier run back into "h:m", e.g. "26", the hour word,
        // "5", the minute word and a trailing space split on spaces give "26:5". Without this,
        // rows shown before would skip the time totals below.
        for (item in allReportData) if (item.uptime!!.contains("ساعة")) item.uptime = item.uptime!!.split(" ").let { "${it[0]}:${it[2]}" }

        if (typeOfPro!=0){

            // Looked up by the spinner index; the profile is matched by name against each record's
            // profileUser.
            val selectedProfile=allProfileData[typeOfPro]
            var timeUsedHoure=0.0
            var timeUsedMins=0.0
            val timeCurrent:Double
            var downloadAllcurrentUsers=0.0
            var sessionTimeLeft:String


            for (itemPlan in allReportData) {


                if (selectedProfile.name.toString() == itemPlan.profileUser.toString()) {

                    sessionTimeLeft = itemPlan.sessionTimeLeft!!


                    // The record's own sessionTimeLeft text must contain the date filter, or
                    // contain a slash when "/" is selected.
                    if (sessionTimeLeft.contains(dateOfUsers)) {

                        if(namePointSale=="لايوجد"){
                            //----------get all upTime plans with current profile
                            downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                            // Adds the time and rewrites the uptime as display text, which the
                            // next run converts back at the top.
                            if (!itemPlan.uptime!!.contains("ساعة")) {
                                val timeUsed = itemPlan.uptime.toString().split(":")
                                timeUsedHoure += timeUsed[0].toDouble()
                                timeUsedMins += timeUsed[1].toDouble()

                                val timeHoure = timeUsed[0].toDouble().toInt().toString() + " ساعة "
                                val timeMins = timeUsed[1].toDouble().toInt().toString() + " دقيقة "
                                val uptimeText = "${timeHoure}${timeMins}"
                                itemPlan.uptime = uptimeText
                            }
                            allReport.add(itemPlan)
                        }else{

                            if(itemPlan.namePointSale==namePointSale) {
                                //----------get all upTime plans with current profile
                                downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                                if (!itemPlan.uptime!!.contains("ساعة")) {
                                    val timeUsed = itemPlan.uptime.toString().split(":")
                                    timeUsedHoure += timeUsed[0].toDouble()
                                    timeUsedMins += timeUsed[1].toDouble()

                                    val timeHoure = timeUsed[0].toDouble().toInt().toString() + " ساعة "
                                    val timeMins = timeUsed[1].toDouble().toInt().toString() + " دقيقة "
                                    val uptimeText = "${timeHoure}${timeMins}"
                                    itemPlan.uptime = uptimeText
                                }
                                allReport.add(itemPlan)
                                //----------get all upTime plans with current profile
                            }
                        }

                    }


                }
            }
            //--------start setText
            timeUsedHoure += (timeUsedMins / 60).toInt().toDouble()
            // Whole hours are carried out of the minute total and the remainder kept, as in
            // reportCart.
            timeCurrent =
                timeUsedMins - (timeUsedMins / 60).toInt().toDouble() * 60

            dateOfCart.text = dateOfUsers
            adapter = ReportUserAdapter(
                context = this@ViewReportUsed,
                allUserData = allReport
            )
            lsViewReport.adapter = adapter
            txtReportDownload.text = "${downloadAllcurrentUsers.toInt()} MB"
            txtReportTimeUsed.text =
                "${timeUsedHoure.toInt()} ساعة ${timeCurrent.toInt()} دقيقة "
            // The count line shows the number of hotspot rows that passed the filters.
            numberOfCart.text = "${allReport.size} كرت "
            //--------end setText

        }else{

            // No profile filter here; the date and point-of-sale tests and the totals match the
            // branch above.
            var timeUsedHoure  =0.0
            var timeUsedMins=0.0
            val timeCurrent :Double
            var downloadAllcurrentUsers=0.0
            var sessionTimeLeft:String

            for (itemPlan in allReportData) {

                    sessionTimeLeft = itemPlan.sessionTimeLeft!!


                    if (sessionTimeLeft.contains(dateOfUsers)) {

                        if(namePointSale=="لايوجد"){
                            //----------get all upTime plans
                            downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                            if (!itemPlan.uptime!!.contains("ساعة")) {
                                val timeUsed = itemPlan.uptime.toString().split(":")
                                timeUsedHoure += timeUsed[0].toDouble()
                                timeUsedMins += timeUsed[1].toDouble()

                                val timeHoure = timeUsed[0].toDouble().toInt().toString() + " ساعة "
                                val timeMins = timeUsed[1].toDouble().toInt().toString() + " دقيقة "
                                val uptimeText = "${timeHoure}${timeMins}"
                                itemPlan.uptime = uptimeText
                            }
                            allReport.add(itemPlan)
                        }else{

                            // Only records whose stored point-of-sale name equals the selected one
                            // are included.
                            if(itemPlan.namePointSale==namePointSale) {
                                //----------get all upTime plans of the selected point of sale
                                downloadAllcurrentUsers += itemPlan.bytesOut!!.toDouble()
                                if (!itemPlan.uptime!!.contains("ساعة")) {
                                    val timeUsed = itemPlan.uptime.toString().split(":")
                                    timeUsedHoure += timeUsed[0].toDouble()
                                    timeUsedMins += timeUsed[1].toDouble()

                                    val timeHoure = timeUsed[0].toDouble().toInt().toString() + " ساعة "
                                    val timeMins = timeUsed[1].toDouble().toInt().toString() + " دقيقة "
                                    val uptimeText = "${timeHoure}${timeMins}"
                                    itemPlan.uptime = uptimeText
                                }
                                allReport.add(itemPlan)
                            }
                        }

                    }


                }
            //--------start setText
            timeUsedHoure += (timeUsedMins / 60).toInt().toDouble()
            // Whole hours are carried out of the minute total before the header texts are set.
            timeCurrent =
                timeUsedMins - (timeUsedMins / 60).toInt().toDouble() * 60

            dateOfCart.text = dateOfUsers
            adapter = ReportUserAdapter(
                context = this@ViewReportUsed,
                allUserData = allReport
            )
            lsViewReport.adapter = adapter
            txtReportDownload.text = "${downloadAllcurrentUsers.toInt()} MB"
            txtReportTimeUsed.text =
                "${timeUsedHoure.toInt()} ساعة ${timeCurrent.toInt()} دقيقة "
            numberOfCart.text = "${allReport.size} كرت "
            //--------end setText
        }




    }

    //---------------- end reportCartHotspot


}

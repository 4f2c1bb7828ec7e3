/*
 * Drives a router dashboard screen over a shared ApiConnection. onCreate copies the signed-in user
 * and the connection from LoginUserWork, then starts background loaders for the CPU graph, the
 * memory ring with uptime and version, the device identity, the admin names and a script-based
 * data count. Each dashboard ImageButton calls getAction, which checks the button's tag against
 * the user's comma-separated idWork list and then opens another screen with typeOptions and
 * typeValue extras or shows a dialog built here. The dialogs share lateinit view fields that are
 * rebound whenever a dialog is inflated, and myDialog refers to the latest one. Search, removal,
 * renewal and device commands are strings handed to loader objects started with execute(), and
 * their onPostExecute overrides update the views and the companion's shared maps.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.ArrayMap
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries

import me.legrange.mikrotik.ApiConnection

import net.steamcrafted.loadtoast.LoadToastView

/**
 * Work starts from onCreate, and later work comes from getAction or dialog buttons. Apart from
 * getTimeInt, each operation builds a loader object and calls execute(), so results come back
 * later in onPostExecute rather than as return values.
 */
class MinorOptions : AppCompatActivity() {
    /**
     * This field points to the most recently opened dialog other than the loading dialog, which
     * showLoadingDialog keeps in myDialogLoading.
     */
    internal lateinit var myDialog: Dialog
    /**
     * This field and the search-dialog views below are bound only inside showDiaSearch, so reading
     * them before that dialog is first opened throws UninitializedPropertyAccessException.
     */
    internal lateinit var btnSearch : Button
    internal lateinit var btnReturnCart : Button
    internal lateinit var txtSearchName : EditText
    internal lateinit var txtNameSearch : TextView
    internal lateinit var txtTimeUsedSearch : TextView
    internal lateinit var txtlastLoginSearch : TextView
    internal lateinit var txtDownloadSearch : TextView
    internal lateinit var txtProfileSearch : TextView
    /**
     * Assigned from the dialog layout, but visibility in this dialog is driven through the alpha
     * of relative and relativeCart, not through this bar.
     */
    internal lateinit var progress : ProgressBar
    /**
     * Acts as the busy overlay of the search dialog: alpha 1 while a search or return command
     * runs, alpha 0 once a result arrives.
     */
    internal lateinit var relative : RelativeLayout
    /**
     * Holds the return-card controls; searchOfName hides it at alpha 0 and shows it only after a
     * usable result.
     */
    internal lateinit var relativeCart : RelativeLayout

    /**
     * Added to the layout in onCreate. loadMain shows it, getProfileUsers calls success() when
     * profiles load, and logData calls error() when the account is too large.
     */
    internal lateinit var waitLoad : LoadToastView
    /**
     * Replaced by a new Dialog on every showLoadingDialog call, so only the most recent loading
     * dialog is reachable through this field.
     */
    internal lateinit var myDialogLoading : Dialog
    /**
     * Chooses the search source. Its position is copied into typeSearch.
     */
    internal lateinit var spinnerType : Spinner
    /**
     * Chooses what the return button does. Its position is copied into typeReturn.
     */
    internal lateinit var spinnerTypeReturn : Spinner
    /**
     * Position in spinnerTypeReturn: 0 removes the card, 1 renews it, and 2 or more adds the
     * profile at index typeReturn-2 of allProfileMain. For example, position 3 selects
     * allProfileMain.valueAt(1).
     */
    var typeReturn = 0
    /**
     * Copied from LoginUserWork in onCreate. getAction dereferences it with !!, so it must be
     * non-null before any dashboard button is pressed.
     */
    var userWork : AccountOfUser?=null
    /**
     * 0 searches the user manager and any other value searches the hotspot, matching the two
     * entries of spinnerType.
     */
    var typeSearch = 0
    /**
     * The delete-confirmation views are bound in showDiaRemove. btnNo is also bound by
     * showDiaSearch, so it points to whichever of the two dialogs was built last.
     */
    internal lateinit var txtShowDelete : TextView
    internal lateinit var btnOk : Button
    internal lateinit var btnNo : Button

    /**
     * Result of the last successful search. The return button does nothing while it is null, and
     * every command it builds uses its name.
     */
    var cartUser : dataUserMikrotik?=null
    /**
     * These three buttons are shared by DiaSetting (shutdown, restart, back) and showDialogDelet
     * (delete, rebuild, back), which bind them to different layout ids.
     */
    internal lateinit var btnShutDown : Button
    internal lateinit var btnRestart : Button
    internal lateinit var btnBack : Button
    /**
     * Kept as text and parsed with toIntOrNull in logData before it is compared with the
     * threshold.
     */
    var numberUsers = "0"
    //graph
    val cpuSeries: LineGraphSeries<DataPoint>
    /**
     * X coordinate of the next CPU point. It is incremented once per received CPU value, so points
     * sit at 1, 2, 3 and so on.
     */
    var x = 0.0
    /**
     * Last CPU value received. It is used only as the Y coordinate of the point being appended.
     */
    var y = 0.0
    /**
     * Companion properties belong to the class rather than to an instance. Their values outlive
     * any single MinorOptions activity and are overwritten by the next onCreate or loader that
     * assigns them.
     */
    companion object {
        /**
         * Set in onCreate and passed to every loader. getAction calls Account!!.isConnected, so a
         * null connection throws there.
         */
        var Account: ApiConnection?=null
        var allUserMain = ArrayList<dataUserMikrotik>()
        var allUserHotspotMain = ArrayList<dataUserMikrotik>()
        /**
         * Keyed by String, each key holding a list of dataUserMikrotik entries. It is not read or
         * written by the methods here.
         */
        var allSessionMain = ArrayMap<String,ArrayList<dataUserMikrotik>>()
        /**
         * Keyed by user name. Its profileUser holds a number whose value divided by 100 is a key
         * of allProfileMain, as searchOfName and getProfileUsers use it.
         */
        var allPaymentMain = ArrayMap<String,dataUserMikrotik>()
        /**
         * Filled by getProfileUsers with the users of allUserMain whose profile shows the expired
         * Arabic label, keyed by user name.
         */
        var allUserFinish = ArrayMap<String,dataUserMikrotik>()
        /**
         * Keyed by profile id. getProfileUsers replaces it, and its iteration order fixes the
         * profile entries of spinnerTypeReturn and the valueAt lookup in returnCartOfName.
         */
        var allProfileMain = ArrayMap<String,infoDataProfile>()
        /**
         * The same profiles keyed by profile name. getProfileUsers adds to it without clearing it,
         * so entries from earlier loads stay.
         */
        var allProfileMain1 = ArrayMap<String,infoDataProfile>()
        /**
         * Used as the customer argument of the user-manager profile command and the renewal
         * loader.
         */
        var adminUserManager = "admin"
        var adminSystem = "admin"
        var numberSession = "0"
        var serialNumberDevice = "Nothing"
    }
    /**
     * The series is created once per activity instance, so every getCPU result, including those
     * after onResume, extends the same line.
     */
    init {
        cpuSeries = LineGraphSeries()

    }
    /**
     * Inflates the layout and copies the session before any loader starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_minor_options)

        // These two assignments must stay before the loader calls below, because each loader
        // receives the current value of Account when it is constructed.
        userWork = LoginUserWork.userWork
        Account = LoginUserWork.Account

        // The progress toast is attached to relativeWaitMinor once, and loadMain and the loaders
        // only show or change it.
        waitLoad = LoadToastView(this)
        waitLoad.setText("جاري جمع المعلومات")
        findViewById<RelativeLayout>(R.id.relativeWaitMinor).addView(waitLoad)

        // Starts four independent loaders. Each fills its own views when its result arrives, and
        // their completion order is not controlled.
        getCPU()
        getProfileWifi()
        identityOfWifi()
        loadMain()

    }

    /**
     * onResume also runs after onCreate, so the first launch requests the CPU twice and the graph
     * gets two points. Each later return to the screen adds one more point.
     */
    override fun onResume() {
        super.onResume()
        getCPU()
    }

    /**
     * Handler for the dashboard buttons. The button's tag both selects the action and acts as the
     * permission id.
     */
    fun getAction(view : View){
        val btnAction = view as ImageButton
        // idWork is split on commas and matched exactly. With idWork "0,3,5", tag "3" passes and
        // tag "1" gets the toast and returns. A value with spaces, such as " 3", would not match.
        if(!userWork!!.idWork.split(",").contains(btnAction.tag.toString())){
            Toast.makeText(this,"هذة الميزة غير متاحه لك،تواصل مع إدارة الشبكة",Toast.LENGTH_SHORT).show()
            return
        }
        // Tags 0, 2, 3, 14 and 15 act without a connection check. Every other tag first requires
        // Account.isConnected and silently does nothing when it is false.
        when(btnAction.tag){
            "0" ->{
                showDiaSearch()
            }
            "1" ->{
                // The user-manager maintenance dialog is shown only while the connection is up.
                if(Account!!.isConnected) {
                    showDialogDelet()
                }
            }
            "2" ->{
                showDiaRemove()
            }
            "3" ->{
                // typeOptions tells the started screen which screen launched it, and every branch
                // sends "MinorOptions".
                val intent = Intent(this, RelatedBroadcasters::class.java)
                intent.putExtra("typeOptions","MinorOptions")
                startActivity(intent)
            }
            "4" ->{
                if(Account!!.isConnected) {
                    val intentMain = intent
                    val uid = intentMain.extras
                    // typeValue selects what the target screen loads. This one asks
                    // AddCardsUserManager to add user-manager cards.
                    val intent = Intent(this, AddCardsUserManager::class.java)
                    intent.putExtra("typeOptions", "MinorOptions")
                    intent.putExtra("typeValue", "addCardUserManager")
                    startActivity(intent)
                }
            }
            "5" ->{
                if(Account!!.isConnected) {
                    val intentMain = intent
                    val uid = intentMain.extras
                    val intent = Intent(this, AddCardsHotspot::class.java)
                    intent.putExtra("typeOptions", "MinorOptions")
                    intent.putExtra("typeValue", "AddCardHotspot")
                    startActivity(intent)
                }
            }
            "6" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    // ViewDataUsers is opened from five tags (6, 7, 8, 9 and 12), and only
                    // typeValue differs between them.
                    val intentMain = Intent(this, ViewDataUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "activeUser")
                    startActivity(intentMain)
                }
            }
            "7" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewDataUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "hostUser")
                    startActivity(intentMain)

                }
            }
            "8" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewDataUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "allUser")
                    startActivity(intentMain)
                }
            }
            "9" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewDataUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "allUserHotspot")
                    startActivity(intentMain)

                }            }
            "10" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    // ViewDataProfile receives allProfileUserManager here and allProfileHotspot
                    // for tag 11.
                    val intentMain = Intent(this, ViewDataProfile::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "allProfileUserManager")
                    startActivity(intentMain)

                }
            }
            "11" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewDataProfile::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "allProfileHotspot")
                    startActivity(intentMain)

                }            }
            "12" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewDataUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "activeSystem")
                    startActivity(intentMain)
                }
            }
            "13" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, viewDataTemplates::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "reportUserHotspot")
                    startActivity(intentMain)

                }            }
            "14" ->{
                // Shows the shutdown and restart dialog. It has no connection check, but the
                // commands it starts use Account.
                DiaSetting()
            }
            "15" ->{
                val intentMain = Intent(this, ViewDataScript::class.java)
                intentMain.putExtra("typeOptions","MinorOptions")
                startActivity(intentMain)
            }
            "16"->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    // ViewReportUsers and ViewReportUsed each get reportUserManager (tags 16 and
                    // 17) or reportUserHotspot (tags 18 and 19).
                    val intentMain = Intent(this, ViewReportUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "reportUserManager")
                    startActivity(intentMain)
                }

            }
            "17"->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewReportUsed::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "reportUserManager")
                    startActivity(intentMain)
                }

            }
            "18"->{
                if(Account!!.isConnected) {
                    val intentMain = Intent(this, ViewReportUsers::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "reportUserHotspot")
                    startActivity(intentMain)
                }

            }
            "19" ->{
                if(Account!!.isConnected) {
                    val intent = this.intent
                    val extras = intent.extras
                    val intentMain = Intent(this, ViewReportUsed::class.java)
                    intentMain.putExtra("typeOptions", "MinorOptions")
                    intentMain.putExtra("typeValue", "reportUserHotspot")
                    startActivity(intentMain)
                }
            }
        }
    }

    /**
     * The dialog ignores touches outside it, but setCanceledOnTouchOutside does not stop the back
     * key from cancelling it.
     */
    fun showLoadingDialog(){
        myDialogLoading = Dialog(this)
        myDialogLoading.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialogLoading.setContentView(R.layout.dialog_loading_progress)
        myDialogLoading.setTitle("my Sixeth Dialog")
        myDialogLoading.setCanceledOnTouchOutside(false)
        myDialogLoading.show()
    }

    /**
     * Builds the search dialog and rebinds every search field to its views, so the methods called
     * from its buttons always act on the dialog now on screen.
     */
    fun showDiaSearch(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_search_user)
        myDialog.setTitle("my Fourth Dialog")

        txtSearchName = myDialog.findViewById(R.id.searchName)
        txtNameSearch = myDialog.findViewById(R.id.nameSearch)
        txtTimeUsedSearch = myDialog.findViewById(R.id.timeUsedSearch)
        txtlastLoginSearch = myDialog.findViewById(R.id.lastTimeSearch)
        txtDownloadSearch = myDialog.findViewById(R.id.downloadSearch)
        txtProfileSearch = myDialog.findViewById(R.id.profileSearch)
        progress = myDialog.findViewById(R.id.progressBar)
        spinnerType = myDialog.findViewById(R.id.spinnerTypeSearch)
        spinnerTypeReturn = myDialog.findViewById(R.id.spinnerTypeReturn)

        // Entry order must stay fixed: delete at 0, renew at 1, then one entry per profile in
        // allProfileMain order. With three profiles the list has five entries, and position 4 maps
        // to allProfileMain.valueAt(2).
        val allNameProfile = arrayListOf<String>()
        allNameProfile.add("حذف الكرت")
        allNameProfile.add("تجديد الكرت")
        for(i in allProfileMain){
            // name!! throws if a profile has no name, which aborts building the dialog.
            allNameProfile.add("إضافة رصيد : "+i.value.name!!)
        }
        spinnerTypeReturn.adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allNameProfile)
        val allType = arrayOf<String>("في اليوزر مانجر","في الهوتسبوت")
        spinnerType.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allType)
        spinnerType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Rebuilds the return options whenever the search type changes, because only the
            // user-manager search supports renewal and profile top-ups.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                typeSearch = position
                if(position == 0){
                    allNameProfile.clear()
                    allNameProfile.add("حذف الكرت")
                    allNameProfile.add("تجديد الكرت")
                    for(i in allProfileMain){
                        allNameProfile.add("إضافة رصيد : "+i.value.name!!)
                    }
                    spinnerTypeReturn.adapter =
                        ArrayAdapter<String>(this@MinorOptions, android.R.layout.simple_list_item_1, allNameProfile)
                }else{
                    allNameProfile.clear()
                    allNameProfile.add("حذف الكرت")
                    spinnerTypeReturn.adapter =
                        ArrayAdapter<String>(this@MinorOptions, android.R.layout.simple_list_item_1, allNameProfile)
                }


            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
        spinnerTypeReturn.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                typeReturn = position

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }



        relative = myDialog.findViewById(R.id.relativeActivity)
        relativeCart = myDialog.findViewById(R.id.relativeReturnCart)
        btnReturnCart = myDialog.findViewById(R.id.returnCart)
        btnSearch = myDialog.findViewById(R.id.searchBtn)
        // Shows the busy overlay, and searchOfName hides it when its result arrives.
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                relative.alpha = 1f
                searchOfName()
            }
        })
        btnReturnCart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // No search result has been stored yet, so there is no card to act on.
                if(cartUser == null)return

                relative.alpha = 1f
                // User-manager searches can remove, renew or add a profile. Hotspot searches lead
                // to a command only at position 0, where the user name is sent in double quotes.
                if(typeSearch == 0){
                    if(typeReturn == 0){
                        // The name is placed unquoted after numbers=, while the hotspot removal
                        // below quotes it.
                        removeUser("/tool/user/user/remove numbers="+cartUser!!.name)
                    }else if(typeReturn == 1){
                        returnCartOfName(1)
                    }else{
                        returnCartOfName(2)
                    }
                }else{
                    if(typeReturn == 0){
                        removeUser("/ip/hotspot/user/remove numbers=\""+cartUser!!.name+"\"")
                    }
                }
            }
        })
        btnNo = myDialog.findViewById(R.id.cancelSearchBtn)
        btnNo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                myDialog.cancel()
            }
        })
        myDialog.show()
    }
    /**
     * Builds the device dialog. Both shutdown and restart start the command and then finish() the
     * activity at once, without waiting for the loader's result.
     */
    fun DiaSetting(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.settings_device_microtik)
        myDialog.setTitle("my Eight Dialog")

        btnShutDown = myDialog.findViewById(R.id.button_shutDown_settingsDevice)
        btnRestart = myDialog.findViewById(R.id.button_restart_settingsDevice)
        btnBack = myDialog.findViewById(R.id.button_back_settingsDevice)
        btnShutDown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                settingsMicotik(0)
                finish()
                myDialog.cancel()
            }
        })
        btnRestart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                settingsMicotik(1)
                finish()
                myDialog.cancel()
            }
        })
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                myDialog.cancel()
            }
        })
        myDialog.show()
    }
    /**
     * The same command string is passed in two argument positions of the loader.
     */
    fun removeUser(valueCodeRemove: String){
        MinorOptionsRemoveUserLoader(this@MinorOptions,valueCodeRemove, Account,valueCodeRemove).execute()

    }
    /**
     * Mode 1 renews cartUser through the renewal loader, and any other value adds the profile
     * chosen in spinnerTypeReturn.
     */
    fun returnCartOfName(typeReturnCart : Int){
        if(typeReturnCart == 1){
            object : dataUserMikrotik.returnCartInUserManager(adminUserManager, Account, cartUser){
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if(result != null){
                        // On success the search runs again so the dialog shows the renewed card's
                        // data.
                        searchOfName()
                        Toast.makeText(applicationContext,"تم تجديد الكرت",Toast.LENGTH_LONG).show()
                    }else{
                        // The overlay is hidden only on failure, because on success searchOfName
                        // hides it after the new result.
                        relative.alpha = 0f
                        Toast.makeText(applicationContext,"خطاء في تجديد الكرت",Toast.LENGTH_LONG).show()
                    }
                }
            }.execute()
        }else{
            if(allProfileMain.size!=0){
                // typeReturn-2 turns the spinner position back into the profile index, as built in
                // showDiaSearch. With cartUser named u1, admin "admin" and profile P, the command
                // is "/tool/user-manager/user/create-and-activate-profile customer=admin
                // numbers=u1 profile=P".
                val valueProfile = allProfileMain.valueAt(typeReturn-2).name
                val cmdReturn = "/tool/user-manager/user/create-and-activate-profile customer="+adminUserManager+" numbers="+cartUser!!.name+" profile="+valueProfile
                MinorOptionsActiveCardLoader(this@MinorOptions,cmdReturn,Account,cmdReturn).execute()
            }else{
                Toast.makeText(applicationContext,"لايوجد رصيد لإضافته",Toast.LENGTH_LONG).show()
            }
        }

    }
    /**
     * Type 0 sends the shutdown command, and every other value sends reboot.
     */
    fun settingsMicotik(type: Int){
        val cmd: String
        cmd = if (type == 0) {
            "/system/shutdown"
        } else {
            "/system/reboot"
        }
        SettingsMicotikLoader(cmd, Account,cmd).execute()
    }
    /**
     * Clears the previous result and hides the return panel before querying, so stale data is not
     * shown while the lookup runs.
     */
    fun searchOfName(){
        relativeCart.alpha = 0f
        txtNameSearch.setText("")
        txtTimeUsedSearch.setText("")
        txtlastLoginSearch.setText("")
        txtDownloadSearch.setText("")
        txtProfileSearch.setText("")
        if(typeSearch == 0){
            object : dataUserMikrotik.searchInUserManager(Account,txtSearchName.text.toString()){
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if(result != null){
                        cartUser = result
                        // An expired card is shown with the profile it paid for when possible. A
                        // payment profileUser of "300" gives key "3", and allProfileMain["3"].name
                        // replaces the label. A missing key sets "0", and non-numeric payment data
                        // leaves the label unchanged.
                        if(cartUser!!.profileUser == "منتهي الصلاحية"){
                            if(allPaymentMain.containsKey(cartUser!!.name)){
                                if(allPaymentMain.get(cartUser!!.name)!!.profileUser!!.toIntOrNull()!=null){
                                    var profileId = (allPaymentMain.get(cartUser!!.name)!!.profileUser!!.toInt()/100).toString()
                                    if(allProfileMain.containsKey(profileId)){
                                        cartUser!!.profileUser = allProfileMain.get(profileId)!!.name
                                    }else{
                                        cartUser!!.profileUser = "0"
                                    }
                                }

                            }
                        }
                        txtNameSearch.setText("أسم المستخدم : "+cartUser!!.name.toString())
                        txtTimeUsedSearch.setText("مدة الأستخدام : "+cartUser!!.uptime.toString())
                        txtlastLoginSearch.setText("أخر تسجيل دخول : "+cartUser!!.sessionTimeLeft.toString())
                        txtDownloadSearch.setText("كمية التحميل : "+(cartUser!!.bytesOut!!.toDouble()/1000000).toInt().toString()+"MB")
                        txtProfileSearch.setText("البروفايل : "+cartUser!!.profileUser.toString())
                        relative.alpha = 0f
                        // For the user manager the return panel appears only when sessionTimeLeft
                        // is present, while the hotspot branch below always shows it.
                        if(cartUser!!.sessionTimeLeft!=null){
                            relativeCart.alpha = 1f
                        }
                    }else{
                        relative.alpha = 0f
                        Toast.makeText(applicationContext,"هذا المستخدم غير موجود",Toast.LENGTH_LONG).show()
                    }
                }
            }.execute()
        }else{
            object : dataUserMikrotik.searchInHotspot(Account,txtSearchName.text.toString()){
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if(result != null){
                        cartUser = result
                        txtNameSearch.setText("أسم المستخدم : "+cartUser!!.name.toString())
                        txtTimeUsedSearch.setText("مدة الأستخدام : "+cartUser!!.uptime.toString())
                        txtlastLoginSearch.setText("أخر تسجيل دخول : "+cartUser!!.sessionTimeLeft.toString())
                        txtDownloadSearch.setText("كمية التحميل : "+(cartUser!!.bytesOut!!.toDouble()/1000000).toInt().toString()+"MB")
                        // The profile view shows the MAC address in hotspot mode.
                        txtProfileSearch.setText(result.macAddress+" : mac Address")
                        relative.alpha = 0f
                        relativeCart.alpha = 1f
                    }else{
                        relative.alpha = 0f
                        Toast.makeText(applicationContext,"هذا المستخدم غير موجود",Toast.LENGTH_LONG).show()
                    }
                }
            }.execute()
        }

    }


    /**
     * Looks up the script named "Rebuild" and hands the lookup's result to
     * MinorOptionsRebuildAction.
     */
    fun rebuild(){
        searchScriptFunc("Rebuild",MinorOptionsRebuildAction(this))
    }

    /**
     * Builds the confirmation dialog for removing expired hotspot cards. OK starts the removal and
     * closes the dialog, and the no button only closes it.
     */
    fun showDiaRemove(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")
        txtShowDelete = myDialog.findViewById(R.id.txtShow)
        txtShowDelete.text = "إزالة كافة كروت الهوتسوبت منتهية الصلاحية"
        btnOk = myDialog.findViewById(R.id.okBtn)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteAllUserHotspotEnd()
                myDialog.cancel()

            }
        })
        btnNo = myDialog.findViewById(R.id.noBtn)
        btnNo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                myDialog.cancel()
            }
        })
        myDialog.show()
    }
    fun deleteAllUserHotspotEnd() {
        // The loading dialog is kept in myDialogLoading, so the caller's later cancel() closes the
        // confirmation dialog.
        showLoadingDialog()
        searchScriptFunc("deleteUserHotspot",MinorOptionsDeleteAllUserHotspotEndAction(this))
    }
    /**
     * The toast appears as soon as this is called, before the script lookup starts, and the
     * loading dialog opens on top of the maintenance dialog, which stays open.
     */
    fun deleteAllUserEnd() {
        Toast.makeText(applicationContext,"تم عمل نسخة إحتياطية",Toast.LENGTH_LONG).show()
        showLoadingDialog()
        searchScriptFunc("deleteUser",MinorOptionsDeleteAllUserEndAction(this))
    }
    /**
     * Looks up the "numberOfData" script and passes the result to MinorOptionsDataNuAction.
     */
    fun getDataNu(){
        searchScriptFunc("numberOfData",MinorOptionsDataNuAction(this))
    }
    fun runScript(nameScript: String) {
        MinorOptionsRunDataScriptLoader(this,nameScript, Account,nameScript).execute()

    }
    fun removeScript(nameScript: String) {
        // The script name is inserted unquoted after numbers=.
        val cmd_remove = "/system/script/remove numbers=$nameScript"
        MinorOptionsRemoveScriptLoader(this@MinorOptions,cmd_remove, Account,cmd_remove).execute()

    }


    fun getAdminUserManager(){
        MinorOptionsAdminUserManagerLoader(Account).execute()
    }

    fun getAdminSystem(){
        MinorOptionsAdminSystemLoader(Account).execute()

    }

    /**
     * Each action object is passed where a (String)->Unit is expected, so it is invoked as a
     * function with the lookup's string. The script name is passed twice to the loader.
     */
    fun searchScriptFunc(scriptName: String, callback: (String)->Unit){
        MinorOptionsSearchScriptLoader(callback, scriptName,scriptName,Account).execute()
    }
    /**
     * Shows the progress toast and starts three independent loaders. Nothing here waits for one to
     * finish before starting the next.
     */
    fun loadMain(){
        waitLoad.show()
        getAdminSystem()
        getAdminUserManager()
        getDataNu()

    }
    fun loadDataUsers(){
        MinorOptionsLoadDataUsersLoader(this,Account).execute()
    }
    /**
     * On success it replaces allProfileMain and then rewrites allUserMain in place, so it needs
     * allUserMain and allPaymentMain filled beforehand.
     */
    fun getProfileUsers(){
        object : infoDataProfile.profileUserManagerForAddCart(Account){
            override fun onPostExecute(result: ArrayMap<String, infoDataProfile>?) {
                super.onPostExecute(result)
                if(result != null){
                    allProfileMain = result
                    for(i in allProfileMain){
                        // Adds each profile under its name. Existing names are overwritten, and
                        // the map is never cleared.
                        allProfileMain1.put(i.value.name,i.value)
                    }
                    for(i in allUserMain){
                        // Same expired-label mapping as in searchOfName, for example payment "300"
                        // gives profile key "3". The user is also recorded in allUserFinish under
                        // its name.
                        if(i.profileUser == "منتهي الصلاحية"){
                            allUserFinish.put(i.name,i)
                            if(allPaymentMain.containsKey(i.name)){
                                if(allPaymentMain.get(i.name)!!.profileUser!!.toIntOrNull()!=null){
                                    var profileId = (allPaymentMain.get(i.name)!!.profileUser!!.toInt()/100).toString()
                                    if(allProfileMain.containsKey(profileId)){
                                        i.profileUser = allProfileMain[profileId]!!.name
                                    }else{
                                        i.profileUser = "0"
                                    }

                                }
                            }
                        }
                        // Converts bytesOut to whole megabytes in place, so "2500000" becomes "2".
                        // Afterwards the field holds megabytes rather than bytes.
                        i.bytesOut = (i.bytesOut!!.toDouble()/1000000).toInt().toString()
                    }
                    // The progress toast is marked done only here. A null result leaves it running
                    // and shows two toasts.
                    waitLoad.success()
                }else{
                    Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }
    // Converts a duration such as "1w2d3h4m" into "totalHours:minutes", or "totalHours:h" when there are no minutes
    fun getTimeInt(txtTime : String):String{
        // Returned unchanged only in name, because every path below assigns parameter before it is
        // returned.
        var parameter = "h"
        var splitTime : List<String>? = null
        var timeWeek = 0
        var timeDay = 0
        var timeHour = 0
        var timeMinute = 0

        // Each unit is split off in order w, d, h, m, and each step cuts the remainder left by the
        // previous split. For "1w2d3h4m": week 1, then "2d3h4m" gives day 2, "3h4m" gives hour 3,
        // and "4m" gives minute 4.
        if(txtTime.contains("w")){

            splitTime = txtTime.split("w")
            timeWeek = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0

        }
        if(txtTime.contains("d")){
            if(txtTime.contains("w")){
                // Uses the text after "w". For "1w2d", splitTime becomes ["2", ""].
                splitTime = splitTime!![1].split("d")
                timeDay = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }else{
                splitTime = txtTime.split("d")
                timeDay = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }

        }
        if(txtTime.contains("h")){

            // A non-null splitTime means an earlier unit was found, so only its tail is searched.
            // For "1w3h" the tail "3h" yields hour 3.
            if(splitTime != null){
                splitTime = splitTime[1].split("h")
                timeHour = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }else{
                splitTime = txtTime.split("h")
                timeHour = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }

        }
        if(txtTime.contains("m")){
            if(splitTime != null){
                // The final split of "4m" leaves ["4", ""], so only index 0 is read.
                splitTime = splitTime[1].split("m")
                timeMinute = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }else{
                splitTime = txtTime.split("m")
                timeMinute = if(splitTime[0].toIntOrNull()!=null) splitTime[0].toInt() else 0
            }

        }
        // Priority: any minutes give "hours:minutes", otherwise the result is "hours:h".
        // "1w2d3h4m" gives (7+2)*24+3 = 219, so "219:4". "5m" gives "0:5", "2d" gives "48:h", and
        // text with none of these units, such as "30s", gives "0:h".
        if(timeMinute != 0) {
            parameter = ((timeWeek * 7 + timeDay) * 24 + timeHour).toString() + ":" + timeMinute
        }else if(timeHour!=0) {
            parameter = ((timeWeek * 7 + timeDay) * 24 + timeHour).toString() + ":h"
        }else if(timeDay!=0){
            parameter = ((timeWeek * 7 + timeDay) * 24).toString() + ":h"
        }else{
            parameter = (timeWeek * 7 * 24).toString() + ":h"
        }
        return parameter
    }
    /**
     * Reads the result list by position: indexes 0 and 1 are parsed as longs (0 when not numeric)
     * and used as free and total memory, index 2 is the uptime text and index 3 is the version.
     * Lists shorter than four entries are ignored.
     */
    fun getProfileWifi(){
            object : MainOptions.getDataProfile(Account){
                override fun onPostExecute(result: ArrayList<String>?) {
                    super.onPostExecute(result)
                    if(result!=null){
                        if(result.size >= 4) {
                            var freeMemory = if(result[0].toLongOrNull()!=null) result[0].toLong() else 0L
                            var totalMemory = if(result[1].toLongOrNull()!=null) result[1].toLong() else 0L
                            // An uptime of "0" leaves txtTime unchanged.
                            if(result[2]!="0") {
                                val splitTime = getTimeInt(result[2]).split(":")
                                var dataShowDay = ""
                                // splitTime[0] is the total hours from getTimeInt, and
                                // splitTime[1] is either the minutes or "h".
                                var dataShowHour = splitTime[0].toDouble().toInt().toString() + " ساعة "
                                var dataShowMinute = ""
                                if (splitTime[1] != "h") {
                                    dataShowMinute = splitTime[1].toDouble().toInt().toString() + " دقيقة "
                                }
                                // Only totals above 24 are split into days. "219:4" shows as 9
                                // days, 3 hours, 4 minutes, while exactly 24 stays "24" hours.
                                if (splitTime[0].toDouble() > 24) {
                                    val timeDay = splitTime[0].toDouble().toInt() / 24
                                    dataShowDay = timeDay.toString() + " يوم "
                                    val timeHour = splitTime[0].toDouble().toInt() - (timeDay * 24)
                                    dataShowHour = timeHour.toString() + " ساعة "
                                }
                                findViewById<TextView>(R.id.txtTime).text = "مدة التشغيل : " + dataShowDay + dataShowHour + dataShowMinute
                            }
                            findViewById<TextView>(R.id.txtVersion).text = result[3]
                            val drawMemory = findViewById<DecoView>(R.id.drawMemory)
                            // Adds a grey background track over the 0 to 100 range. The blue
                            // series added next starts at 0 and is the one the events animate.
                            drawMemory.addSeries(
                                SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                                    .setRange(0F, 100F, 100F).setInitialVisibility(false)
                                    .setLineWidth(15F)
                                    .build()
                            )
                            val seriesMemory =
                                SeriesItem.Builder(Color.argb(255, 68, 179, 221)).setRange(0F, 100F, 0F)
                                    .setLineWidth(15F).build()
                            val drawMemory1 = findViewById<DecoView>(R.id.drawMemory)
                            val seriesMemoryFinish = drawMemory1.addSeries(seriesMemory)
                            // The show event starts after 1 second and lasts 2 seconds.
                            val event1 =
                                DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                                    .setDelay(1000)
                                    .setDuration(2000)
                                    .build()
                            findViewById<DecoView>(R.id.drawMemory).addEvent(event1)
                            // Free memory as a percentage of total. 256 free of 1024 gives 25.
                            val percentFill1 =
                                (freeMemory.toDouble() / totalMemory.toDouble()) * 100
                            // The blue series first fills to 100 after 2 seconds, then drops to
                            // 100 minus the free percentage after 4 seconds. With 25% free it
                            // settles at 75, the used share.
                            findViewById<DecoView>(R.id.drawMemory).addEvent(
                                DecoEvent.Builder(100F).setIndex(seriesMemoryFinish).setDelay(2000)
                                    .build()
                            )
                            findViewById<DecoView>(R.id.drawMemory).addEvent(
                                DecoEvent.Builder((100.0 - percentFill1).toFloat()).setIndex(seriesMemoryFinish).setDelay(4000)
                                    .build()
                            )
                        }
                    }

                }
            }.execute()
    }

    /**
     * Each non-null CPU value becomes one graph point. A null result adds nothing and leaves x
     * unchanged.
     */
    fun getCPU(){
        object : MainOptions.getDataCPU(Account){
            override fun onPostExecute(result: Double?) {
                super.onPostExecute(result)
                if(result!=null){
                    x++
                    y = result
                    // scrollToEnd is true and at most 100 points are kept, so after the 100th
                    // sample the oldest points drop off as new ones arrive.
                    cpuSeries.appendData(
                        DataPoint(
                            x,
                            y
                        ), true, 100
                    )
                    findViewById<GraphView>(R.id.graph).addSeries(cpuSeries)
                }

            }
        }.execute()
    }
    /**
     * Builds the user-manager maintenance dialog. Delete and rebuild each open the loading dialog
     * over it without closing it, and only the back button cancels it.
     */
    fun showDialogDelet(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_settings_usermanager)
        myDialog.setTitle("my Eight Dialog")

        btnShutDown = myDialog.findViewById(R.id.button_delete_settingsUserManager)
        btnRestart = myDialog.findViewById(R.id.button_rebuild_settingsUserManager)
        btnBack = myDialog.findViewById(R.id.button_back_settingsUserManager)
        btnShutDown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteAllUserEnd()
            }
        })
        btnRestart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The loading dialog is opened before the script lookup starts.
                showLoadingDialog()
                rebuild()
            }
        })
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myDialog.cancel()
            }
        })
        myDialog.show()
    }
    fun identityOfWifi(){
        object : MainOptions.getDataIdentity(Account){
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if(result!=null){
                    // Only a non-null identity updates the text, so on failure the layout's
                    // initial text stays.
                    findViewById<TextView>(R.id.txtIdentity).text = "هوية الجهاز : "+result
                }
            }
        }.execute()
    }
    /**
     * Reads counts from the end of the returned list: the second-to-last entry is the session
     * count and the third-to-last is the user count.
     */
    fun logData(){
        object  : MainOptions.getLog(Account){
            override fun onPostExecute(result: ArrayList<String>?) {
                super.onPostExecute(result)
                if(result!=null){
                    if(result.size >= 3){
                        numberSession = result[result.lastIndex-1]
                        numberUsers = result[result.lastIndex-2]
                        if(numberUsers.toIntOrNull() != null && numberSession.toIntOrNull() != null) {
                            // Both limits must be exceeded. 16000 users with 12000 sessions stops
                            // with the error, while 16000 users with 9000 sessions goes on to
                            // loadDataUsers. If either value is not numeric, nothing further
                            // happens.
                            if (numberUsers.toInt() > 15000 && numberSession.toInt() > 10000) {
                                waitLoad.error()
                                Toast.makeText(
                                    applicationContext,
                                    "عدد الكروت لديك كبير جداً لذا عليك حذف الكروت المنتهية ثم إعادة تسجيل الدخول مرة أخرى",
                                    Toast.LENGTH_LONG
                                ).show()
                            }else{
                                loadDataUsers()
                            }
                        }
                    }
                }
            }
        }.execute()
    }
}

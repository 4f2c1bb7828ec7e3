/*
 * An Android activity serving as the dashboard for a MikroTik router, reached through the
 * ApiConnection held in the companion object. onCreate starts background AsyncTasks for CPU load,
 * memory and uptime, and device identity, plus a serial-number task whose success runs loadMain,
 * which shows a loading toast and queues the admin lookups and a script search. Each task's
 * onPostExecute runs on the UI thread and writes either into views or into the shared companion
 * collections of users, payments and profiles that getProfileUsers and searchOfName read and
 * rewrite. Dialogs for card search and actions, device shutdown or reboot, and bulk deletion
 * rebuild their views on every opening and share the myDialog and button fields. Most navigation
 * handlers start another activity only while the connection reports connected.
 */
package com.zenvato.wifime

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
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

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries

import me.legrange.mikrotik.ApiConnection

import net.steamcrafted.loadtoast.LoadToastView

class MainOptions : AppCompatActivity() {
    /**
     * These lateinit views are bound only when one of the dialogs is built, so reading one before
     * its dialog has been shown throws UninitializedPropertyAccessException. The three buttons
     * btnBack, btnShutDown and btnRestart are rebound by both DiaSetting and showDialogDelet, and
     * always point at the dialog built most recently.
     */
    internal lateinit var  btnBack: Button
    internal lateinit var  btnNo: Button
    internal lateinit var  btnOk: Button
    internal lateinit var btnRestart : Button
    internal lateinit var btnSearch : Button
    internal lateinit var btnShutDown : Button
    internal lateinit var btnReturnCart:Button
    internal lateinit var progress:ProgressBar
    internal lateinit var txtDownloadSearch:TextView
    internal lateinit var txtNameSearch:TextView
    internal lateinit var txtProfileSearch:TextView
    internal lateinit var txtTimeUsedSearch:TextView
    internal lateinit var txtlastLoginSearch:TextView
    internal lateinit var txtSearchName:EditText
    internal lateinit var  txtShowDelete: TextView
    internal lateinit var myDialog: Dialog
    internal lateinit var myDialogLoading:Dialog
    internal lateinit var relative   :RelativeLayout
    internal lateinit var relativeCart   :RelativeLayout
    internal lateinit var spinnerType: Spinner
    internal lateinit var spinnerTypeReturn : Spinner
    internal lateinit var waitLoad:LoadToastView
    /**
     * x counts CPU samples and becomes the graph's horizontal axis, rising by one per reading. y
     * holds the last load returned by getDataCPU.
     */
    var x=0.0
    var y=0.0
    /**
     * typeSearch is the position in the search-target spinner: 0 searches the user manager and 1
     * searches the hotspot. It decides both which search task searchOfName runs and which commands
     * the action button may send.
     */
    var typeSearch=0
    /**
     * typeReturn is the position in the action spinner. 0 removes the card, 1 renews it, and 2 or
     * more adds the profile stored at index typeReturn - 2 of allProfileMain.
     */
    var typeReturn=0
    /**
     * Set by logData from the script log and compared against 15000 before the users are loaded.
     */
    var numberUsers="0"
    /**
     * The card found by the last successful search. It stays null until then, and while it is null
     * the action button does nothing.
     */
    var cartUser  : dataUserMikrotik? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_options)
        // The loading toast is created in code and attached to relativeWait. loadMain shows it,
        // getProfileUsers ends it with success, and logData ends it with an error.
        waitLoad=LoadToastView(this)
        waitLoad.setText("جاري جمع المعلومات")
        val relativeWait=findViewById<RelativeLayout>(R.id.relativeWait)
        relativeWait.addView(waitLoad)
        // Copies the connection and user from login into this class's companion object. Every task
        // started below reads Account, so this has to run before them.
        Account=login.account
        myUser= login.myUser
        // These three tasks start without waiting on each other, and each one fills in its own
        // view when it finishes.
        getCPU()
        getProfileWifi()
        identityOfWifi()
        // Only a true result from the serial-number task starts loadMain. A false result leaves
        // the dashboard without user data.
        SaveSerialNumberGetSerialNumber(this, {
            if (it){
                loadMain()
            }
        }, Account).execute()
        // When a Firebase user is signed in, a new child holding the server timestamp is pushed
        // under that user's uid. push creates a new key each time, so every launch adds one more
        // entry.
        if (FirebaseAuth.getInstance().currentUser != null) {
            val  user= FirebaseDatabase.getInstance().getReference("OpenWifiMe")
                .child("Android").child(FirebaseAuth.getInstance().currentUser!!.uid).push()
            user.setValue(ServerValue.TIMESTAMP)

        }
        // The delete-hotspot button only opens the confirmation dialog. The actual deletion starts
        // from that dialog's OK button.
        val btn=findViewById<ImageButton>(R.id.btnDeleteHotspot)
        btn.setOnClickListener {
            showDiaRemove()
        }




    }

    /**
     * onResume also runs right after the first onCreate, so the first start queues two CPU
     * readings and every later return adds one more point to the graph.
     */
    override fun onResume() {
        super.onResume()
        getCPU()
    }
    @SuppressLint("SetTextI18n")
    fun showDiaSearch(){
        // A new Dialog is built on every call, and all the search fields are rebound to its views,
        // replacing those of any earlier dialog.
        myDialog= Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_search_user)
        myDialog.setTitle("my Fourth Dialog")
        txtSearchName=myDialog.findViewById<View>(R.id.searchName) as EditText
        txtNameSearch=myDialog.findViewById<View>(R.id.nameSearch) as TextView
        txtTimeUsedSearch=myDialog.findViewById<View>(R.id.timeUsedSearch) as TextView
        txtlastLoginSearch=myDialog.findViewById<View>(R.id.lastTimeSearch) as TextView
        txtDownloadSearch=myDialog.findViewById<View>(R.id.downloadSearch) as TextView
        txtProfileSearch=myDialog.findViewById<View>(R.id.profileSearch) as TextView
        progress=myDialog.findViewById<View>(R.id.progressBar) as ProgressBar
        spinnerType = myDialog.findViewById<View>(R.id.spinnerTypeSearch) as Spinner
        spinnerTypeReturn = myDialog.findViewById<View>(R.id.spinnerTypeReturn) as Spinner
        // The first two entries are fixed actions, followed by one "add" entry per profile in
        // allProfileMain order. returnCartOfName relies on that order: with profiles A and B the
        // list is [remove, renew, add A, add B], and picking "add B" gives typeReturn 3, which
        // maps to valueAt(1).
        val allNameProfile=ArrayList<String>()
        allNameProfile.add("حذف الكرت")
        allNameProfile.add("تجديد الكرت")
        for (i in allProfileMain){
            allNameProfile.add("إضافة رصيد : "+ i.value.name!!)
        }
        spinnerTypeReturn.adapter=ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,allNameProfile)

        // The position chosen here is stored in typeSearch. 0 is the user manager and 1 is the
        // hotspot.
        var typeList= arrayOf("في اليوزر مانجر","في الهوتسبوت")
        spinnerType.adapter= ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,typeList)
        spinnerType.onItemSelectedListener = object:
            AdapterView.OnItemSelectedListener{

            // Changing the target rebuilds the action list. The user manager gets remove, renew
            // and every profile, while the hotspot gets only remove. The same list object is
            // cleared and refilled, and a fresh adapter is set on it.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                typeSearch= position
                if (position==0) {
                    allNameProfile.clear()
                    allNameProfile.add("حذف الكرت")
                    allNameProfile.add("تجديد الكرت")
                    for (i in allProfileMain){
                        allNameProfile.add("إضافة رصيد : "+ i.value.name!!)
                    }
                    spinnerTypeReturn.adapter=ArrayAdapter<String>(this@MainOptions, android.R.layout.simple_list_item_1,allNameProfile)
                }
                else{
                    allNameProfile.clear()
                    allNameProfile.add("حذف الكرت")
                    spinnerTypeReturn.adapter=ArrayAdapter<String>(this@MainOptions, android.R.layout.simple_list_item_1,allNameProfile)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        spinnerTypeReturn.onItemSelectedListener = object:
            AdapterView.OnItemSelectedListener{

            // Only the position is stored here. Nothing is sent until the action button is
            // pressed.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                typeReturn= position


            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // relative is shown (alpha 1) while a request runs and hidden (alpha 0) when its result
        // arrives. relativeCart holds the action controls and is shown only after a card has been
        // found.
        relative=myDialog.findViewById(R.id.relativeActivity) as RelativeLayout
        relativeCart=myDialog.findViewById(R.id.relativeReturnCart) as RelativeLayout
        btnReturnCart=myDialog.findViewById(R.id.returnCart) as Button
        btnSearch =myDialog.findViewById(R.id.searchBtn) as Button
        // The overlay becomes visible before the search starts, and searchOfName's callback hides
        // it again on both success and failure.
        btnSearch.setOnClickListener {
            relative.alpha = 1f
            searchOfName()
        }
        // Dispatches on the user-manager target: action 0 sends a remove command with the card
        // name, 1 renews, and 2 or more adds a profile. On the hotspot target only action 0 does
        // anything, sending a remove command with the name in quotes.
        btnReturnCart.setOnClickListener {
            if (cartUser != null){
                relative.alpha = 1f
                if (typeSearch==0){
                    if (typeReturn == 0){
                        removeUser("/tool/user/user/remove numbers="+cartUser!!.name)
                    }else{
                        if (typeReturn==1){
                            returnCartOfName(1)
                        }else{
                            returnCartOfName(2)
                        }

                    }
                }else{
                    if (typeReturn == 0 ){
                        removeUser("/ip/hotspot/user/remove numbers=\""+cartUser!!.name+"\"")
                    }
                }
            }
        }
        // btnNo is shared with showDiaRemove, which rebinds it to its own dialog's button.
        btnNo=myDialog.findViewById(R.id.cancelSearchBtn) as Button
        btnNo.setOnClickListener {
            myDialog.cancel()
        }
        myDialog.show()


    }
    fun showDataScriptActivity(view: View) {
        startActivity(Intent(this,ViewDataScript::class.java))
    }
    fun showDiaSetting(view: View) {
        DiaSetting()
    }
    /**
     * On either shutdown or reboot the command task is queued, the activity finishes straight away
     * without waiting for the task's result, and the dialog is cancelled.
     */
    fun DiaSetting() {
        myDialog= Dialog(this@MainOptions)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.settings_device_microtik)
        myDialog.setTitle("my Eight Dialog")
        btnShutDown=myDialog.findViewById(R.id.button_shutDown_settingsDevice) as Button
        btnRestart=myDialog.findViewById(R.id.button_restart_settingsDevice) as Button
        btnBack=myDialog.findViewById(R.id.button_back_settingsDevice) as Button
        btnShutDown.setOnClickListener {
            settingsMicotik(0)
            finish()
            myDialog.cancel()
        }
        btnRestart.setOnClickListener {
            settingsMicotik(1)
            finish()
            myDialog.cancel()
        }
        btnBack.setOnClickListener {
            myDialog.cancel()

        }
        myDialog.show()
    }
    /**
     * Hands the full command text to RemoveUserLoader, passing it in both string parameters, and
     * starts the task.
     */
    open fun removeUser(valueCodeRemove : String ) {
        val removeHotspot= RemoveUserLoader(this@MainOptions, valueCodeRemove, Account, valueCodeRemove)
        removeHotspot.execute()
    }
    /**
     * A value of 1 renews the card through returnCartInUserManager. On success the search runs
     * again so the dialog shows the card's new state; on a null result the overlay is hidden and
     * an error toast is shown. Any other value adds a profile.
     */
    open fun returnCartOfName(typeReturnCart:Int) {
        if (typeReturnCart==1){
            val remove= object : dataUserMikrotik.returnCartInUserManager(adminUserManager, Account, cartUser) {
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if (result != null ){
                        searchOfName()
                        Toast.makeText(applicationContext, "تم تجديد الكرت", Toast.LENGTH_LONG).show()
                    }else{
                        relative.alpha = 0f
                        Toast.makeText(applicationContext,  "خطاء في تجديد الكرت", Toast.LENGTH_LONG).show()

                    }

                }

            }
            remove.execute()

        }else{
            if (allProfileMain.size != 0){
                // Builds a create-and-activate-profile command for adminUserManager, the card name
                // and the profile at typeReturn - 2. For example, typeReturn 2 picks the first
                // profile in allProfileMain.
                val valueOfReturn="/tool/user-manager/user/create-and-activate-profile customer=$adminUserManager numbers=${cartUser!!.name} profile=${allProfileMain.valueAt(typeReturn - 2).name}"
                val removeHotspot= ActiveCardLoader(this@MainOptions, valueOfReturn, Account, valueOfReturn)
                removeHotspot.execute()
            }else{
                Toast.makeText(applicationContext, "لايوجد رصيد لإضافته", Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * 0 sends /system/shutdown and any other value sends /system/reboot. The path is passed to
     * SettingsMicotikLoader twice.
     */
    open fun settingsMicotik(type: Int) {
        var ref=""
        if (type == 0){ ref="/system/shutdown" }
        else{ ref="/system/reboot" }
        val settings= SettingsMicotikLoader(ref, Account, ref)
        settings.execute()

    }
    fun searchOfName() {
        // The previous result is cleared and the action panel hidden before the request starts, so
        // a failed search leaves no stale card shown.
        relativeCart.alpha = 0f
        txtNameSearch.text = ""
        txtTimeUsedSearch.text = ""
        txtlastLoginSearch.text = ""
        txtDownloadSearch.text =""
        txtProfileSearch.text = ""
        if (typeSearch==0){
            val search = object : dataUserMikrotik.searchInUserManager(Account, txtSearchName.text.toString()) {
                @SuppressLint("SetTextI18n")
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if (result != null ){
                        cartUser=result
                        // For expired user-manager cards, the payment record with the same name is
                        // looked up. Its profileUser, read as an integer and divided by 100,
                        // becomes a key into allProfileMain. For example, "500" gives key "5". A
                        // match shows that profile's name, a miss shows "0", and non-numeric text
                        // leaves the label unchanged.
                        if (cartUser!!.profileUser=="منتهي الصلاحية" ){
                            if (allPaymentMain.containsKey(cartUser!!.name)){
                                if (allPaymentMain[cartUser!!.name]!!.profileUser!!.toIntOrNull()!= null){
                                    if (allProfileMain.containsKey((allPaymentMain[cartUser!!.name]!!.profileUser!!.toInt()/100).toString())){
                                        cartUser!!.profileUser = allProfileMain[(allPaymentMain[cartUser!!.name]!!.profileUser!!.toInt()/100).toString()]!!.name
                                    }else{
                                        cartUser!!.profileUser = "0"
                                    }
                                }
                            }
                        }
                        txtNameSearch.text = "أسم المستخدم : ${cartUser!!.name.toString()}"
                        txtTimeUsedSearch.text = "مدة الأستخدام : ${cartUser!!.uptime.toString()}"
                        txtlastLoginSearch.text = "أخر تسجيل دخول : ${cartUser!!.sessionTimeLeft.toString()}"
                        // Download is shown as bytesOut divided by 1,000,000 and truncated, so
                        // 2,500,000 shows as 2MB.
                        txtDownloadSearch.text = "كمية التحميل : ${(cartUser!!.bytesOut!!.toDouble()/1000000).toInt().toString()}MB"
                        txtProfileSearch.text = "البروفايل : ${cartUser!!.profileUser.toString()}"
                        relative.alpha = 0f
                        // The action panel appears only when sessionTimeLeft is not null. The
                        // hotspot branch below always shows it.
                        if (cartUser!!.sessionTimeLeft != null){
                            relativeCart.alpha = 1f
                        }
                    }else{
                        relative.alpha = 0f
                        Toast.makeText(applicationContext, "هذا المستخدم غير موجود", Toast.LENGTH_LONG).show()
                    }
                }

            }
            search.execute()

        }else{
            val search = object : dataUserMikrotik.searchInHotspot(Account, txtSearchName.text.toString()) {
                @SuppressLint("SetTextI18n")
                override fun onPostExecute(result: dataUserMikrotik?) {
                    super.onPostExecute(result)
                    if (result != null ){
                        cartUser=result
                        txtNameSearch.text = "أسم المستخدم : ${cartUser!!.name.toString()}"
                        txtTimeUsedSearch.text = "مدة الأستخدام : ${cartUser!!.uptime.toString()}"
                        txtlastLoginSearch.text = "أخر تسجيل دخول : ${cartUser!!.sessionTimeLeft.toString()}"
                        txtDownloadSearch.text = "كمية التحميل : ${(cartUser!!.bytesOut!!.toDouble()/1000000).toInt().toString()}MB"
                        // Hotspot cards have no profile line, so this field shows the MAC address
                        // instead.
                        txtProfileSearch.text = "${result.macAddress} : mac Address"
                        relative.alpha = 0f
                        relativeCart.alpha = 1f

                    }else{
                        relative.alpha = 0f
                        Toast.makeText(applicationContext, "هذا المستخدم غير موجود", Toast.LENGTH_LONG).show()
                    }                }

            }
            search.execute()

        }

    }
    fun showViewBtn(view: View) {
        showDiaSearch()
    }
    fun showViewBroadcasters(view: View) {
        val intent = Intent(this, RelatedBroadcasters::class.java)
        intent.putExtra("typeOptions", "MainOptions")
        startActivity(intent)
    }
    fun viewScriptShare(view: View) {
        startActivity(Intent(this, ShareScript::class.java))

    }
    /**
     * Signed-in Firebase users go to AccountSetting. Everyone else goes to the login activity with
     * intentType set to fromMain.
     */
    fun viewAccountSetting(view: View) {
        if (FirebaseAuth.getInstance().currentUser != null) {
            startActivity(Intent(this@MainOptions, AccountSetting::class.java))
        }
        else{
            val newIntent = Intent(this@MainOptions, LoginUserNetActivity::class.java)
            newIntent.putExtra("intentType","fromMain")
            startActivity(newIntent)
        }
    }
    /**
     * Builds a fresh loading dialog each time. Touching outside it does not close it.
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
     * Runs the script search for "Rebuild" and passes RebuildAction as the callback that receives
     * its result text.
     */
    fun rebuild(){
        searchScriptFunc("Rebuild", RebuildAction(this))
    }
    /**
     * Pressing OK starts the hotspot bulk deletion and then closes the confirmation dialog.
     */
    open fun showDiaRemove() {
        myDialog= Dialog(this@MainOptions)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")
        txtShowDelete=myDialog.findViewById(R.id.txtShow) as TextView
        txtShowDelete.text="إزالة كافة كروت الهوتسوبت منتهية الصلاحية"
        btnOk=myDialog.findViewById(R.id.okBtn) as Button
        btnOk.setOnClickListener {
            deleteAllUserHotspotEnd()
            myDialog.cancel()
        }
        btnNo=myDialog.findViewById(R.id.noBtn) as Button
        btnNo.setOnClickListener {
            myDialog.cancel()
        }
        myDialog.show()

    }
    /**
     * The loading dialog is shown first, then the "deleteUserHotspot" script search runs with its
     * action as the callback.
     */
    fun deleteAllUserHotspotEnd(){
        showLoadingDialog()
        searchScriptFunc("deleteUserHotspot", DeleteAllUserHotspotEndAction(this))

    }
    /**
     * The toast appears before the loading dialog and before the "deleteUser" script search
     * starts.
     */
    fun deleteAllUserEnd(){
        Toast.makeText(applicationContext, "تم عمل نسخة إحتياطية", Toast.LENGTH_LONG).show()
        showLoadingDialog()
        searchScriptFunc("deleteUser", DeleteAllUserEndAction(this))
    }
    fun getDataNu() {
        searchScriptFunc("numberOfData", DataNuAction(this))
    }
    fun runScript(nameScript: String) {
        val allScript= RunDataScriptLoader(this@MainOptions, nameScript, Account, nameScript)
        allScript.execute()
    }
    /**
     * Stores the first serial number returned in serialNumberDevice and reports true. A null or
     * empty result reports false and leaves the stored value unchanged.
     */
    fun saveSerialNumber(callback: (Boolean) -> Unit) {
        val nu= object : getSerialNumber(Account) {
            override fun onPostExecute(result: ArrayList<String>?) {
                super.onPostExecute(result)
                if (result != null && result.isNotEmpty()) {
                    serialNumberDevice = result[0]
                    callback(true)
                } else {
                    callback(false)
                }
            }
        }
        nu.execute()
    }
    /**
     * The uid comes from Firebase Auth when signed in. Otherwise it is a fresh key generated by
     * push() on the root reference. A UserInfo built from myUser is then written to
     * usersScriptShare/uid, so myUser must not be null here.
     */
    internal fun saveUserToFirebaseDatabase() {
        lateinit var uid: String
        if (FirebaseAuth.getInstance().uid == null) {
            uid = FirebaseDatabase.getInstance().getReference().push().key.toString()

        } else {
            uid = FirebaseAuth.getInstance().uid.toString()

        }

        val ref = FirebaseDatabase.getInstance().getReference("usersScriptShare/$uid")
        val user = UserInfo(uid, MainOptions.myUser!!.username, MainOptions.myUser!!.profileImageUrl, MainOptions.myUser!!.codeActive, MainOptions.myUser!!.active, MainOptions.myUser!!.messageUser)
        ref.setValue(user)
                .addOnSuccessListener(SaveUserToFirebaseDatabaseSuccess)
                .addOnFailureListener(SaveUserToFirebaseDatabaseFailure)
    }
    fun removeScript(nameScript: String) {
        // Builds the script-removal command from the name and passes it to RemoveScriptLoader
        // twice.
        val nameRmove="/system/script/remove numbers=$nameScript"
        val remove= RemoveScriptLoader(this@MainOptions, nameRmove, Account, nameRmove)
        remove.execute()
    }
    fun getAdminUserManager(){
        val admin= AdminUserManagerLoader(Account)
        admin.execute()
    }
    fun getAdminSystem(){
        val admin= AdminSystemLoader(Account)
        admin.execute()
    }
    /**
     * The script name is given to SearchScriptLoader twice, along with the callback and the
     * connection. The callback receives a String.
     */
    fun searchScriptFunc(scriptName : String ,  callback: (String) -> Unit ) {
        val lastString= SearchScriptLoader(callback,scriptName,scriptName,Account)
        lastString.execute()
    }
    /**
     * Shows the loading toast and then queues three independent requests. No order between them is
     * enforced.
     */
    fun loadMain() {
        waitLoad.show()
        getAdminSystem()
        getAdminUserManager()
        getDataNu()
    }
    fun loadDataUsers(){
        val loadData= LoadDataUsersLoader(this, Account)
        loadData.execute()
    }
    open fun getProfileUsers() {
        // On success, allProfileMain is replaced and each profile is re-indexed by name in
        // allProfileMain1, where a later duplicate name overwrites an earlier one. Each user in
        // allUserMain is then walked: expired users are copied into allUserFinish by name and get
        // the same payment-based profile label as in searchOfName.
        val getProfile=object :infoDataProfile.profileUserManagerForAddCart(Account){
            override fun onPostExecute(result: ArrayMap<String,infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    allProfileMain=result
                    for (n in allProfileMain){ allProfileMain1.put(n.value.name, n.value) }
                    for (n in allUserMain){
                        if (n.profileUser == "منتهي الصلاحية" ){
                            allUserFinish[n.name]=n
                            if (allPaymentMain.containsKey(n.name)){
                                if (allPaymentMain[n.name]!!.profileUser!!.toIntOrNull()!= null){
                                    if (allProfileMain.containsKey((allPaymentMain[n.name]!!.profileUser!!.toInt()/100).toString())){
                                        n.profileUser = allProfileMain[(allPaymentMain[n.name]!!.profileUser!!.toInt()/100).toString()]!!.name
                                    }else{
                                        n.profileUser = "0"
                                    }
                                }
                            }
                        }
                        // This runs for every user, overwriting bytesOut with whole megabytes as
                        // text, so after this pass the field no longer holds the raw count. For
                        // example, "3400000" becomes "3".
                        n.bytesOut=(n.bytesOut!!.toDouble()/1000000).toInt().toString()
                    }
                    waitLoad.success()
                }else{
                    // On failure both toasts are shown and waitLoad is left running.
                    Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG).show()

                }
            }
        }
        getProfile.execute()
    }
    // Turns an uptime such as "1w2d3h4m5s" into "totalHours:minutes", or "totalHours:h" when there are no minutes
    open fun getTimeInt(txtTime:String): String{
        // Each unit is read from the text left after the previous unit's split. For example,
        // "1w2d3h4m5s" gives weeks 1, days 2, hours 3 and minutes 4, which returns "219:4". "3h"
        // gives "3:h", "2d" gives "48:h", and text with none of these letters gives "0:h".
        var list: List<String>? = null
        val weeks: Int
        if (txtTime.contains("w")) {
            list = txtTime.split("w")
            weeks = if (list[0].toIntOrNull() != null) list[0].toInt() else 0
        } else {
            weeks = 0
        }
        val days: Int
        if (txtTime.contains("d")) {
            if (txtTime.contains("w")) {
                list = list!![1].split("d")
                days = if (list[0].toIntOrNull() != null) list[0].toInt() else 0
            } else {
                list = txtTime.split("d")
                days = if (list[0].toIntOrNull() != null) list[0].toInt() else 0
            }
        } else {
            days = 0
        }
        val hours: Int
        if (txtTime.contains("h")) {
            if (list != null) {
                list = list[1].split("h")
                hours = if (list[0].toIntOrNull() != null) list[0].toInt() else 0
            } else {
                list = txtTime.split("h")
                hours = if (list[0].toIntOrNull() != null) list[0].toInt() else 0
            }
        } else {
            hours = 0
        }
        var minutes = 0
        if (txtTime.contains("m")) {
            if (list != null) {
                // list now holds the text after the last unit read (w, d or h), so the minutes
                // are read from what follows it.
                val minuteList = list[1].split("m")
                if (minuteList[0].toIntOrNull() != null) {
                    minutes = minuteList[0].toInt()
                }
            } else {
                val minuteList = txtTime.split("m")
                if (minuteList[0].toIntOrNull() != null) {
                    minutes = minuteList[0].toInt()
                }
            }
        }
        // Minutes win whenever they are non-zero. Otherwise ":h" marks a value in whole hours,
        // with weeks and days always folded into the hour count.
        return if (minutes != 0) "${(weeks * 7 + days) * 24 + hours}:$minutes"
        else if (hours != 0) "${(weeks * 7 + days) * 24 + hours}:h"
        else if (days != 0) "${(weeks * 7 + days) * 24}:h"
        else "${weeks * 7 * 24}:h"
    }
    open fun getProfileWifi() {
        val profile = object : getDataProfile(Account) {
            @SuppressLint("SetTextI18n")
            override fun onPostExecute(result: ArrayList<String>?) {
                super.onPostExecute(result)
                // At least four entries are required: free memory, total memory, uptime and
                // version. Memory text that is not a number counts as 0.
                if (result!= null && result.size >= 4  ) {
                    val freeM = if (result[0].toLongOrNull() != null) result[0].toLong() else 0L
                    val totalM = if (result[1].toLongOrNull() != null) result[1].toLong() else 0L
                    // An uptime of "0" means the field was never read, so the uptime line is left
                    // as it is.
                    if (result[2] != "0") {
                        val time = getTimeInt(result[2]).split(":")
                        var txt2=""
                        var txt1="${time[0].toDouble().toInt()} ساعة "
                        var txtTime=if (time[1] != "h") "${time[1].toDouble().toInt()} دقيقة " else ""
                        // Only values above 24 hours are split into days. "219:4" becomes 9 days,
                        // 3 hours and 4 minutes, while exactly 24 stays as 24 hours.
                        if (time[0].toDouble() > 24){
                            val day = time[0].toDouble().toInt() / 24
                            txt2 =  "${day} يوم "
                            txt1 =  "${(time[0].toDouble().toInt()-(day*24))} ساعة "


                        }
                        findViewById<TextView>(R.id.txtTime).text =
                                "مدة التشغيل : $txt2$txt1$txtTime"
                    }
                    findViewById<TextView>(R.id.txtVersion).text = result[3]
                    // A grey background track is added hidden, filled across its full 0–100 range.
                    findViewById<DecoView>(R.id.drawMemory).addSeries(SeriesItem.Builder(Color.argb(255, 218,218,218))
                            .setRange(0f, 100f, 100f)
                            .setInitialVisibility(false)
                            .setLineWidth(15f)
                            .build()
                    )
                    val seriesItem1 = SeriesItem.Builder(Color.argb(255, 68, 179, 221))
                            .setRange(0f, 100f, 0f)
                            .setLineWidth(15f)
                            .build()
                    val seriesItem1Index = findViewById<DecoView>(R.id.drawMemory).addSeries(seriesItem1)

                    findViewById<DecoView>(R.id.drawMemory).addEvent(DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                            .setDelay(1000)
                            .setDuration(2000)
                            .build())
                    // The events run in sequence: the view appears after 1s over 2s, the blue
                    // series fills to 100 at 2s, then at 4s it settles on used memory as 100 minus
                    // free/total×100. For example, 64 free of 256 total gives 75.
                    findViewById<DecoView>(R.id.drawMemory).addEvent(DecoEvent.Builder(100.toFloat())
                            .setIndex(seriesItem1Index)
                            .setDelay(2000)
                            .build())
                    findViewById<DecoView>(R.id.drawMemory).addEvent(DecoEvent.Builder((100 - ((freeM / totalM.toDouble()) * 100)).toFloat())
                            .setIndex(seriesItem1Index)
                            .setDelay(4000)
                            .build())
                }
            }
        }
        profile.execute()
    }
    /**
     * One series holds every CPU reading. appendData scrolls to the end and keeps at most 100
     * points, and the same series object is passed to addSeries on each reading.
     */
    val cpuSeries = LineGraphSeries<DataPoint>()
    open fun getCPU() {
        val getCPU = object : getDataCPU(Account) {
            @SuppressLint("SetTextI18n")
            override fun onPostExecute(result: Double?) {
                super.onPostExecute(result)
                if (result != null) {
                    // x only moves forward when a reading arrives, so failed requests leave no gap
                    // in the x values.
                    x += 1
                    y = result
                    val points = DataPoint(x, y)
                    cpuSeries.appendData(points, true, 100)
                    findViewById<GraphView>(R.id.graph).addSeries(cpuSeries)
                }
            }
        }

        getCPU.execute()
    }
    /**
     * The three shared button fields are rebound here to delete, rebuild and back. Delete and
     * rebuild leave this dialog open; only back closes it.
     */
    open fun showDialogDelet() {
        myDialog= Dialog(this@MainOptions)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_settings_usermanager)
        myDialog.setTitle("my Eight Dialog")
        btnShutDown=myDialog.findViewById(R.id.button_delete_settingsUserManager) as Button
        btnRestart=myDialog.findViewById(R.id.button_rebuild_settingsUserManager) as Button
        btnBack=myDialog.findViewById(R.id.button_back_settingsUserManager) as Button
        btnShutDown.setOnClickListener {
            deleteAllUserEnd()
        }
        btnRestart.setOnClickListener {
            showLoadingDialog()
            rebuild()
        }
        btnBack.setOnClickListener { myDialog.cancel() }
        myDialog.show()

    }

    /**
     * Shows the device identity once it arrives. A null result leaves the label unchanged.
     */
    fun identityOfWifi(){
        val nameIdentity= object :getDataIdentity(Account){
            @SuppressLint("SetTextI18n")
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if (result!= null){
                    findViewById<TextView>(R.id.txtIdentity).text = "هوية الجهاز : $result"
                }


            }
        }
        nameIdentity.execute()
    }
    open fun logData() {
        val getLog= object :getLog(Account){
            override fun onPostExecute(result: ArrayList<String>?) {
                super.onPostExecute(result)
                // getLog's list ends at the last "finish", so numberSession is one entry before it
                // and numberUsers is two before it. For example, [..., "16000", "12000", "finish"]
                // gives 16000 users and 12000 sessions. If no "finish" is present the list is
                // empty and nothing happens.
                if (result!= null && result.size>=3 ){
                    numberSession= result[result.lastIndex - 1]
                    numberUsers= result[result.lastIndex -2]
                    if (numberUsers.toIntOrNull()!= null && numberSession.toIntOrNull() != null){
                        // Loading stops only when both counts are above their limits. Otherwise,
                        // including when either count is exactly at its limit, the users are
                        // loaded.
                        if ( numberUsers.toInt() > 15000 && numberSession.toInt() > 10000) {
                            waitLoad.error()
                            Toast.makeText(applicationContext, "عدد الكروت لديك كبير جداً لذا عليك حذف الكروت المنتهية ثم إعادة تسجيل الدخول مرة أخرى",Toast.LENGTH_LONG).show()
                        }
                        else{
                            loadDataUsers()
                        }
                    }

                }
            }
        }
        getLog.execute()
    }
    /**
     * Account must not be null here. When it is not connected, the tap does nothing.
     */
    fun removeAllCartEnd(view: View) {
        if (Account!!.isConnected) {
            showDialogDelet()
        }

    }
    fun getViewAddUser(view: View) {
        val newIntent = Intent(this@MainOptions, AddUserWork::class.java)
        newIntent.putExtra("editeUser","false")
        startActivity(newIntent)

    }
    /**
     * Each of the following handlers checks the connection and then opens its screen with a
     * typeValue extra naming the data to show. The intent's extras are read but not passed on.
     */
    fun getReportActivitBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewReportUsers::class.java)
            main.putExtra("typeValue", "reportUserManager")
            startActivity(main)

        }
    }
    fun getReportBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewReportUsed::class.java)
            main.putExtra("typeValue", "reportUserManager")
            startActivity(main)
        }
    }
    fun activeUserBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataUsers::class.java)
            main.putExtra("typeValue", "activeUser")
            startActivity(main)
        }
    }
    fun activeSystem(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataUsers::class.java)
            main.putExtra("typeValue", "activeSystem")
            startActivity(main)
        }
    }
    fun getTemplatesView(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, viewDataTemplates::class.java)
            main.putExtra("typeValue", "reportUserHotspot")
            startActivity(main)
        }
    }
    fun getReportHotsUserView(view: View) {
        if (Account!!.isConnected) {
            val main = Intent(this@MainOptions, ViewReportUsers::class.java)
            main.putExtra("typeValue", "reportUserHotspot")
            startActivity(main)
        }
    }
    fun getReportHotsUsedView(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewReportUsed::class.java)
            main.putExtra("typeValue", "reportUserHotspot")
            startActivity(main)
        }
    }
    fun addCardUserBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, AddCardsUserManager::class.java)
            main.putExtra("typeValue", "addCardUserManager")
            startActivity(main)
        }
    }
    fun addCardHotspotBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, AddCardsHotspot::class.java)
            main.putExtra("typeValue", "AddCardHotspot")
            startActivity(main)
        }
    }
    fun hostUserBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataUsers::class.java)
            main.putExtra("typeValue", "hostUser")
            startActivity(main)
        }
    }
    fun allUserBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataUsers::class.java)
            main.putExtra("typeValue", "allUser")
            startActivity(main)
        }
    }
    fun allUserHotspotBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataUsers::class.java)
            main.putExtra("typeValue", "allUserHotspot")
            startActivity(main)
        }
    }
    fun profileUserBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataProfile::class.java)
            main.putExtra("typeValue", "allProfileUserManager")
            startActivity(main)
        }
    }
    fun profileHotspotBtn(view: View) {
        if (Account!!.isConnected) {
            val data=intent
            val extras = data.extras
            val main = Intent(this@MainOptions, ViewDataProfile::class.java)
            main.putExtra("typeValue", "allProfileHotspot")
            startActivity(main)
        }

    }
    /**
     * These fields live as long as the process, outside any one activity instance, and other
     * classes reach them through MainOptions. The two admin names start as "admin", and
     * serialNumberDevice starts as "Nothing" until saveSerialNumber stores a value.
     */
    companion object{
        var  Account: ApiConnection? = null
        var  myUser: UserInfo? = null
        var allUserMain = ArrayList<dataUserMikrotik>()
        var allUserHotspotMain = ArrayList<dataUserMikrotik>()
        var allSessionMain = ArrayMap<String, ArrayList<dataUserMikrotik>>()
        var allPaymentMain = ArrayMap<String, dataUserMikrotik>()
        var allUserFinish  = ArrayMap<String, dataUserMikrotik>()
        var allProfileMain= ArrayMap<String,infoDataProfile>()
        var allProfileMain1= ArrayMap<String,infoDataProfile>()
        var adminUserManager="admin"
        var adminSystem = "admin"
        var numberSession="0"
        var serialNumberDevice="Nothing"
    }
    /**
     * Reads /system/resource/print, and when several rows come back the last row's values win. A
     * missing key becomes the text "null" through toString, which the caller then treats as 0. The
     * task returns null when not connected or when the call throws.
     */
    open class getDataProfile(val acc:ApiConnection?) :
            AsyncTask<Unit, Unit, ArrayList<String>>() {
        override fun doInBackground(vararg params: Unit): ArrayList<String>? {
            var available="0"
            var total="0"
            var uptime="0"
            var version="0"
            var result : List<Map<String, String>>
            try {
                try {
                    if (acc!!.isConnected) {
                        result = acc.execute("/system/resource/print")
                        val pro=ArrayList<String>()
                        for (n in result) {
                            available = n["free-memory"].toString()
                            total = n["total-memory"].toString()
                            uptime = n["uptime"].toString()
                            // The version carries its label prefix here, so the caller can display
                            // it as is.
                            version = "الإصدار : " +n["version"].toString()
                        }
                        pro.add(available)
                        pro.add(total)
                        pro.add(uptime)
                        pro.add(version)
                        return pro
                    }
                } catch (e: Exception) {
                    println("Error :" +e.toString())

                }
            } catch (e: Exception) {
                println("Error1 :" +e.toString())
            }
            return null
        }

    }
    open class getDataCPU(val acc:ApiConnection?) : AsyncTask<Unit, Unit, Double>() {
        override fun doInBackground(vararg params: Unit): Double? {
            var cpu="0.0"
            try {
                try {
                    if (acc!!.isConnected) {
                        val  cpu_all = acc.execute("/system/resource/print")
                        for (n in cpu_all!!) {
                            cpu = n["cpu-load"] ?: "0.0"
                        }
                        return cpu.toDouble()
                    }
                } catch (e: Exception) {
                    println("Error :" + e.toString())
                }
            } catch (e: Exception) {
                println("Error1 :" + e.toString())
            }
            return null
        }
    }
    /**
     * Returns the name of the last identity row, or "Nothing" when that key is absent. It returns
     * null when disconnected or when the call fails.
     */
    open class getDataIdentity(val acc:ApiConnection?) :
            AsyncTask<Unit, Unit, String>() {
        override fun doInBackground(vararg params: Unit): String? {
            var identity="Nothing"
            var result : List<Map<String, String>>
            try {
                try {
                    if (acc!!.isConnected) {
                        result = acc.execute("/system/identity/print")
                        for (n in result) {
                            identity = n["name"] ?: "Nothing"
                        }
                        return identity
                    }
                } catch (e: Exception) {
                    println("Error :" +e.toString())

                }
            } catch (e: Exception) {
                println("Error1 :" +e.toString())
            }
            return null
        }

    }
    /**
     * Collects every message for the script and info topics in the order the router returns them.
     */
    open class getLog(val acc:ApiConnection?) :
            AsyncTask<Unit, Unit, ArrayList<String>>() {
        override fun doInBackground(vararg params: Unit): ArrayList<String>? {
            var note="0"
            var result : List<Map<String, String>>
            try {
                val allNote=ArrayList<String>()
                try {
                    if (acc!!.isConnected) {
                        result = acc.execute("/log/print where topics=script,info")
                        for (n in result) {
                            note = n["message"].toString()
                            allNote.add(note)
                        }
                        // The list is cut after the last "finish", so the two messages before it
                        // are the counts of the latest run, which logData reads.
                        return ArrayList(allNote.subList(0, allNote.lastIndexOf("finish") + 1))
                    }
                } catch (e: Exception) {
                    println("Error14 :" +e.toString())

                }
            } catch (e: Exception) {
                println("Error12 :" +e.toString())
            }
            return null
        }

    }
    /**
     * Adds one entry per row returned, using "error" when the serial-number key is absent. The
     * list is empty when no rows come back, which saveSerialNumber reports as false.
     */
    open class getSerialNumber(val acc:ApiConnection?) :
            AsyncTask<Unit, Unit, ArrayList<String>>() {
        override fun doInBackground(vararg params: Unit): ArrayList<String>? {
            var note="0"
            var result : List<Map<String, String>>
            try {
                val allNote=ArrayList<String>()
                try {
                    if (acc!!.isConnected) {
                        result = acc.execute("/system/routerboard/print return serial-number")
                        for (n in result!!) {
                            note = n["serial-number"] ?: "error"
                            allNote.add(note.toString())
                        }
                        return allNote
                    }
                } catch (e: Exception) {
                    println("Error14 :" +e.toString())

                }
            } catch (e: Exception) {
                println("Error12 :" +e.toString())
            }
            return null
        }

    }

}

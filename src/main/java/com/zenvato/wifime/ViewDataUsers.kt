/*
 * Shows one of several router user or connection lists on a single screen. The "typeValue" extra
 * picks the list, and "typeOptions" picks whether the connection, admin names and cached maps come
 * from MainOptions or MinorOptions. onCreate relabels the header row through typeView, then
 * onResume calls refreshData, which opens a loading dialog and starts the loader for that list;
 * each loader ends by putting a DataUserAdapter over its rows into lsViewUsers. Dialogs built at
 * run time filter, add, edit or remove users, and add and edit turn the dialog fields into a
 * router command string handed to a background task. Every dialog shares the myDialog field and
 * the lateinit input fields, so a dialog must be opened before its fields or buttons are read.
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
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_view_data_users.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import me.legrange.mikrotik.ApiConnection

class ViewDataUsers : AppCompatActivity() {
    /**
     * Router API connection copied in onCreate and passed to every loader and command task in this
     * class.
     */
    var Account: ApiConnection? = null
    /**
     * Holds whichever dialog was opened last: loading, filter, remove, add or edit. Because all of
     * them are stored here, a loader's cancel() closes the most recently shown dialog, which is
     * not always the loading one.
     */
    internal lateinit var myDialog: Dialog
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    /**
     * Bound only inside showDiaRemove; the adapter writes the confirmation text into it right
     * after opening that dialog.
     */
    internal lateinit var txtShowDelete: TextView
    var adapter: DataUserAdapter? = null
    /**
     * These inputs are re-bound by each add or edit dialog, and addHotspot and addCardUserManager
     * read them, so those methods must run only after the matching dialog has bound them.
     */
    internal lateinit var txtNameHotspot1: EditText
    internal lateinit var txtPasswordHotspot1: EditText
    internal lateinit var txtMacAddressHotspot1: EditText
    internal lateinit var txtAddressHotspot1: EditText
    internal lateinit var txtValidityHotspot1: EditText
    internal lateinit var txtTimeHotspot1: EditText
    internal lateinit var txtDownloadHotspot1: EditText
    internal lateinit var spinnerType: Spinner
    internal lateinit var spinnerPoint: Spinner
    internal lateinit var txtShowTypeCard: TextView
    internal lateinit var checkFirstUsed: CheckBox
    internal lateinit var checkEnableUser: CheckBox
    internal lateinit var radioGroupTypeUsers: RadioGroup
    /**
     * Payments taken from the options screen for the "allUser" list and passed on to AllUsersTask.
     */
    var allPaymentMain = ArrayMap<String, dataUserMikrotik>()
    var allProfileData: ArrayList<infoDataProfile> = ArrayList()
    var allNameProfile: ArrayList<String> = ArrayList()
    /**
     * Backing list for the "allUser" screen; textRefresh sorts it in place and the filter dialog
     * builds its subsets from it.
     */
    var allUserData: ArrayList<dataUserMikrotik> = ArrayList()
    /**
     * Finished accounts keyed by user name. A user in this map is left out of the "used" filter,
     * and the map's values form the "ended" filter.
     */
    var allUserEndUsers: ArrayMap<String, dataUserMikrotik> = ArrayMap()
    /**
     * Hotspot users for the "allUserHotspot" screen; positions in this list are sent as numbers=
     * in the hotspot edit and remove commands.
     */
    var allUserHotspotData: ArrayList<dataUserMikrotik> = ArrayList()
    /**
     * Rows from the last active, host or active-system load; each load replaces it completely.
     */
    var allAccountData: ArrayList<dataUserMikrotik> = ArrayList()
    var adminUserManager = "admin"
    var adminSystem = "admin"
    /**
     * Value of the "typeValue" extra. Every when in this class branches on it: "allUser",
     * "hostUser", "allUserHotspot", "activeSystem" or "activeUser".
     */
    var typeValueData = ""
    /**
     * Spinner position chosen in the user-manager dialog; in edit mode position 0 is the extra
     * leading entry added by loadProfile.
     */
    var addProfile = 0
    /**
     * Profile name chosen in whichever add dialog is open; addCardUserManager sends it in its
     * profile command.
     */
    var profile = ""
    var allNamePointSale: ArrayList<String> = ArrayList()
    /**
     * Point-of-sale name from the last choice in either add dialog's point spinner.
     */
    var namePointSale = ""
    /**
     * Spinner position in the hotspot dialog; addHotspot uses it to index allProfileData for the
     * profile name, price and idProfile.
     */
    var numberTypeProfile = 0
    /**
     * Profile records taken from the options screen. loadProfile lists their names, and the filter
     * dialog looks up each user's uptime and transfer limits here by profile name.
     */
    var allProfileUsers = ArrayMap<String, infoDataProfile>()
    /**
     * Reads both extras with no fallback, so the activity expects to be started with "typeValue"
     * and "typeOptions". Any "typeOptions" value other than "MinorOptions" selects MainOptions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_data_users)
        val intent = intent
        typeValueData = intent.extras.getString("typeValue")
        if (intent.extras.getString("typeOptions") == "MinorOptions") {
            Account = MinorOptions.Account
            adminUserManager = MinorOptions.adminUserManager
            adminSystem = MinorOptions.adminSystem
            allProfileUsers = MinorOptions.allProfileMain1
        } else {
            Account = MainOptions.Account
            adminUserManager = MainOptions.adminUserManager
            adminSystem = MainOptions.adminSystem
            allProfileUsers = MainOptions.allProfileMain1
        }
        // typeView runs here, before onResume's first refreshData, so the headers and the add
        // button are set up before any rows load.
        typeView()
        // Each header tap passes the column number that textRefresh switches on; only the
        // "allUser" screen reacts to it.
        txtName1.setOnClickListener { textRefresh(0) }
        txtTimeUsed1.setOnClickListener { textRefresh(1) }
        txtTimeLeft1.setOnClickListener { textRefresh(2) }
        txtDownload1.setOnClickListener { textRefresh(3) }
        txtMacAddress1.setOnClickListener { textRefresh(4) }
    }

    /**
     * Reloads the chosen list on first show and again each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Relabels the shared header row for each list type so the header text matches the fields
     * DataUserAdapter puts in each column. The add button is first made transparent, and it
     * becomes visible with a click handler only for the two account lists.
     */
    fun typeView() {
        val button = findViewById<ImageButton>(R.id.button_showAddUser)
        button.alpha = 0f
        when (typeValueData) {
            "allUser" -> {
                // On account lists the refresh button gets a different image, because refreshB
                // opens the filter dialog there instead of reloading.
                refreshBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_error))
                button_showAddUser.alpha = 1f
                txtMacAddress1.text = "نقطة البيع"
                txtDownload1.text = "البروفايل"
                txtTimeLeft1.text = "التحميل"
                button_showAddUser.setOnClickListener { showDiaAddUserManager(false, null) }
            }
            "hostUser" -> {
                txtName1.text = "حالة المستخدم"
                txtTimeLeft1.text = "وقت الخمول"
                txtDownload1.text = "Address"
            }
            "allUserHotspot" -> {
                refreshBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_error))
                button_showAddUser.alpha = 1f
                // A width of 0 collapses this column for the hotspot list.
                txtTimeLeft1.width = 0
                txtMacAddress1.text = "نقطة البيع"
                txtDownload1.text = "البروفايل"
                txtTimeLeft1.text = "التحميل"
                button_showAddUser.setOnClickListener { showDiaAddUser(false, null) }
            }
            "activeSystem" -> {
                txtTimeUsed1.text = "وقت الدخول"
                txtMacAddress1.text = "Address"
                txtTimeLeft1.width = 0
                txtTimeLeft1.text = ""
                txtDownload1.width = 0
                txtDownload1.text = ""
                txtTimeLeft1.text = ""
            }
            "activeUser" -> {
            }
        }
    }

    /**
     * Opens the loading dialog before starting any loader. The hostUser, activeSystem and
     * activeUser loaders close it through myDialog.cancel() once their data arrives.
     */
    fun refreshData() {
        showLoadingDialog()
        when (typeValueData) {
            "allUser" -> {
                val intent = intent
                if (intent.extras.getString("typeOptions") == "MinorOptions") {
                    // The account lists are taken from the options screen's cached state;
                    // loadAllUser only adds the locally stored users to them.
                    allUserData = MinorOptions.allUserMain
                    allPaymentMain = MinorOptions.allPaymentMain
                    allUserEndUsers = MinorOptions.allUserFinish
                } else {
                    allUserData = MainOptions.allUserMain
                    allPaymentMain = MainOptions.allPaymentMain
                    allUserEndUsers = MainOptions.allUserFinish
                }
                loadAllUser()
            }
            "hostUser" -> loadHostUser()
            "allUserHotspot" -> {
                val intent = intent
                if (intent.extras.getString("typeOptions") == "MinorOptions") {
                    allUserHotspotData = MinorOptions.allUserHotspotMain
                } else {
                    allUserHotspotData = MainOptions.allUserHotspotMain
                }
                loadAllUserHots()
            }
            "activeSystem" -> loadActiveSystem()
            "activeUser" -> loadActiveUser()
        }
    }

    /**
     * numberId runs from 0 to 4 in header order; 4 and any larger value sort by point of sale.
     */
    fun textRefresh(numberId: Int) {
        when (typeValueData) {
            "allUser" -> {
                // sort by the column whose header was tapped
                allUserData.sortBy {
                    when (numberId) {
                        0 -> it.name
                        1 -> it.uptime
                        // bytesOut is text, so it is left-padded to 20 digits to make text order
                        // follow numeric order: "95" and "120" become "…095" and "…120" and sort
                        // as numbers would. A null bytesOut gives a null key, which sortBy places
                        // first.
                        2 -> it.bytesOut?.padStart(20, '0')
                        3 -> it.profileUser
                        else -> it.namePointSale
                    }
                }
                // The adapter is notified rather than rebuilt. It keeps the list object it was
                // given, so rows reorder only when that object is allUserData, as after the "all"
                // filter. This needs an adapter to exist already.
                adapter!!.notifyDataSetChanged()
            }
            "hostUser" -> {
            }
            "allUserHotspot" -> {
            }
            "activeUser" -> {
            }
        }
    }

    /**
     * Filter dialog for the two account lists. Each radio choice at once rebuilds the adapter over
     * a new subset and updates the count label, and OK only closes the dialog; other list types
     * are left unchanged.
     */
    fun showDiaChangeTypeUsers() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_type_users)
        myDialog.setTitle("my First Dialog")
        radioGroupTypeUsers = myDialog.findViewById(R.id.radioGroup)
        radioGroupTypeUsers.setOnCheckedChangeListener { group, i ->
            if (R.id.radioAllUsers == i) {
                if (typeValueData == "allUser") {
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, allUserData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + allUserData.size
                } else if (typeValueData == "allUserHotspot") {
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, allUserHotspotData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + allUserHotspotData.size
                }
            } else if (R.id.radioUsedUsers == i) {
                if (typeValueData == "allUser") {
                    // Example: a profile with transferLimit "500000000" gives 500000000 / 1000000
                    // = 500, so a user whose bytesOut is "500" has hit the limit and is left out.
                    // A missing or non-numeric transferLimit turns into the text "null", which no
                    // numeric bytesOut equals.
                    val usedData: ArrayList<dataUserMikrotik> = ArrayList()
                    for (data in allUserData) {
                        // A user counts as used when they have uptime, are not in the finished
                        // map, have a known profile, and have reached neither the profile's uptime
                        // limit nor its transfer limit. The transfer limit, in bytes, is turned
                        // into whole megabytes like bytesOut and compared with it as text.
                        if (data.uptime != "غير مستخدم" && !allUserEndUsers.containsKey(data.name) &&
                                allProfileUsers.containsKey(data.profileUser) && data.uptime != allProfileUsers[data.profileUser]!!.upTimeLimit && data.bytesOut != allProfileUsers[data.profileUser]!!.transferLimit?.toDoubleOrNull()?.div(1000000)?.toInt().toString()
                        ) {
                            usedData.add(data)
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, usedData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + usedData.size
                } else if (typeValueData == "allUserHotspot") {
                    val usedHotspot: ArrayList<dataUserMikrotik> = ArrayList()
                    for (user in allUserHotspotData) {
                        // A hotspot user counts as used when uptime is not "0s" and isEnable is
                        // true; a null isEnable fails both this test and the ended test below.
                        if (user.uptime != "0s" && user.isEnable == true) {
                            usedHotspot.add(user)
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, usedHotspot)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + usedHotspot.size
                }
            } else if (R.id.radioEndUsers == i) {
                if (typeValueData == "allUser") {
                    val endUsers: ArrayList<dataUserMikrotik> = ArrayList()
                    for ((_, value) in allUserEndUsers) {
                        endUsers.add(value)
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, endUsers)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + endUsers.size
                } else if (typeValueData == "allUserHotspot") {
                    val usedHotspot: ArrayList<dataUserMikrotik> = ArrayList()
                    for (user in allUserHotspotData) {
                        // Ended hotspot users are exactly the disabled ones, so enabled users with
                        // zero uptime appear in neither the used list nor this one.
                        if (user.isEnable == false) {
                            usedHotspot.add(user)
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, usedHotspot)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + usedHotspot.size
                }
            } else {
                // The remaining radio option shows users who ran out by limit. It uses the same
                // base test as the used filter but keeps only users who reached the profile's
                // uptime limit or transfer limit.
                if (typeValueData == "allUser") {
                    val usedData: ArrayList<dataUserMikrotik> = ArrayList()
                    for (data in allUserData) {
                        if (data.uptime != "غير مستخدم" && !allUserEndUsers.containsKey(data.name) &&
                                allProfileUsers.containsKey(data.profileUser)
                        ) {
                            // If the user reached neither limit, skip it, so only users at a limit
                            // are collected.
                            if (data.uptime != allProfileUsers[data.profileUser]!!.upTimeLimit && data.bytesOut != allProfileUsers[data.profileUser]!!.transferLimit?.toDoubleOrNull()?.div(1000000)?.toInt().toString()) {
                                continue
                            }
                            usedData.add(data)
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, usedData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + usedData.size
                } else if (typeValueData == "allUserHotspot") {
                    // For hotspot lists this option gives the same subset as the used filter.
                    val usedHotspot: ArrayList<dataUserMikrotik> = ArrayList()
                    for (user in allUserHotspotData) {
                        if (user.uptime != "0s" && user.isEnable == true) {
                            usedHotspot.add(user)
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, usedHotspot)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + usedHotspot.size
                }
            }
        }
        btnOk = myDialog.findViewById(R.id.okBtnChangeTypeUsers)
        btnOk.setOnClickListener { view: View? -> myDialog.cancel() }
        myDialog.show()
    }

    /**
     * numberId is the adapter row position; remove sends it directly for host and active entries.
     */
    fun showDiaRemove(user: dataUserMikrotik, numberId: Int) {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")
        txtShowDelete = myDialog.findViewById(R.id.txtShow)
        btnOk = myDialog.findViewById(R.id.okBtn)
        // Removal starts only after OK, and the dialog closes right after the task is started,
        // without waiting for its result.
        btnOk.setOnClickListener { view: View? ->
            remove(user, numberId)
            myDialog.cancel()
        }
        btnNo = myDialog.findViewById(R.id.noBtn)
        btnNo.setOnClickListener { view: View? -> myDialog.cancel() }
        myDialog.show()
    }

    /**
     * A touch outside does not dismiss it; it stays open until something calls myDialog.cancel().
     */
    fun showLoadingDialog() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }

    /**
     * Hotspot add or edit dialog. In edit mode the fields are prefilled from dataUser, which must
     * then be non-null with a non-null isEnable. Both spinner listeners are attached before their
     * data loads: profiles come asynchronously from the router, and points of sale come
     * synchronously from local storage.
     */
    fun showDiaAddUser(edit: Boolean, dataUser: dataUserMikrotik?) {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_user)
        myDialog.setTitle("my 14 Dialog")
        txtNameHotspot1 = myDialog.findViewById(R.id.nameHotspotAdd)
        txtPasswordHotspot1 = myDialog.findViewById(R.id.passwordHotspotAdd)
        txtMacAddressHotspot1 = myDialog.findViewById(R.id.macAddressHotspotAdd)
        txtAddressHotspot1 = myDialog.findViewById(R.id.addressHotspotAdd)
        txtValidityHotspot1 = myDialog.findViewById(R.id.validityHotspotAdd)
        txtTimeHotspot1 = myDialog.findViewById(R.id.timeHotspotAdd)
        txtDownloadHotspot1 = myDialog.findViewById(R.id.downloadHotspotAdd)
        btnOk = myDialog.findViewById(R.id.addHotspotBtn)
        spinnerPoint = myDialog.findViewById(R.id.spinnerPointOfHotspot)
        spinnerType = myDialog.findViewById(R.id.spinnerProfileHotspot)
        checkEnableUser = myDialog.findViewById(R.id.checkUserEnable)
        if (edit) {
            txtNameHotspot1.setText(dataUser!!.name)
            txtPasswordHotspot1.setText(dataUser.password)
            txtMacAddressHotspot1.setText(dataUser.macAddress)
            txtAddressHotspot1.setText(dataUser.address)
            txtTimeHotspot1.setText(dataUser.uptime)
            txtDownloadHotspot1.setText(dataUser.bytesOut)
            checkEnableUser.isChecked = dataUser.isEnable!!
            btnOk.text = "تعديل"
        }
        // With an empty name this only shows a toast and the dialog stays open; otherwise the
        // command is built, sent and the dialog closed.
        btnOk.setOnClickListener { view: View? ->
            if (txtNameHotspot1.text.isNotEmpty()) {
                if (edit) {
                    addHotspot(edit, dataUser!!)
                } else {
                    addHotspot(edit, null)
                }
                myDialog.cancel()
            } else {
                Toast.makeText(applicationContext, "قم بإضافة اسم للمستخدم", Toast.LENGTH_LONG).show()
            }
        }
        spinnerPoint.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The spinner position indexes allNamePointSale, which infoPointSale fills in the
                // same order it hands to the spinner adapter.
                namePointSale = allNamePointSale[i]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        spinnerType.onItemSelectedListener = object : OnItemSelectedListener {
            // Picking a profile records its position and clears time and download. If the profile
            // has a local record (idProfile set), validity, time and download are filled from it;
            // otherwise validity shows fixed text. Validity is locked in both cases.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                numberTypeProfile = i
                txtTimeHotspot1.setText("")
                txtDownloadHotspot1.setText("")
                profile = allProfileData[i].name.toString()
                if (allProfileData.size != 0) {
                    if (allProfileData[i].idProfile != null) {
                        txtValidityHotspot1.setText(allProfileData[i].validity)
                        txtValidityHotspot1.isEnabled = false
                        // Example: upTimeLimit "5h" is shown as "5" after the trim below, and
                        // addHotspot appends "h" again when it sends the command.
                        txtTimeHotspot1.setText(allProfileData[i].upTimeLimit)
                        txtDownloadHotspot1.setText(allProfileData[i].transferLimit)
                        // drop the time's trailing unit letter; the download keeps its unit (M or G)
                        txtTimeHotspot1.text.replace(txtTimeHotspot1.text.length - 1, txtTimeHotspot1.text.length, "")
                    } else {
                        txtValidityHotspot1.setText("الصلاحية غير محدودة")
                        txtValidityHotspot1.isEnabled = false
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        btnNo = myDialog.findViewById(R.id.cancelHotspotBtn)
        btnNo.setOnClickListener { view: View? -> myDialog.cancel() }
        loadProfileHostpot()
        infoPointSale()
        myDialog.show()
    }

    /**
     * Rebuilds the user-manager profile spinner synchronously from the options screen's profile
     * map, rereading the map first. In edit mode a leading extra entry is inserted, so position 0
     * is not a profile and every later position shifts by one.
     */
    fun loadProfile(edit: Boolean) {
        allNameProfile.clear()
        val intent = intent
        if (intent.extras.getString("typeOptions") == "MinorOptions") {
            allProfileUsers = MinorOptions.allProfileMain1
        } else {
            allProfileUsers = MainOptions.allProfileMain1
        }
        if (edit) {
            allNameProfile.add("لا")
        }
        for ((_, value) in allProfileUsers) {
            allNameProfile.add(value.name.toString())
        }
        spinnerType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allNameProfile)
    }

    /**
     * Fetches hotspot profiles from the router in a background task, then in onPostExecute merges
     * each one with its local record. Only profiles that have a local record get a spinner name,
     * while allProfileData keeps all of them. A null result shows two toasts and leaves the
     * spinner without entries.
     */
    fun loadProfileHostpot() {
        allNameProfile.clear()
        object : infoDataProfile.allProfileUserHotspot(this@ViewDataUsers.Account) {
            override fun onPostExecute(data: ArrayList<infoDataProfile>?) {
                super.onPostExecute(data)
                if (data != null) {
                    allProfileData = data
                    for (data1 in allProfileData) {
                        // Local records are stored under the profile name plus "profileHotspot";
                        // price, validity and both limits come from that record, not from the
                        // router.
                        val profileitem = infoDataProfile("", "", "", "", "", "").queryDataOne("nameProfile", data1.name + "profileHotspot", this@ViewDataUsers)
                        if (profileitem != null) {
                            data1.idProfile = profileitem.idProfile
                            data1.price = profileitem.price
                            data1.validity = profileitem.validity
                            data1.upTimeLimit = profileitem.upTimeLimit
                            data1.transferLimit = profileitem.transferLimit
                            allNameProfile.add(data1.name.toString())
                        }
                    }
                    spinnerType.adapter = ArrayAdapter(this@ViewDataUsers, android.R.layout.simple_spinner_item, allNameProfile)
                } else {
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    /**
     * Reads points of sale from local storage on the calling thread. The result and each name are
     * asserted non-null, and an empty result leaves the spinner empty.
     */
    fun infoPointSale() {
        allNamePointSale.clear()
        val data: ArrayList<infoDataPointSale>?
        val pointsale = infoDataPointSale("")
        data = pointsale.queryData("typeInsert", "pointSale", this)
        for (allPoint in data!!) {
            allNamePointSale.add(allPoint.namePointSale!!)
        }
        spinnerPoint.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allNamePointSale)
    }

    /**
     * User-manager add or edit dialog. Edit mode shows the old name and password and changes the
     * label and button text. loadProfile and infoPointSale fill the spinners after their listeners
     * are set.
     */
    fun showDiaAddUserManager(edit: Boolean, dataUser: dataUserMikrotik?) {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_usermanager)
        myDialog.setTitle("my Thierd Dialog")
        txtNameHotspot1 = myDialog.findViewById(R.id.nameUserManagerAdd)
        txtPasswordHotspot1 = myDialog.findViewById(R.id.passwordUserManagerAdd)
        txtShowTypeCard = myDialog.findViewById(R.id.textViewTypeCart)
        btnNo = myDialog.findViewById(R.id.cancelAddUserBtn)
        btnOk = myDialog.findViewById(R.id.addUserBtn)
        spinnerType = myDialog.findViewById(R.id.spinnerProOfUserManager)
        spinnerPoint = myDialog.findViewById(R.id.spinnerPointOfUserManager)
        checkFirstUsed = myDialog.findViewById(R.id.checkUsedFirst)
        if (edit) {
            txtShowTypeCard.text = "إضافة رصيد"
            txtNameHotspot1.setText(dataUser!!.name)
            txtPasswordHotspot1.setText(dataUser.password)
            btnOk.text = "تعديل"
        }
        btnOk.setOnClickListener { view: View? ->
            if (txtNameHotspot1.text.isNotEmpty()) {
                if (edit) {
                    addCardUserManager(edit, dataUser!!)
                } else {
                    addCardUserManager(edit, null)
                }
                myDialog.cancel()
            } else {
                Toast.makeText(applicationContext, "قم بإضافة اسم للمستخدم", Toast.LENGTH_LONG).show()
            }
        }
        spinnerType.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // In edit mode the selected name can be the leading extra entry rather than a real
                // profile.
                profile = allNameProfile[i]
                addProfile = i
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        spinnerPoint.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                namePointSale = allNamePointSale[i]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        btnNo.setOnClickListener { view: View? -> myDialog.cancel() }
        loadProfile(edit)
        infoPointSale()
        myDialog.show()
    }

    @SuppressLint("NonConstantResourceId")
    fun refreshB(view: View) {
        if (typeValueData != "allUser" && typeValueData != "allUserHotspot") {
            refreshData()
        } else {
            showDiaChangeTypeUsers()
        }
    }

    @SuppressLint("SetTextI18n")
    fun addHotspot(edit: Boolean, dataUser: dataUserMikrotik?) {
        // number stays 0 when adding; on edit it becomes dataUser's position in
        // allUserHotspotData.
        var number = 0
        // Every part starts with a space so the parts can be joined after the name. An empty
        // password is sent as an explicit empty quoted value.
        var password = " password=\"\""
        if (txtPasswordHotspot1.text.isNotEmpty()) {
            password = " password=" + txtPasswordHotspot1.text
        }
        var bytesTotal = ""
        // Empty fields fall back to 0, meaning no limit. A bare number gets its unit: "500"
        // becomes " limit-bytes-total=500M" ("4G" stays), and "10" becomes " limit-uptime=10h".
        bytesTotal = " limit-bytes-total=0"
        if (txtDownloadHotspot1.text.isNotEmpty()) {
            txtDownloadHotspot1.text.toSet()
            bytesTotal = " limit-bytes-total=" + txtDownloadHotspot1.text
            if (txtDownloadHotspot1.text.last().isDigit()) bytesTotal = bytesTotal + "M"
        }
        var uptime = ""
        uptime = " limit-uptime=0"
        if (txtTimeHotspot1.text.isNotEmpty()) {
            uptime = " limit-uptime=" + txtTimeHotspot1.text
            uptime = uptime + "h"
        }
        var mac = ""
        // An empty MAC or address field still sends the key, with the fixed value below.
        mac = " mac-address=00:00:00:00:00:00"
        if (txtMacAddressHotspot1.text.isNotEmpty()) {
            mac = " mac-address=" + txtMacAddressHotspot1.text
        }
        var address = ""
        address = " address=0.0.0.0"
        if (txtAddressHotspot1.text.isNotEmpty()) {
            address = " address=" + txtAddressHotspot1.text
        }
        var comment = ""
        var email = ""
        if (!edit) {
            comment = " comment=\"\""
            email = " email=\"\""
            if (txtValidityHotspot1.text.isNotEmpty()) {
                if (allProfileData[numberTypeProfile].idProfile != null) {
                    comment = " comment=false"
                    email = " email=" + txtValidityHotspot1.text + "@0_" + allProfileData[numberTypeProfile].price + ".ptd"
                }
            }
        }
        // disabled is the inverse of the enable check box.
        var activeClient = " disabled=yes"
        if (checkEnableUser.isChecked) {
            activeClient = " disabled=no"
        }
        val profileName = " profile=" + allProfileData[numberTypeProfile].name
        val adminCommand: String
        if (!edit) {
            adminCommand = "/ip/hotspot/user/add name=" + txtNameHotspot1.text + password + bytesTotal + uptime + mac + address + comment + email + activeClient + profileName
        } else {
            // Edit targets the user by its position in allUserHotspotData; indexOf returns -1 when
            // dataUser is not in that list.
            number = allUserHotspotData.indexOf(dataUser!!)
            adminCommand = "/ip/hotspot/user/set numbers=$number name=" + txtNameHotspot1.text + password + bytesTotal + uptime + mac + address + comment + email + activeClient + profileName
        }
        // The command is built here on the main thread, and AddHotspotTask receives it with the
        // activity, the edit flag and the original user.
        object : AddHotspotTask(this@ViewDataUsers, edit, dataUser, adminCommand, Account, adminCommand) {
        } .execute()
    }

    /**
     * Builds two user-manager commands. adminCommand adds or updates the user with
     * adminUserManager as customer, and profileCommand activates the chosen profile for the typed
     * name; both are handed to AddCardUserManagerTask.
     */
    fun addCardUserManager(edit: Boolean, dataUser: dataUserMikrotik?) {
        var password = " password=\"\""
        if (txtPasswordHotspot1.text.isNotEmpty()) {
            password = " password=" + txtPasswordHotspot1.text
        }
        // When the box is unchecked the value is "no" followed by an empty caller-id, so the text
        // becomes caller-id-bind-on-first-use=no caller-id=""; when it is checked the value is
        // just yes.
        var firstUsed = "no caller-id=\"\""
        if (checkFirstUsed.isChecked) {
            firstUsed = "yes"
        }
        val adminCommand: String
        if (edit) {
            // Edit addresses the user by its old name and sends the typed name as the new
            // username.
            adminCommand = "/tool/user/user/set numbers=" + dataUser!!.name + " username=" + txtNameHotspot1.text + " customer=" + adminUserManager + " caller-id-bind-on-first-use=" + firstUsed + password
        } else {
            adminCommand = "/tool/user/user/add username=" + txtNameHotspot1.text + " customer=" + adminUserManager + " caller-id-bind-on-first-use=" + firstUsed + password
        }
        // Uses the typed name, so after a rename the profile is activated for the new name.
        val profileCommand = "/tool/user-manager/user/create-and-activate-profile customer=" + adminUserManager + " numbers=" + txtNameHotspot1.text + " profile=" + profile
        object : AddCardUserManagerTask(this, edit, profileCommand, dataUser, adminCommand, Account, adminCommand) {
        } .execute()
    }

    /**
     * Wraps the remove command in RemoveUserTask together with the row position and the user.
     */
    fun removeUser(valueCodeRemove: String, numberId: Int, user: dataUserMikrotik) {
        object : RemoveUserTask(this, numberId, user, valueCodeRemove, Account, valueCodeRemove) {
        } .execute()
    }

    /**
     * Picks the remove command by list type: user-manager users by name, hotspot users by position
     * in allUserHotspotData, and host and active entries by adapter row position. activeSystem
     * rows send nothing.
     */
    fun remove(user: dataUserMikrotik, numberId: Int) {
        when (typeValueData) {
            "allUser" -> removeUser("/tool/user/user/remove numbers=" + user.name, numberId, user)
            "hostUser" -> removeUser("/ip/hotspot/host/remove numbers=$numberId", numberId, user)
            "allUserHotspot" -> removeUser("/ip/hotspot/user/remove numbers=" + allUserHotspotData.indexOf(user), numberId, user)
            "activeSystem" -> {
            }
            "activeUser" -> removeUser("/ip/hotspot/active/remove numbers=$numberId", numberId, user)
        }
    }

    /**
     * Loads active hotspot sessions from the router. onPostExecute turns bytesOut from bytes into
     * whole megabytes as text, for example "2500000" gives 2.5 and then "2", then shows the list
     * and closes myDialog. Every row's bytesOut must be present and numeric.
     */
    fun loadActiveUser() {
        object : dataUserMikrotik.usersActive(Account) {
            override fun onPostExecute(data: ArrayList<dataUserMikrotik>?) {
                super.onPostExecute(data)
                if (data != null) {
                    allAccountData = data
                    for (dataUserData in allAccountData) {
                        dataUserData.bytesOut = (dataUserData.bytesOut!!.toDouble() / 1000000.toDouble()).toInt().toString()
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, allAccountData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + allAccountData.size
                    myDialog.cancel()
                } else {
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    /**
     * Hands the locally stored hotspot users, keyed by name, to LoadingUserHotspotTask.
     */
    fun allUserHotspot(dataUsers: ArrayMap<String, dataUserMikrotik>) {
        object : LoadingUserHotspotTask(this@ViewDataUsers, dataUsers, Account) {
        }.execute()
    }

    /**
     * Runs on the main dispatcher: it first reads the stored hotspot users, then starts the
     * hotspot loading task with them.
     */
    fun loadAllUserHots(): Job = GlobalScope.launch(Dispatchers.Main) {
        val dataUsers = allDataUser("UserHotspot")
        dataUsers?.let { allUserHotspot(it) }
    }

    /**
     * Reads stored users of one type and keys them by name. A later user with the same name
     * replaces an earlier one, and a null query result gives an empty map.
     */
    suspend fun allDataUser(typeUser: String): ArrayMap<String, dataUserMikrotik> {
        val dataUs = dataUserMikrotik("", "", "", "", "", "", "", "", "")
        val users: ArrayList<dataUserMikrotik>?
        val allUsers = ArrayMap<String, dataUserMikrotik>()
        users = dataUs.queryData("typeCart", typeUser, this@ViewDataUsers)
        if (users != null) {
            for (dataUser: dataUserMikrotik in users) {
                allUsers.put(dataUser.name, dataUser)
            }
        }
        return allUsers
    }

    /**
     * Loads the router's active system sessions. bytesOut is kept exactly as received, which
     * matches the adapter's display without a suffix for activeSystem.
     */
    fun loadActiveSystem() {
        object : dataUserMikrotik.activeSystem(Account) {
            override fun onPostExecute(data: ArrayList<dataUserMikrotik>?) {
                super.onPostExecute(data)
                if (data != null) {
                    allAccountData = data
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, allAccountData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + allAccountData.size
                    myDialog.cancel()
                } else {
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    /**
     * Reads the stored user-manager users first, then passes them to AllUsersTask along with
     * payments, finished users, the connection and both admin names.
     */
    fun loadAllUser(): Job = GlobalScope.launch(Dispatchers.Main) {
        val dataUsers = allDataUser("UserManager")
        object : AllUsersTask(this@ViewDataUsers, allPaymentMain, allUserEndUsers, dataUsers, Account, adminSystem, adminUserManager) {
        }.execute()
    }

    /**
     * Load the Host Users on Mikrotik
     */
    fun loadHostUser() {
        object : dataUserMikrotik.usersHost(Account) {
            override fun onPostExecute(data: ArrayList<dataUserMikrotik>?) {
                super.onPostExecute(data)
                if (data != null) {
                    allAccountData = data
                    // Host rows carry a connection flag in name. "true" becomes one display label
                    // and any other value becomes the other, filling the status column that
                    // typeView relabels.
                    for (dataUserData in allAccountData) {
                        if (dataUserData.name == "true") {
                            dataUserData.name = "متصل"
                        } else {
                            dataUserData.name = "غير متصل"
                        }
                    }
                    adapter = DataUserAdapter(this@ViewDataUsers, this@ViewDataUsers, allAccountData)
                    lsViewUsers.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + allAccountData.size
                    myDialog.cancel()
                } else {
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    /**
     * Keeps the list object it is given rather than a copy, so changes to that list appear after
     * notifyDataSetChanged. getView inflates a new row on every call and ignores convertView.
     */
    class DataUserAdapter(private val activity: ViewDataUsers, context: Context, allUserData: ArrayList<dataUserMikrotik>) : BaseAdapter() {
        var allUserDatalocal: ArrayList<dataUserMikrotik> = ArrayList()
        var context: Context? = null

        init {
            allUserDatalocal = allUserData
            this.context = context
        }

        override fun getCount(): Int {
            return allUserDatalocal.size
        }

        override fun getItem(position: Int): Any {
            return allUserDatalocal[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val user = allUserDatalocal[position]
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val myView: View
            // Account rows (UserManager and UserHotspot types) use item_user with edit and remove
            // buttons; every other row is a connection row built from item_connect_users.
            if (user.typeUser == "UserManager" || user.typeUser == "UserHotspot") {
                myView = inflater.inflate(R.layout.item_user, null)
                // A hotspot user whose isEnable is false or null is drawn at half opacity.
                if (user.isEnable != true && user.typeUser == "UserHotspot") {
                    myView.alpha = 0.5f
                }
                myView.findViewById<TextView>(R.id.txtName).text = user.name
                myView.findViewById<TextView>(R.id.txtTimeUsed).text = user.uptime
                // Columns follow the headers relabeled in typeView: traffic goes in the time-left
                // column, profile in the download column and point of sale in the MAC column.
                myView.findViewById<TextView>(R.id.txtTimeLeft).text  = user.bytesOut + " MB"
                myView.findViewById<TextView>(R.id.txtDownload).text = user.profileUser
                myView.findViewById<TextView>(R.id.txtMacAddress).text = user.namePointSale
                // Edit opens the dialog that matches the user's type, prefilled from this row's
                // user.
                myView.findViewById<ImageButton>(R.id.editBtn2).setOnClickListener { view: View? ->
                    if (user.typeUser == "UserHotspot") {
                        activity.showDiaAddUser(true, user)
                    } else {
                        activity.showDiaAddUserManager(true, user)
                    }
                }
                myView.findViewById<ImageButton>(R.id.removeBtn).setOnClickListener { view: View? ->
                    activity.showDiaRemove(user, position)
                    // showDiaRemove must run first, because it binds txtShowDelete for the new
                    // dialog.
                    activity.txtShowDelete.text = "هل تريد إزالة هذا المستخدم : " + user.name
                }
            } else {
                myView = inflater.inflate(R.layout.item_connect_users, null)
                myView.findViewById<TextView>(R.id.txtName_Connect).text = user.name
                myView.findViewById<TextView>(R.id.txtTimeUsed_Connect).text = user.uptime
                myView.findViewById<TextView>(R.id.txtTimeLeft_Connect).text = user.sessionTimeLeft
                myView.findViewById<TextView>(R.id.txtDownload_Connect).text = user.bytesOut + " MB"
                myView.findViewById<TextView>(R.id.txtMacAddress_Connect).text = user.macAddress
                // Reads the same typeValue extra as typeValueData. activeSystem rows show bytesOut
                // without the MB suffix and make the remove button invisible; hostUser rows also
                // drop the suffix.
                if (activity.intent.extras["typeValue"] == "activeSystem") {
                    myView.findViewById<ImageButton>(R.id.removeBtn_Connect).alpha = 0f
                    myView.findViewById<TextView>(R.id.txtDownload_Connect).text = user.bytesOut
                } else if (activity.intent.extras["typeValue"] == "hostUser") {
                    myView.findViewById<TextView>(R.id.txtDownload_Connect).text = user.bytesOut
                }
                myView.findViewById<ImageButton>(R.id.removeBtn_Connect).setOnClickListener { view: View? ->
                    activity.showDiaRemove(user, position)
                    activity.txtShowDelete.text = "هل تريد إزالة هذا المستخدم : " + user.name
                }
            }
            return myView
        }
    }
}

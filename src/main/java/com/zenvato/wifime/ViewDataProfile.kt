/*
 * Lists, adds, edits and deletes the price profiles of a MikroTik router in one of two modes:
 * hotspot profiles when the "typeValue" extra equals "allProfileHotspot", user-manager profiles
 * otherwise. Loading runs an infoDataProfile task on the shared ApiConnection. It merges each
 * router profile with the local database record stored under its name plus a mode suffix, then
 * hands the list to DataProfileAdapter. Row buttons open the edit or delete dialog, and dialog
 * buttons call the add, edit or remove methods. Those methods talk to the router first and only
 * touch the local database and reload after a non-null result. All dialogs share myDialog and fill
 * the input fields and unit codes that the action methods read, so a dialog must be built before
 * its action runs.
 */
package com.zenvato.wifime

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
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import me.legrange.mikrotik.ApiConnection

/**
 * Activity holding the router connection, the loaded profile list and the state that its dialogs,
 * adapter and task callbacks share.
 */
class ViewDataProfile : AppCompatActivity() {
    /**
     * One field serves the loading dialog and each add, edit and delete dialog, and each show
     * method replaces it. The cancel calls in the load callbacks therefore close whichever dialog
     * was shown last.
     */
    internal lateinit var myDialog: Dialog
    /**
     * The five inputs are looked up by showDiaAdded or showDiaEdit and read later by the add and
     * edit methods. They are lateinit, so one of those dialogs must have been built before a save
     * runs.
     */
    internal lateinit var txtNameProfile1: EditText
    internal lateinit var txtPriceProfile1: EditText
    internal lateinit var txtValidityProfile1: EditText
    internal lateinit var txtTimeProfile1: EditText
    internal lateinit var txtDownloadProfile1: EditText
    /**
     * Looked up by showDiaAdded or showDiaEdit; their listeners write typeValidity, typeTimeUsed
     * and typeDownload.
     */
    internal lateinit var spinnerTypeValidity: Spinner
    internal lateinit var spinnerTypeTimeUsed: Spinner
    internal lateinit var spinnerTypeDownloadUsed: Spinner


    /**
     * Rebound by every dialog to that dialog's confirm and cancel buttons.
     */
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    /**
     * Set by showDiaDelete. DataProfileAdapter writes the confirm message into txtShowDelete right
     * after that call.
     */
    internal lateinit var txtDelete: TextView
    internal lateinit var txtShowDelete: TextView
    /**
     * Replaced by a new adapter around the new list on every successful load.
     */
    var adapter: DataProfileAdapter? = null
    var Account: ApiConnection? = null
    /**
     * Profiles in display order. A position in this list is the numberId used by the edit and
     * delete paths, so it must match what the adapter shows.
     */
    var allProfileData: ArrayList<infoDataProfile> = arrayListOf()
    /**
     * Refilled by loadProfile in user-manager mode and keyed by price, so profiles that share a
     * price keep only the last one.
     */
    var allProfileUsers: ArrayMap<String, infoDataProfile> = ArrayMap()


    /**
     * Replaced in onCreate by the values of the chosen options class; adminUserManager goes to the
     * user-manager add and edit tasks.
     */
    var adminUserManager: String = "admin"
    var adminSystem: String = "admin"


    /**
     * Mode flag from the intent: "allProfileHotspot" selects hotspot handling everywhere, and any
     * other value selects user-manager handling.
     */
    var typeValueData: String = ""
    /**
     * Unit codes set by the spinner listeners and appended to the typed numbers when a profile is
     * saved, so "30" with "d" gives "30d". They stay empty until a spinner reports a selection.
     */
    var typeValidity: String = ""
    var typeTimeUsed: String = ""
    var typeDownload: String = ""






    /**
     * The "typeOptions" extra picks which options class supplies the connection, the profile map
     * and the admin names; any value other than "MinorOptions" uses MainOptions. The extras!!
     * throws when the intent carries no extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_data_profile)
        val extras = intent.extras
           typeValueData = extras!!.getString("typeValue")
        when (extras.getString("typeOptions")) {
            "MinorOptions" -> {
                Account = MinorOptions.Account
                allProfileUsers = MinorOptions.allProfileMain
                adminUserManager = MinorOptions.adminUserManager
                adminSystem = MinorOptions.adminSystem
            }
            else -> {
                Account = MainOptions.Account
                allProfileUsers = MainOptions.allProfileMain
                adminUserManager = MainOptions.adminUserManager
                adminSystem = MainOptions.adminSystem
            }
        }
        // The first load runs here, behind the loading dialog that refreshData shows.
        refreshData()

        val refresh:ImageButton = findViewById(R.id.button_refresh_profile)
        refresh.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                refreshData()
            }
        })
    }
    /**
     * Cannot be dismissed by touching outside it. The success branch of each load callback closes
     * it through myDialog.cancel().
     */
    fun showLoadingDialog(){
        myDialog = Dialog(this@ViewDataProfile)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }

    /**
     * numberId is the row position. The user-manager path also uses it to look up the profile name
     * in allProfileData, while the hotspot path passes only the position.
     */
    fun showDiaDelete(numberId: Int){
        // shows the custom dialog
        myDialog = Dialog(this@ViewDataProfile)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")
        // txtShowDelete is left for the caller to fill, which DataProfileAdapter does right after
        // this method returns.
        txtShowDelete = myDialog.findViewById(R.id.txtShow) as TextView
        txtDelete = myDialog.findViewById(R.id.deleteShow) as TextView
        txtDelete.text = "إزالة البروفايل"


        btnOk = myDialog.findViewById(R.id.okBtn) as Button
        btnOk.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog is cancelled right after the removal starts, without waiting for its
                // result.
                if (typeValueData == "allProfileHotspot") {
                    //send data of removed user to router
                    removeProfileHotspot(numberId)
                } else {
                    removeProfileUserManager(numberId)
                }
                myDialog.cancel()
            }
        })

        btnNo = myDialog.findViewById(R.id.noBtn) as Button
        btnNo.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                myDialog.cancel()
            }
        })
        myDialog.show()
    }

    /**
     * Builds an empty add form. Confirming calls the add method for the current mode and closes
     * the dialog at once, before the router answers.
     */
    fun showDiaAdded(){
        // shows the custom dialog
        myDialog = Dialog(this@ViewDataProfile)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_profile)
        myDialog.setTitle("my Seconde Dialog")

        txtNameProfile1 = myDialog.findViewById(R.id.nameProfileAdd) as EditText
        txtPriceProfile1 = myDialog.findViewById(R.id.priceProfileAdd) as EditText
        txtValidityProfile1 = myDialog.findViewById(R.id.validityProfileAdd) as EditText
        txtTimeProfile1 = myDialog.findViewById(R.id.timeProfileAdd) as EditText
        txtDownloadProfile1 = myDialog.findViewById(R.id.downloadProfileAdd) as EditText

        spinnerTypeValidity = myDialog.findViewById(R.id.spinnerTypeOfValidity) as Spinner
        spinnerTypeTimeUsed = myDialog.findViewById(R.id.spinnerTypeOfTimeUsed) as Spinner
        spinnerTypeDownloadUsed = myDialog.findViewById(R.id.spinnerTypOfDownloadUsed) as Spinner



        btnOk = myDialog.findViewById(R.id.addProfileBtn) as Button
        btnOk.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {

                if (typeValueData == "allProfileHotspot") {
                    //send data of added user to router
                    addProfileHotspot()
                } else {
                    addProfileUserManager()
                }
                myDialog.cancel()
            }
        })





        // Labels and codes are parallel arrays, and the listener maps the selected position to the
        // code at the same index. In hotspot mode only one label is offered, so position 0 yields
        // code1[0]. The hotspot add method does not append typeValidity, so the validity is saved
        // as the bare typed number.
        var item1 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
        var code1 = arrayOf("m", "h", "d", "w")
        if (typeValueData == "allProfileHotspot"){
            item1 = arrayOf("يوم")
        }

        spinnerTypeValidity.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item1)
        spinnerTypeValidity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeValidity = code1[pos]

            }
        }
        // Usage-time units are offered in both modes, and typeTimeUsed is appended to the typed
        // number on save.
        var item2 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
        var code2 = arrayOf("m", "h", "d", "w")
        spinnerTypeTimeUsed.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item2)
        spinnerTypeTimeUsed.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeTimeUsed = code2[pos]

            }
        }
        // Hotspot limits use one-letter units ("M", "G") and user-manager limits use two ("MB",
        // "GB"). showDiaEdit strips the same number of trailing characters when it prefills the
        // field.
        var item3 = arrayOf("ميجا", "جيجا")
        var code3 = arrayOf("MB", "GB")
        if (typeValueData == "allProfileHotspot"){
            code3 = arrayOf("M", "G")
        }
        spinnerTypeDownloadUsed.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item3)
        spinnerTypeDownloadUsed.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeDownload = code3[pos]

            }
        }

        //close dialog
        btnNo = myDialog.findViewById(R.id.cancelProfileBtn) as Button
        btnNo.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                myDialog.cancel()
            }
        })
        myDialog.show()

    }

    /**
     * Reuses the add layout, prefilled from allProfileData[numberId] with the name field disabled,
     * so the edit methods resend the same name. Stored durations are split into amount and unit by
     * getTimeInt, and each spinner's arrays are reordered so the stored unit comes first.
     */
    fun showDiaEdit(numberId: Int){
        val dataProfile = allProfileData[numberId]
        // shows the custom dialog
        myDialog = Dialog(this@ViewDataProfile)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_profile)
        myDialog.setTitle("my 16 Dialog")

        txtNameProfile1 = myDialog.findViewById(R.id.nameProfileAdd) as EditText
        txtNameProfile1.isEnabled = false
        txtNameProfile1.setText(dataProfile.name)

        txtPriceProfile1 = myDialog.findViewById(R.id.priceProfileAdd) as EditText
        txtPriceProfile1.setText(dataProfile.price)

        txtValidityProfile1 = myDialog.findViewById(R.id.validityProfileAdd) as EditText
        txtTimeProfile1 = myDialog.findViewById(R.id.timeProfileAdd) as EditText

        btnOk = myDialog.findViewById(R.id.addProfileBtn) as Button
        btnOk.text = "تعديل"

        // Defaults used when nothing is parsed: amount 0, unit minutes.
        var validityProfile = "0:m".split(":")
        var uptimeProfile = "0:m".split(":")
        // Hotspot rows get "d" appended on load, so a record with an empty day count reads exactly
        // "d". Such a validity is not parsed, nor an empty usage-time limit.
        if (dataProfile.validity != "d") {
            validityProfile = getTimeInt(dataProfile.validity.toString()).split(":")
        }
        if (dataProfile.upTimeLimit != "") {
            uptimeProfile = getTimeInt(dataProfile.upTimeLimit.toString()).split(":")
        }

        // User-manager mode shows the amount from getTimeInt. For example, validity "2d12h"
        // becomes "60:h", which gives 60 in the field and hours first in the spinner.
        if (typeValueData != "allProfileHotspot") {
            txtValidityProfile1.setText(validityProfile[0])
            txtTimeProfile1.setText(uptimeProfile[0])
        } else {
            // Hotspot mode shows the stored day count without its "d" suffix, so "30d" becomes
            // "30".
            txtValidityProfile1.setText(dataProfile.validity!!.replace("d",""))
            txtTimeProfile1.setText(dataProfile.upTimeLimit)

            // A non-empty uptime loses its last character, the unit letter, so "3h" shows as "3".
            if (dataProfile.upTimeLimit != "") {
                txtTimeProfile1.text.replace(txtTimeProfile1.text.length-1, txtTimeProfile1.text.length, "")
            }
        }



        txtDownloadProfile1 = myDialog.findViewById(R.id.downloadProfileAdd) as EditText
        txtDownloadProfile1.setText(dataProfile.transferLimit)
        // Limits are shown without their unit suffix: one character is dropped in hotspot mode
        // ("500M" to "500") and two in user-manager mode ("500MB" to "500").
        if (txtDownloadProfile1.text.length != 0 && dataProfile.transferLimit != "") {
            if (typeValueData == "allProfileHotspot") {
                txtDownloadProfile1.text.replace(txtDownloadProfile1.text.length-1, txtDownloadProfile1.text.length, "")
            } else {
                txtDownloadProfile1.text.replace(txtDownloadProfile1.text.length-2, txtDownloadProfile1.text.length, "")
            }
        }



        spinnerTypeValidity = myDialog.findViewById(R.id.spinnerTypeOfValidity) as Spinner
        spinnerTypeTimeUsed = myDialog.findViewById(R.id.spinnerTypeOfTimeUsed) as Spinner
        spinnerTypeDownloadUsed = myDialog.findViewById(R.id.spinnerTypOfDownloadUsed) as Spinner




        btnOk.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {

                // A hotspot profile without a local record has a null idProfile after
                // loadProfileHostpot, so it is not edited and only a toast is shown.
                if (typeValueData == "allProfileHotspot") {
                    if (dataProfile.idProfile != null) {
                        editProfileHotspot(numberId)
                    } else {
                        Toast.makeText(applicationContext,"يمكنك تعديل البروفايلات المضافه عن طريق Wifi Me فقط", Toast.LENGTH_LONG).show()
                    }
                } else {
                //thais exexute when normal users
                    editeProfileUserManager(numberId)
                }
                myDialog.cancel()
            }
        })




        // Moves the stored unit to the front of both arrays, keeping labels and codes aligned. An
        // unrecognised unit keeps the default minute-first order.
        var item1 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
        var code1 = arrayOf("m", "h", "d", "w")
        when (validityProfile[1]) {
            "d" -> {
                item1 = arrayOf("يوم", "دقيقة", "ساعة", "أسبوع")
                code1 = arrayOf("d", "m", "h", "w")
            }
            "h" -> {
                item1 = arrayOf("ساعة","دقيقة", "يوم", "أسبوع")
                code1 = arrayOf("h", "m", "d", "w")
            }
            "m" -> {
                item1 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
                code1 = arrayOf("m", "h", "d", "w")
            }
            "w" -> {
                item1 = arrayOf("أسبوع","دقيقة", "ساعة", "يوم")
                code1 = arrayOf("w", "m", "h", "d")
            }
        }
        // As in the add form, hotspot mode offers a single validity label, and editProfileHotspot
        // ignores typeValidity.
        if (typeValueData == "allProfileHotspot"){
            item1 = arrayOf("يوم")
        }

        spinnerTypeValidity.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item1)
        spinnerTypeValidity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeValidity = code1[pos]

            }
        }

        // Same reordering for the usage-time unit, based on the unit that getTimeInt parsed from
        // upTimeLimit.
        var item2 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
        var code2 = arrayOf("m", "h", "d", "w")
        when (uptimeProfile[1]) {
            "d" -> {
                item2 = arrayOf("يوم", "دقيقة", "ساعة", "أسبوع")
                code2 = arrayOf("d", "m", "h", "w")
            }
            "h" -> {
                item2 = arrayOf("ساعة","دقيقة", "يوم", "أسبوع")
                code2 = arrayOf("h", "m", "d", "w")
            }
            "m" -> {
                item2 = arrayOf("دقيقة","ساعة", "يوم", "أسبوع")
                code2 = arrayOf("m", "h", "d", "w")
            }
            "w" -> {
                item2 = arrayOf("أسبوع","دقيقة", "ساعة", "يوم")
                code2 = arrayOf("w", "m", "h", "d")
            }
        }
        spinnerTypeTimeUsed.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item2)
        spinnerTypeTimeUsed.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeTimeUsed = code2[pos]

            }
        }



        var item3 = arrayOf("ميجا","جيجا")
        var code3 = arrayOf("MB", "GB")
        // Only hotspot mode reorders the data unit, putting G first when the stored limit contains
        // "G". User-manager mode always lists MB first.
        if (typeValueData == "allProfileHotspot"){
            code3 = arrayOf("M", "G")
            if (dataProfile.transferLimit!!.contains("G")) {
                item3 = arrayOf("جيجا", "ميجا")
                code3 = arrayOf("G","M")
            }
        }

        spinnerTypeDownloadUsed.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, item3)
        spinnerTypeDownloadUsed.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                typeDownload = code3[pos]

            }
        }

        //close dialog
        btnNo = myDialog.findViewById(R.id.cancelProfileBtn) as Button
        btnNo.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                myDialog.cancel()
            }
        })
        myDialog.show()

    }
    // converts a duration like "1w2d3h4m" to "<amount>:<smallest unit>"
    fun getTimeInt(txtTime:String):String {

        // Each unit is parsed from the remainder left by the previous split, so units must appear
        // in w, d, h, m order. A unit letter needs digits before it, because toInt throws on the
        // empty piece, for example for "h" alone.
        var pieces:List<String>? = null

        var w = 0
        var d = 0
        var h = 0
        var min = 0
        var timeText = txtTime


        if (timeText.contains("w")) {
            pieces = timeText.split("w")
            w = pieces[0].toInt()
        }
        if (timeText.contains("d")) {
            if (timeText.contains("w")) {
                pieces = pieces!![1].split("d")
                d = pieces[0].toInt()
            } else {
                pieces = timeText.split("d")
                d = pieces[0].toInt()
            }
        }

        if (timeText.contains("h")) {
            if (pieces != null) {
                pieces = pieces[1].split("h")
                h = pieces[0].toInt()
            } else {
                pieces = timeText.split("h")
                h = pieces[0].toInt()
            }
        }
        if (timeText.contains("m")) {
            if (pieces != null) {
                pieces = pieces[1].split("m")
                min = pieces[0].toInt()
            } else {
                pieces = timeText.split("m")
                min = pieces[0].toInt()
            }
        }
        // The result is given in the smallest nonzero unit, with larger units folded in.
        // "1w2d3h4m" gives 9 days, then 219 hours, then 13144 minutes, so "13144:m". "2h" gives
        // "2:h", and text with no units, or only zeros, gives "0:w".
        if (min != 0) {
            d = (w*7) + d
            h = (d*24) + h
            min = (h*60) + min
            timeText = min.toString()+":"+"m"


        } else if (h != 0) {
            d = (w*7) + d
            h = (d*24) + h
            timeText = h.toString()+":"+"h"
        } else if (d != 0) {
            d = (w*7) + d
            timeText = d.toString()+":"+"d"
        } else {
            timeText = w.toString()+":"+"w"
        }

        return timeText
    }
    /**
     * Builds the profile from the dialog fields with unit codes appended and sends it to the
     * router. Only after a non-null result is the old local record removed through its idProfile
     * and the new one inserted; then the list is reloaded.
     */
    fun editeProfileUserManager(numberId: Int){
        val name = txtNameProfile1.text.toString()
        val price = txtPriceProfile1.text.toString()
        val validity = txtValidityProfile1.text.toString() + typeValidity
        val time = txtTimeProfile1.text.toString() + typeTimeUsed
        val download = txtDownloadProfile1.text.toString() + typeDownload
        val data = infoDataProfile(name, price, validity, time, download, "profileUserManager")


        //then send data to router and then insert to database if you want
        data.idProfile = numberId
        // Before the task starts, data.idProfile holds the row position, not a database id.
        object : infoDataProfile.editProfileUserManager(adminUserManager, Account, data){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    // replace the old database record with the new one, then reload the list
                    val old_data = allProfileData[numberId]
                    // A profile without a local record has nothing to remove, so only the insert
                    // runs.
                    if (old_data.idProfile != null) {
                        old_data.removeData(old_data.idProfile.toString(), this@ViewDataProfile)
                    }
                    val insert = data.insertData(this@ViewDataProfile, data)
                    if (insert != null) {
                        // loadProfile reloads without showing a new loading dialog; its cancel
                        // call reaches the already closed edit dialog.
                        loadProfile()
                        Toast.makeText(applicationContext,"تم التعديل بنجاح", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }.execute()
    }

    /**
     * Same flow as editeProfileUserManager, but validity is the bare typed number without a unit,
     * and the reload goes through loadProfileHostpot.
     */
    fun editProfileHotspot(numberId: Int){

        val name = txtNameProfile1.text.toString()
        val price = txtPriceProfile1.text.toString()
        val validity = txtValidityProfile1.text.toString()
        val time = txtTimeProfile1.text.toString() + typeTimeUsed
        val download = txtDownloadProfile1.text.toString() + typeDownload
        val data = infoDataProfile(name, price, validity, time, download, "profileHotspot")


        //then send data to router and then insert to database if you want
        data.idProfile = numberId
        object : infoDataProfile.editProfileHotspot(Account, data){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    // replace the old database record with the new one, then reload the list
                    val old_data = allProfileData[numberId]
                    if (old_data.idProfile != null) {
                        old_data.removeData(old_data.idProfile.toString(), this@ViewDataProfile)
                    }
                    val insert = data.insertData(this@ViewDataProfile, data)
                    if (insert != null) {
                        loadProfileHostpot()
                        Toast.makeText(applicationContext,"تم التعديل بنجاح", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }.execute()
    }



    /**
     * Shows the loading dialog before the load starts. Only the success branch of the load
     * callback cancels it; the error branch shows toasts and leaves the dialog open.
     */
    fun refreshData(){
        showLoadingDialog()
        if (typeValueData == "allProfileHotspot"){
            loadProfileHostpot()
        } else {
            loadProfile()
        }
    }
    /**
     * Looks up the router script "disable_end_users" and passes the result to an
     * AddScriptHotspotCallback built on this activity.
     */
    fun addScriptHotspot(){
        var nameScript = "disable_end_users"
        searchScriptFunc(nameScript, AddScriptHotspotCallback(this))
    }
    /**
     * Starts a SearchScriptLoader with the callback, the script name in two argument slots and the
     * current connection.
     */
    fun searchScriptFunc(scriptName:String, callback: (String) -> Unit) {
        SearchScriptLoader(
            callback,
            scriptName,
            scriptName,
            Account
        ).execute()
    }
    /**
     * Sends a RouterOS scheduler command that runs the disable_end_users script every 3 hours,
     * starting at router startup.
     */
    fun addSchedulerHotspot(){

        var scriptName = "disable_end_users"
        val time = "3h"
        val Scheduler = "/system/scheduler/add name=disable_users on-event=\"/ system script run $scriptName\" interval=$time start-time=startup"

        dataUserMikrotik.anyValue(Account, Scheduler).execute()
    }

    /**
     * The router add comes first. The local insert and reload follow only after a non-null result,
     * and a null insert result shows the network-error toast.
     */
    fun addProfileUserManager(){
        val name = txtNameProfile1.text.toString()
        val price = txtPriceProfile1.text.toString()
        val validity = txtValidityProfile1.text.toString() + typeValidity
        val time = txtTimeProfile1.text.toString() + typeTimeUsed
        val download = txtDownloadProfile1.text.toString() + typeDownload
        val data = infoDataProfile(name, price, validity, time, download, "profileUserManager")


        //then send data to router and then insert to database if you want
        object : infoDataProfile.addProfileUserManager(adminUserManager, Account, data){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    val insert = data.insertData(this@ViewDataProfile, data)
                    if (insert != null) {
                        loadProfile()
                        Toast.makeText(applicationContext,"تمت الإضافة بنجاح", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }.execute()
    }
    /**
     * Same flow as addProfileUserManager. After a successful router add, the script lookup starts
     * before the local insert.
     */
    fun addProfileHotspot(){
        val name = txtNameProfile1.text.toString()
        val price = txtPriceProfile1.text.toString()
        val validity = txtValidityProfile1.text.toString()
        val time = txtTimeProfile1.text.toString() + typeTimeUsed
        val download = txtDownloadProfile1.text.toString() + typeDownload
        val data = infoDataProfile(name, price, validity, time, download, "profileHotspot")


        //then send data to router and then insert to database if you want
        object : infoDataProfile.addProfileHotspot(Account, data){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    addScriptHotspot()
                    val insert = data.insertData(this@ViewDataProfile, data)
                    if (insert != null) {
                        loadProfileHostpot()
                        Toast.makeText(applicationContext,"تمت الإضافة بنجاح", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }.execute()
    }
    /**
     * Passes the row position and the profile name to the loader, so allProfileData must still
     * hold that profile at that position.
     */
    fun removeProfileUserManager(numberId: Int){
        //delete data from router Here
        RemoveProfileUserManagerLoader(this, numberId, numberId.toString(), Account, allProfileData[numberId].name!!).execute()
    }
    /**
     * Passes only the row position, as an Int and twice as a string.
     */
    fun removeProfileHotspot(numberId:Int){
        RemoveProfileHotspotLoader(this, numberId, numberId.toString(), Account, numberId.toString()).execute()

    }
    /**
     * Takes a View, the signature an android:onClick handler needs, and opens the add dialog.
     */
    fun showDialogAdd(view: View) {
        showDiaAdded()
    }

    /**
     * Fetches user-manager profiles, links each to its local record (name plus
     * "profileUserManager") to pick up idProfile, converts the transfer limit from bytes, and
     * rebuilds the list and the count text. A null result shows two error toasts and leaves the
     * previous list in place.
     */
    fun loadProfile(){
        object : infoDataProfile.allProfileUserManager(Account){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    allProfileData = result
                    allProfileUsers.clear()
                    for(profile in allProfileData) {
                        val dataProfile = infoDataProfile("", "", "", "", "", "").queryDataOne("nameProfile", profile.name+"profileUserManager", this@ViewDataProfile)
                        // A byte count such as "5000000" becomes "5MB": it is divided by 1,000,000
                        // and the fraction is dropped.
                        if ( profile.transferLimit != "null" || profile.transferLimit!!.toIntOrNull() != null) {
                            val megabytes = profile.transferLimit!!.toDouble()/1000000
                            profile.transferLimit = megabytes.toInt().toString() + "MB"
                        }
                        if (dataProfile != null) {
                            profile.idProfile = dataProfile.idProfile
                        }
                        // Keyed by price; a later profile with the same price replaces the earlier
                        // entry.
                        allProfileUsers[profile.price] = profile
                    }

                    //here make data loaded to list view in id called lsViewProfile
                    myDialog.cancel()
                    adapter = DataProfileAdapter(this@ViewDataProfile, this@ViewDataProfile, allProfileData)
                    val allProfileList: ListView = findViewById(R.id.lsViewProfile)
                    allProfileList.adapter = adapter
                    val number: TextView = findViewById(R.id.txtNumberProfile)
                    number.text = "عدد البروفايلات : "+allProfileData.size.toString()

                } else {
                    Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }


            }
        }.execute()

    }
    /**
     * Local records override the router's price, validity, uptime and transfer limit, with "d"
     * appended to the stored day count. Profiles without a record keep the router values and a
     * null idProfile, which blocks editing and blanks validity in the adapter. allProfileUsers is
     * not touched here.
     */
    fun loadProfileHostpot(){
        object : infoDataProfile.allProfileUserHotspot(Account){
            override fun onPostExecute(result: java.util.ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    allProfileData = result
                    for(profile in allProfileData) {
                        val dataProfile = infoDataProfile("", "", "", "", "", "").queryDataOne("nameProfile", profile.name +"profileHotspot", this@ViewDataProfile)
                        if (dataProfile != null) {
                            profile.idProfile = dataProfile.idProfile
                            profile.price = dataProfile.price
                            profile.validity = dataProfile.validity + "d"
                            profile.upTimeLimit = dataProfile.upTimeLimit
                            profile.transferLimit = dataProfile.transferLimit
                        }

                    }

                    //here make data loaded to list view in id called lsViewProfile
                    myDialog.cancel()
                    adapter = DataProfileAdapter(this@ViewDataProfile, this@ViewDataProfile, allProfileData)
                    val allProfileList: ListView = findViewById(R.id.lsViewProfile)
                    allProfileList.adapter = adapter
                    val number: TextView = findViewById(R.id.txtNumberProfile)
                    number.text = "عدد البروفايلات : "+allProfileData.size.toString()
                } else {
                    Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }


            }
        }.execute()

    }

/**
 * Shows one row per profile and routes each row's edit and remove buttons back to the owning
 * activity, using the row position as numberId.
 */
class DataProfileAdapter(owner: ViewDataProfile, context1: Context, allProfileData:ArrayList<infoDataProfile> ) : BaseAdapter() {
    private val owner: ViewDataProfile = owner
    var context:Context? = null
    /**
     * Holds the list given at construction. The activity builds a new adapter after each load
     * instead of updating this one.
     */
    var allUserProfilelocal:ArrayList<infoDataProfile> = allProfileData




    init {
        this.allUserProfilelocal = allProfileData
        this.context = context1
    }
    // getView is used to inflate layout to screen
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row view is inflated on every call and convertView is not used, so each row's
        // listeners capture that call's position and data.
        val data = allUserProfilelocal[position]

        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val userView =   inflater.inflate(R.layout.item_profile, null)
        val btnRemove: ImageButton = userView.findViewById(R.id.removeBtn3)

        btnRemove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The buttons act only while the connection reports connected, and otherwise the
                // click does nothing. Account must be non-null, or the !! throws.
                if (owner.Account!!.isConnected)
                {
                    // showDiaDelete must run first because it assigns txtShowDelete, which the
                    // next line fills with the profile name.
                    owner.showDiaDelete(position)
                    owner.txtShowDelete.text = "هل تريد حذف هذا البروفايل : "+data.name
                }
            }
        })
        val btnEdit: ImageButton = userView.findViewById(R.id.editBtn)
        btnEdit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (owner.Account!!.isConnected)
                {
                    owner.showDiaEdit(position)
                }
            }
        })

        val txtName = userView.findViewById<TextView>(R.id.txtNameProfile)
        txtName.text = data.name
        val txtTimeUsed = userView.findViewById<TextView>(R.id.txtTimeUsedProfile)
        // Fields are shown as stored after the load merge: for example "5MB" for a user-manager
        // limit, or the local record's values for a hotspot profile.
        txtTimeUsed.text = data.upTimeLimit
        val txtPrice = userView.findViewById<TextView>(R.id.txtPriceProfile)
        txtPrice.text = data.price
        val txtDownload = userView.findViewById<TextView>(R.id.txtDownloadProfile)
        txtDownload.text = data.transferLimit

        var txtValidity = userView.findViewById<TextView>(R.id.txtValidityProfile)
        // A hotspot row without a local record has no merged validity, so that field is left
        // blank.
        if (data.idProfile == null && owner.typeValueData == "allProfileHotspot") {
            txtValidity.text = ""
        } else {
            txtValidity.text = data.validity
        }


        return userView

    }

    // getItem returns the profile at the given position
    override fun getItem(position: Int): Any {

        // Returns the profile object itself, which callers must cast back to infoDataProfile.
        return allUserProfilelocal[position]
    }
    // getItemId returns the position as the item id
    override fun getItemId(position: Int): Long {

        // The row id is the position, the same value used as numberId in the activity.
        return  position.toLong()
    }

    // getCount returns the number of profiles in the list
    override fun getCount(): Int {
        return   allUserProfilelocal.size

    }

}


}

/*
 * Runs a shared message feed for router scripts and statistics, backed by the Firebase Realtime
 * Database. The activity listens on `allScriptShare` and joins each message with its sender's
 * profile from `usersScriptShare`. It appends the result to a list that a nested `BaseAdapter`
 * renders. Outgoing items are either typed text, with an optional script attached through a
 * checkbox dialog, or statistics that `ShareScript` gathers over a `me.legrange.mikrotik`
 * `ApiConnection`. Copying a shared script first records the reader under that message's
 * `whoIsRun` node, and the count of those records is shown next to each script.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date
import me.legrange.mikrotik.ApiConnection

/**
 * Must be the activity's context, because `onCreate` passes `this` both as the adapter's owner and
 * as its `Context`.
 */
class ShareScript : AppCompatActivity() {
    var adapter: DataUserAdapter? = null
    /**
     * Taken from `MainOptions` in `onCreate` and handed to the statistics tasks in `sendProfile`
     * and `sendActiveUser`.
     */
    var Account: ApiConnection?= null
    var myUser : UserInfo? = null

    /**
     * One dialog field is shared by all three dialogs, so opening a new one replaces the reference
     * the older dialog's buttons cancel through.
     */
    internal lateinit var myDialog : Dialog
    internal lateinit var spinnerType : Spinner
    internal lateinit var btnOk : Button
    internal lateinit var btnNo: Button
    internal lateinit var textDetailScript : EditText
    internal lateinit var btnCopyScript : Button
    internal lateinit var btnCancel : Button
    internal lateinit var editAddScri : EditText

    /**
     * Filled from `MainOptions` in `onCreate`; only its size is shared, by `sendAllUser`.
     */
    var allUserMain = arrayListOf<dataUserMikrotik>()
    var allUserData = arrayListOf<dataUserMikrotik>()
    var allProfileData = arrayListOf<infoDataProfile>()
    /**
     * The adapter keeps this same list instance, so `add` and the in-place `sortBy` in
     * `listenForUser` reach the `ListView` without handing the adapter a new list.
     */
    var allDataList = arrayListOf<dataListView>()
    /**
     * Holds the script to attach to the next outgoing message, or the marker "not" when none is
     * attached; every send path resets it to "not".
     */
    var infoScript = "not"
    /**
     * Kept so `onDestroy` can detach the feed listener.
     */
    var messagesListener: ChildEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_script)
        adapter = DataUserAdapter(this, this, allDataList)
        val listItemsRV = findViewById<ListView>(R.id.lsV)
        listItemsRV.adapter = adapter

        // Starts the feed before `Account` and the user lists are read below; the feed does not
        // use them, so this order is harmless.
        listenForMessages()

        findViewById<Button>(R.id.btnAccount).setOnClickListener {
                val auth = FirebaseAuth.getInstance()
                if (auth.currentUser != null){
                    showDiaShare()
                }else{
                    Toast.makeText(this, "قم بإضافة حساب خاص بك", Toast.LENGTH_SHORT).show()
                }
        }

        // A click that leaves the box checked is undone at once, and the box becomes checked only
        // when `addScriptDialog` confirms a script. Setting `isChecked` from code does not fire
        // this click listener, so no loop arises.
        findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
            val checkBox = findViewById<CheckBox>(R.id.checkBox)

            if (checkBox.isChecked){
                findViewById<CheckBox>(R.id.checkBox).isChecked = false
                addScriptDialog()

            }else{
                infoScript = "not"
            }

        }

        Account = MainOptions.Account
        myUser = MainOptions.myUser
        allUserMain = MainOptions.allUserMain

    }
    override fun onDestroy() {
        // Removes the listener through a fresh reference to the same path; Firebase matches
        // listeners by path, so the original reference is not needed.
        messagesListener?.let { FirebaseDatabase.getInstance().getReference("/allScriptShare").removeEventListener(it) }
        super.onDestroy()
    }
    fun showDiaShare(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.share_data_mikrotik)
        myDialog.setTitle("my Fourth Dialog")

        // Starts at 0, so confirming without touching the spinner shares the active-user count.
        var typeInfo = 0

        spinnerType = myDialog.findViewById<View>(R.id.spinner_TypeShare) as Spinner
        val items = arrayOf("عدد المستخدمين لدي","عدد جميع الكروت لدي","البروفايلات الخاصة بي")
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        spinnerType.adapter = adapter
        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                typeInfo = arg2
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }

        btnOk = myDialog.findViewById<View>(R.id.button_share_data) as Button
        btnOk.setOnClickListener {
            shareForType(typeInfo)
            myDialog.cancel()
        }
        btnNo = myDialog.findViewById<View>(R.id.button_cancel_share_data) as Button
        btnNo.setOnClickListener {
            myDialog.cancel()
        }
        myDialog.show()
    }
    fun sendProfile(){
        // The anonymous subclass overrides `onPostExecute`, so this callback runs after the router
        // query completes; a null result shows the two network-error toasts instead.
        object : infoDataProfile.allProfileUserManager(Account) {
            override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null) {
                    allProfileData = result
                    var index = 0
                    for (it in allProfileData){
                        // Rewrites the byte limit as whole megabytes using decimal units. For
                        // example, "5000000000" / 1000000 = 5000.0, which becomes "5000MB". A null
                        // or non-numeric limit throws here.
                        allProfileData[index].transferLimit = "${(allProfileData[index].transferLimit!!.toDouble() / 1000000).toInt()}MB"

                        val auth = FirebaseAuth.getInstance()
                        val uid = auth.uid
                        // Each profile gets its own pushed node, so three profiles produce three
                        // separate feed messages.
                        val reference = FirebaseDatabase.getInstance().getReference("allScriptShare").push()
                        val fromId =  uid.toString()
                        val toId = reference.key!!
                        val scri =   "الأسم : " + allProfileData[index].name  + ", السعر : " + allProfileData[index].price +
                                ", التحميل : " + allProfileData[index].transferLimit + " ,مدة الاستخدام : " + allProfileData[index].upTimeLimit +
                                " , الصلاحية : " + allProfileData[index].validity
                        val timestamp = System.currentTimeMillis() / 1000
                        val script = ScriptInfo(fromId,toId,scri,"profileData",timestamp)

                        // The chat box and checkbox are cleared on every loop pass, even though
                        // one clear would be enough.
                        findViewById<EditText>(R.id.edittext_chat_log).text.clear()
                        findViewById<CheckBox>(R.id.checkBox).isChecked = false

                        reference.setValue(script).addOnSuccessListener {

                        }
                        index++
                    }
                    // Reset only after all profiles are pushed, and only on the success branch.
                    infoScript = "not"
                }else{
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }
    fun sendActiveUser(){
        // Takes the number of entries the active-users query returns and posts it as a single
        // message marked "numberUserActive".
        object : dataUserMikrotik.usersActive(Account) {
            override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
                super.onPostExecute(result)
                if (result != null) {
                    allUserData = result
                    val auth = FirebaseAuth.getInstance()
                    val uid = auth.uid
                    val reference = FirebaseDatabase.getInstance().getReference("allScriptShare").push()
                    val fromId =  uid.toString()
                    val toId = reference.key!!
                    val scri = " عدد المستخدمين لدي : " +  allUserData.size.toString()
                    val timestamp = System.currentTimeMillis() / 1000
                    val script = ScriptInfo(fromId,toId,scri,"numberUserActive",timestamp)

                    findViewById<EditText>(R.id.edittext_chat_log).text.clear()
                    findViewById<CheckBox>(R.id.checkBox).isChecked = false
                    infoScript = "not"
                    reference.setValue(script).addOnSuccessListener {

                    }
                }else{
                    Toast.makeText(applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }
    fun sendAllUser(){

        // An empty list means `MainOptions` gathered nothing, so a toast is shown instead of
        // posting a count of zero.
        if (allUserMain.size != 0){
            val auth = FirebaseAuth.getInstance()
            val uid = auth.uid
            val reference = FirebaseDatabase.getInstance().getReference("allScriptShare").push()
            val fromId =  uid.toString()
            val toId = reference.key!!
            val scri = " عدد كافة الكروت لدي : " + allUserMain.size.toString()
            val timestamp = System.currentTimeMillis() / 1000
            val script = ScriptInfo(fromId,toId,scri,"numberAllUser",timestamp)

            findViewById<EditText>(R.id.edittext_chat_log).text.clear()
            findViewById<CheckBox>(R.id.checkBox).isChecked = false
            infoScript = "not"
            reference.setValue(script).addOnSuccessListener {

            }
        }else{
            Toast.makeText(applicationContext, "لم يتم جمع المعلومات بشكل صحيح", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Maps the spinner position: 0 shares the active-user count, 1 shares the total card count,
     * and any other value shares the profiles.
     */
    fun shareForType(numberId : Int){
        if (numberId == 0){
            sendActiveUser()
        }
        else if (numberId == 1){
            sendAllUser()
        }else{
            sendProfile()
        }
    }
    fun showDiaCopyScript(numberId : Int){
        // Indexes `allDataList` by the row position the adapter was given, which assumes no
        // re-sort happened between rendering the row and tapping it.
        val scriptInfo : ScriptInfo? = allDataList[numberId].scriptMessage
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_run_script)
        myDialog.setTitle("my First Dialog")

        textDetailScript = myDialog.findViewById<View>(R.id.edit_detail_script) as EditText
        btnCopyScript = myDialog.findViewById<View>(R.id.button_agreeRun_script) as Button
        btnCopyScript.setOnClickListener {

            val auth = FirebaseAuth.getInstance()
            val uid = auth.uid
            // The run record is keyed by the reader's uid, so repeated copies by one user
            // overwrite a single child instead of raising the count.
            val reference = FirebaseDatabase.getInstance().getReference("allScriptShare/${scriptInfo!!.uid}/whoIsRun/${uid}")
            reference.setValue(isRun(uid.toString(),"true",System.currentTimeMillis() / 1000))
                .addOnSuccessListener {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("copy text", scriptInfo.script)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(applicationContext, "تم نسخ الكود",Toast.LENGTH_LONG).show()
                    myDialog.cancel()
                }
        }
        btnCancel = myDialog.findViewById<View>(R.id.button_cancel_run_script) as Button
        btnCancel.setOnClickListener {
            myDialog.cancel()
        }
        btnCopyScript.setText("نسخ الكود")
        textDetailScript.setText(scriptInfo!!.script)
        myDialog.show()
    }
    fun addScriptDialog(){
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_script)
        myDialog.setTitle("my Seventh Dialog")

        btnOk = myDialog.findViewById<View>(R.id.addBtn) as Button
        editAddScri = myDialog.findViewById<View>(R.id.editScriptAdd) as EditText
        btnOk.setOnClickListener {
            // Stores the typed script and checks the box. Cancelling leaves any previously stored
            // `infoScript` unchanged.
            infoScript = editAddScri.text.toString()
            findViewById<CheckBox>(R.id.checkBox).isChecked = true
            myDialog.cancel()
        }
        btnNo = myDialog.findViewById<View>(R.id.cancelAddBtn) as Button
        btnNo.setOnClickListener {
            findViewById<CheckBox>(R.id.checkBox).isChecked = false
            myDialog.cancel()
        }
        myDialog.show()
    }
    fun listenForMessages() {
        // Reused across callbacks; each `onChildAdded` rebuilds it before reading its size.
        val numberIsRun = arrayListOf<isRun>()
        val ref = FirebaseDatabase.getInstance().getReference("/allScriptShare")

        messagesListener = ref.addChildEventListener( object : ChildEventListener{
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                // Snapshots that do not map to `ScriptInfo` are skipped.
                val scriptMessage = p0.getValue(ScriptInfo::class.java) ?: return
                val uidUser = scriptMessage.fromId
                for (child in p0.children){
                    // The list is cleared for every child, so the count passed on is the number of
                    // `isRun` values under the last child visited. A leaf child has no children,
                    // so it yields 0.
                    numberIsRun.clear()
                    for (child1 in child.children) {
                        val isRunMessage = child1.getValue(isRun::class.java)
                        if (isRunMessage != null) {
                            numberIsRun.add(isRunMessage)
                        }
                    }
                }
                // The message is shown only once its sender's profile loads, so rows appear in the
                // order those lookups finish rather than in feed order.
                listenForUser(uidUser,scriptMessage,numberIsRun.size)
            }

            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onChildChanged(p0: DataSnapshot, p1: String?) {

            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {

            }

            override fun onChildRemoved(p0: DataSnapshot) {

            }
        })
    }
    /**
     * Loads the sender profile once and appends a row combining the profile, the message and its
     * run count. A missing profile drops the message entirely.
     */
    fun listenForUser(uidUser: String,script : ScriptInfo, number : Int){
        val ref = FirebaseDatabase.getInstance().getReference("usersScriptShare/$uidUser")
        ref.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(p0: DataSnapshot) {
                val users = p0.getValue(UserInfo::class.java) ?: return
                allDataList.add(dataListView(users,script,number))
                // Sorting by timestamp restores feed order after out-of-order profile lookups.
                if (allDataList.size >1){
                    allDataList.sortBy { e-> e.scriptMessage!!.timestamp }
                }
                adapter!!.notifyDataSetChanged()
                // Posted so the scroll runs after the `ListView` has laid out the new row.
                findViewById<ListView>(R.id.lsV).post {
                    findViewById<ListView>(R.id.lsV).smoothScrollToPosition(allDataList.size - 1)
                }
            }
            override fun onCancelled(p0: DatabaseError) {

            }

        })
    }
    fun sendScript(view: View) {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null){
            val text = findViewById<EditText>(R.id.edittext_chat_log).text.toString()
            // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
            if (text.trimEnd().isNotEmpty()){
                val uidUser = auth.currentUser!!.uid ?: return

                val reference = FirebaseDatabase.getInstance().getReference("allScriptShare").push()
                val fromId =  uidUser
                val toId = reference.key!!
                val scri = text
                // Carries either the attached script or "not", and the adapter later tests this
                // value against its markers.
                val script = infoScript
                // The timestamp is stored in seconds; `getView` multiplies it by 1000 when
                // building a `Date`.
                val timestamp = System.currentTimeMillis() / 1000
                val chatMessage = ScriptInfo(fromId,toId,scri,script,timestamp)

                findViewById<EditText>(R.id.edittext_chat_log).text.clear()
                findViewById<CheckBox>(R.id.checkBox).isChecked = false
                infoScript = "not"
                reference.setValue(chatMessage).addOnSuccessListener {

                }
            }

        }else{
            Toast.makeText(this, "قم بإضافة حساب خاص بك", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * As a nested, non-inner class it has no implicit activity reference, so `owner` is passed in
     * to reach `showDiaCopyScript`.
     */
    class DataUserAdapter(private val owner: ShareScript, context : Context, allDataList : ArrayList<dataListView>) : BaseAdapter() {
        var context : Context? = null
        var allDataListLocal : ArrayList<dataListView> = arrayListOf()
        init {
            this.context = context
            this.allDataListLocal = allDataList
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val scriptMessage = allDataListLocal[position].scriptMessage!!
            val user = allDataListLocal[position].user
            val numberRun = allDataListLocal[position].numberRun
            val layoutIn = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A fresh view is inflated on every call and `convertView` is ignored, so rows are
            // never recycled.
            var itemView = layoutIn.inflate(R.layout.script_item_share, null)

            val auth = FirebaseAuth.getInstance()
            if (auth.currentUser != null && user != null){
                // The signed-in user's own messages use a separate layout.
                if (user.uid == FirebaseAuth.getInstance().currentUser!!.uid){
                    itemView = layoutIn.inflate(R.layout.script_my_item_share, null)
                }
            }

            if (user != null){
                val uri = user.profileImageUrl
                val targetImageView = itemView!!.findViewById<CircleImageView>(R.id.imageview_chat_from_row)
                Picasso.get().load(uri).into(targetImageView)
                itemView.findViewById<TextView>(R.id.textName).text = user.username
            }

            // Shared router statistics carry a marker instead of a runnable script
            if (scriptMessage.script == "not" || scriptMessage.script == "numberUserActive" ||
                scriptMessage.script == "numberAllUser" || scriptMessage.script == "profileData"){


                // Collapses the Run button to 5 pixels and hides it with the run count; no click
                // listener is set in this branch.
                itemView!!.findViewById<Button>(R.id.btnRun).layoutParams.height = 5
                itemView.findViewById<Button>(R.id.btnRun).alpha = 0F
                itemView.findViewById<TextView>(R.id.txtNumberRun).alpha = 0F
                // Each statistic marker gets its own bubble background, while "not" keeps the
                // layout default.
                if (scriptMessage.script == "numberUserActive"){
                    itemView.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script1)
                }else if (scriptMessage.script == "numberAllUser"){
                    itemView.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script)
                }else if (scriptMessage.script == "profileData"){
                    itemView.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script2)
                }

            }else {
                itemView!!.findViewById<Button>(R.id.btnRun).alpha = 1.0F
                itemView.findViewById<TextView>(R.id.txtNumberRun).alpha = 1.0F
                // A null run count leaves the layout's default text in place.
                if (numberRun != null){
                    itemView.findViewById<TextView>(R.id.txtNumberRun).text = numberRun.toString()
                }
                itemView.findViewById<Button>(R.id.btnRun).setOnClickListener {
                    // The sign-in check runs at tap time, not when the row is built.
                    if (auth.currentUser != null) {
                        owner.showDiaCopyScript(position)
                    } else {
                        Toast.makeText(owner, "قم بإضافة حساب خاص بك", Toast.LENGTH_SHORT).show()
                    }

                }
            }

            val messageDate = Date(scriptMessage.timestamp*1000)
            // The pattern gives a 12-hour time with AM/PM, then the day and short month, formatted
            // in the device's default locale and time zone.
            val sdf = SimpleDateFormat("hh:mm a  dd/MMM")
            itemView.findViewById<TextView>(R.id.text_date).setText(sdf.format((messageDate)))
            itemView.findViewById<TextView>(R.id.textview_from_row).text = scriptMessage.detailScript

            return itemView
        }

        override fun getItem(position: Int): Any {
            return allDataListLocal[position]
        }
        override fun getItemId(position: Int): Long {
            // Positions double as ids, so an id follows whatever row sits at that position after a
            // sort.
            return position.toLong()
        }

        override fun getCount(): Int {
            return allDataListLocal.size
        }
    }
}

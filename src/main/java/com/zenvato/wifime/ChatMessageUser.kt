/*
 * Runs a chat screen of shared scripts stored under the signed-in user's node in "chatMessage". A
 * child listener passes each message to listenForUser, which reads the sender's profile from
 * "usersScriptShare" and wraps message, profile and run count into a dataListView. That entry goes
 * into allDataList, the list is re-sorted by timestamp and the ListView is refreshed.
 * DataChatAdapter draws each entry and sends run-button taps back to showDiaCopyScript, which
 * records the viewer under "whoIsRun" and then copies the script. sendScript pushes new messages,
 * carrying whatever the checkbox and addScriptDialog left in infoScript.
 */
package com.zenvato.wifime

import android.annotation.SuppressLint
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
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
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
import kotlinx.android.synthetic.main.activity_chat_message_user.*
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class ChatMessageUser : AppCompatActivity() {
    /**
     * Shared by both dialogs; each dialog method replaces it with a new Dialog, so only the latest
     * one is reachable here.
     */
    internal lateinit var myDialog: Dialog
    internal lateinit var textDetailScript:EditText
    internal lateinit var btnCancel: Button
    internal lateinit var btnCopyScript: Button
    /**
     * The adapter receives this same list object, so adding here and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    var allDataList = ArrayList<dataListView>()
     var adapter: ChatMessageUser.DataChatAdapter? = null
    /**
     * Holds the text entered in addScriptDialog, or "not" when none was entered; it is reset to
     * "not" after each send and whenever the checkbox is unchecked.
     */
    var infoScript = "not"
    /**
     * Kept so onDestroy can detach the same listener that listenForMessages attached.
     */
    var messagesListener: ChildEventListener? = null
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    internal lateinit var editAddScri: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_message_user)

        adapter = DataChatAdapter(this,this, allDataList)
        lsV.adapter=adapter
        // Deferred until the list has been laid out; on an empty list the target position is -1.
        lsV.post { lsV.smoothScrollToPosition(allDataList.size - 1) }
        listenForMessages()
        // A tap has already toggled the box before this runs, so a tap that checks it is undone at
        // once and the dialog opens instead. Only the dialog's OK button leaves the box checked.
        checkBox2.setOnClickListener{
            if (checkBox2.isChecked){
                checkBox2.isChecked=false
                addScriptDialog()
            }else{
            infoScript="not"
            }

        }
    }
    override fun onDestroy() {
        // Detaches from the same per-user path used in listenForMessages; the safe calls make this
        // do nothing when nobody is signed in or no listener was attached.
        FirebaseAuth.getInstance().currentUser?.let { u -> messagesListener?.let { FirebaseDatabase.getInstance().getReference("chatMessage").child(u.uid).removeEventListener(it) } }
        super.onDestroy()
    }
    /**
     * Requires a signed-in user because of the non-null assertion. onChildAdded fires once for
     * each existing message and then for each new one.
     */
    fun listenForMessages() {
        // One list is shared by every callback of this listener rather than created per message.
        var listUID = ArrayList<isRun>()
        val ref = FirebaseDatabase.getInstance().getReference("chatMessage").child(FirebaseAuth.getInstance().currentUser!!.uid)
        messagesListener = ref.addChildEventListener(object: ChildEventListener {

            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                val chatMessage = dataSnapshot.getValue(ScriptInfo::class.java)
                if (chatMessage != null) {
                    val uidUser =chatMessage.fromId
                    for( ds in dataSnapshot.children) {
                        // Cleared at each child node of the message, so the size passed on
                        // reflects only the last child node iterated; a node holding three isRun
                        // entries gives 3.
                        listUID.clear()
                        for (ds1 in ds.children) {
                            val isRunUID = ds1.getValue(isRun::class.java)
                            if (isRunUID != null) {
                                listUID.add(isRunUID)
                            }

                        }

                    }
                    listenForUser(uidUser,chatMessage,listUID.size)
                }


            }
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
            }
            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }
            override fun onChildRemoved(p0: DataSnapshot) {
            }
            override fun onCancelled(p0: DatabaseError) {
            }

        })

    }
    /**
     * A single asynchronous read, so entries arrive in the order the profiles return rather than
     * in message order. If the profile is missing, the message is never added.
     */
    fun listenForUser(uidUser: String, script: ScriptInfo, number: Int) {

        val ref = FirebaseDatabase.getInstance().getReference("usersScriptShare/$uidUser")
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val infoUser = p0.getValue(UserInfo::class.java)

                if (infoUser != null) {

                    val  mscriptData = dataListView(infoUser,script,number)
                    allDataList.add(mscriptData)
                    // Sorts ascending by timestamp in seconds, restoring message order; entries
                    // arriving with 50 and then 100 end up as [50, 100] however they arrived.
                    if (allDataList.size>1) {
                        allDataList.sortBy { it.scriptMessage!!.timestamp }
                    }
                    adapter!!.notifyDataSetChanged()
                    // Scrolls to the newest entry, which is last after sorting.
                    lsV.post { lsV.smoothScrollToPosition(allDataList.size - 1) }
                }
            }
            override fun onCancelled(p0: DatabaseError) {
            }
        })

    }
    /**
     * numberId is the adapter row position, which indexes allDataList directly because the adapter
     * shares that list.
     */
    fun showDiaCopyScript(numberId:Int) {
        val scriptMessage= allDataList[numberId].scriptMessage

        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_run_script)
        myDialog.setTitle("my First Dialog")
        textDetailScript = myDialog.findViewById(R.id.edit_detail_script) as EditText
        btnCopyScript = myDialog.findViewById(R.id.button_agreeRun_script) as Button
        btnCopyScript.setOnClickListener {
            val uidMy = FirebaseAuth.getInstance().uid
            // Path chatMessage/<viewer uid>/<message uid>/whoIsRun/<viewer uid>. Keying by uid
            // means repeated copies by one user overwrite a single entry instead of raising the
            // count.
            val ref = FirebaseDatabase.getInstance().getReference("chatMessage/${FirebaseAuth.getInstance().currentUser!!.uid}/${scriptMessage!!.uid}/whoIsRun/$uidMy")
            // Timestamp in whole seconds, matching the one sendScript stores.
            val isRunUid = isRun(uidMy.toString(),"true",(System.currentTimeMillis() / 1000))
            ref.setValue(isRunUid)
                    .addOnSuccessListener {
                        // Clipboard copy and dialog close happen only after the database write
                        // succeeds; if the write fails, nothing is copied and the dialog stays
                        // open.
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("copy text", scriptMessage.script)
                        clipboard.primaryClip = clip
                        Toast.makeText(applicationContext, "تم نسخ النص", Toast.LENGTH_LONG).show()

                        myDialog.cancel()
                    }


        }
        btnCancel = myDialog.findViewById(R.id.button_cancel_run_script) as Button
        btnCancel.setOnClickListener {

            myDialog.cancel()
        }
        btnCopyScript.text="نسخ النص"
        textDetailScript.setText(scriptMessage!!.script)

        myDialog.show()
    }
    /**
     * Uses activity for tap callbacks and toasts, and context for inflating rows.
     */
    class DataChatAdapter(private val activity: ChatMessageUser,context: Context, allDataList:  ArrayList<dataListView>): BaseAdapter(){
        var allDataListLocal=allDataList
        var context:Context?=context
        override fun getItem(position: Int): Any {
            return allDataListLocal[position]

        }
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        override fun getCount(): Int {
            return  allDataListLocal.size
        }
        /**
         * Inflates a new row on every call and ignores convertView.
         */
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val scriptMessage= allDataListLocal[position].scriptMessage
            val user= allDataListLocal[position].user
            val numderRun= allDataListLocal[position].numberRun

            val layoutInflater = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var row= layoutInflater.inflate(R.layout.script_item_share, null)

            // Messages from the signed-in user use a separate layout, chosen before any view in
            // the row is filled.
            if (FirebaseAuth.getInstance().currentUser != null && user != null) {

                if (user.uid == FirebaseAuth.getInstance().currentUser!!.uid) {
                    row = layoutInflater.inflate(R.layout.script_my_item_share, null)
                }
            }
            if (user != null) {


            val url = user.profileImageUrl
            val  userImage = row.findViewById<CircleImageView>(R.id.imageview_chat_from_row)
            Picasso.get().load(url).into(userImage)
                row.findViewById<TextView>(R.id.textName).text=user.username

            }
            // System entries carry no runnable script, so the run button is hidden
            if (scriptMessage!!.script=="not"  || scriptMessage.script=="numberUserActive"|| scriptMessage.script=="numberAllUser"|| scriptMessage.script=="profileData"){

                // Hides the run button by shrinking it to height 5 and making it transparent. No
                // click handler is set in this branch, and each system entry type gets its own
                // background.
                row.findViewById<Button>(R.id.btnRun).layoutParams.height=5
                row.findViewById<Button>(R.id.btnRun).alpha= 0.toFloat()
                row.findViewById<TextView>(R.id.txtNumberRun).alpha=0.toFloat()
                if (scriptMessage.script=="numberUserActive"){
                    row.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script1)
                }else if(scriptMessage.script=="numberAllUser"){
                    row.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script)

                }else if(scriptMessage.script=="profileData"){
                    row.findViewById<TextView>(R.id.textview_from_row).setBackgroundResource(R.drawable.rounded_edittext_share_script2)


                }

            }else{
                // Rows are rebuilt from scratch, so visibility is set explicitly for script
                // entries.
                row.findViewById<Button>(R.id.btnRun).alpha= 1.toFloat()
                row.findViewById<TextView>(R.id.txtNumberRun).alpha=1.toFloat()

                if (numderRun!=null){
                    row.findViewById<TextView>(R.id.txtNumberRun).text=numderRun.toString()
                }


            // Runs only for signed-in users; the position passed back indexes the shared list.
            row.findViewById<Button>(R.id.btnRun).setOnClickListener{
                if (FirebaseAuth.getInstance().currentUser != null) {

                    activity.showDiaCopyScript(position)
                } else {


                    Toast.makeText(activity, "قم بإضافة حساب خاص بك", Toast.LENGTH_SHORT).show()
                }
            }
            }
            // Stored timestamps are in seconds and Date expects milliseconds; 90 seconds becomes
            // 90000 ms.
            val date_time= Date(scriptMessage.timestamp * 1000)
            @SuppressLint("SimpleDateFormat")
            val formatter = SimpleDateFormat("hh:mm a  dd/MMM")
            row.findViewById<TextView>(R.id.text_date).text=formatter.format(date_time)

            // The row shows detailScript, while the copy dialog copies script.
            row.findViewById<TextView>(R.id.textview_from_row).text=scriptMessage.detailScript
            return row
        }

    }

    /**
     * OK stores the field's text, even when empty, and re-checks the box. Cancel unchecks the box
     * and leaves infoScript as it was.
     */
    fun addScriptDialog() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_add_script)
        myDialog.setTitle("my Seventh Dialog")
        btnOk = myDialog.findViewById(R.id.addBtn) as Button
        editAddScri = myDialog.findViewById(R.id.editScriptAdd) as EditText
        btnOk.setOnClickListener {
            infoScript=editAddScri.text.toString()
            checkBox2.isChecked=true
            myDialog.cancel()
        }

        btnNo = myDialog.findViewById(R.id.cancelAddBtn) as Button
        btnNo.setOnClickListener {
            checkBox2.isChecked=false
            myDialog.cancel()
        }
        myDialog.show()
    }

    /**
     * Sends only when the text is non-blank after trimming trailing whitespace, so "   " is
     * rejected while "  a" is sent untrimmed.
     */
    fun sendScript(view: View) {
        if (FirebaseAuth.getInstance().currentUser != null) {
            val text = edittext_chat_log.text.toString()
            if (text.trimEnd().isNotEmpty()) {
                val fromId = FirebaseAuth.getInstance().currentUser!!.uid ?: return
                // push() generates a new key on the client, and that key is stored in the message
                // as its uid. showDiaCopyScript later builds the whoIsRun path from it.
                val reference = FirebaseDatabase.getInstance().getReference("chatMessage").child(FirebaseAuth.getInstance().currentUser!!.uid).push()
                val scriptChat = ScriptInfo(fromId,reference.key!!,text,infoScript, (System.currentTimeMillis() / 1000))
                // Input, checkbox and infoScript are reset before the write completes. The sent
                // message appears only when the child listener reports it back.
                edittext_chat_log.text.clear()
                checkBox2.isChecked=false
                infoScript="not"
                reference.setValue(scriptChat)
                        .addOnSuccessListener {
                        }
            }
        } else {
            // Signed-out users get a toast instead of a send.
            Toast.makeText(this, "قم بإضافة حساب خاص بك", Toast.LENGTH_SHORT).show()
        }


    }
}

/*
 * Shows the session records of the account held in allUserWork.userWork, read from the Firebase
 * path "sessionWork/" plus that account's username and passowrd joined together. onCreate binds an
 * adapter over an empty list and calls listenForSessions. That call clears the list, swaps the
 * child listener, and for each added child appends the record, updates the count label and rebinds
 * a fresh adapter. refreshSession repeats the same listening, and onDestroy detaches the listener.
 * SessionWorkAdapter draws each record in the shared user row layout, showing only the name and a
 * formatted time.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class AllSessionWork : AppCompatActivity() {


    /**
     * Each adapter made here gets this same list by reference; listenForSessions empties it and
     * onChildAdded appends to it.
     */
    var allSessionWorkData = arrayListOf<SessionAccount>()
    var adapter : SessionWorkAdapter?=null
    /**
     * Copied from allUserWork.userWork in onCreate; every Firebase path here reads it with !!, so
     * it must be non-null before the activity starts.
     */
    var userWork : AccountOfUser? = null
    // the one listener on this worker's sessions; each call of listenForSessions replaces it
    var sessionsListener : ChildEventListener? = null
    internal lateinit var myDialog : Dialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_session_work)
        userWork = allUserWork.userWork

        adapter = SessionWorkAdapter(this,this,allSessionWorkData)
        var lsSession = findViewById<ListView>(R.id.lsViewSessions)
        lsSession.adapter = adapter
        listenForSessions()
    }

    override fun onDestroy() {
        // Rebuilds the same path string that listenForSessions used, so the listener is removed
        // from the location it was added to.
        sessionsListener?.let { FirebaseDatabase.getInstance().getReference("sessionWork/${userWork!!.username}${userWork!!.passowrd}").removeEventListener(it) }
        super.onDestroy()
    }


    /**
     * FEATURE_NO_TITLE hides the title bar, so the setTitle text is not displayed;
     * setCanceledOnTouchOutside(false) keeps the dialog up when the user taps outside it.
     */
    fun showLoadingDialog() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }


    fun refreshSession(view: View) {
        listenForSessions()
    }

    fun listenForSessions() {
        // addChildEventListener replays onChildAdded for every existing child, so clearing first
        // keeps a refresh from listing each record twice.
        allSessionWorkData.clear()
        val ref = FirebaseDatabase.getInstance().getReference("sessionWork/${userWork!!.username}${userWork!!.passowrd}")

        // Dropping the previous listener keeps exactly one attached; with two, each child would be
        // appended twice.
        sessionsListener?.let { ref.removeEventListener(it) }
        sessionsListener = ref.addChildEventListener(object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                // Maps the child's fields onto SessionAccount; a null result is skipped, so it
                // neither counts nor shows.
                val sessionAccount = p0.getValue(SessionAccount::class.java)
                if (sessionAccount != null) {
                    allSessionWorkData.add(sessionAccount)

                    // The label shows the list size, so after the first replay of three existing
                    // children it reads 3.
                    findViewById<TextView>(R.id.txtNumberOfSession).text = " عدد مرات الدخول : ${allSessionWorkData.size}"
                    // A new adapter is built and bound on each added child; it wraps the same
                    // list, so it sees every record appended so far.
                    adapter = SessionWorkAdapter(this@AllSessionWork,this@AllSessionWork,allSessionWorkData)
                    var lsSession1 = findViewById<ListView>(R.id.lsViewSessions)
                    lsSession1.adapter = adapter
                }
            }

            override fun onChildRemoved(p0: DataSnapshot) {
            }

        })

    }

    class SessionWorkAdapter : BaseAdapter{

        var allSessionWorkDataLocal = arrayListOf<SessionAccount>()
        private val work : AllSessionWork
        var context : Context? = null

        constructor(work : AllSessionWork , context : Context,allUserSessionData : ArrayList<SessionAccount>) {
            this.context = context
            this.work = work
            this.allSessionWorkDataLocal = allUserSessionData
        }


        /**
         * Inflates a fresh row on every call and ignores the recycled view in p1.
         */
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

            var sessionAccount = allSessionWorkDataLocal[p0]

            var inflator = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var rowView = inflator.inflate(R.layout.item_user,null)

            //View
            var userName = rowView.findViewById<TextView>(R.id.txtName)
            var macAddress = rowView.findViewById<TextView>(R.id.txtMacAddress)
            var txtSpeed = rowView.findViewById<TextView>(R.id.txtDownload)
            // The user row layout is reused for sessions: these columns are blanked and squeezed
            // to zero width, and the two buttons below are made fully transparent.
            txtSpeed.text = ""
            txtSpeed.layoutParams.width = 0
            var txtTime  = rowView.findViewById<TextView>(R.id.txtTimeUsed)
            txtTime.text = ""
            txtTime.layoutParams.width = 0
            var txtExpire = rowView.findViewById<TextView>(R.id.txtTimeLeft)
            txtExpire.text = ""
            txtExpire.layoutParams.width = 0
            var txtEditBtn = rowView.findViewById<ImageButton>(R.id.editBtn2)
            txtEditBtn.alpha = 0f
            var txtRemove = rowView.findViewById<ImageButton>(R.id.removeBtn)
            txtRemove.alpha = 0f


            userName.text = sessionAccount.username
            // The timestamp is in seconds, while Date takes milliseconds; 90 seconds becomes 90000
            // ms.
            var date = Date(sessionAccount.timestamp * 1000)
            // Twelve-hour time with an AM/PM marker, then the day and short month name, such as
            // "03:05 PM  07/Mar" in an English locale, using the device's default time zone.
            var sdf = SimpleDateFormat("hh:mm a  dd/MMM")
            macAddress.text = sdf.format(date)

            return rowView
        }

        override fun getItem(p0: Int): Any {

            return allSessionWorkDataLocal[p0]
        }

        override fun getItemId(p0: Int): Long {
            // The row position is used as the item id.
            return p0.toLong()
        }

        override fun getCount(): Int {
            return allSessionWorkDataLocal.size
        }
    }
}

/*
 * Lists the worker accounts stored under the signed-in admin in the Realtime Database and lets the
 * admin open, edit or delete each one. onResume and refreshUsers both call listenForUsersWork,
 * which clears the shared allUserWorkData list and attaches a child listener that appends each
 * AccountOfUser. Row taps put the chosen account in the companion field userWork before starting
 * AllSessionWork or AddUserWork. Deletion goes from a confirmation dialog into deleteUserWork, and
 * onChildRemoved reloads the whole list.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase

class allUserWork : AppCompatActivity() {

    /**
     * The adapter is given this same ArrayList instance, so clearing or adding here changes what
     * the list view shows once it is notified or rebound.
     */
    var allUserWorkData : ArrayList<AccountOfUser> = arrayListOf()

    var adapter: WorkUserAdapter? = null
    // the one listener on this admin's workers; each call of listenForUsersWork replaces it
    var usersWorkListener: ChildEventListener? = null
    /**
     * Both dialog methods assign a fresh Dialog here, so it is initialized only after one of them
     * has run.
     */
    internal lateinit var myDialog: Dialog
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    internal lateinit var txtShowDelete: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_user_work)


        adapter = WorkUserAdapter(this,this, allUserWorkData)
        var lstV = this.findViewById(R.id.lsViewUsersWork) as ListView
        lstV.adapter = adapter

    }

    /**
     * Touches outside do not dismiss this spinner, so the caller must cancel myDialog.
     */
    fun showLoadingDialog(){
        myDialog= Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()

    }
    /**
     * Keeps the activity as work so that row buttons can start activities and open the delete
     * dialog.
     */
    class WorkUserAdapter (work: allUserWork, context: Context, allUsers: ArrayList<AccountOfUser>) : BaseAdapter() {
        var context: Context?=null
        var allUserWorkDataLocal  = arrayListOf<AccountOfUser>()
        private val work : allUserWork
        init {
            this.context=context
            this.allUserWorkDataLocal=allUsers
            this.work=work
        }
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

            val user = allUserWorkDataLocal[p0]

            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // p1 is not reused: each call inflates a fresh row and binds fresh listeners.
            val myView = inflater.inflate(R.layout.item_user, null)


            myView.findViewById<TextView>(R.id.txtName).text = user.username

            // Exact string match: any other active value, null included, shows the second label.
            if ( user.active == "Yes" ){
                myView.findViewById<TextView>(R.id.txtMacAddress).text = "مفعل"
            }
            else {
                myView.findViewById<TextView>(R.id.txtMacAddress).text = "غير مفعل"
            }

            // The download, time-used and time-left columns are blanked and given zero width, so
            // only the name and status show.
            myView.findViewById<TextView>(R.id.txtDownload).text = ""
            myView.findViewById<TextView>(R.id.txtDownload).layoutParams.width = 0

            myView.findViewById<TextView>(R.id.txtTimeUsed).text = ""
            myView.findViewById<TextView>(R.id.txtTimeUsed).layoutParams.width = 0

            myView.findViewById<TextView>(R.id.txtTimeLeft).text = ""
            myView.findViewById<TextView>(R.id.txtTimeLeft).layoutParams.width = 0



            myView.setOnClickListener {
                // The chosen account goes into the companion field, not into the intent, before
                // the next screen starts.
                userWork = user

                val intent = Intent(
                    work, AllSessionWork::class.java)
                work.startActivity(intent)

            }

            myView.findViewById<ImageButton>(R.id.editBtn2).setOnClickListener {
                userWork = user

                val intent = Intent(
                    work, AddUserWork::class.java)
                // Only this launch carries the editeUser extra, with the string value "true".
                intent.putExtra("editeUser", "true")

                work.startActivity(intent)
            }

            // remove user
            myView.findViewById<ImageButton>(R.id.removeBtn).setOnClickListener {
                work.showDiaRemove(user)
            }


            return myView


        }

        override fun getItem(p0: Int): Any {
            return allUserWorkDataLocal[p0]

        }

        override fun getItemId(p0: Int): Long {

            // The row position doubles as the id, so ids change when the list reloads.
            return p0.toLong()
        }

        override fun getCount(): Int  {

            return allUserWorkDataLocal.size

        }
    }

    companion object {
        /**
         * Holds the last account picked in a row; it lives beyond this activity and stays set
         * until overwritten.
         */
        var userWork: AccountOfUser? = null
    }


    /**
     * Removes the account from usersWork, from this admin's usersAdminWork entry and from
     * sessionWork, each keyed by username followed by passowrd. For example, username "u1" and
     * passowrd "p9" give key "u1p9". The removals are not awaited or checked.
     */
    private fun deleteUserWork(userAccount: AccountOfUser  ){
        var auth = FirebaseAuth.getInstance()
        var id = auth.uid
        if(id == null){
            var userDatabase = FirebaseDatabase.getInstance().reference

            // push() only generates a key on the device; nothing is written to the database here.
            var pushedRef = userDatabase.push()
            id = pushedRef.key.toString()
        }
        // delete user from general user
        var firebaseDataBase = FirebaseDatabase.getInstance()
        var childDataBase = firebaseDataBase.getReference("usersWork/"+userAccount.username+ userAccount.passowrd)
        childDataBase.removeValue()

        // delete user from admin
        var childDataBase2 = firebaseDataBase.getReference("usersAdminWork/" + id + "/"+userAccount.username+ userAccount.passowrd)
        childDataBase2.removeValue()

        var childDataBase3 = firebaseDataBase.getReference("sessionWork/"+userAccount.username+ userAccount.passowrd)
        childDataBase3.removeValue()



    }

    /**
     * Takes a View so it can serve as a click handler; it ignores the view and reloads.
     */
    fun refreshUsers(view: View){
        listenForUsersWork()
    }

    /**
     * Reattaching on each resume rebuilds the list from scratch, because listenForUsersWork clears
     * it first.
     */
    override fun onResume() {
        super.onResume()
        listenForUsersWork()
    }

    override fun onDestroy() {
        // Detaches from the same usersAdminWork/uid path the listener was attached to; if no user
        // is signed in by then, it is not detached.
        FirebaseAuth.getInstance().currentUser?.let { u -> usersWorkListener?.let { FirebaseDatabase.getInstance().getReference("usersAdminWork").child(u.uid).removeEventListener(it) } }
        super.onDestroy()
    }

    fun showDiaRemove(user: AccountOfUser) {
        myDialog= Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")

        txtShowDelete = myDialog.findViewById(R.id.txtShow) as TextView
        txtShowDelete.text = "هل تريد إزالة هذا الحساب : "+user.username

        // click yes
        btnOk = myDialog.findViewById(R.id.okBtn) as Button
        // Confirming deletes first, then closes the dialog.
        btnOk.setOnClickListener {
            deleteUserWork(user)
            myDialog.cancel()
        }

        // click no
        btnNo = myDialog.findViewById(R.id.noBtn) as Button
        btnNo.setOnClickListener {
            myDialog.cancel()
        }

        myDialog.show()

    }


    /**
     * Clears the list, then relies on onChildAdded firing once for each existing child to refill
     * it. Needs a signed-in user, since currentUser!! throws otherwise.
     */
    fun listenForUsersWork(){
        allUserWorkData.clear()
        adapter!!.notifyDataSetChanged()
        findViewById<TextView>(R.id.txtNumberOfUsers).text = " عدد الحسابات المضافة : "+allUserWorkData.size
        var firebaseDataBase = FirebaseDatabase.getInstance()
        var childDataBase = firebaseDataBase.getReference("usersAdminWork")
        var auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!

        var childDataBase2 = childDataBase.child(user.uid)

        // The previous listener is removed first; with two attached, each child would be added
        // twice.
        usersWorkListener?.let { childDataBase2.removeEventListener(it) }
        usersWorkListener = childDataBase2.addChildEventListener(object :
            ChildEventListener {
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                val userAccount = p0.getValue(AccountOfUser::class.java)
                if (userAccount != null) {
                    allUserWorkData.add(userAccount)
                    findViewById<TextView>(R.id.txtNumberOfUsers).text = " عدد الحسابات المضافة : "+allUserWorkData.size

                    // A new adapter is bound for each child added, but it wraps the same
                    // allUserWorkData list.
                    adapter = WorkUserAdapter(this@allUserWork,this@allUserWork, allUserWorkData)
                    var lstV = findViewById(R.id.lsViewUsersWork) as ListView
                    lstV.adapter = adapter
                }

            }

            // Edits to an existing account show only after the next reload through onResume or
            // refreshUsers.
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildRemoved(p0: DataSnapshot ) {
                // Any removal restarts the load, clearing the list and re-reading the remaining
                // children, so the deleted row disappears and the count updates.
                listenForUsersWork()
            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            override fun onCancelled(p0: DatabaseError) {
            }
        })


        }


}

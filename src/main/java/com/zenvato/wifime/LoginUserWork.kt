/*
 * Logs a worker account in through a chain of single-shot Firebase Realtime Database reads and
 * then opens a MikroTik API connection. The login button checks the input, then the code reads the
 * worker node keyed by name plus password, then the admin profile under the worker's uidAdmin,
 * then the device record keyed by the worker's serial number, and finally starts the connect task.
 * Each login step cancels the loading dialog and shows a toast when it stops. The app-wide message
 * record is fetched on create and again on each login attempt into infoMessage, which the later
 * steps read. The worker account and the connection are kept in companion fields.
 */
package com.zenvato.wifime

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_login_user_work.*
import me.legrange.mikrotik.ApiConnection

class LoginUserWork : AppCompatActivity() {

    /**
     * Assigned only in showLoadingDialog; every login callback cancels it, so the dialog must be
     * shown before the worker lookup starts.
     */
    internal lateinit var myDialog: Dialog
    /**
     * Stays null until the infoMessageUser read returns a value; loginToView treats null as no
     * internet connection.
     */
    var infoMessage: InfoMessageWearing? = null
    /**
     * Compared with the remote versionApp; for example, a remote 3.0 is greater than 2.9, so login
     * stops with message1.
     */
    val myVersionApp: Double= 2.9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_user_work)

        messageInfoData()
    }

    fun showLoadingDialog(){
        // Builds a new Dialog on each call and replaces the reference, so cancel acts on the
        // latest one.
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }

    /**
     * Rejects input containing any of . # $ [ ] before anything else, then requires both fields to
     * be non-empty; for example, "ali" with an empty password only shows the completion toast.
     */
    fun loginBtn(view: View) {
        val name = text_name_userWork_login.text.toString()
        val pwd = text_passowrd_userWork_login.text.toString()

        // no account's key holds these, and the database refuses them in a path
        if ((name + pwd).any { it in ".#$[]" }) {
            Toast.makeText(this, "خطاء في البيانات المدخلة" , Toast.LENGTH_SHORT).show()
        }else if (name.isNotEmpty() && pwd.isNotEmpty() ) {
            showLoadingDialog()
            // This read runs alongside the worker lookup, so loginToView sees whatever value has
            // arrived by the time the admin profile is read.
            messageInfoData()
            loginForUserWork()
        }else{
            Toast.makeText(this, "قم بإكمال البيانات" , Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shared with other screens: userWork is set once the worker is found active, and Account once
     * the connect task returns a connection.
     */
    companion object{
        @SuppressLint("StaticFieldLeak")
        var userWork:AccountOfUser? = null
        @SuppressLint("StaticFieldLeak")
        var Account: ApiConnection? = null
    }

    private fun loginForUserWork() {
        val databaseReference = FirebaseDatabase.getInstance().getReference("usersWork")
        val name = text_name_userWork_login.text.toString()
        val pwd = text_passowrd_userWork_login.text.toString()
        // The key is the plain concatenation, so name "ali" with password "123" reads
        // usersWork/ali123, and "al" with "i123" reads the same node.
        val useNode = databaseReference.child(name + pwd)
        useNode.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val postElement = dataSnapshot.getValue(AccountOfUser::class.java)
                if (postElement != null){
                    // Only the exact string "Yes" counts as active; any other value ends with the
                    // inactive-account toast.
                    if (postElement.active == "Yes") {
                        // Stored before the admin and device checks, so it stays set even if a
                        // later step fails.
                        userWork = postElement
                        userAdminInfoData(postElement)
                    }else{
                        myDialog.cancel()
                        Toast.makeText(this@LoginUserWork, "هذا الحساب غير مفعل من قبل إدارة الشبكة", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    myDialog.cancel()
                    Toast.makeText(this@LoginUserWork, "خطاء في البيانات المدخلة" , Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                myDialog.cancel()
            }
        })
    }

    fun messageInfoData() {
        val databaseReference = FirebaseDatabase.getInstance().getReference("infoMessageUser")
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val messageInfo = dataSnapshot.getValue(InfoMessageWearing::class.java)
                if (messageInfo != null){
                    infoMessage = messageInfo
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    fun userAdminInfoData(userWork: AccountOfUser) {
        val databaseReference = FirebaseDatabase.getInstance().getReference("usersScriptShare/${userWork.uidAdmin}")
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val postElement = dataSnapshot.getValue(UserInfo::class.java)
                if (postElement != null){
                    loginToView(postElement,userWork)
                }else{
                    myDialog.cancel()
                    Toast.makeText(this@LoginUserWork,"تأكد من بيانات حسابك من المدير الخاص بك" , Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                myDialog.cancel()
            }
        })
    }

    /*
    * Check wearing app messages to login
    * free -> freeApp == Yes
    * otherwise the admin account must have active == Yes
    * */
    fun loginToView(userAdmin: UserInfo, userWork: AccountOfUser) {
        // In free mode the admin's active flag and message are skipped. Otherwise the admin must
        // be active: messageUser is toasted unless typeMessage is "error" or the message is
        // "Nothing". For an inactive admin, the admin's message is shown if it is neither empty
        // nor "Nothing", else message3.
        if (infoMessage != null){
            if (infoMessage!!.freeApp == "Yes") {
                getDataDevice(userAdmin, userWork)
            }else {
                if (userAdmin.active == "Yes") {
                    // The device read is asynchronous, so the admin message toast appears while
                    // that lookup is still pending.
                    getDataDevice(userAdmin, userWork)
                    if(infoMessage!!.typeMessage != "error") {
                        if (userAdmin.messageUser != "Nothing")
                            Toast.makeText(applicationContext, userAdmin.messageUser, Toast.LENGTH_LONG).show()
                    }
                }else{
                    myDialog.cancel()
                    if(userAdmin.messageUser != "" && userAdmin.messageUser != "Nothing") {
                        Toast.makeText(applicationContext, userAdmin.messageUser, Toast.LENGTH_LONG).show()
                    }else{
                        Toast.makeText(applicationContext, infoMessage!!.message3, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }else{
            myDialog.cancel()
            Toast.makeText(applicationContext, "تأكد من وجود أتصال أنترنت في الشبكة", Toast.LENGTH_LONG).show()
        }
    }

    /*
    * Check wearing app messages
    * */
    fun loginToMikrotik(user: MyInfo, userAdmin: UserInfo) {
        // The version check comes first, then an "error" typeMessage blocks login with message2.
        // Otherwise the dialog is cancelled and the connection attempt still goes ahead.
        if (infoMessage!!.versionApp.toDouble() > myVersionApp){
            myDialog.cancel()
            Toast.makeText(applicationContext, infoMessage!!.message1, Toast.LENGTH_LONG).show()
        }else {
            if (infoMessage!!.typeMessage == "error"){
                myDialog.cancel()
                Toast.makeText(applicationContext, infoMessage!!.message2, Toast.LENGTH_LONG).show()
            }else{
                myDialog.cancel()
                // The admin is only inactive here in free mode; that admin then gets message2 as a
                // notice, but login continues.
                if (userAdmin.active != "Yes" && (userAdmin.messageUser == "" || userAdmin.messageUser == "Nothing")) {
                    Toast.makeText(applicationContext, infoMessage!!.message2, Toast.LENGTH_LONG).show()
                }
            }

            val connectTask = @SuppressLint("StaticFieldLeak")
            object : login.loginAccount(user.ip, user.username, user.password, user.port) {
                // Gets the connection, or null when connecting failed; only a non-null result is
                // stored in Account and opens MinorOptions.
                override fun onPostExecute(result: ApiConnection?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        myDialog.cancel()
                        Account = result
                        var intent = Intent(this@LoginUserWork, MinorOptions::class.java)
                        startActivity(intent)

                    } else {
                        myDialog.cancel()
                        Toast.makeText(applicationContext, "تأكد من البيانات الخاصة بالشبكة", Toast.LENGTH_LONG).show()
                    }
                }
            }
            // The port must parse as an Int, so "8728" passes and "87a" shows the port toast. The
            // session is written before the connection is tried, so it is recorded even when
            // connecting fails.
            if (user.port.toIntOrNull() != null){
                // Uses the companion userWork set by the worker lookup, not a parameter.
                saveSessionToFirebaseDatabase(userWork)
                connectTask.execute()
            }else{
                Toast.makeText(applicationContext, "تأكد من بيانات Port" , Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun getDataDevice(userAdmin: UserInfo, userWork: AccountOfUser?) {
        val databaseReference = FirebaseDatabase.getInstance().getReference("MySerial")
        // The device record is keyed by the worker's serialNumber; loginToView always passes a
        // non-null worker here.
        val useNode = databaseReference.child(userWork!!.serialNumber)
        useNode.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val postElement = dataSnapshot.getValue(MyInfo::class.java)
                if (postElement != null){
                    loginToMikrotik(postElement, userAdmin)
                }else{
                    myDialog.cancel()
                    Toast.makeText(this@LoginUserWork,"تواصل مع إدارة التطبيق لكي يعمل معك التطبيق" , Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                myDialog.cancel()
            }
        })
    }

    private fun saveSessionToFirebaseDatabase(userAccount: AccountOfUser?) {
        if (userAccount != null) {
            // The timestamp is in whole seconds: 1234567 ms becomes 1234.
            val sessionAccount = SessionAccount(userAccount.username, System.currentTimeMillis() / 1000)
            // The path is sessionWork/<username><passowrd>/<seconds>, so two sessions for the same
            // account in the same second write to one node.
            val databaseReference = FirebaseDatabase.getInstance().getReference("sessionWork/${userAccount.username}${userAccount.passowrd}/${sessionAccount.timestamp}")
            databaseReference.setValue(sessionAccount)
                    .addOnSuccessListener {
                    }
                    .addOnFailureListener {
                    }
        }
    }
}

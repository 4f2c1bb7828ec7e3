/*
 * Signs a user in to a MikroTik router over its API, using a form of IP address, port, name and
 * password, and only after checks on profile and notice data read from Firebase. onCreate fills
 * the form from up to three accounts saved in SharedPreferences. For a signed-in Firebase user it
 * also starts one-shot reads that fill myUser and infoMessage. A tap runs loginBtn, which shows
 * the loading dialog; loginToView then checks those two records and calls loginToMikrotik, whose
 * background task opens the connection. On success the connection and a MyInfo summary go into
 * companion fields, the form is saved to a slot and MainOptions starts.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import javax.net.SocketFactory

import me.legrange.mikrotik.ApiConnection

class  login : AppCompatActivity() {


    companion object {
        /**
         * Set only in onPostExecute after a successful login, just before saveDataUsers runs; as a
         * companion field it outlives this activity instance and is reachable through the class.
         */
        var account: ApiConnection? =null
        /**
         * Built at the end of saveDataUsers from the signed-in profile, the form fields as typed
         * and infoMessage's timestamp.
         */
        var infoData: MyInfo?=null
        /**
         * Replaced each time userInfoData reads a non-null profile; it stays null until the first
         * read succeeds, and loginToView treats null as a network problem.
         */
        var myUser:UserInfo?=null
    }
    /**
     * Notice record filled by messageInfoData; it is null until the first read returns, and
     * loginToView will not connect while it is null.
     */
    var infoMessage: InfoMessageWearing?=null
    /**
     * Assigned only by showLoadingDialog; loginToView and loginToMikrotik cancel it, so they must
     * run after loginBtn has shown it, or the lateinit access throws.
     */
    internal lateinit var  myDialog: Dialog
    /**
     * Compared with the remote versionApp in onPostExecute: a remote value of "3.0" gives 3.0 >
     * 2.9, so message1 is shown and the connection is not stored.
     */
    val myVersionApp = 2.9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val rG = findViewById<RadioGroup>(R.id.radioGroupLogin)
        // Default port text, kept unless slot 1 holds an account.
        findViewById<EditText>(R.id.text_port_accountMikrotik_login).setText("8728")
        // Three slot files (AccountWifi, AccountWifi1, AccountWifi2) each hold ipAddress, port,
        // name and Password, and a slot counts as filled when it has a name key. Only slot 1 also
        // prefills the form and gets checked.
        val sharedPreference1= this.getSharedPreferences("AccountWifi",Context.MODE_PRIVATE)
        if (sharedPreference1.contains("name")) {
            findViewById<RadioButton>(R.id.login1User).apply {
                this.isEnabled = true
                this.text ="أسم المستخدم : "+sharedPreference1.all["name"]+" | "+"عنوان الشبكة : " +sharedPreference1.all["ipAddress"]
            }
            rG.check(R.id.login1User)
            findViewById<EditText>(R.id.text_ip_accountMikrotik_login).setText(sharedPreference1.all["ipAddress"].toString())
            // An entry without a port key falls back to 8728.
            findViewById<EditText>(R.id.text_port_accountMikrotik_login).setText((sharedPreference1.all["port"] ?: "8728").toString())
            findViewById<EditText>(R.id.text_name_accountMikrotik_login).setText(sharedPreference1.all["name"].toString())
            findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).setText(sharedPreference1.all["Password"].toString())
        }
        // Slots 2 and 3 only get their button enabled and labelled here; the form is filled from
        // them once the user checks that button.
        val sharedPreference2= this.getSharedPreferences("AccountWifi1", Context.MODE_PRIVATE)
        if (sharedPreference2.contains("name")) {
            findViewById<RadioButton>(R.id.login2User).apply {
                this.isEnabled = true
                this.text ="أسم المستخدم : "+sharedPreference2.all["name"]+" | "+"عنوان الشبكة : " +sharedPreference2.all["ipAddress"]
            }
        }

        val sharedPreference3= this.getSharedPreferences("AccountWifi2", Context.MODE_PRIVATE)
        if (sharedPreference3.contains("name")) {
            findViewById<RadioButton>(R.id.login3User).apply {
                this.isEnabled = true
                this.text ="أسم المستخدم : "+sharedPreference3.all["name"]+" | "+"عنوان الشبكة : " +sharedPreference3.all["ipAddress"]
            }
        }
        // Copies the chosen slot's four values into the form; the final else branch serves slot 3.
        rG.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (R.id.login1User == checkedId) {
                    if (sharedPreference1.contains("name")) {
                        findViewById<EditText>(R.id.text_ip_accountMikrotik_login).setText(sharedPreference1.all["ipAddress"].toString())
                        findViewById<EditText>(R.id.text_port_accountMikrotik_login).setText((sharedPreference1.all["port"] ?: "8728").toString())
                        findViewById<EditText>(R.id.text_name_accountMikrotik_login).setText(sharedPreference1.all["name"].toString())
                        findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).setText(sharedPreference1.all["Password"].toString())
                    }
                }else if (R.id.login2User == checkedId) {
                    if (sharedPreference1.contains("name")) {
                        findViewById<EditText>(R.id.text_ip_accountMikrotik_login).setText(sharedPreference2.all["ipAddress"].toString())
                        findViewById<EditText>(R.id.text_port_accountMikrotik_login).setText((sharedPreference2.all["port"] ?: "8728").toString())
                        findViewById<EditText>(R.id.text_name_accountMikrotik_login).setText(sharedPreference2.all["name"].toString())
                        findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).setText(sharedPreference2.all["Password"].toString())
                    }
                }else{
                    if (sharedPreference1.contains("name")) {
                        findViewById<EditText>(R.id.text_ip_accountMikrotik_login).setText(sharedPreference3.all["ipAddress"].toString())
                        findViewById<EditText>(R.id.text_port_accountMikrotik_login).setText((sharedPreference3.all["port"] ?: "8728").toString())
                        findViewById<EditText>(R.id.text_name_accountMikrotik_login).setText(sharedPreference3.all["name"].toString())
                        findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).setText(sharedPreference3.all["Password"].toString())
                    }
                }
            }
        })
        // With a Firebase user signed in, both records are requested now so they are usually in
        // place before the first tap; the reads are asynchronous and nothing waits for them.
        if (FirebaseAuth.getInstance().currentUser !=null ){
            val myUidUser = FirebaseAuth.getInstance().currentUser!!.uid
            userInfoData(myUidUser)
            messageInfoData()
            findViewById<Button>(R.id.button_account_user).setText("الدخول الى إعدادات الحساب")
        }
        // The same button opens account settings for a signed-in user, or otherwise the sign-in
        // screen with intentType set to fromLogin.
        findViewById<Button>(R.id.button_account_user).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if ( FirebaseAuth.getInstance().currentUser !=null) {
                val intentAccount = Intent(this@login, AccountSetting::class.java)
                startActivity(intentAccount)
                }else{
                    val intentLogin = Intent(this@login, LoginUserNetActivity::class.java)
                    intentLogin.putExtra("intentType","fromLogin")
                    startActivity(intentLogin)
                }
            }
        })
        // The chat screen opens only for a signed-in user; otherwise two toasts ask the user to
        // add an account first.
        findViewById<TextView>(R.id.show_view_chat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ( FirebaseAuth.getInstance().currentUser !=null ) {
                    Toast.makeText(this@login,"هذه المحادثة خاصه بك فقط مع إدارة التطبيق",Toast.LENGTH_SHORT).show()
                    val intentChat = Intent(this@login, ChatMessageUser::class.java)
                    startActivity(intentChat)
                }else{
                    Toast.makeText(this@login,"قم بإضافة حساب خاص بك",Toast.LENGTH_SHORT).show()
                    Toast.makeText(this@login,"حتى تتمكن من التواصل مع إدارة التطبيق",Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * Reads the profile under usersScriptShare/<uid> once. A non-null result sets myUser and shows
     * its username and profile image; a missing node or a cancelled read leaves myUser as it was.
     */
    fun userInfoData(myUidUser:String) {
        val ref = FirebaseDatabase.getInstance().getReference("usersScriptShare/$myUidUser")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val value = snapshot.getValue(UserInfo::class.java)
                if (value != null) {
                    myUser = value
                    findViewById<TextView>(R.id.textView_name_login).text = value.username
                    Picasso.get().load(value.profileImageUrl).into(findViewById<CircleImageView>(R.id.imageview_Account))
                }
            }
            override fun onCancelled(error: DatabaseError) {
            }
        })

    }

    /**
     * Reads the shared notice at infoMessageUser once into infoMessage, by the same rule: a null
     * or failed read keeps the previous value.
     */
    fun messageInfoData() {
        val ref = FirebaseDatabase.getInstance().getReference("infoMessageUser")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val value = snapshot.getValue(InfoMessageWearing::class.java)
                if (value != null) {
                    infoMessage = value
                }
            }
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }
    /**
     * Decides whether to connect. With freeApp "Yes" it connects at once; otherwise the profile
     * must be loaded, and an active user connects while an inactive one connects only when
     * messageUser is empty or "Nothing". Each refusing path cancels the dialog and shows a toast.
     */
    fun loginToView() {
        val message = infoMessage
        if (message != null) {
            if(message.freeApp == "Yes"){
                loginToMikrotik()
            }else{
                val user = myUser
                if (user != null) {
                    if (user.active == "Yes") {
                        loginToMikrotik()
                        // For an active user, the personal message appears as the connection
                        // starts, unless the notice type is "error" or the message is "Nothing".
                        if (infoMessage!!.typeMessage != "error"  ) {
                            if (myUser!!.messageUser != "Nothing"){
                        Toast.makeText(applicationContext, myUser!!.messageUser, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        // An inactive user with a real message sees it and is not connected.
                        if ((myUser!!.messageUser !="")&&(myUser!!.messageUser != "Nothing")){
                            myDialog.cancel()
                            Toast.makeText(applicationContext, myUser!!.messageUser, Toast.LENGTH_LONG).show()
                        }else{
                            myDialog.cancel()
                            loginToMikrotik()
                        }
                    }
                } else {
                    myDialog.cancel()
                    Toast.makeText(applicationContext, "تأكد من وجود أتصال أنترنت في الشبكة", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            myDialog.cancel()
            Toast.makeText(applicationContext, "تأكد من وجود أتصال أنترنت في الشبكة", Toast.LENGTH_LONG).show()
        }
        // Both records are read again after each attempt, whatever path it took, so the next tap
        // sees fresh data; this attempt has already used the older copies. loginBtn calls this
        // only with a signed-in user, so the uid is present.
        val myUidUser = FirebaseAuth.getInstance().currentUser!!.uid
        userInfoData(myUidUser)
        messageInfoData()
    }

    fun loginToMikrotik(){
        // The form is read when the task object is built; onPostExecute then runs on the UI thread
        // once doInBackground returns.
        val myAsync = object :loginAccount(findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString(),findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString(),findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString(),findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()){
            override fun onPostExecute(result: ApiConnection?) {
                super.onPostExecute(result)
                // A null result means connecting, logging in or the connected check failed.
                if ( result !=null){
                    // The checks run in order: newer remote version, error notice, missing
                    // profile. Only when none of them applies is the connection kept.
                    if (infoMessage!!.versionApp.toDouble() > myVersionApp){
                            myDialog.cancel()
                            Toast.makeText(applicationContext, infoMessage!!.message1, Toast.LENGTH_LONG).show()
                    }else if (infoMessage!!.typeMessage == "error") {
                        myDialog.cancel()
                        Toast.makeText(applicationContext, infoMessage!!.message2, Toast.LENGTH_LONG).show()
                    }else if (myUser == null) {
                        // a free app lets the login start before the account's profile is read
                        myDialog.cancel()
                        Toast.makeText(applicationContext, "تأكد من وجود أتصال أنترنت في الشبكة", Toast.LENGTH_LONG).show()
                    }else{
                        myDialog.cancel()
                        // Inactive users without a personal message are warned, but still connected
                        if ((myUser!!.active != "Yes") && ((myUser!!.messageUser == "") || (myUser!!.messageUser == "Nothing"))){
                            Toast.makeText(applicationContext, infoMessage!!.message2, Toast.LENGTH_LONG).show()
                        }
                        // Stored before saveDataUsers, which then opens MainOptions.
                        login.account=result
                        saveDataUsers()
                    }
                }else{
                    myDialog.cancel()
                    Toast.makeText(applicationContext, "تأكد من البيانات الخاصة بالشبكة", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Only a whole-number port starts the task, so portNumber!!.toInt() in doInBackground gets
        // a parsable value. For example, "8728" runs, while "87a" or an empty field stops here.
        val checkPort =findViewById<EditText>(R.id.text_port_accountMikrotik_login).text.toString().toIntOrNull()

        if( checkPort != null) {
            myAsync.execute()
        }else{
            myDialog.cancel()
            Toast.makeText(applicationContext, "تأكد من بيانات Port", Toast.LENGTH_LONG).show()
        }
}

    /**
     * Takes a View so it can serve as a click handler. It shows the dialog first, and every later
     * path relies on that to cancel it.
     */
    fun loginBtn(view: View) {
        showLoadingDialog()
        if ( FirebaseAuth.getInstance().currentUser !=null ) {
            loginToView()
        }else{
            myDialog.cancel()
            Toast.makeText(applicationContext, "أولاً يجب عليك تسجيل حساب مستخدم لهذا التطبيق", Toast.LENGTH_LONG).show()
        }
    }

    fun showLoadingDialog() {
        // custom dialog
        myDialog = Dialog(this)
        // Must come before setContentView, as Android throws when a window feature is requested
        // after content is set.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        // Touches outside the dialog do not dismiss it.
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }


    /**
     * Saves the form to a slot and then opens MainOptions. The first branch runs when any slot
     * button was disabled at onCreate, meaning that slot was empty then. Otherwise the checked
     * slot is overwritten, and with none checked nothing is saved.
     */
    fun saveDataUsers() {
        val rG = findViewById<RadioGroup>(R.id.radioGroupLogin)
        val sharedPreference1= this.getSharedPreferences("AccountWifi",Context.MODE_PRIVATE)
        val sharedPreference2= this.getSharedPreferences("AccountWifi1", Context.MODE_PRIVATE)
        val sharedPreference3= this.getSharedPreferences("AccountWifi2", Context.MODE_PRIVATE)
        // The enabled flags are set only in onCreate, so during one visit a slot filled here still
        // counts as free for this test. After a first save into slot 1, the next save in the same
        // visit goes on to the slot 2 check.
        if(!(findViewById<RadioButton>(R.id.login1User).isEnabled) || !(findViewById<RadioButton>(R.id.login2User).isEnabled) || !(findViewById<RadioButton>(R.id.login3User).isEnabled)){
            // Store in the first free slot, unless it repeats an account already saved
            if (!sharedPreference1.contains("name")) {
                // Each key is written by its own edit() and synchronous commit().
                sharedPreference1.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
                sharedPreference1.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
                sharedPreference1.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
                sharedPreference1.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
            }else if (!sharedPreference2.contains("name") && !((sharedPreference1.all["name"].toString()==findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()) && (sharedPreference1.all["Password"].toString()== findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()) && (sharedPreference1.all["ipAddress"].toString()== findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()))) {
                sharedPreference2.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
                sharedPreference2.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
                sharedPreference2.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
                sharedPreference2.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
            }else if (!sharedPreference3.contains("name")) {
                // Slot 3 is written only if the form repeats neither slot 2 nor slot 1. For a
                // missing key, all[...].toString() gives the text "null", so an empty slot 2 is
                // compared against that text.
                if (!((sharedPreference2.all["name"].toString()==findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()) && (sharedPreference2.all["Password"].toString()== findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()) && (sharedPreference2.all["ipAddress"].toString()== findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString())) ) {
                    if (!((sharedPreference1.all["name"].toString()==findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()) && (sharedPreference1.all["Password"].toString()== findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()) && (sharedPreference1.all["ipAddress"].toString()== findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString())) ) {
                        sharedPreference3.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
                        sharedPreference3.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
                        sharedPreference3.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
                        sharedPreference3.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
                    }
                }
            }
        }else if(rG.checkedRadioButtonId == R.id.login1User){
            // All three buttons enabled means every slot was filled at onCreate, so the checked
            // one is overwritten, which records a changed password or port.
            sharedPreference1.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
            sharedPreference1.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
            sharedPreference1.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
            sharedPreference1.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
        }else if(rG.checkedRadioButtonId == R.id.login2User){
            sharedPreference2.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
            sharedPreference2.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
            sharedPreference2.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
            sharedPreference2.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
        }else if(rG.checkedRadioButtonId == R.id.login3User){
            sharedPreference3.edit().putString("ipAddress", findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString()).commit()
            sharedPreference3.edit().putString("port", findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString()).commit()
            sharedPreference3.edit().putString("name", findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString()).commit()
            sharedPreference3.edit().putString("Password", findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString()).commit()
        }

        // onPostExecute calls this only after dereferencing infoMessage and checking myUser for
        // null, so both are present here.
        infoData = MyInfo(
                myUser!!.uid, myUser!!.username,
            findViewById<EditText>(R.id.text_name_accountMikrotik_login).text?.toString() ?: "",
            findViewById<EditText>(R.id.text_passowrd_accountMikrotik_login).text?.toString() ?: "",
            findViewById<EditText>(R.id.text_ip_accountMikrotik_login).text?.toString() ?: "",
            findViewById<EditText>(R.id.text_port_accountMikrotik_login).text?.toString() ?: "", infoMessage!!.timestamp)
        // Starts whichever slot branch ran, including when nothing was saved.
        startActivity(Intent(this, MainOptions::class.java))
    }


    /**
     * Open so that loginToMikrotik can subclass it with its own onPostExecute; the four strings
     * come straight from the form.
     */
    open class loginAccount(val ipAddreiss:String?,val nameAccount:String?, val passwordAccount:String?, val portNumber:String?): AsyncTask<Unit, Unit, ApiConnection?>() {
        override fun doInBackground(vararg params: Unit?): ApiConnection? {
            var accountx: ApiConnection? = null
            try {
                // Connects with the platform's default socket factory and then logs in. The
                // connection is returned only if it still reports connected.
                accountx = ApiConnection.connect(SocketFactory.getDefault(),ipAddreiss, portNumber!!.toInt(),65000)
                accountx.login(nameAccount, passwordAccount)
               if (accountx.isConnected()) {
                   return accountx
               }

            } catch (e: Exception) {
                // Any failure, including a bad port number or a rejected login, is only printed
                // and falls through to the null return.
                try {
                    println("Error :"+e.toString())
                } catch (e1: Exception) {
                    println("Error1 :"+e1.toString())
                }
            }
            // A connection that was opened but not returned is closed, and errors from closing are
            // ignored.
            try { accountx?.close() } catch (e: Exception) {}
            return null
        }
    }
}

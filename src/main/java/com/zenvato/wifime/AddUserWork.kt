/*
 * Creates or edits a work account made of a name, a password and a comma-separated list of work
 * ids picked with checkboxes. When the "editeUser" extra is "true", onCreate loads the account
 * from allUserWork, locks the name and password fields and pre-checks the stored ids. addUser
 * validates the input and shows the loading dialog, then starts a chain of database callbacks that
 * all cancel that dialog. A new account is first looked up in usersWork and saved only if absent,
 * while an edit is saved directly. Each save writes usersWork first and, after that succeeds, an
 * admin copy.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_add_user_work.*

class AddUserWork : AppCompatActivity() {
    // Assigned only in showLoadingDialog, and every database callback cancels it, so the dialog
    // must be shown before any save or lookup starts, or cancel throws for an uninitialized
    // lateinit.
    internal lateinit var myDialog: Dialog
    var userWork: AccountOfUser?=null
    var serialNumber=""
    // Holds the selected ids as strings in click order, kept in step with the checkboxes by
    // getIdWork; idWork is its comma-joined form saved with the account.
    val arrayIdWork = arrayListOf<String>()
    var idWork: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user_work)
        serialNumber= MainOptions.serialNumberDevice
        // The double-bang throws if the activity is started with no extras at all.
        if (intent.extras!!.getString("editeUser") == "true") {
          userWork=allUserWork.userWork
            txt_userAccount.setText(userWork!!.username)
            txt_userAccount.isEnabled=false
            txt_passwordAccount.setText(userWork!!.passowrd)
            txt_passwordAccount.isEnabled=false
            btn_add_UserWork.text = "تعديل الحساب"
            // Example: a stored idWork of "0,3,12" checks checkBox1, checkBox4 and checkBox13 and
            // fills arrayIdWork with the same three ids; ids outside 0 to 19 are kept in the list
            // but check no box.
            val id = userWork!!.idWork.split(",")
            for (i in id){
                arrayIdWork.add(i)
                 when(i){
                    "0"-> checkBox1.isChecked=true
                    "1"-> checkBox2.isChecked=true
                    "2"-> checkBox3.isChecked=true
                    "3"-> checkBox4.isChecked=true
                    "4"-> checkBox5.isChecked=true
                    "5"-> checkBox6.isChecked=true
                    "6"-> checkBox7.isChecked=true
                    "7"-> checkBox8.isChecked=true
                    "8"-> checkBox9.isChecked=true
                    "9"-> checkBox10.isChecked=true
                    "10" -> checkBox11.isChecked=true
                    "11" -> checkBox12.isChecked=true
                    "12" -> checkBox13.isChecked=true
                    "13" -> checkBox14.isChecked=true
                    "14" -> checkBox15.isChecked=true
                    "15" -> checkBox16.isChecked=true
                    "16" -> checkBox17.isChecked=true
                    "17" -> checkBox18.isChecked=true
                    "18" -> checkBox19.isChecked=true
                    "19" -> checkBox20.isChecked=true

                }
            }
            // Copied unchanged so that saving an edit without touching any checkbox keeps the
            // stored list.
            idWork = userWork!!.idWork
        }

    }

    fun showLoadingDialog() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")

        myDialog.setCanceledOnTouchOutside(false)

        myDialog.show()
    }

    // Writes under the signed-in user's uid, or under a freshly generated push key when nobody is
    // signed in; only this step's success dismisses the dialog and closes the screen.
    private fun saveUserToAdminData(userAccount: AccountOfUser) {
        val admin = FirebaseAuth.getInstance()
        var uId= admin.uid
        if (uId== null){
            val ref = FirebaseDatabase.getInstance().reference.push()
            uId = "${ref.key}"
        }
        // The key joins username and password with no separator, e.g. "ali" and "123" give
        // "ali123".
        val reference = FirebaseDatabase.getInstance().getReference("usersAdminWork/$uId/${userAccount.username}${userAccount.passowrd}")
        reference.setValue(userAccount).addOnSuccessListener {
            myDialog.cancel()
            Toast.makeText(applicationContext,"تمت العملية بنجاح",Toast.LENGTH_LONG).show()
            finish()
        }.addOnFailureListener {
            Toast.makeText(applicationContext,"حدث خطأ تأكد من إتصالك بالأنترنت",Toast.LENGTH_LONG).show()
            myDialog.cancel()

        }
    }

    // setValue replaces whatever is stored at the key, which is how an edit overwrites the old
    // record; on failure the admin copy is never written.
    private fun saveUserToFirebaseDatabase(userAccount: AccountOfUser) {
        val reference = FirebaseDatabase.getInstance().getReference("usersWork/${userAccount.username}${userAccount.passowrd}")
        reference.setValue(userAccount).addOnSuccessListener {
        saveUserToAdminData(userAccount)
        }
            .addOnFailureListener {
                Toast.makeText(applicationContext,"حدث خطأ تأكد من إتصالك بالأنترنت",Toast.LENGTH_LONG).show()
                myDialog.cancel()

            }
    }

    // Reads the key once: a null value means the name and password pair is free and the save chain
    // starts, anything else stops with a warning, and a cancelled read only closes the dialog.
    fun getFindUser(userAccount: AccountOfUser) {

        val registeredUserReference = FirebaseDatabase.getInstance().getReference("usersWork")
            .child("${userAccount.username}${userAccount.passowrd}")
        registeredUserReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val accountOfUser: AccountOfUser? = snapshot.getValue(AccountOfUser::class.java)
                    if (accountOfUser == null) {
                        saveUserToFirebaseDatabase(userAccount)

                    } else {
                        myDialog.cancel()
                        Toast.makeText(
                            applicationContext,
                            "قم بأدخال حساب أخر قد يكون هذا الحساب مستخدم",
                            Toast.LENGTH_LONG).show()
                    }
                }

                override fun onCancelled(snapshotError: DatabaseError) {

                    return  myDialog.cancel()
                }
            }
        )
    }

    fun addUser(view: View) {
        val user = txt_userAccount.text.toString()
        val password = txt_passwordAccount.text.toString()

        // the name and password make the account's database key, which may not hold these
        if ((user + password).any { it in ".#$[]" }) {
            Toast.makeText(this, "لا يمكن أن يحتوي الأسم أو كلمة المرور على . # $ [ ]", Toast.LENGTH_SHORT).show()
        } else if (user.isNotEmpty() && password.isNotEmpty()) {
            val admin = FirebaseAuth.getInstance()
            // The uid stored in the record is worked out here, and saveUserToAdminData works it
            // out again, so with no signed-in user each call draws a different push key.
            var uId= admin.uid
            if (uId== null){
                val ref = FirebaseDatabase.getInstance().reference.push()
                uId = "${ref.key}"
            }
            showLoadingDialog()
            // An edit skips the duplicate lookup and reuses the stored name, password and serial
            // number, so only idWork can change.
            if (intent.extras!!.getString("editeUser") == "true" && userWork!=null) {
                saveUserToFirebaseDatabase(AccountOfUser(uId,userWork!!.username,userWork!!.passowrd,
                    userWork!!.serialNumber,"Yes",idWork))
            }else {
                getFindUser(
                    AccountOfUser(
                        uId,
                        txt_userAccount.text.toString(),
                        txt_passwordAccount.text.toString(),
                        serialNumber,
                        "Yes",
                        idWork
                    )
                )
            }
        } else {
            Toast.makeText(this, "قم بإكمال البيانات", Toast.LENGTH_SHORT).show()
        }
    }

    // Rebuilds the comma-separated list of selected work ids from the checkbox tags
    fun getIdWork(view: View) {
       // The tag is the id text, e.g. checking tag "4" when the list holds 0 and 3 gives "0,3,4";
       // unchecking removes the first matching entry.
       if ((view as CheckBox).isChecked){
           arrayIdWork.add("${view.tag}")
       }else{
           arrayIdWork.remove("${view.tag}")
       }
        // The string is rebuilt from the whole list on every click, with commas only between
        // entries.
        idWork=""
        for (i in arrayIdWork){
            if (idWork!="")
             idWork+=","+i else idWork+=i
        }
    }

}

/*
 * Signs a user in with email and password through FirebaseAuth. On success it clears the task and
 * opens MainOptions or login, depending on the intentType extra the activity was started with. The
 * register link passes the same extra on to RegisterUserNetActivity. performLogin shows a loading
 * dialog before the asynchronous sign-in, and the listeners dismiss it.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth

class LoginUserNetActivity : AppCompatActivity() {
    internal lateinit var myDialog : Dialog
    var type =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_user_net)

        val intent = intent
        // The activity must be started with extras; if there are none, this call throws.
        type = intent.extras.getString("intentType")

        findViewById<Button>(R.id.login_button_login).setOnClickListener {
            performLogin()
        }

        findViewById<TextView>(R.id.register_new_account_loginUser).setOnClickListener {
            var intent = Intent(this, RegisterUserNetActivity::class.java)
            intent.putExtra("intentType",type)
            startActivity(intent)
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

    private fun performLogin() {
        val email = findViewById<EditText>(R.id.email_edittext_login).text.toString()
        val password = findViewById<EditText>(R.id.password_edittext_login).text.toString()

        // If either field is empty, only a toast is shown and no sign-in is attempted.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            // Shown before the sign-in call because both listeners call myDialog.cancel(), and
            // that lateinit field is only set here.
            showLoadingDialog()
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener {
                        // A failed task returns here without closing the dialog; the failure
                        // listener below closes it and shows the error toast.
                        if (!it.isSuccessful) return@addOnCompleteListener
                        // else if successful
                        myDialog.cancel()
                        // Only the exact value "fromMain" leads to MainOptions; any other value
                        // leads to login.
                        if (type == "fromMain"){
                            val intent = Intent(this, MainOptions::class.java)
                            // NEW_TASK together with CLEAR_TASK finishes the existing activities,
                            // so Back does not return to this login screen.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }else{
                            val intent = Intent(this, login::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }

                    }
                    .addOnFailureListener {
                        myDialog.cancel()
                        Toast.makeText(this, "خطاء في البيانات المدخلة", Toast.LENGTH_SHORT).show()
                    }
        } else {
            Toast.makeText(this, "قم بإكمال البيانات", Toast.LENGTH_SHORT).show()

        }
    }
}

/*
 * Start screen with two login paths: one button starts the login activity and the other starts
 * LoginUserWork, each on top of this screen. Both button ids must exist in activity_welcome_app,
 * or the setOnClickListener calls fail.
 */
package com.zenvato.wifime

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

class WelcomeApp : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_welcome_app)

        val btnLoginAdmin = findViewById<Button>(R.id.button_login_typeAdmin)
        val btnLoginSell = findViewById<Button>(R.id.button_login_typeWork)

        btnLoginAdmin.setOnClickListener{
            val intent  = Intent(this, login::class.java)
            startActivity(intent)
        }


        btnLoginSell.setOnClickListener{
            val intent  = Intent(this, LoginUserWork::class.java)
            startActivity(intent)
        }

    }



}

/*
 * Registers a new account from an email, password, username and an optional photo. performRegister
 * shows a loading dialog and creates the Firebase Auth user. When that succeeds,
 * uploadImageToFirebaseStorage stores the photo and hands its URL to saveUserToFirebaseDatabase.
 * That method writes a UserInfo record and opens the next screen, which depends on the
 * "intentType" extra read in onCreate. The loading dialog is cancelled when account creation fails
 * or when the database write finishes.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

import kotlinx.android.synthetic.main.activity_register_user_net.*

import java.io.ByteArrayOutputStream
import java.util.UUID

class RegisterUserNetActivity : AppCompatActivity() {
    /**
     * Assigned only in showLoadingDialog. performRegister calls that before starting the auth
     * request, so the listeners that cancel the dialog always find it set.
     */
    internal lateinit var myDialog: Dialog
    /**
     * Stays null until the picker returns a photo, and null makes the upload step fall back to the
     * default image URL.
     */
    var selectedPhotoUri: Uri? = null
    /**
     * The value "fromMain" sends the user to MainOptions after saving; any other value sends them
     * to login.
     */
    var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_net)
        val intent = intent
        // The launching intent must carry extras, because the string is read straight from them.
        val typeValue = intent.extras.getString("intentType")
        type = typeValue
        register_button_userAcount.setOnClickListener { performRegister() }
        back_to_register_textview.setOnClickListener { finish() }
        selectphoto_button_register.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, 0)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the picker started with request code 0 counts, so cancelling
        // the picker keeps any earlier selection.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            selectedPhotoUri = data.data
            // The decoded bitmap goes into the image view, and the upload later reads its pixels
            // back from that view, not from the URI.
            val bipmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedPhotoUri)

            selectphoto_imageview_register.setImageBitmap(bipmap)


        }
    }

    private fun performRegister() {
        val email = email_edittext_register.text.toString()
        val password = password_edittext_register.text.toString()

        // If either field is empty, the method stops before the dialog opens or any network call
        // is made.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "قم بإكمال البيانات", Toast.LENGTH_SHORT).show()
            return
        }
        showLoadingDialog()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener {

                // A failed task reaches this listener as well as the failure listener below, so
                // this one only returns and the failure listener handles the dialog and the
                // message.
                if (!it.isSuccessful) {
                    return@addOnCompleteListener
                }
                uploadImageToFirebaseStorage()
            }
            .addOnFailureListener {
                myDialog.cancel()
                Toast.makeText(this, "قم بإدخال حساب أخر", Toast.LENGTH_SHORT).show()
            }

    }

    private fun uploadImageToFirebaseStorage() {
        // Without a selected photo, or if the upload fails, the default placeholder image is used
        if (selectedPhotoUri == null) {
            saveUserToFirebaseDatabase("https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/images%2Fuser-placeholder.jpg?alt=media&token=TOKEN_PLACEHOLDER")
        } else {
            // The cast relies on onActivityResult having put a bitmap into the view whenever
            // selectedPhotoUri is set.
            val bitmapDrawble = selectphoto_imageview_register!!.drawable.current as BitmapDrawable
            val bitmap = bitmapDrawble.bitmap

            val baos = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value of 10 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos)
            val data = baos.toByteArray()

            // A random UUID as the file name keeps each upload from overwriting another under
            // /images.
            val filename = UUID.randomUUID().toString()
            val ref = FirebaseStorage.getInstance().getReference("/images/$filename")


            ref.putBytes(data)
                .addOnSuccessListener {
                    // The upload and the URL lookup are two separate tasks. If either one fails,
                    // the default URL is saved instead, so the user record is still written.
                    ref.downloadUrl.addOnSuccessListener {
                        saveUserToFirebaseDatabase(it.toString())
                    }.addOnFailureListener {
                        saveUserToFirebaseDatabase("https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/images%2Fuser-placeholder.jpg?alt=media&token=TOKEN_PLACEHOLDER")
                    }
                }.addOnFailureListener {
                    saveUserToFirebaseDatabase("https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/images%2Fuser-placeholder.jpg?alt=media&token=TOKEN_PLACEHOLDER")
                }
        }

    }

    fun showLoadingDialog() {
        // A new dialog is built on every call; touching outside it does not close it.
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }

    private fun saveUserToFirebaseDatabase(profileImageUrl: String) {
        var userKey =
            FirebaseAuth.getInstance().uid ?: FirebaseDatabase.getInstance().reference.push().key.toString()

        val ref =
            FirebaseDatabase.getInstance().getReference("usersScriptShare/$userKey")
        // The username comes from the form and the image URL from the upload step; the other three
        // arguments are fixed literals.
        val user = UserInfo(
            userKey,
            username_edittext_register.text.toString(),
            profileImageUrl,
            "",
            "No",
            "Nothing"
        )
        // setValue replaces anything already stored at this path.
        ref.setValue(user)
            .addOnSuccessListener {
                myDialog.cancel()

                if (type == "fromMain") {
                    val intent = Intent(this, MainOptions::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back
                    // cannot return to the registration screen.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    val intent = Intent(this, login::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }


            }
            .addOnFailureListener {
                // On a failed write the dialog closes and the user stays on this screen with no
                // message shown.
                myDialog.cancel()
            }

    }
}

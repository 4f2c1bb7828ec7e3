/*
 * Shows and edits the signed-in user's profile record stored under usersScriptShare/<uid> in
 * Firebase Realtime Database. onCreate loads that record once into myUser, which the later actions
 * read: its username and photo fill the form, and the activation button is enabled only while
 * active is not "Yes". A picked gallery image is shown in the circle view and remembered in
 * selectedPhotoUri; updateAccount then uploads it to Firebase Storage and, whether or not that
 * upload succeeds, writes the whole record back through saveUserToFirebaseDatabase. All dialogs
 * share the single myDialog field, so the save callbacks close whichever dialog was opened last,
 * normally the loading dialog.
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
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.util.UUID

class AccountSetting : AppCompatActivity() {
    /**
     * Reassigned by every dialog-opening method; saveUserToFirebaseDatabase cancels it, so a
     * dialog must have been created before any save runs.
     */
    internal lateinit var myDialog: Dialog
    //first name dialog
    internal lateinit var txtNameUser: TextView
    internal lateinit var txtScriptUser: TextView
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    internal lateinit var circleImage: CircleImageView
    internal lateinit var txtShowActive: EditText
    /**
     * Null means no new photo was picked, which makes uploadImageToFirebaseStorage skip the
     * Storage upload and keep the stored URL.
     */
    var selectedPhotoUri: Uri? =null
    //my user
    var myUser: UserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)
        //getMyUser
        val mAuth = FirebaseAuth.getInstance()
        // Only a signed-in user's record is fetched; otherwise myUser stays null and updateAccount
        // does nothing.
        if (mAuth.currentUser != null)
        {
            val currentUser = FirebaseAuth.getInstance().currentUser!!
            val myUidUser = currentUser.uid
            userInfoData(myUidUser)
        }
        //change photo
        val btnChangePhoto = findViewById<Button>(R.id.changePhoto_button_accountSetting)
        btnChangePhoto.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(intent, 0)
        }
        //back to update
        val backToUpdate = findViewById<TextView>(R.id.back_to_update_accountSetting)
        backToUpdate.setOnClickListener {
            finish()
        }
    }
    fun getAllUsersWork(view: View) {
        val intent = Intent(this, allUserWork::class.java)
        startActivity(intent)
    }
    //my user values
    fun userInfoData(myUidUser:String)
    {
        // A cached record skips the network read; when called from onCreate, myUser is still null,
        // so the database is read.
        if(myUser==null)
        {
            val refMyUser = FirebaseDatabase.getInstance().getReference("usersScriptShare/$myUidUser")
            // The read is asynchronous and one-shot, so the form is filled only once the callback
            // arrives, and later remote changes are not tracked.
            refMyUser.addListenerForSingleValueEvent(object :ValueEventListener{
                override fun onCancelled(p0: DatabaseError) {

                }

                override fun onDataChange(p0: DataSnapshot) {
                    val user = p0.getValue(UserInfo::class.java)
                    if(user != null)
                    {
                        myUser = user
                        // Any value other than exactly "Yes" counts as inactive and wires the
                        // button to the activation dialog.
                        if(myUser!!.active != "Yes")
                        {
                            val enableBtnActive = findViewById<Button>(R.id.btnActiveUser)
                            enableBtnActive.isEnabled = true
                            findViewById<Button>(R.id.btnActiveUser).setOnClickListener {
                                showDiaAddTemplate()
                            }

                        }else{
                            // An active account only gets a fixed button label, and no click
                            // listener is attached.
                            findViewById<Button>(R.id.btnActiveUser).text = "حساب مفعل"
                        }
                        findViewById<EditText>(R.id.username_edit_accountSetting).setText(user.username)
                        //update photo
                        val imageUrl = user.profileImageUrl
                        val displayImage = findViewById<CircleImageView>(R.id.changePhoto_imageView_accountSetting)
                        // Picasso fetches the URL in the background and sets the image when it
                        // arrives.
                        Picasso.get().load(imageUrl).into(displayImage)
                    }
                }
            })
        }else{
            findViewById<EditText>(R.id.username_edit_accountSetting).setText(myUser!!.username)
            //update photo
            val imageUrl = myUser!!.profileImageUrl
            val displayImage = findViewById<CircleImageView>(R.id.changePhoto_imageView_accountSetting)
            Picasso.get().load(imageUrl).into(displayImage)
        }
    }

    //to change photo
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, empty results and other request codes leave the current photo and
        // selectedPhotoUri unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data!=null)
        {
            selectedPhotoUri = data.data
            // The decoded bitmap goes into the circle view, and uploadImageToFirebaseStorage later
            // reads the image back from that view rather than from the URI.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver,selectedPhotoUri)
            findViewById<CircleImageView>(R.id.changePhoto_imageView_accountSetting).setImageBitmap(bitmap)
        }
    }
    fun showLoadingDialog() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        // Tapping outside does not close it; it stays up until a save callback cancels myDialog.
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }
    //cancel account
    fun signOutAccount(view: View) {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_sign_out_account)
        myDialog.setTitle("my Seventh Dialog")
        //definration OBJ
        txtNameUser = myDialog.findViewById(R.id.usernameWelcome_sayHollo_scriptShare)
        txtScriptUser = myDialog.findViewById(R.id.textview_from_script)
        btnOk = myDialog.findViewById(R.id.run_button_script)
        btnOk.setOnClickListener {
            // Signing out and then finishing returns to the previous screen with no user.
            FirebaseAuth.getInstance().signOut()
            myDialog.cancel()
            finish()
        }
        btnNo = myDialog.findViewById(R.id.cancelRun_button_script)
        btnNo.setOnClickListener {
            myDialog.cancel()
        }
        //sow dielog
        myDialog.show()

        // Uses the cached record if onCreate's read has finished; otherwise it reads the record
        // itself, and currentUser!! assumes a signed-in user.
        if(myUser != null)
        {
            txtNameUser.text = myUser!!.username
            val imageUrl = myUser!!.profileImageUrl
            circleImage = myDialog.findViewById(R.id.circleImage)
            Picasso.get().load(imageUrl).into(circleImage)
        }else{
            val currentUser = FirebaseAuth.getInstance().currentUser!!
            val uidMyUser = currentUser.uid
            //getValue values from dataBase
            val refUser =
                    FirebaseDatabase.getInstance().getReference("usersScriptShare/$uidMyUser")
            refUser.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {

                }

                override fun onDataChange(p0: DataSnapshot) {
                    val user = p0.getValue(UserInfo::class.java)
                    if (user != null) {
                        txtNameUser.text = user.username
                        val imageUrl = user.profileImageUrl
                        circleImage = myDialog.findViewById(R.id.circleImage)
                        Picasso.get().load(imageUrl).into(circleImage)
                    }
                }
            })
        }
        }
    fun updateAccount(view: View) {
        // Until the profile record has loaded, the update button has no effect.
        if(myUser != null)
        {
            uploadImageToFirebaseStorage()
        }
    }

    //active Dialog show
    fun showDiaAddTemplate() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_addpoint_sale)
        myDialog.setTitle("my 15 Dialog")
        //definration OBJ
        txtShowActive = myDialog.findViewById(R.id.namePointSaleAdd)
        txtNameUser = myDialog.findViewById(R.id.addedShow)
        txtNameUser.setText("تفعيل الحساب")
        txtShowActive.hint = "ضع الكود الخاص بك"
        btnOk = myDialog.findViewById(R.id.addPointSaleBtn)
        btnOk.text = "تأكيد"
        btnOk.setOnClickListener {
            // The typed text is passed as-is, without trimming, so surrounding spaces make the
            // comparison fail.
            val codeActiveUser = txtShowActive.text.toString()
            activeAccount(codeActiveUser)
            myDialog.cancel()
        }
        btnNo = myDialog.findViewById(R.id.cancelPointSaleBtn)
        btnNo.setOnClickListener {
            myDialog.cancel()
        }
        myDialog.show()
    }
    //active account
    fun activeAccount(codeActive: String) {
        // A local copy lets the checks below use the value without the !! operator.
        val localMyUser = myUser
        if(localMyUser != null)
        {
            if(localMyUser.active!="Yes" )
            {
                // the stored code has the form "code:<value>"
                if(localMyUser.codeActive.contains("code:"))
                {
                   // Splitting on ":" means that a stored "code:4821" gives ["code", "4821"], so
                   // typing 4821 matches; only the piece after the first colon is compared.
                   val codeActiveFromUsite = localMyUser.codeActive.split(":")
                    if(codeActive==codeActiveFromUsite[1])
                    {
                        //active
                        showLoadingDialog()
                        // The cached object is changed in place because saveUserToFirebaseDatabase
                        // reads codeActive, active and messageUser from myUser.
                        localMyUser.active = "Yes"
                        localMyUser.codeActive="serialNumber"
                        localMyUser.messageUser = "Nothing"
                        // Keeps the stored photo URL, but the username is taken from the edit
                        // field, so any unsaved name edit is also written.
                        saveUserToFirebaseDatabase(localMyUser.profileImageUrl)
                    }else{
                        Toast.makeText(applicationContext,"هذا الكود غير صالح لحسابك",Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(applicationContext,"تواصل مع إدارة التطبيق لإعطائك كود التفعيل",Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    //upload image
    private fun uploadImageToFirebaseStorage() {
        showLoadingDialog()
        // With no newly picked photo, the record is saved straight away with the existing URL.
        if(selectedPhotoUri == null)
        {
            saveUserToFirebaseDatabase(myUser!!.profileImageUrl)
        }else {
            //save image to firebase
            val displayImage = findViewById<CircleImageView>(R.id.changePhoto_imageView_accountSetting)
            //save Bitmap photo
            val drawable = displayImage.drawable
            val currentDrawable = drawable.current
            // setImageBitmap in onActivityResult leaves a BitmapDrawable in the view, which this
            // cast relies on.
            val bitmapToDrawable = currentDrawable as BitmapDrawable
            val bitmap = bitmapToDrawable.bitmap
            val outputStrim = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument does not lower the image quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStrim)
            //filName
           val filName = UUID.randomUUID().toString()
            val refStrorage = FirebaseStorage.getInstance().getReference("/images/$filName")
            refStrorage.putBytes(outputStrim.toByteArray())
                    .addOnSuccessListener {
                        // A successful upload is followed by a second asynchronous request for the
                        // public download URL, which is what gets stored.
                        refStrorage.downloadUrl.addOnSuccessListener {
                            //upload image successful
                            saveUserToFirebaseDatabase(it.toString())
                        }.addOnFailureListener {
                            // If the download URL cannot be fetched, the old URL is kept so that
                            // the name change is still saved.
                            saveUserToFirebaseDatabase(myUser!!.profileImageUrl)
                        }
                    }
                    .addOnFailureListener {
                        // If the upload fails, the old URL is kept so that the name change is
                        // still saved.
                        saveUserToFirebaseDatabase(myUser!!.profileImageUrl)
                    }
        }
    }
    //to save User To FirebaseDatabase
    internal fun saveUserToFirebaseDatabase(profileImageUrl : String )
    {
        //update
        val mAuth = FirebaseAuth.getInstance()
        // Normally the signed-in uid, so the existing record is overwritten in place.
        var userKey = mAuth.uid
        if (userKey==null)
        {
            //getKey
            val ref = FirebaseDatabase.getInstance().reference.push()
            // Without a signed-in user, a generated push key becomes the path, which writes a new
            // record instead of updating one.
            userKey = ref.key.toString()
        }
        //save
        val uid = userKey
        val refDatabaseUserShare = FirebaseDatabase.getInstance().getReference("usersScriptShare/$uid")
       //update user photo
        val usernameEdit = findViewById<EditText>(R.id.username_edit_accountSetting).text.toString()
        val codeActive = myUser!!.codeActive
        val active = myUser!!.active
        val messageUser = myUser!!.messageUser

        // setValue replaces the whole node with these six fields, so any other children stored
        // there are removed.
        val userModel = UserInfo(uid, usernameEdit,profileImageUrl,codeActive,active,messageUser)
        refDatabaseUserShare.setValue(userModel)
                .addOnSuccessListener {
                    // Success closes both the dialog and the screen.
                    myDialog.cancel()
                    finish()
                }
                .addOnFailureListener {
                    // Failure only closes the dialog, leaving the user on this screen with their
                    // edits.
                    myDialog.cancel()
                }
    }

}

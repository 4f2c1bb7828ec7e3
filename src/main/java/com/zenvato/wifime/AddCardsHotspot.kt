/*
 * Designs printable hotspot cards, creates matching users on the router and prints them as a grid
 * of cards on A4 pages. The user picks a card type, a profile, a digit count, a point of sale and
 * a stored template, whose background image and text items are drawn on every card; two draggable
 * TextViews set where the username and password go. Each style change calls editDrawView, which
 * rebuilds a six-card preview. printBtn checks the input, unR runs the router task, drawCard
 * stores the users locally and doPrint hands MyPrintDocumentAdapter to the print service. Preview
 * and print share one layout rule: card width comes from page width, columns and spacing, and card
 * height from the template's aspect ratio held in relativeLayout12's layout params.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import me.legrange.mikrotik.ApiConnection

class AddCardsHotspot : AppCompatActivity() {
    /**
     * Holds whichever dialog was shown last, either the loading dialog or the add-point dialog;
     * doPrint cancels it, so a dialog must have been shown before printing or the lateinit access
     * throws.
     */
    internal lateinit var myDialog: Dialog
    /**
     * Router connection taken from MainOptions or MinorOptions in getDataProfile; it stays null
     * when neither holds one, and then no profiles are loaded.
     */
    var account: ApiConnection? = null
    /**
     * Every profile returned by the router; matching profiles get locally stored id, price and
     * limits copied in. It is indexed by profileCart when cards are created.
     */
    var allProfileData: ArrayList<infoDataProfile> = ArrayList()
    val allNameProfile = ArrayList<String>()
    /**
     * Digit count of generated numbers; the default 3 matches the first entry of optionNumber, and
     * printBtn turns it into the min and max limits.
     */
    var numberCa:Int = 3
    /**
     * Template chosen in the template spinner; getDraw reads its text items by nameTemplate and
     * editSize copies its size and image into the card frame.
     */
    var indexTemplate: infoDataTemplate? = null
    var allNamePointSale: ArrayList<String> = ArrayList()
    var allTemplateData: ArrayList<infoDataTemplate> = ArrayList()
    /**
     * Point of sale chosen in its spinner; while it is empty, drawCard saves no local user
     * records.
     */
    var namePointSale:String = ""
    /**
     * Position in the card-type spinner, 0 to 3, matching the four additionProfile entries; it
     * decides password drawing and the mode string sent in unR.
     */
    var typeCart :Int = 0
        /**
         * Index of the chosen profile in the profile spinner, used as an index into
         * allProfileData.
         */
        var profileCart :Int = 0
    internal lateinit var txtNamePointSale:EditText
    internal lateinit var btnOk:Button
    internal lateinit var btnNo:Button



    /**
     * Sets up the spinners, listeners and previews. getDataProfile starts the asynchronous profile
     * load first, and the profile and point-of-sale spinners begin with placeholder adapters that
     * loadProfileHotspot and infoPointSale replace later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_cards_hotspot)



        getDataProfile()

        val checkPassword = findViewById<CheckBox>(R.id.CheckPassword)
        // The password checkbox starts disabled; only card type 1 enables it, so the user can
        // choose whether a same-as-username password is printed.
        checkPassword.isEnabled = false

        // Both card texts can be dragged over the template frame; their final positions become the
        // text offsets used when drawing.
        findViewById<TextView>(R.id.txtNameCart1).setOnTouchListener(onSwipeTxtNameCart1())
        findViewById<TextView>(R.id.txtPasswordCart1).setOnTouchListener(onSwipeTxtPasswordCart1())
        val  typeOptions = arrayOf("default")

        // The four entries mean username only, username with the same password, username with a
        // different password, and nothing; their positions become typeCart 0 to 3.
        val  additionProfile = arrayOf("أسم مستخدم فقط", "أسم مستخدم و كلمة مرور مشابهه", "أسم مستخدم و كلمة مرور مختلفة", "لاشيء")
        val optionNumber  = arrayOf("3","4","5","6","7","8","9")
        val spinnerPointSale:Spinner  = findViewById<Spinner>(R.id.spinnerPointSaleOfHost)

        spinnerPointSale.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,allNamePointSale)



        val spinnerProfile:Spinner  = findViewById<Spinner>(R.id.spinnerProOfHost)

        spinnerProfile.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,typeOptions)
        val spinnerAdditionProfile:Spinner  = findViewById<Spinner>(R.id.spinnerTypeOfHost)
        spinnerAdditionProfile.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,additionProfile)

        val spinnerNumerOfCart : Spinner  = findViewById<Spinner>(R.id.spinnerNumberOfCartOfHost)

        spinnerNumerOfCart.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,optionNumber)
        // Same view as spinnerAdditionProfile, because both are looked up by spinnerTypeOfHost.
        val spinnerType:Spinner = findViewById(R.id.spinnerTypeOfHost)

        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Each case resets the checkbox and then sets which sample text is visible through
                // alpha; the views stay in place, so their positions keep being used. Type 2
                // forces the password on while the checkbox stays disabled, and type 3 hides both
                // texts.
                typeCart = position
                findViewById<ConstraintLayout>(R.id.Con1).removeAllViews()
                val checkPassword = findViewById<CheckBox>(R.id.CheckPassword)
                checkPassword.isEnabled = false
                checkPassword.isChecked = false
                if (position == 0){

                    findViewById<TextView>(R.id.txtNameCart1).alpha = 1f
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 0f
                    editDrawView()
                } else
                if (position == 1){
                    findViewById<TextView>(R.id.txtNameCart1).alpha = 1f
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 0f
                    checkPassword.isEnabled = true

                    editDrawView()
                } else
                if (position == 2){
                    findViewById<TextView>(R.id.txtNameCart1).alpha = 1f
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 1f
                    checkPassword.isChecked = true
                    editDrawView()
                } else {
                    findViewById<TextView>(R.id.txtNameCart1).alpha = 0f
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 0f
                    editDrawView()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // events spanner

        spinnerNumerOfCart.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner position 0 is "3", so position p gives p + 3 digits.
                numberCa = optionNumber[position].toInt()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        spinnerPointSale.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                namePointSale = allNamePointSale[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        spinnerProfile.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The size check keeps the lookup from failing while the spinner still shows the
                // "default" placeholder before the profiles arrive.
                profileCart = position
                if (allNameProfile.size!=0)
                    textProfile = allNameProfile[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // choose image & Choose Font
        imageview = findViewById<ImageView>(R.id.imageView_hotspot)
        val choosegalleryImageButton = findViewById<View>(R.id.button4) as Button
         choosegalleryImageButton.setOnClickListener(object : View.OnClickListener {
         override fun onClick(view: View) {
             // Request code 0 is the one onActivityResult checks before loading the picked image.
             val pickphoto = Intent(Intent.ACTION_PICK)
             pickphoto.setType("image/*")

             startActivityForResult(pickphoto, 0)


         }
         })
        editDrawView()
        // Full-size view of the current template and its texts, placed in con2 next to the
        // card-grid preview in Con1.
        val canvas =Canva(this)
        findViewById<ConstraintLayout>(R.id.con2).addView(canvas)
        findViewById<TextView>(R.id.textStyle1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changStyleText(findViewById<TextView>(R.id.textStyle1))
            }
        })
        findViewById<TextView>(R.id.textStyle2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changStyleText(findViewById<TextView>(R.id.textStyle2))

            }
        })
        findViewById<TextView>(R.id.textStyle3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changStyleText(findViewById<TextView>(R.id.textStyle3))

            }
        })
        findViewById<TextView>(R.id.textStyle4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changStyleText(findViewById<TextView>(R.id.textStyle4))

            }
        })
        findViewById<CheckBox>(R.id.CheckPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Shows or hides the password text to match the checkbox, then redraws so the
                // preview follows.
                if (findViewById<CheckBox>(R.id.CheckPassword).isChecked()) {
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 1f
                }
                else{
                    findViewById<TextView>(R.id.txtPasswordCart1).alpha = 0f
                }
                editDrawView()
            }
        })
        findViewById<Button>(R.id.buttonAddPoint).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                showDiaAddPoint()
            }
        })
        // Loaded last so the adapters set earlier in onCreate are replaced with stored
        // point-of-sale and template names.
        infoPointSale()
        infpTemplateData()
    }
    private var imageview: ImageView? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick from the request in onCreate replaces the image; that image is
        // the card background in the preview, Canva and the printed pages.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            val imageUri: Uri? = data?.data
            if (data != null) {
                val bitmapPic: Bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)
                imageview!!.setImageBitmap(bitmapPic)
            }
        }
    }


    /**
     * Picks the router connection according to the "typeOptions" extra, then loads profiles. The
     * launching intent must carry extras; without a connection it returns early and the profile
     * spinner keeps its "default" entry.
     */
    fun getDataProfile() {
        val launchIntent = getIntent()
        if(launchIntent.getExtras()!!.getString("typeOptions") == "MinorOptions"){
            if (MinorOptions.Account != null){

                account= MinorOptions.Account
            }else return
        }else{
            if (MainOptions.Account != null){
                account= MainOptions.Account
            }else return
        }
        loadProfileHotspot()
    }

    /**
     * Name of the profile chosen in the profile spinner.
     */
    var textProfile :String = ""
    fun loadProfileHotspot (){
        // Runs the router profile query as an async task; onPostExecute runs once it finishes and
        // either merges local data or shows two error toasts.
        object : infoDataProfile.allProfileUserHotspot(account){
            override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
                super.onPostExecute(result)
                if (result != null){
                    allProfileData = result
                    for( itemName in allProfileData){
                        // Local profile records are stored under the profile name followed by
                        // "profileHotspot"; only a found record supplies id, price, validity and
                        // limits.
                        val dataInfo = infoDataProfile("","","","","","").queryDataOne("nameProfile",itemName.name+("profileHotspot"),this@AddCardsHotspot)
                        if (dataInfo != null){
                        itemName.idProfile = dataInfo.idProfile
                        itemName.price = dataInfo.price
                        itemName.validity = dataInfo.validity
                        itemName.upTimeLimit = dataInfo.upTimeLimit
                        itemName.transferLimit = dataInfo.transferLimit
                        // Only profiles with a local record get a spinner entry; the others stay
                        // in allProfileData without their local fields.
                        allNameProfile.add(itemName.name.toString())
                    }}
                    val spinnerProArrayAdapter2 = ArrayAdapter(this@AddCardsHotspot, android.R.layout.simple_spinner_item,allNameProfile)
                    findViewById<Spinner>(R.id.spinnerProOfHost).adapter = spinnerProArrayAdapter2
                }else{
                    // The two toasts report a network connection error and ask the user to close
                    // the app and connect again.
                    Toast.makeText(applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG).show()
                }}
        }.execute()
    }

    /**
     * The button tag must parse to a number from 1 to 13 and selects colors[tag - 1]; both card
     * texts get the colour and the preview is redrawn, since drawing reads the name text's colour.
     */
    fun changeColor(view: View) {
        val imageButton = view as ImageButton
        val colors = arrayOf("#F57007","#F5D776","#FC1F8D","#F51407","#2684E0","#F50176","#26848D","#001407","#CD5555","#CD2D55","#44B3DD","#004AF2","#00CD82")
        findViewById<TextView>(R.id.txtNameCart1).setTextColor(Color.parseColor(colors[imageButton.tag.toString().toInt()-1]))
        findViewById<TextView>(R.id.txtPasswordCart1).setTextColor(Color.parseColor(colors[imageButton.tag.toString().toInt()-1]))
        editDrawView()
    }
    /**
     * Loading dialog shown while cards are created; a touch outside does not close it, and doPrint
     * cancels it.
     */
    fun showDia() {
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show()
    }
    /**
     * Asks for a new point-of-sale name; confirming saves it through addPointSale and reloads the
     * spinner before the dialog closes.
     */
    fun showDiaAddPoint() {

        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_addpoint_sale)
        myDialog.setTitle("my 15 Dialog")
        txtNamePointSale = myDialog.findViewById<EditText>((R.id.namePointSaleAdd))
        btnOk = myDialog.findViewById<Button>((R.id.addPointSaleBtn))
        btnOk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                addPointSale()
                myDialog.cancel()
            }
        })
        btnNo = myDialog.findViewById<Button>((R.id.cancelPointSaleBtn))
        btnNo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                myDialog.cancel()
            }
        })
        myDialog.show()
    }

    /**
     * Saves the typed name as a point of sale and then rebuilds the spinner list from storage, so
     * the new entry appears.
     */
    fun addPointSale() {
            val infoDataPointSale1 = infoDataPointSale("")
            infoDataPointSale1.insertData(this,txtNamePointSale.text.toString())
        infoPointSale()
    }

    /**
     * Loads stored templates, makes the first one current and fills the template spinner. The
     * query result is dereferenced with !!, so a null result throws.
     */
    fun infpTemplateData() {
        val templateNames = ArrayList<String>()
        val templateInfo2 = infoDataTemplate("",ByteArray(0),"","")
        allTemplateData = templateInfo2.queryData("typeInsert","Template",this)!!
        if (allTemplateData.size >0){
            indexTemplate =  allTemplateData[0]
            editDrawView()

        }
        for (elem in allTemplateData){
            templateNames.add(elem.nameTemplate.toString())
        }
        findViewById<Spinner>(R.id.spinnerTemplatesUserHotspot).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,templateNames)
        // events spanner
        val spinnerTemplate = findViewById<Spinner>(R.id.spinnerTemplatesUserHotspot)
        spinnerTemplate.onItemSelectedListener  = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection copies the template size and image into the card frame through
                // editSize before the views are redrawn, because both previews read
                // relativeLayout12's layout params.
                if (allTemplateData.size >0) {

                    indexTemplate = allTemplateData[position]
                    editSize()
                    var canv = Canva(this@AddCardsHotspot)
                    findViewById<ConstraintLayout>(R.id.con2).addView(canv)
                    editDrawView()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    /**
     * Clears and refills the point-of-sale names from storage and then sets a new adapter. Its
     * listener is kept, so namePointSale follows the rebuilt list.
     */
    fun infoPointSale() {
        allNamePointSale.clear()
        val infoDataPointSale1 = infoDataPointSale("")
        val allData = infoDataPointSale1.queryData("typeInsert","pointSale",this)!!
        for (elem in allData){
            allNamePointSale.add(elem.namePointSale!!)
        }
        findViewById<Spinner>(R.id.spinnerPointSaleOfHost).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,allNamePointSale)
    }

    /**
     * Closes the loading dialog and sends an A4 print job. A null arrayOfCart prints cards without
     * usernames or passwords.
     */
    fun doPrint(numberOfCart:Int ,numberOfColumn: Int, spaceOfCart: Int,arrayOfCart: ArrayList<String>?,arrayOfPasswordCart: ArrayList<String>?) {
        myDialog.cancel()
        val printAdapter = MyPrintDocumentAdapter(this,numberOfCart,numberOfColumn,spaceOfCart,arrayOfCart,arrayOfPasswordCart)
        val printManager = this.getSystemService(PRINT_SERVICE) as PrintManager
        val jobName = "${getString(R.string.app_name)} Document"
        val mediaSize = PrintAttributes.MediaSize.ISO_A4
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().apply {
            setMediaSize(mediaSize)
        }.build())
    }





    /**
     * Print adapter that lays the cards out row by row, numberOfColumn per row, and fills each PDF
     * page with as many rows as fit. The page and card counts it computes in onLayout are used
     * again in onWrite.
     */
    inner class MyPrintDocumentAdapter(private val context: Context,private val numberOfCart: Int ,private val numberOfColumn :Int, private val spaceOfCart: Int, private  val arrayOfCart: ArrayList<String>?,private val arrayOfPasswordCart: ArrayList<String>?) :
        PrintDocumentAdapter() {


        private var pageHeight: Int = 0
        private var pageWidth: Int = 0
        private var myPdfDocument: PdfDocument? = null
        // Initial estimate; recomputed in onLayout from the real page size
        var numberOfCartInPage = numberOfColumn*(17)
        /**
         * Rounds up, so a partly filled last page still counts; for example 50 cards at 24 per
         * page gives 3 pages.
         */
        var numberOfPage = Math.ceil(numberOfCart.toDouble() / numberOfCartInPage.toDouble()).toInt()
        private var totalpages = numberOfPage

        /**
         * Page ranges are inclusive at both ends and zero-based, matching the page index i in
         * onWrite.
         */
        private fun pageInRange(pageRanges: Array<PageRange>, page: Int): Boolean {
            for (i in pageRanges.indices) {
                if (page >= pageRanges[i].start && page <= pageRanges[i].end) {
                    return true
                }
            }
            return false
        }

        override fun onLayout(oldAttributes: PrintAttributes, newAttributes: PrintAttributes,
                              cancellationSignal: CancellationSignal,
                              callback: LayoutResultCallback, metadata: Bundle) {
            // A new PDF is made for every layout pass, so it always matches the latest attributes;
            // onWrite writes it and then closes it.
            myPdfDocument = PrintedPdfDocument(context, newAttributes)

            val height = newAttributes.mediaSize?.heightMils
            val width = newAttributes.mediaSize?.widthMils

            if (height != null) {
                // Mils are thousandths of an inch and a PDF point is 1/72 inch; the integer
                // division truncates first, so 11690 mils gives 11 * 72 = 792 points.
                pageHeight = height /1000*72
            }
            if (width != null) {
                pageWidth = width /1000*72
                // Card width is the page width left after the gaps, split over the columns; for
                // example (576 - 5 * 2) / 3 = 188.67 points for three columns with spacing 5.
                val widthCart = ((pageWidth.toDouble()-(spaceOfCart.toDouble()*(numberOfColumn-1).toDouble()))/numberOfColumn.toDouble())
                val ratioCart = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble()/widthCart
                // Scales the template height by the same ratio as its width, then truncates. A 600
                // x 300 template with 188.67-point cards gives ratio 3.18 and a height of 94, the
                // subtraction and addition of the spacing cancel, so the result includes the gap
                // below each card.
                val heightCart = ((1/ratioCart)* findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height).toInt()-spaceOfCart +spaceOfCart
                // Whole rows that fit times columns, for example 792 / 94 = 8 rows times 3 = 24
                // cards per page.
                numberOfCartInPage = ((pageHeight/heightCart)* numberOfColumn)
                numberOfPage = Math.ceil(numberOfCart.toDouble() / numberOfCartInPage.toDouble()).toInt()
                totalpages = numberOfPage
            }

            if (cancellationSignal.isCanceled) {
                callback.onLayoutCancelled()
                return
            }

            // A zero page count, for example when no cards were asked for, fails the layout
            // instead of producing an empty document.
            if (totalpages > 0) {
                val currentDate = Date(System.currentTimeMillis())
                val sdf = SimpleDateFormat("hh:mm a  dd/MMM/yyyy")

                // The document name carries the current time, so repeated print jobs get different
                // file names.
                val mBuilder = PrintDocumentInfo.Builder("wifi_me_" + sdf.format(currentDate) + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(totalpages)
                val info = mBuilder.build()
                callback.onLayoutFinished(info, true)
            } else {
                callback.onLayoutFailed("Page count is zero.")
            }
        }


        /**
         * Draws each requested page into the PDF made in onLayout and writes it to the print
         * destination. A cancel during page creation closes the document and stops.
         */
        override fun onWrite(pageRanges: Array<PageRange>, destination: ParcelFileDescriptor,
                             cancellationSignal: CancellationSignal,
                             callback: WriteResultCallback) {

            for (i in 0 until totalpages) {
                if (pageInRange(pageRanges, i)) {
                    val newPage = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create()
                    val page = myPdfDocument?.startPage(newPage)
                    if (cancellationSignal.isCanceled) {
                        callback.onWriteCancelled()
                        myPdfDocument?.close()
                        myPdfDocument = null
                        return
                    }
                    if (page != null) {
                        // The last page receives only the remaining cards, for example 50 - 24 * 2
                        // = 2 on the third page of 50.
                        if (i == totalpages-1){
                            val numberOfCartLast = (numberOfCart- numberOfCartInPage*i)
                            drawPage(page, i,numberOfCartLast,numberOfColumn,spaceOfCart,arrayOfCart,arrayOfPasswordCart)
                        }else
                        drawPage(page, i,numberOfCartInPage,numberOfColumn,spaceOfCart,arrayOfCart,arrayOfPasswordCart)
                    }
                    // Every started page is finished before the next one starts, as PdfDocument
                    // requires.
                    myPdfDocument?.finishPage(page)
                }
            }

            try {
                // On an IOException the failure is reported and onWriteFinished is skipped;
                // finally still closes and clears the document.
                myPdfDocument?.writeTo(FileOutputStream(destination.fileDescriptor))
            } catch (e: IOException) {
                callback.onWriteFailed(e.toString())
                return
            } finally {

                myPdfDocument?.close()
                myPdfDocument = null
            }

            callback.onWriteFinished(pageRanges)
        }


    }

    /**
     * Draws one PDF page: for each card it draws the background image and the template texts, then
     * the username and password at the dragged positions scaled down to card size, and at the end
     * a footer with the Wi-Fi name and page number.
     */
    private fun drawPage(page: PdfDocument.Page,pagenumber: Int , numberOfCartPage :Int ,numberOfColumn: Int, spaceOfCart: Int, arrayOfCart: ArrayList<String>?,arrayOfPasswordCart: ArrayList<String>?) {
        var pagecanvas = page.canvas

        val paint = Paint()



        paint.setColor(findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
        // Print text size is sizeCart * (36 / columns) / 13; the default 13 with 3 columns gives
        // 12, which is 0.6 of the 20 used in the preview.
        var sizeText = (sizeCart*(3.0/numberOfColumn.toDouble()*12)/13).toInt().toString()
            paint.setTextSize(sizeText.toFloat())
            paint.setTypeface(findViewById<TextView>(R.id.txtNameCart1).typeface)
        val drawable = imageview!!.drawable
        var column = 0


        for(i in 0 until (numberOfCartPage )){
            column += 1
            // Card width follows the same rule as onLayout, so the grid here matches the page
            // count computed there.
            val divSiz = ((page.info.pageWidth.toDouble()-(spaceOfCart.toDouble()*(numberOfColumn-1).toDouble()))/numberOfColumn.toDouble())

            val ratioCart = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble()/divSiz
            // Unlike onLayout, the spacing is taken off here, so this is the visible card height
            // and heightCart + spaceOfCart is the row pitch; 94 - 5 = 89 in the example.
            val heightCart = ((1/ratioCart)* findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height).toInt()-spaceOfCart

            // Cards per full page, the same value as numberOfCartInPage, for example 792 / 94 * 3
            // = 24; it turns card i on this page into an index in the whole list.
            val heightsPage = (page.info.pageHeight/(heightCart+spaceOfCart)*numberOfColumn).toDouble()

            // The row is i / numberOfColumn in integer division, and the roundToInt does not
            // change it. For example card 4 with 3 columns is in row 1 at y = 94.
            var casrPos = (i / numberOfColumn).toDouble().roundToInt()*heightCart+(i / numberOfColumn).toDouble().roundToInt()*spaceOfCart

            // For example column 2 starts at 188.67 + 5 = 193.67 points.
            var casrWid = ((column-1).toDouble()*(divSiz))+((spaceOfCart.toDouble() * (column-1).toDouble()))
            drawable.setBounds(casrWid.toInt(), casrPos, (casrWid + ((divSiz)).toInt()).toInt(), (casrPos+(heightCart)))
            drawable.draw(pagecanvas)


            val ratioHeight = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height.toDouble()/heightCart
            // Passing columns * 5 / 3 makes getDraw shrink template text to 0.6 of its preview
            // size, matching the name text scaling above.
            getDraw(pagecanvas,paint,numberOfColumn.toDouble()*(5.0/3.0), column,casrPos,ratioHeight,ratioCart,divSiz, spaceOfCart)

            if (arrayOfCart!=null){

                var sizeText = (sizeCart*(3.0/numberOfColumn.toDouble()*12)/13).toInt().toString()
                paint.setColor(findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
                paint.setTextSize(sizeText.toFloat())
                paint.setTypeface(findViewById<TextView>(R.id.txtNameCart1).typeface)
                // A password is printed when the checkbox is on or when the type is 2, which
                // forces one.
                if (findViewById<CheckBox>(R.id.CheckPassword).isChecked || typeCart == 2)
                    // Card i on page p reads entry i + 24 * p in the example layout; the text
                    // offset is the dragged view's position inside the frame divided by the card
                    // ratios, and the text height is added to move down to the baseline.
                    pagecanvas.drawText(arrayOfPasswordCart!![i+heightsPage.toInt()*pagenumber], (casrWid+ (findViewById<TextView>(R.id.txtPasswordCart1).x-findViewById<RelativeLayout>(R.id.relativeLayout12).x)/ratioCart).toFloat(), (casrPos+(findViewById<TextView>(R.id.txtPasswordCart1).y-(findViewById<RelativeLayout>(R.id.relativeLayout12).y)+findViewById<TextView>(R.id.txtPasswordCart1).layoutParams.height)/ratioHeight).toFloat(), paint)
                pagecanvas.drawText(arrayOfCart[i+heightsPage.toInt()*pagenumber], (casrWid+ (findViewById<TextView>(R.id.txtNameCart1).x-findViewById<RelativeLayout>(R.id.relativeLayout12).x)/ratioCart).toFloat(), (casrPos+(findViewById<TextView>(R.id.txtNameCart1).y-(findViewById<RelativeLayout>(R.id.relativeLayout12).y)+findViewById<TextView>(R.id.txtNameCart1).layoutParams.height)/ratioHeight).toFloat(), paint)

            }
            // After the last column the counter returns to 0, so the next card starts a new row in
            // column 1.
            if (column == numberOfColumn){
                column=0}

            if (i == numberOfCartPage-1)
                drawable.setBounds(0,0,2171,512)


        }
        // Footer: two lines and the wifi name with the page number
        paint.setTextSize(14F)
        paint.setColor(findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
        // The footer draws two short lines at the bottom corners and centres the Wi-Fi name with a
        // one-based page number between them.
        pagecanvas.drawLine(page.info.pageWidth.toFloat()-10,(page.info.pageHeight-8).toFloat(),page.info.pageWidth.toFloat()-160,
            (page.info.pageHeight-8).toFloat(),
            paint)
        pagecanvas.drawLine(10F,(page.info.pageHeight-8).toFloat(),150F,
            (page.info.pageHeight-8).toFloat(),
            paint)
        val  numberPage = findViewById<EditText>(R.id.editNameOfWifi).text.toString()+" "+(pagenumber+1).toString()

        pagecanvas.drawText(numberPage,((page.info.pageWidth)/2-35).toFloat(),(page.info.pageHeight).toFloat(),paint)

    }
    // get Text & Draw

    fun getDraw(canvas: Canvas,paint: Paint,numberOfColumn1 : Double,column: Int,yPos:Int,numberRatioHeight: Double, numberRatioWidth :Double, widthOfCart:Double, spaceOfCart1: Int){
        // Draws every stored text item of the current template onto one card, using its colour,
        // size, position and rotation, scaled to the card. It does nothing when there is no
        // template or no items.
        if (indexTemplate != null){
            val infoTextDraw = infoDataTextDraw("","","","","","","","")
            var data = infoTextDraw.queryData("idTemplateText",indexTemplate!!.nameTemplate.toString(),this)
            if (data != null){
                for (elem in data){
                    elem.colorText!!.toInt()
                    paint.setColor(elem.colorText!!.toInt())
                    paint.setTypeface(Typeface.DEFAULT_BOLD)
                    // Size is (60 / numberOfColumn1) * sizeText / 13; a stored size 13 gives 20 in
                    // a 3-column preview and 12 in print, where numberOfColumn1 is 5.
                    var TextSizeForPrint = (((3.0/numberOfColumn1)*20)*(elem.sizeText!!.toFloat())/13F)
                    // Canva passes 0 for a single full-size card, and then a fixed factor of 30 is
                    // used instead.
                    if (numberOfColumn1==0.0){
                        TextSizeForPrint = (30.0*(elem.sizeText!!.toFloat())/13F)
                    }
                    // Truncates the size to a whole number before applying it.
                    paint.setTextSize(TextSizeForPrint.toInt().toString().toFloat())
                    // The card's left edge plus the item's x offset divided by the width ratio.
                    var casrWid = ((column-1).toDouble()*(widthOfCart))+(spaceOfCart1.toDouble() * (column-1).toDouble()) + ((elem.xPoint!!.toFloat())/numberRatioWidth).toDouble()
                    canvas.save();
                    val x = casrWid.toFloat()
                    // The name text height is added here too, so template texts and card texts
                    // place their baselines in the same way.
                    val y = (yPos+(elem.yPoint!!.toFloat()+findViewById<TextView>(R.id.txtNameCart1).layoutParams.height)/numberRatioHeight).toFloat()
                    // Each item rotates about its own anchor; save and restore keep the rotation
                    // from carrying over to the next item.
                    canvas.rotate((elem.rotaionText!!.toFloat()), x, y)
                    canvas.drawText(elem.infoText,x ,y,
                        paint)
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Checks the count and the type before creating cards. Type 3 prints blank cards and never
     * contacts the router; the other types need a profile with a local id before the loading
     * dialog and router task start. A non-numeric count throws when it is parsed.
     */
    fun printBtn(view: View) {

        val editNumber = findViewById<EditText>(R.id.editNumber)

        if(editNumber.text.toString().length == 0 || editNumber.text.toString().toInt() == 0) {
            Toast.makeText(applicationContext, "تأكد من كافة البيانات", Toast.LENGTH_LONG).show()
        }else  if  (typeCart == 3){

            // The toast says these cards are not added to the system; null lists make drawPage
            // skip the username and password.
            showDia()
            val numberOfCart = editNumber.text.toString().toInt()
            Toast.makeText(applicationContext, "هذه الكروت لاتضاف الى النظام", Toast.LENGTH_LONG).show()
            doPrint(numberOfCart,findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
                ,findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt(),null,null)
            return
        }else if (editNumber.text.toString().length == 0 || editNumber.text.toString() == "0") {
            Toast.makeText(applicationContext, "تأكد من كافة البيانات", Toast.LENGTH_LONG).show()
        }else  if  (allProfileData.getOrNull(profileCart)?.idProfile == null ){
            // The toast says this profile does not work; profiles without a locally stored id are
            // rejected.
            Toast.makeText(applicationContext, "هذا البروفايل لايعمل", Toast.LENGTH_LONG).show()
            return
            }
        else {
            showDia()
            val numberOfCart = editNumber.text.toString().toInt()
            Toast.makeText(applicationContext, "يرجى الأنتظار", Toast.LENGTH_LONG).show()
            // minLimit becomes 10^(digits - 1) and maxLimit = minLimit * 10 - 10; 3 digits give
            // 100 and 990, and 4 digits give 1000 and 9990.
            var minLimit = 1
            for (i in 2..numberCa) {
                minLimit *= 10
            }
            val maxLimit = (minLimit * 10) - 10
            unR(numberOfCart, maxLimit, minLimit)


        }



    }
    /**
     * Starts the router task that adds number hotspot users within the given limits, using the
     * prefix, suffix, chosen profile and the first-use flag. The three branches differ only in the
     * mode string for the card type.
     */
    fun unR(number : Int, max :Int, min: Int){
        val numberOfColumn =  findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
        var dataCart : dataCart? = null
        val spaceOfCart = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
        // Passed to the task as the text "true" or "false".
        var usedFirstTime = "false"
        if (findViewById<CheckBox>(R.id.checkUsedHotspot).isChecked){
            usedFirstTime = "true"
        }
        // Type 1 sends "same", type 2 sends "defrent", and the other types reach the last branch
        // with an empty mode.
        if (typeCart == 1) {
            object : dataUserMikrotik.addCardHotspot(
                number,
                max,
                min,
                account,
                findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                findViewById<EditText>(R.id.SufixesNumber).text.toString(),
                allProfileData[profileCart],
                usedFirstTime,
                "same"

            ) {
                /**
                 * A result goes on to local storage and printing, while a null result only shows
                 * the connection-error toasts.
                 */
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        dataCart = result
                        drawCard(number, result)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()
        }else  if (typeCart == 2){
            object : dataUserMikrotik.addCardHotspot(
                number,
                max,
                min,
                account,
                findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                findViewById<EditText>(R.id.SufixesNumber).text.toString(),
                allProfileData[profileCart],
                usedFirstTime,
                "defrent"

            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        dataCart = result
                        drawCard(number, result)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()

        }else{
            object : dataUserMikrotik.addCardHotspot(
                number,
                max,
                min,
                account,
                findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                findViewById<EditText>(R.id.SufixesNumber).text.toString(),
                allProfileData[profileCart],
                usedFirstTime,
                ""
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        dataCart = result
                        drawCard(number, result)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()
        }
    }
    /**
     * Saves each generated user with the chosen point of sale and profile price, then prints the
     * generated names and passwords. The password list must not be null.
     */
    fun drawCard(number : Int, dataCartUsers: dataCart) {
        val column =  findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
        val space = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
        for (elem in dataCartUsers.nameCart!!){
            val mikrotikUser = dataUserMikrotik(elem,"","","","","","UserHotspot",namePointSale, allProfileData[profileCart].price.toString())
            // Without a chosen point of sale, cards are printed but not recorded locally.
            if (namePointSale!= ""){
                mikrotikUser.insertData(this,mikrotikUser)
            }
        }
        // Reports how many cards were created before the print dialog opens.
        Toast.makeText(applicationContext, "تمت عملية طباعة : ${dataCartUsers.nameCart!!.size} كرت ", Toast.LENGTH_LONG).show()
                doPrint(number,column,space,dataCartUsers.nameCart,dataCartUsers.passwordCart!!)
    }





    /**
     * Text size goes up by one to at most 20 and is applied to both texts, since the preview and
     * print read sizeCart.
     */
    fun plusSizeText(view: View) {
        if (sizeCart <20f){
            sizeCart += 1F
            findViewById<TextView>(R.id.txtNameCart1).setTextSize(sizeCart)
            findViewById<TextView>(R.id.txtPasswordCart1).setTextSize(sizeCart)
            editDrawView()
        }
    }
    /**
     * Card text size shared by the preview and print scaling, kept between 8 and 20 by the plus
     * and minus buttons.
     */
    var sizeCart = 13F
    /**
     * Replaces the card-grid preview with a new Canvass; without removeAllViews old previews would
     * stack up in Con1.
     */
    fun editDrawView() {
        findViewById<ConstraintLayout>(R.id.Con1).removeAllViews()
        val sizeSpace = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
        val sizeColumn = findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
        // The preview always shows six sample cards with "1234567" in both text positions, laid
        // out with the current column and spacing counters.
        val canvass =Canvass(this,6, sizeColumn,sizeSpace, arrayOf("1234567","1234567","1234567","1234567","1234567","1234567"))
        findViewById<ConstraintLayout>(R.id.Con1).addView(canvass)
    }


    /**
     * Text size goes down by one to at least 8, then the preview is redrawn.
     */
    fun minusSizeText(view: View) {
        if (sizeCart >8f){
            sizeCart -= 1F
            findViewById<TextView>(R.id.txtNameCart1).setTextSize(sizeCart)
            findViewById<TextView>(R.id.txtPasswordCart1).setTextSize(sizeCart)
            editDrawView()
        }
    }
    /**
     * Copies the typeface of the tapped sample to both card texts; the print paint reads it from
     * the name text.
     */
    fun changStyleText(text: TextView){
        findViewById<TextView>(R.id.txtNameCart1).typeface = text.typeface
        findViewById<TextView>(R.id.txtPasswordCart1).typeface = text.typeface
        editDrawView()
    }
    fun plusSpace(view: View) {
        // Spacing runs from 0 to 10, and every change redraws the preview.
        if (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()<10){
            findViewById<TextView>(R.id.txtNumberOfSpace).text = (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()+ 1).toString()
            editDrawView()
        }
    }
    fun plusColumn(view: View) {
        // Columns run from 1 to 5; the preview and print divide by this value.
        if (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()<5){
            findViewById<TextView>(R.id.txtNumberOfColumn).text = (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()+ 1).toString()
            editDrawView()
        }
    }
    fun minusSpace(view: View) {
        // Spacing never goes below 0.
        if (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()> 0){
            findViewById<TextView>(R.id.txtNumberOfSpace).text = (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()- 1).toString()
            editDrawView()
        }
    }
    fun minusColumn(view: View) {
        // At least one column is kept, so the card width division never has a zero divisor.
        if (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()>1){
            findViewById<TextView>(R.id.txtNumberOfColumn).text = (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()- 1).toString()
            editDrawView()
        }
    }


    /**
     * Sets the card frame's layout width and height to the template's stored size and shows its
     * image. Every ratio in the preview and print comes from these layout params.
     */
    fun editSize() {
        if (indexTemplate != null) {
            val layout = findViewById<RelativeLayout>(R.id.relativeLayout12)
            layout.layoutParams.width = indexTemplate!!.sizeWidth!!.toInt()
            findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height = indexTemplate!!.sizeHeight!!.toInt()
            val options = BitmapFactory.Options()
            // The template image is stored as bytes and decoded into a bitmap for the shared image
            // view.
            val image = BitmapFactory.decodeByteArray(indexTemplate!!.image, 0, indexTemplate!!.image!!.size, options)
            imageview!!.setImageBitmap(image)
        }
    }

    /**
     * Preview view drawing a grid of sample cards with the same row and column math as drawPage,
     * but sized to relativeLayout's width instead of a page.
     */
    inner class Canvass(context: Context, numberOfCartPage: Int, numberOfColumn :Int, spaceOfCart: Int, arrayOfCart: Array<String>) : View(context) {
        /**
         * Fixed estimate of cards per page; since it is multiplied by 0 when indexing, each sample
         * card reads arrayOfCart1[i].
         */
        val numberOfCartLast = numberOfColumn*(17)
        val numberOfCartPage1 = numberOfCartPage
        val numberOfColumn1 = numberOfColumn
        val spaceOfCart1 = spaceOfCart
        val arrayOfCart1 = arrayOfCart
        var column = 0
        override fun onDraw(canvas: Canvas) {



            val paint = Paint()



            paint.setColor(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
            // Preview text size is (60 / columns) * sizeCart / 13, for example 20 for 3 columns at
            // size 13.
            var sizeText = (3.0/numberOfColumn1.toDouble()*20*sizeCart/13).toInt().toString()
                paint.setTextSize(sizeText.toFloat())

            paint.setTypeface(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).typeface)

                // drawable.current is the drawable currently shown, and its bounds are changed for
                // each card.
                val drawable = imageview!!.drawable
                val currentDrawable = drawable.current



            // The column counter restarts at every redraw, so each onDraw begins in column 1.
            column = 0
            for(i in 0 until (numberOfCartPage1 )){
                column += 1
                // Card width is the container width minus the gaps, divided over the columns.
                val divSiz = ((this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout).width.toDouble()-(spaceOfCart1.toDouble()*(numberOfColumn1-1).toDouble()))/numberOfColumn1.toDouble())

            val ratioCart = this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble()/divSiz
            // Visible card height, so heightCart + spaceOfCart1 is the row pitch.
            val heightCart = ((1/ratioCart)* this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height).toInt()-spaceOfCart1
             // Row index times the row pitch, the same as in drawPage.
             var casrPos = (i / numberOfColumn1).toDouble().roundToInt()*heightCart+spaceOfCart1*(i / numberOfColumn1).toDouble().roundToInt()
            var casrWid = ((column-1).toDouble()*(divSiz))+((spaceOfCart1.toDouble() * (column-1).toDouble()))

            currentDrawable.setBounds(casrWid.toInt(), casrPos, (casrWid + ((divSiz)).toInt()).toInt(), (casrPos+(heightCart)))
            currentDrawable.draw(canvas)
                val ratioHeight = this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height.toDouble()/heightCart
            getDraw(canvas,paint,numberOfColumn1.toDouble(), column,casrPos,ratioHeight,ratioCart,divSiz, spaceOfCart1)



                // Type 3 cards have no username or password, so no sample text is drawn for them.
                if (typeCart!=3){

                var sizeText = (3.0/numberOfColumn1.toDouble()*20*sizeCart/13).toInt().toString()
                paint.setColor(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
                paint.setTextSize(sizeText.toFloat())
                paint.setTypeface(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).typeface)
                if (this@AddCardsHotspot.findViewById<CheckBox>(R.id.CheckPassword).isChecked || typeCart == 2)
                // The sample array holds usernames only, so the password position shows the same
                // sample string.
                canvas.drawText(arrayOfCart1[i+0*numberOfCartLast], (casrWid+ (this@AddCardsHotspot.findViewById<TextView>(R.id.txtPasswordCart1).x-this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).x)/ratioCart).toFloat(), (casrPos+(this@AddCardsHotspot.findViewById<TextView>(R.id.txtPasswordCart1).y-(this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).y)+this@AddCardsHotspot.findViewById<TextView>(R.id.txtPasswordCart1).layoutParams.height)/ratioHeight).toFloat(), paint)
                canvas.drawText(arrayOfCart1[i+0*numberOfCartLast], (casrWid+ (this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).x-this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).x)/ratioCart).toFloat(), (casrPos+(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).y-(this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).y)+this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).layoutParams.height)/ratioHeight).toFloat(), paint)

                }
                if (column == numberOfColumn1){
                    column=0}

                // After the last card, a line and the Wi-Fi name are drawn below the grid at a
                // position derived from the last row's y.
                if (i == numberOfCartPage1-1){
                    paint.setTextSize(24F)
                    paint.setColor(this@AddCardsHotspot.findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor)
                    val textTxt = this@AddCardsHotspot.findViewById<EditText>(R.id.editNameOfWifi).text.toString()
                    val y1 = ((casrPos * 3)+20).toFloat()
                    canvas.drawLine(17F,y1, (numberOfColumn1*divSiz).toFloat()-15F,y1, paint)
                    canvas.drawText(textTxt, (((divSiz*numberOfColumn1)/2)).toFloat()-50F, (((casrPos*3))+45).toFloat(), paint)
                    currentDrawable.setBounds(0,0,2171,512)
                }



            }


        }

    }
    /**
     * Shows the current template alone at its own size with its text items, as one card in column
     * 1 at the top.
     */
    inner class Canva(context: Context):
        View(context) {
            override fun onDraw(canvas: Canvas) {
            val drawable = imageview!!.drawable
            val currentDrawable = drawable.current

            // Bounds match the frame's layout size, so the image is drawn unscaled in template
            // coordinates.
            currentDrawable.setBounds(0,0,(this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width), (this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height))
            currentDrawable.draw(canvas)
            // A width divided by itself, always 1, so x offsets are not scaled.
            val ratioWidth = this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble()/this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble()
            val heightCart = this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height.toDouble()
            // Vertical scale is the template height over this view's drawn height.
            val ratioCart = heightCart/this.height.toDouble()
            val paint = Paint()
            // Zero columns selects the fixed text size in getDraw.
            getDraw(canvas,paint,0.0, 1,0,ratioCart, ratioWidth, this@AddCardsHotspot.findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width.toDouble(), this@AddCardsHotspot.findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt())

        }
    }



    /**
     * Drag handler for the username text. Down and other events store the touch point inside the
     * view; each move shifts the view by how far the pointer moved from that point, and lifting
     * redraws the preview at the new place.
     */
    inner class onSwipeTxtNameCart1 : View.OnTouchListener {
        var x: Int = 0
        var y:Int = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {


            // event.x is relative to the view, which moves with the finger, so the stored down
            // point stays the anchor throughout the drag.
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE) {
                findViewById<TextView>(R.id.txtNameCart1).x = findViewById<TextView>(R.id.txtNameCart1).x+event.x - x

                findViewById<TextView>(R.id.txtNameCart1).y = findViewById<TextView>(R.id.txtNameCart1).y+event.y - y
            } else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDrawView()
            }else{

                // Any event other than move or up, including ACTION_DOWN, resets the anchor.
                x = event.x.toInt()
                y =  event.y.toInt()
            }

            // Consuming every event is what makes the following move and up events reach this
            // listener.
            return true
        }
    }
    /**
     * Same drag handling for the password text.
     */
    inner class onSwipeTxtPasswordCart1 : View.OnTouchListener {
        var x: Int = 0
        var y:Int = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {

            // For a single pointer, action and actionMasked hold the same value, so the move check
            // behaves like the one for the username text.
            if (event!!.action == MotionEvent.ACTION_MOVE) {
                findViewById<TextView>(R.id.txtPasswordCart1).x = findViewById<TextView>(R.id.txtPasswordCart1).x+event.x - x

                findViewById<TextView>(R.id.txtPasswordCart1).y = findViewById<TextView>(R.id.txtPasswordCart1).y+event.y - y
            } else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDrawView()
            }else{

                x = event.x.toInt()
                y =  event.y.toInt()
            }

            return true
        }
    }
}

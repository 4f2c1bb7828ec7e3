/*
 * Lets a user design, preview and print batches of user cards over a MikroTik `ApiConnection`. The
 * user picks a card type, digit count, profile, point of sale, template, colour, font and layout,
 * and nearly every change calls `editDrawView`, which rebuilds a six-card `Canvass` preview;
 * `Canva` draws the selected template alone. `printBtn` either prints straight away (type 3) or
 * starts an asynchronous script lookup handled by `CardCreateCallback`, while `runScript` and
 * `removeScript` start further tasks over the same `Account`. Printing goes through
 * `MyPrintDocumentAdapter`, which sizes cards from page and template size and calls `drawPage` per
 * page; `drawPage` and both previews share `getDraw` for stored template texts. Connection,
 * profiles and users are taken from `MinorOptions` or `MainOptions`, chosen by the `typeOptions`
 * intent extra.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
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
import android.util.ArrayMap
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

import me.legrange.mikrotik.ApiConnection

import kotlin.math.roundToInt

class AddCardsUserManager : AppCompatActivity() {


    /**
     * Connection handed to the script tasks; `getDataProfile` sets it on every resume from the
     * options object picked by `typeOptions`, so it stays null before the first resume.
     */
    var Account: ApiConnection? = null
    /**
     * Position of the type spinner, 0 to 3. At 3, `printBtn` prints without creating cards and
     * `Canvass` skips the sample names; at 2, `drawPage` and `Canvass` also use the password label
     * position.
     */
    var typeCart: Int = 0
    /**
     * Profile names shown in `spinnerPro`, rebuilt by `loadProfile`; `textProfile` holds the one
     * picked, and the listener only reads it while the list is non-empty.
     */
    var allNameProfile = ArrayList<String>()
    var textProfile: String = ""
    /**
     * Digit count from the number spinner, 3 to 9; `printBtn` turns it into the numeric range
     * passed to `unR`.
     */
    var numberCa: Int = 3
    /**
     * Base text size of the name and password labels, kept between 8 and 20 by `plusSizeText` and
     * `minusSizeText`; the preview and print paints scale it by the column count.
     */
    var sizeCart: Float = 13.0f
    /**
     * Same list object throughout: `infoPointSale` clears and refills it before giving the spinner
     * a new adapter.
     */
    var allNamePointSale : ArrayList<String> = ArrayList()
    var namePointSale:String = ""
    /**
     * All stored templates; `indexTemplate` points at the selected entry and is what `editSize`,
     * `Canva` and `getDraw` read.
     */
    var allTemplateData: ArrayList<infoDataTemplate> = ArrayList()

    var allPaymentMain: ArrayMap<String, dataUserMikrotik> = ArrayMap()
    var allUserMain: ArrayList<dataUserMikrotik> = ArrayList()

    private var imageview: ImageView? = null
    /**
     * Stays null while no template exists; `editSize` then does nothing and `getDraw` draws no
     * template texts.
     */
    var indexTemplate: infoDataTemplate? = null

    /**
     * Shared by the loading dialog and the add-point dialog. `doPrint` cancels whichever one it
     * currently holds, so a dialog must have been created before `doPrint` or the lateinit read
     * throws.
     */
    internal lateinit var myDialog: Dialog

    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    internal lateinit var txtNamePointSale: EditText


    var allProfileUsers = ArrayMap<String, infoDataProfile>()

    /**
     * Defaults, replaced in `onCreate` by the admin names of the options object selected through
     * `typeOptions`.
     */
    var adminUserManager: String = "admin"
    var adminSystem: String = "admin"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cards_user_manager)

        // The `typeOptions` extra decides which options object feeds this screen; the extras
        // bundle must exist, or the `!!` throws.
        val intent= intent
        if ( intent.extras!!.getString("typeOptions") == "MinorOptions")
        {
            adminUserManager = MinorOptions.adminUserManager
            adminSystem = MinorOptions.adminSystem

        }
        else
        {
            adminUserManager = MainOptions.adminUserManager
            adminSystem = MainOptions.adminSystem
        }

        // Starts disabled; only the type spinner's position 1 enables it again.
        val checkboxP: CheckBox = findViewById(R.id.CheckPassword)
        checkboxP.isEnabled = false

        // Both labels can be dragged over the template image, and their final offsets place the
        // name and password on every previewed and printed card.
        findViewById<TextView>(R.id.txtNameCart).setOnTouchListener(onSwipeTxtNameCart())
        findViewById<TextView>(R.id.txtPasswordCart).setOnTouchListener(onSwipeTxtPasswordCart())

        // Order matters: the index becomes `typeCart`, and the branches below and in `printBtn`
        // key on positions 0 to 3.
        val type = arrayOf(
            "أسم مستخدم فقط",
            "أسم مستخدم و كلمة مرور مشابهه",
            "أسم مستخدم و كلمة مرور مختلفة",
            "لاشي"
        )
        val numbers = arrayOf("3", "4", "5", "6", "7", "8", "9")
        // Placeholder list; `loadProfile` swaps in the real profile names on each resume.
        val pro = arrayOf("100")

        var spinnersPointSale = findViewById(R.id.spinnerPointSaleOfUser) as Spinner
        spinnersPointSale.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                allNamePointSale
            )


        var spinnersType = findViewById(R.id.spinnerType) as Spinner
        spinnersType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, type)
        var spinnersNumbers = findViewById(R.id.spinnerNumberOfCart) as Spinner
        spinnersNumbers.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, numbers)
        var spinnersPro = findViewById(R.id.spinnerPro) as Spinner
        spinnersPro.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, pro)

        var spinnerType = findViewById(R.id.spinnerType) as Spinner

        spinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                typeCart = position
                // Every selection first unchecks and disables the checkbox and clears the preview.
                // The branch then sets label visibility by alpha: 0 shows the name only, 1 shows
                // the name and enables the checkbox, 2 shows both labels and checks the box, and
                // any other position hides both.
                var checkbox1: CheckBox = findViewById(R.id.CheckPassword)
                checkbox1.isChecked = false
                var checkbox: CheckBox = findViewById(R.id.CheckPassword)
                checkbox.isEnabled = false
                findViewById<ConstraintLayout>(R.id.Con1).removeAllViews()
                if (position == 0) {
                    var text1: TextView = findViewById(R.id.txtNameCart)
                    text1.alpha = 1.0f
                    var text2: TextView = findViewById(R.id.txtPasswordCart)
                    text2.alpha = 0.0f
                    editDrawView()
                } else if (position == 1) {
                    var text1: TextView = findViewById(R.id.txtNameCart)
                    text1.alpha = 1.0f
                    var text2: TextView = findViewById(R.id.txtPasswordCart)
                    text2.alpha = 0.0f
                    var checkbox: CheckBox = findViewById(R.id.CheckPassword)
                    checkbox.isEnabled = true
                    editDrawView()
                } else if (position == 2) {
                    var text1: TextView = findViewById(R.id.txtNameCart)
                    text1.alpha = 1.0f
                    var text2: TextView = findViewById(R.id.txtPasswordCart)
                    text2.alpha = 1.0f
                    var checkbox: CheckBox = findViewById(R.id.CheckPassword)
                    checkbox.isChecked = true
                    editDrawView()

                } else {
                    var text1: TextView = findViewById(R.id.txtNameCart)
                    text1.alpha = 0.0f
                    var text2: TextView = findViewById(R.id.txtPasswordCart)
                    text2.alpha = 0.0f
                    editDrawView()


                }
            }
        }
        var spinnerNumber = findViewById(R.id.spinnerNumberOfCart) as Spinner
        spinnerNumber.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                // Parses the selected digit entry, for example position 2 gives 5.
                numberCa = numbers[position].toInt()
            }
        }
        var spinner = findViewById(R.id.spinnerPointSaleOfUser) as Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                // Indexes the same list the adapter wraps, so the position always matches a loaded
                // name.
                namePointSale = allNamePointSale[position]

            }
        }


        var spinner1 = findViewById(R.id.spinnerPro) as Spinner
        spinner1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                // Guards the empty list, since the placeholder adapter can report a selection
                // before any profile is loaded.
                if (allNameProfile.size != 0)
                    textProfile = allNameProfile[position]
            }
        }

        imageview = findViewById<View>(R.id.displayImageTemplate) as ImageView
        val btn = findViewById<View>(R.id.button4) as Button
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Request code 0 is the one `onActivityResult` checks before loading the picked
                // image.
                val intent1 = Intent(Intent.ACTION_PICK)
                intent1.type = "image/*"
                startActivityForResult(intent1, 0)
            }
        })
        editDrawView()

        // Draws the current template image and its stored texts at template size inside `con2`.
        var v = Canva(this@AddCardsUserManager)
        findViewById<ConstraintLayout>(R.id.con2).addView(v)

        findViewById<TextView>(R.id.textStyle1c).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changStyleText(findViewById<TextView>(R.id.textStyle1c))
                }
            })
        findViewById<TextView>(R.id.textStyle2c).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changStyleText(findViewById<TextView>(R.id.textStyle2c))
                }
            })
        findViewById<TextView>(R.id.textStyle3c).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changStyleText(findViewById<TextView>(R.id.textStyle3c))
                }
            })
        findViewById<TextView>(R.id.textStyle4c).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    changStyleText(findViewById<TextView>(R.id.textStyle4c))
                }
            })
        findViewById<CheckBox>(R.id.CheckPassword).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (findViewById<CheckBox>(R.id.CheckPassword).isChecked)
                        findViewById<TextView>(R.id.txtPasswordCart).alpha = 1.0f
                    else
                        findViewById<TextView>(R.id.txtPasswordCart).alpha = 0.0f
                    editDrawView()
                }
            })

        findViewById<Button>(R.id.buttonAddPoint).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    showDiaAddPoint()
                }
            })


        // Spinners that read the database are filled last; `infpTemplateData` may select the first
        // template and redraw the preview.
        infoPointSale()
        infpTemplateData()
    }

    override fun onResume() {
        super.onResume()
        // Shared data and the profile list are refreshed on every resume, not only at creation.
        getDataProfile()
    }

    /**
     * Assigns the options object's maps, list and connection by reference, then rebuilds the
     * profile spinner through `loadProfile`.
     */
    fun getDataProfile (){
        val intent= intent
        if ( intent.extras!!.getString("typeOptions") == "MinorOptions")
        {
            allPaymentMain = MinorOptions.allPaymentMain
            allUserMain = MinorOptions.allUserMain
            Account = MinorOptions.Account
        }
        else
        {
            allPaymentMain = MainOptions.allPaymentMain
            allUserMain = MainOptions.allUserMain
            Account = MainOptions.Account
        }
        loadProfile()
    }

    /**
     * The button tag is a 1-based index into the palette: tag "3" picks `color[2]`, and a tag
     * outside 1 to 13 or non-numeric throws. Both labels get the same colour, which the preview
     * and print paints read back from `txtNameCart`.
     */
    fun changeColor(view: View) {
        var btn = view as ImageButton
        var color: Array<String> = arrayOf(
            "#F57007",
            "#F5D776",
            "#FC1F8D",
            "#F51407",
            "#2684E0",
            "#F50176",
            "#26848D",
            "#001407",
            "#CD5555",
            "#CD2D55",
            "#44B3DD",
            "#004AF2",
            "#00CD82"
        )
        findViewById<TextView>(R.id.txtNameCart).setTextColor(Color.parseColor(color[btn.getTag().toString().toInt() - 1]))
        findViewById<TextView>(R.id.txtPasswordCart).setTextColor(Color.parseColor(color[btn.getTag().toString().toInt() - 1]))
        editDrawView()
    }

    /**
     * Steps up by one to at most 20. Example: 13 becomes 14, and the preview size for 3 columns
     * becomes (3/3*20*14/13).toInt() = 21.
     */
    fun plusSizeText(view: View) {

        if (sizeCart < 20.0f) {
            sizeCart += 1.0f
            findViewById<TextView>(R.id.txtNameCart).setTextSize(sizeCart)
            findViewById<TextView>(R.id.txtPasswordCart).setTextSize(sizeCart)
            editDrawView()
        }


    }

    fun minusSizeText(view: View) {

        if (sizeCart > 8.0f) {
            sizeCart -= 1.0f
            findViewById<TextView>(R.id.txtNameCart).setTextSize(sizeCart)
            findViewById<TextView>(R.id.txtPasswordCart).setTextSize(sizeCart)
            editDrawView()
        }


    }

    /**
     * Copies the clicked sample's typeface to both card labels; the preview and print paints take
     * the typeface from `txtNameCart`.
     */
    fun changStyleText(text: TextView) {

        findViewById<TextView>(R.id.txtNameCart).setTypeface(text.getTypeface())
        findViewById<TextView>(R.id.txtPasswordCart).setTypeface(text.getTypeface())
        editDrawView()


    }

    /**
     * Non-cancellable loading dialog kept in `myDialog` so that `doPrint` can close it.
     */
    fun showDia() {

        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_loading_progress)
        myDialog.setTitle("my Sixeth Dialog")
        myDialog.setCanceledOnTouchOutside(false);  //User cant cancel the screen.

        myDialog.show()

    }

    /**
     * Replaces `myDialog` with the add-point dialog; OK saves the typed name and reloads the
     * spinner, and both buttons close the dialog.
     */
    fun showDiaAddPoint() {

        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_addpoint_sale)
        myDialog.setTitle("my 15 Dialog")
        txtNamePointSale =
            myDialog.findViewById(R.id.namePointSaleAdd)
        btnOk = myDialog.findViewById(R.id.addPointSaleBtn)

        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                addPointSale()
                myDialog.cancel()
            }
        })
        btnNo = myDialog.findViewById(R.id.cancelPointSaleBtn)
        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myDialog.cancel()
            }
        })

        myDialog.show()

    }

    /**
     * The empty `infoDataPointSale` only serves as a handle for `insertData`; `infoPointSale` then
     * reloads the names so the new one appears.
     */
    fun addPointSale() {
        var pointSale = infoDataPointSale("")
        pointSale.insertData(this, txtNamePointSale.text.toString())
        infoPointSale()

    }

    /**
     * Loads every row whose `typeInsert` is `Template` (the result must be non-null), selects the
     * first one and lists the names in `spinnerTemplatesUserManager`. Each later selection applies
     * that template's size and image through `editSize`, adds a new `Canva` to `con2` and redraws
     * the preview.
     */
    fun infpTemplateData() {
        val nameTemplate = ArrayList<String>()
        var db = infoDataTemplate("", ByteArray(0), "", "")
        allTemplateData =
            db.queryData("typeInsert", "Template", this)!!
        // With no templates, `indexTemplate` stays null and the template spinner is empty.
        if (allTemplateData.size > 0) {
            indexTemplate = allTemplateData[0]
            editDrawView()

        }
        for (i in allTemplateData) {
            nameTemplate.add(i.nameTemplate.toString())
        }
        var spinnersTemplate = findViewById(R.id.spinnerTemplatesUserManager) as Spinner
        spinnersTemplate.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                nameTemplate
            )

        var spinnerTemplate = findViewById(R.id.spinnerTemplatesUserManager) as Spinner

        spinnerTemplate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                if (allTemplateData.size > 0) {
                    indexTemplate = allTemplateData[position]
                    editSize()
                    var v = Canva(this@AddCardsUserManager)
                    findViewById<ConstraintLayout>(R.id.con2).addView(v)
                    editDrawView()

                }
            }
        }
    }
    /**
     * Rebuilds the point-of-sale names from the local table and attaches a new adapter; every
     * stored name must be non-null because of the `!!`.
     */
    fun infoPointSale(){
        allNamePointSale.clear()

        var pointSale = infoDataPointSale("")
        var pointS =  pointSale.queryData("typeInsert", "pointSale", this)!!
        for (i in pointS) {
            allNamePointSale.add(i.namePointSale!!)
        }
        var spinnersPointSale = findViewById(R.id.spinnerPointSaleOfUser) as Spinner
        spinnersPointSale.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                allNamePointSale
            )
    }

    /**
     * Closes the dialog held in `myDialog` and hands a `MyPrintDocumentAdapter` to the system
     * print service. A4 is only the starting media size; if the user changes it, `onLayout`
     * resizes the cards. Null arrays print backgrounds and template texts only.
     */
    fun doPrint(
        numberOfCart: Int,
        numberOfColumn: Int,
        spaceOfCart: Int,
        arrayOfCart: ArrayList<String>?,
        arrayOfPasswordCart: ArrayList<String>?
    ) {

        myDialog.cancel()
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = "${getString(R.string.app_name)} Document"

        val attr = PrintAttributes.Builder()
        attr.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        printManager.print(
            jobName,
            MyPrintDocumentAdapter(
                this,
                numberOfCart,
                numberOfColumn,
                spaceOfCart,
                arrayOfCart,
                arrayOfPasswordCart
            ), attr.build()
        )

    }

    /**
     * Turns `CheckUsed` into "yes" or "no" and passes it with the count and range to the callback
     * of the WifiMe lookup.
     */
    fun unR(number: Int, max: Int, min: Int) {

        val typeUsed: String
        var checkboxUse: CheckBox = findViewById(R.id.CheckUsed)
        if(checkboxUse.isChecked)
            typeUsed = "yes"
        else
            typeUsed = "no"

        // The lookup runs asynchronously; CardCreateCallback then writes the WifiMe script that
        // creates the cards.
        searchScriptFunc("WifiMe", CardCreateCallback(this, number, max, min, typeUsed))
    }

    /**
     * Reads the column count and spacing from the layout when called, so the latest values are
     * used for the data task.
     */
    fun runScript(number: Int, dataCartUsers: dataCart) {

        val numberOfColumn = findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
        val spaceOfCart = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
        RunDataScriptTask(
            this,
            dataCartUsers,
            number,
            numberOfColumn,
            spaceOfCart,
            Account,
            "WifiMe"
        ).execute()
    }

    /**
     * Passes the same remove command for both string parameters of `RemoveScriptTask`, over the
     * current `Account`.
     */
    fun removeScript() {

        RemoveScriptTask(
            this,
            "/system/script/remove numbers=WifiMe",
            Account,
            "/system/script/remove numbers=WifiMe"
        ).execute()

    }

    /**
     * Passes the script name twice to `SearchScriptTask`, and the callback takes the `String` the
     * task produces.
     */
    fun searchScriptFunc(scriptName: String, callback: (String) -> Unit) {

        SearchScriptTask(
            this,
            callback,
            scriptName,
            scriptName,
            Account
        ).execute()
    }

    /**
     * An empty or zero count shows an error toast and stops; otherwise the loading dialog is shown
     * for both paths.
     */
    fun printBtn(view: View) {
        if (!findViewById<EditText>(R.id.editNumber).text.toString().isNotEmpty() || findViewById<EditText>(R.id.editNumber).text.toString().toInt() == 0) {
            Toast.makeText(
                getApplicationContext(),
                "تأكد من كافة البيانات",
                Toast.LENGTH_LONG
            ).show()
        } else {

            showDia()
            // Type 3 cards skip the router: `doPrint` gets null name arrays, so only backgrounds
            // and template texts are printed.
            if (typeCart == 3) {
                if (findViewById<EditText>(R.id.editNumber).text.toString().toInt() > 0) {
                    Toast.makeText(
                        getApplicationContext(),
                        "هذه الكروت لاتضاف الى النظام",
                        Toast.LENGTH_LONG
                    ).show()
                    doPrint(
                        findViewById<EditText>(R.id.editNumber).text.toString().toInt(),
                        findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt(),
                        findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt(),
                        null,
                        null
                    )
                }

            } else {
                if (findViewById<EditText>(R.id.editNumber).text.toString().toInt() > 0) {
                    Toast.makeText(getApplicationContext(), "يرجى الأنتظار", Toast.LENGTH_LONG)
                        .show()
                    // `max` gains one factor of 10 per digit after the first: `numberCa` 3 gives
                    // 100, so `unR` receives max 990 and min 100; `numberCa` 5 gives 99990 and
                    // 10000.
                    var max = 1
                    for (i in 2..numberCa) {
                        max= max*10
                    }
                    unR(
                        findViewById<EditText>(R.id.editNumber).text.toString().toInt(),
                        max*10 -10, max
                    )

                }
            }
        }
    }

    /**
     * Spacing between cards stays 0 to 10 and is stored only as the text of `txtNumberOfSpace`,
     * which every draw path parses again.
     */
    fun plusSpace(view: View) {
        if (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt() < 10) {
            findViewById<TextView>(R.id.txtNumberOfSpace).text =
                (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt() + 1).toString()
            editDrawView()
        }

    }

    /**
     * Replaces the preview in `Con1` with a new `Canvass` of six identical sample cards. It must
     * run after any change, because the preview reads labels, colours, sizes and checkbox state
     * only while drawing.
     */
    fun editDrawView() {

        findViewById<ConstraintLayout>(R.id.Con1).removeAllViews()
        val spaceoOfCart = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
        val numberOfColumn = findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt()
        val arsend = arrayOf("1234567","1234567","1234567","1234567","1234567","1234567")

        var v = Canvass(
            this@AddCardsUserManager,
            6,
            numberOfColumn,
            spaceoOfCart,
            arsend
        )
        findViewById<ConstraintLayout>(R.id.Con1).addView(v)


    }
    /**
     * Columns stay 1 to 5; `minusColumn` mirrors this bound. The count divides the row width and
     * scales the text size.
     */
    fun plusColumn(view: View) {
        if (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt() < 5) {
            findViewById<TextView>(R.id.txtNumberOfColumn).text =
                (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString()
                    .toInt() + 1).toString()
            editDrawView()
        }

    }
    fun minusSpace(view: View) {
        if (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt() > 0) {
            findViewById<TextView>(R.id.txtNumberOfSpace).text =
                (findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt() - 1).toString()
            editDrawView()
        }

    }
    fun minusColumn(view: View) {
        if (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString().toInt() > 1) {
            findViewById<TextView>(R.id.txtNumberOfColumn).text =
                (findViewById<TextView>(R.id.txtNumberOfColumn).text.toString()
                    .toInt() - 1).toString()
            editDrawView()
        }

    }
    /**
     * Points `allProfileUsers` at the chosen options object's profile map and lists each profile's
     * name. Clearing first keeps repeated resumes from duplicating entries.
     */
    fun loadProfile() {
        allNameProfile.clear()
        if (intent.extras!!.getString("typeOptions") == "MinorOptions") {
            allProfileUsers = MinorOptions.allProfileMain
        } else {
            allProfileUsers = MainOptions.allProfileMain
        }
        for (ms in allProfileUsers.entries) {
            allNameProfile.add(ms.value.name.toString())
        }
        var spinnersProfileAll = findViewById(R.id.spinnerPro) as Spinner
        spinnersProfileAll.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                allNameProfile
            )

    }
    /**
     * Sets `relativeLayout12` to the template's stored width and height and shows its decoded
     * image. That layout size is the reference each draw path divides by to scale template
     * coordinates onto a card.
     */
    fun editSize() {
        if (indexTemplate != null) {
            val view = findViewById<RelativeLayout>(R.id.relativeLayout12)
            var layoutParams = view.layoutParams
            layoutParams.width= indexTemplate?.sizeWidth!!.toInt()
            val view1 = findViewById<RelativeLayout>(R.id.relativeLayout12)
            var layoutParams1 = view1.layoutParams
            layoutParams1.height= indexTemplate?.sizeHeight!!.toInt()
            // Convert the byte array to bitmap
            val options = BitmapFactory.Options()
            val image = BitmapFactory.decodeByteArray(
                indexTemplate?.image,
                0,
                indexTemplate?.image!!.size,
                options
            )
            imageview!!.setImageBitmap(image)
        }
    }

    /**
     * Draws the shown image at template size, then the template texts. Column 1 and y 0 put the
     * texts at their stored offsets, `ratioWidth / widthOfImage` is 1.0 for any non-zero width,
     * and 0.0 columns selects `getDraw`'s fixed size formula.
     */
    inner class Canva(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) { with(this@AddCardsUserManager) {
            var b = imageview!!.drawable
            var bitmapDrawable: Drawable = b.current
            val view1 = findViewById<RelativeLayout>(R.id.relativeLayout12)
            bitmapDrawable.setBounds(0, 0, view1.layoutParams.width, view1.layoutParams.height )
            bitmapDrawable.draw(canvas)
            val widthOfImage = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width
            val ratioWidth = widthOfImage.toDouble()
            val ratioHeight = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height.toDouble()
            val paint = Paint()
            var spaceOfCart = findViewById<TextView>(R.id.txtNumberOfSpace).text.toString().toInt()
            // The height ratio is the template layout height divided by this view's own height.
            getDraw(canvas, paint, 0.0, 1, 0, ratioHeight / getHeight(), ratioWidth / widthOfImage, ratioWidth, spaceOfCart)
        } }
    }
    /**
     * Preview that lays out `numberOfCartPage` sample cards in rows of `numberOfColumn` with the
     * same geometry as `drawPage`, but uses the width of `relativeLayout` instead of a page.
     */
    inner class Canvass(context: Context, numberOfCartPage: Int, numberOfColumn: Int, spaceOfCart: Int, arrayOfCart: Array<String>) : View(context) {
        val numberOfCartLast = numberOfColumn * 17
        val numberOfCartPage1 = numberOfCartPage
        val numberOfColumn1 = numberOfColumn
        val spaceOfCart1 = spaceOfCart
        val arrayOfCart1 = arrayOfCart
        var column = 0

        override fun onDraw(canvas: Canvas) { with(this@AddCardsUserManager) {

            val paint = Paint()
            paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor
            // Text shrinks as columns grow: with `sizeCart` 13, 3 columns give 20 and 5 columns
            // give 12.
            paint.textSize = (3.0 / numberOfColumn1 * 20.0 * sizeCart / 13.0).toInt().toFloat()
            paint.typeface = findViewById<TextView>(R.id.txtNameCart).typeface
            // A single drawable serves every card, so its bounds are set again before each draw
            // below.
            var data = imageview!!.drawable.current

            column = 0
            for (index in 0..numberOfCartPage1 - 1) {
                column++
                val width = (findViewById<RelativeLayout>(R.id.relativeLayout).width - spaceOfCart1 * (numberOfColumn1 - 1)) / numberOfColumn1.toDouble()
                val ratioWidth = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width / width
                val ratioHeight = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height
                // Height keeps the template's aspect ratio, minus the spacing: a 600 by 300
                // template at width 297.33 gives 148 - 4 = 144.
                val height = (1 / ratioWidth * ratioHeight ).toInt() - spaceOfCart1
                // whole rows above this card
                val numberOfColumn2 = (index / numberOfColumn1).toDouble()
                // Integer division has already dropped the fraction, so rounding keeps the row
                // number; with 3 columns, index 4 lies in row 1 at y = 144 + 4 = 148.
                val rate = numberOfColumn2.roundToInt()
                val y = rate * height + rate * spaceOfCart1
                val x = ((column - 1) * width) + ((column - 1) * spaceOfCart1)
                data.setBounds(x.toInt(), y, x.toInt() + width.toInt(), y + height)
                data.draw(canvas)
                val numberRatioHeight = ratioHeight.toDouble() / height
                // Template texts use the same card origin and ratios as the image, so they scale
                // with the card.
                getDraw(canvas, paint, numberOfColumn1.toDouble(), column, y, numberRatioHeight, ratioWidth, width,  spaceOfCart1)
                if (typeCart != 3) {
                    paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor
                    paint.textSize = (3.0 / numberOfColumn1 * 20.0 * sizeCart / 13.0).toInt().toFloat()
                    paint.typeface = findViewById<TextView>(R.id.txtNameCart).typeface
                    if (findViewById<CheckBox>(R.id.CheckPassword).isChecked || typeCart == 2) {
                        // Label offsets measured from `relativeLayout12` on screen are divided by
                        // the ratios to become card offsets, then shifted to this card's x and y.
                        // The password position is used when the checkbox is on or the type is 2.
                        canvas.drawText(
                            arrayOfCart1[0 * numberOfCartLast + index],
                            ((column - 1) * width + (column - 1) * spaceOfCart1 + (findViewById<TextView>(
                                R.id.txtPasswordCart
                            ).getX() - findViewById<RelativeLayout>(R.id.relativeLayout12).getX()) / ratioWidth).toFloat(),
                            (y + (findViewById<TextView>(R.id.txtPasswordCart).getY() - findViewById<RelativeLayout>(
                                R.id.relativeLayout12
                            ).getY() + findViewById<TextView>(R.id.txtPasswordCart).layoutParams.height) / numberRatioHeight).toFloat(),
                            paint
                        )
                    }
                    canvas.drawText(
                        arrayOfCart1[0 * numberOfCartLast + index],
                        ((column - 1) * width + (column - 1) * spaceOfCart1 + (findViewById<TextView>(
                            R.id.txtNameCart
                        ).getX() - findViewById<RelativeLayout>(R.id.relativeLayout12).getX()) / ratioWidth).toFloat(),
                        (y + (findViewById<TextView>(R.id.txtNameCart).getY() - findViewById<RelativeLayout>(
                            R.id.relativeLayout12
                        ).getY() + findViewById<TextView>(R.id.txtNameCart).layoutParams.height) / numberRatioHeight).toFloat(),
                        paint
                    )
                }
                // `column` runs 1 to `numberOfColumn1` and wraps to 0 after the last column, so
                // the next card starts a new row.
                if (column == numberOfColumn1) column = 0
                // After the last card, a line and the WiFi name are drawn at three times that
                // card's y, the drawable's bounds are reset, and the return ends drawing.
                if (index == numberOfCartPage1 - 1) {
                    paint.textSize = 24.0f
                    paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor
                    canvas.drawLine(17.0f,
                        (y * 3).toFloat() + 20.0f,
                        (numberOfColumn1 * width).toFloat() - 15.0f,
                        (y * 3).toFloat() + 20.0f,
                        paint)
                    canvas.drawText(
                        findViewById<EditText>(R.id.editNameOfWifi).getText().toString(),
                        (numberOfColumn1 * width / 2.0).toFloat() - 50.0f,
                        (y * 3).toFloat() + 45.0f,
                        paint
                    )
                    data.setBounds(0, 0, 2171, 512)
                }
                if (index == numberOfCartPage1 - 1) return
            }
        } }

    }
    /**
     * Builds the PDF for printing. `onLayout` computes rows per page from page size, template
     * aspect and spacing, and `onWrite` draws each requested page with `drawPage`. The per-page
     * count of 17 per column set here is only a starting value, which `onLayout` replaces once the
     * media width is known.
     */
    inner class MyPrintDocumentAdapter(
        private val context: Context, private val numberOfCart: Int, private val numberOfColumn: Int,
        private val spaceOfCart: Int,
        private val arrayOfCart: ArrayList<String>?,
        private val arrayOfPasswordCart: ArrayList<String>?
    ) : PrintDocumentAdapter() {

        private var pageHeight: Int = 0
        private var pageWidth: Int = 0
        private var myPdfDocument: PdfDocument? = null
        /**
         * Mirrors `numberOfPage` and is the count used for the declared page total and for the
         * `onWrite` loop.
         */
        private var totalpages:Int
        private var numberOfCartInPage = numberOfColumn*17
        private var  numberOfPage = Math.ceil(numberOfCart.toDouble()/numberOfCartInPage.toDouble()).toInt()


        init {
            totalpages= numberOfPage

        }
        fun getNumberOfCartInPage(): Int {
            return numberOfCartInPage
        }

        fun setNumberOfCartInPage(numberOfCartInPage: Int) {
            this.numberOfCartInPage = numberOfCartInPage
        }

        fun getNumberOfPage(): Int {
            return numberOfPage
        }

        fun setNumberOfPage(numberOfPage: Int) {
            this.numberOfPage = numberOfPage
        }

        /**
         * Both ends are inclusive: page 2 is inside [0..2] and page 3 is not.
         */
        private fun pageInRange(pageRanges: Array<PageRange>, page: Int): Boolean {
            for (i in pageRanges.indices) {
                if (page >= pageRanges[i].start && page <= pageRanges[i].end)
                    return true
            }
            return false
        }
        override fun onLayout(
            oldAttributes: PrintAttributes,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal,
            callback: LayoutResultCallback,
            metadata: Bundle
        ) {

            myPdfDocument = PrintedPdfDocument(context, newAttributes)
            val height = newAttributes.mediaSize?.heightMils
            val width = newAttributes.mediaSize?.widthMils
            if (height != null)
            {
                // Mils are thousandths of an inch and PDF points are 1/72 inch. The integer
                // division runs first, so A4's 11690 mils becomes 11*72 = 792 and 8270 becomes
                // 8*72 = 576.
                pageHeight =
                    height / 1000 * 72
            }
            if (width != null) {
                pageWidth =
                    width / 1000 * 72
                // Example: 576 points, 3 columns and spacing 2 give cards (576-4)/3 = 190.67 wide.
                // A 600 by 300 template gives height 95 - 2 = 93, so 792/95 = 8 rows and 24 cards
                // per page; 50 cards need ceil(50/24) = 3 pages.
                val widthOfCart = (pageWidth - spaceOfCart*(numberOfColumn -1))/numberOfColumn.toDouble()
                val numberRatioWidth = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width/widthOfCart
                val numberRatioHeight = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height
                val heightOfCart = (1/numberRatioWidth * numberRatioHeight ).toInt() - spaceOfCart
                val numberOfRow = pageHeight/(heightOfCart + spaceOfCart)
                numberOfCartInPage = numberOfRow * numberOfColumn
                numberOfPage = Math.ceil(numberOfCart.toDouble()/numberOfCartInPage.toDouble()).toInt()
                totalpages = numberOfPage



            }

            // Cancellation is checked only after the geometry fields are already updated.
            if (cancellationSignal.isCanceled) {
                callback.onLayoutCancelled()
                return
            }

            if (totalpages > 0) {
                            // The document name embeds the current time, formatted with the
                            // device's default locale.
                            val dateFormat = SimpleDateFormat("hh:mm a  dd/MMM/yyyy")
                            val date = Date(System.currentTimeMillis())
                            val dateStr = dateFormat.format(date)
                            val fname = "wifi_me_${dateStr}.pdf" // file name
                val builder = PrintDocumentInfo.Builder(fname)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                val info = builder.build()
                // Passing true tells the framework the layout changed, so it requests the pages
                // again.
                callback.onLayoutFinished(info, true)
            } else {
                // Reached when there are no pages, for example a card count of 0.
                callback.onLayoutFailed("Page count is zero.")
            }

        }

        override fun onWrite(
            pageRanges: Array<PageRange>,
            destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal,
            callback: WriteResultCallback
        ) {
            // Draws only pages inside the requested ranges; the loop index is the page number for
            // both the PDF page and `drawPage`.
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
                        // The last page takes the remainder: 50 cards at 24 per page leaves 50 -
                        // 48 = 2 cards on page index 2.
                        if(i == totalpages-1){
                            val numberOfCart1 = numberOfCart - (numberOfCartInPage*i)
                            drawPage(page,  i,numberOfCart1,numberOfColumn,spaceOfCart,arrayOfCart,arrayOfPasswordCart)
                        }else {
                            drawPage(
                                page,
                                i,
                                numberOfCartInPage,
                                numberOfColumn,
                                spaceOfCart,
                                arrayOfCart,
                                arrayOfPasswordCart
                            )
                        }
                    }

                    // Each started page is finished before the next starts, since `PdfDocument`
                    // allows only one open page.
                    myPdfDocument?.finishPage(page)
                }
            }

            // The document is closed and cleared on success and on failure alike;
            // `onWriteFinished` reports the requested ranges only when `writeTo` did not throw.
            try {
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
     * Drag handler for the name label. Any action other than move or up records the touch point
     * inside the label, and each move shifts the label by the finger's distance from that point.
     * Lifting the finger redraws the preview so the sample names follow. Returning true keeps the
     * gesture coming, and a null event throws `NullPointerException`.
     */
    inner class onSwipeTxtNameCart() : View.OnTouchListener {
        var x: Int = 0
        var y: Int = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    findViewById<TextView>(R.id.txtNameCart).setX(
                        findViewById<TextView>(
                            R.id.txtNameCart
                        ).getX() + event.getX() - x
                    )
                    findViewById<TextView>(R.id.txtNameCart).setY(
                        findViewById<TextView>(
                            R.id.txtNameCart
                        ).getY() + event.getY() - y
                    )

                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    editDrawView()
                } else {
                    x = event.x.toInt()
                    y = event.y.toInt()
                }

                return true
            }
            throw NullPointerException()
        }

    }

    /**
     * Same drag logic for the password label, keeping its own touch point.
     */
    inner class onSwipeTxtPasswordCart() : View.OnTouchListener {
        var x: Int = 0
        var y: Int = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    findViewById<TextView>(R.id.txtPasswordCart).setX(
                        findViewById<TextView>(
                            R.id.txtPasswordCart
                        ).getX() + event.getX() - x
                    )
                    findViewById<TextView>(R.id.txtPasswordCart).setY(
                        findViewById<TextView>(
                            R.id.txtPasswordCart
                        ).getY() + event.getY() - y
                    )

                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    editDrawView()
                } else {
                    x = event.x.toInt()
                    y = event.y.toInt()
                }
                return true
            }
            throw NullPointerException()
        }

    }
    /**
     * Draws every stored text item of the selected template onto one card. It queries the rows
     * whose `idTemplateText` equals the template name, then sets colour, bold typeface and a
     * column-scaled size for each. Each item is placed by dividing its stored coordinates by the
     * ratios and shifting to the card's column and y, then rotated about that point. Nothing is
     * drawn without a template or when the query returns null.
     */
    fun getDraw(canvas:Canvas , paint:Paint, numberOfColumn1: Double, column: Int,  yPos: Int, numberRatioHeight:Double, numberRatioWidth:Double, widthOfCart:Double, spaceOfCart1: Int){
        if (indexTemplate != null) {
            var db = infoDataTextDraw("","","","","","","","")
            val lists = db.queryData("idTemplateText", indexTemplate?.nameTemplate.toString(), this)

            if (lists != null) {

                for (data in lists) {
                    data.colorText!!.toInt()
                    paint.color = data.colorText!!.toInt()
                    paint.typeface = Typeface.DEFAULT_BOLD
                    // Example: 3 columns and a stored size of 13 give 20. `Canva` passes 0.0,
                    // where 3.0/0.0 is infinite, so the next branch uses 30*size/13 instead, which
                    // is 30 for size 13.
                    var sizeText = (3.0 / numberOfColumn1 * 20.0 * data.sizeText!!.toFloat() / 13.0)
                    if (numberOfColumn1 == 0.0)
                        sizeText = 30.0 * data.sizeText!!.toFloat() / 13.0
                    paint.textSize = sizeText.toInt().toFloat()
                    // Example: column 2, card width 190.67, spacing 2, stored x 300 and ratio
                    // 3.147 give 192.67 + 95.33 = 288.
                    var xPos = ((column - 1) * widthOfCart) + ((column - 1) * spaceOfCart1) + (data.xPoint!!.toFloat()/ numberRatioWidth)
                    // The name label's layout height is added to the stored y before scaling, the
                    // same way the card labels are placed.
                    var yPos = (yPos + (data.yPoint!!.toFloat() + findViewById<TextView>(
                        R.id.txtNameCart
                    ).layoutParams.height) / numberRatioHeight)
                    // `save` and `restore` limit the rotation to this item, so the next item and
                    // the next card are drawn unrotated.
                    canvas.save()
                    canvas.rotate(data.rotaionText!!.toFloat() , xPos.toFloat(), yPos.toFloat() )
                    canvas.drawText(
                        data.infoText,
                        xPos.toFloat(),
                        yPos.toFloat(),
                        paint
                    )
                    canvas.restore()

                }
            }
        }
    }


    /**
     * Draws one PDF page: card backgrounds from the shown image, template texts through `getDraw`,
     * and, when names are given, each card's name and optional password, followed by a footer. The
     * geometry repeats `onLayout`'s computation with this page's size, so the per-page count it
     * derives equals `numberOfCartInPage`.
     */
    private fun drawPage(page: PdfDocument.Page, pagenumber: Int,  numberOfCartPage: Int, numberOfColumn: Int, spaceOfCart: Int,
                          arrayOfCart: ArrayList<String>?,
                          arrayOfPasswordCart: ArrayList<String>?) {
        val canvas = page.canvas
        val paint = Paint()
        paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor
        // Print text size: `sizeCart` 13 with 3 columns gives 13*12/13 = 12.
        paint.textSize = (sizeCart * (3.0 / numberOfColumn * 12.0) / 13.0).toInt().toFloat()
        paint.typeface = findViewById<TextView>(R.id.txtNameCart).typeface
        // Printed pages draw the same background as the preview: the chosen image or template.
        var data: Drawable = imageview!!.drawable
        var column = 0
        for (index in 0..numberOfCartPage - 1) {
            column++
            val widthOfCart = (page.info.pageWidth - spaceOfCart*(numberOfColumn -1))/numberOfColumn.toDouble()
            val numberRatioWidth = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.width/widthOfCart
            val numberRatioHeight = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height
            val heightOfCart = (1/numberRatioWidth * numberRatioHeight ).toInt() - spaceOfCart
            // Cards per page, used below as the array offset: in the 24-per-page example, page 1
            // starts at entry 24.
            val numberOfColumn1 = (page.info.pageHeight/(heightOfCart + spaceOfCart)) * numberOfColumn
            val numberOfColumn2 = (index  / numberOfColumn).toDouble()
            val rate = Math.round(numberOfColumn2).toInt()
            val y = rate * heightOfCart + rate * spaceOfCart
            val x = ((column - 1) * widthOfCart) + ((column - 1) * spaceOfCart)
            data.setBounds(x.toInt(), y, x.toInt()+ widthOfCart.toInt(), y + heightOfCart)
            data.draw(canvas)
            val numberRatioHeight1 = findViewById<RelativeLayout>(R.id.relativeLayout12).layoutParams.height /heightOfCart.toDouble()
            // Multiplying the column count by 1.6666666666666667 makes `getDraw`'s 3/n*20 factor
            // equal the 3/c*12 used here for card text. With 3 columns both give 12 per 13 units
            // of size.
            getDraw(canvas, paint, numberOfColumn.toDouble() * 1.6666666666666667, column, y, numberRatioHeight1, numberRatioWidth, widthOfCart,  spaceOfCart)
            if (arrayOfCart != null) {
                paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor
                paint.textSize = (sizeCart * (3.0 / numberOfColumn * 12.0) / 13.0).toInt().toFloat()
                paint.typeface = findViewById<TextView>(R.id.txtNameCart).typeface
                // Passwords come from `arrayOfPasswordCart` at the same offset as the names. They
                // are drawn when the checkbox is on or the type is 2, and that list must then be
                // non-null.
                if (findViewById<CheckBox>(R.id.CheckPassword).isChecked  || typeCart == 2) {
                    canvas.drawText(
                        arrayOfPasswordCart!![(numberOfColumn1 * pagenumber) + index], (x + (findViewById<TextView>(R.id.txtPasswordCart).getX() - findViewById<RelativeLayout>(
                            R.id.relativeLayout12
                        ).getX()) / numberRatioWidth).toFloat(),
                        (y + (findViewById<TextView>(R.id.txtPasswordCart).getY() - findViewById<RelativeLayout>(
                            R.id.relativeLayout12
                        ).getY() + findViewById<TextView>(R.id.txtPasswordCart).layoutParams.height) / numberRatioHeight1).toFloat(),
                        paint
                    )
                }
                canvas.drawText(
                    arrayOfCart[(numberOfColumn1 * pagenumber) + index], (x + (findViewById<TextView>(R.id.txtNameCart).getX() - findViewById<RelativeLayout>(
                        R.id.relativeLayout12
                    ).getX()) / numberRatioWidth).toFloat(),
                    (y + (findViewById<TextView>(R.id.txtNameCart).getY() - findViewById<RelativeLayout>(
                        R.id.relativeLayout12
                    ).getY() + findViewById<TextView>(R.id.txtNameCart).layoutParams.height) / numberRatioHeight1).toFloat(),
                    paint
                )
            }




            // Wrapping `column` to 0 makes the next card start at x 0 in the next row.
            if (column == numberOfColumn) {
                column =0
            }

            // On the last card, the drawable's bounds are reset and the loop stops.
            if(index == numberOfCartPage-1)
                data.setBounds(0, 0, 2171, 512)
            if(index == numberOfCartPage-1)
                break

        }
        paint.textSize = 14.0f
        paint.color = findViewById<TextView>(R.id.txtNameCart).textColors.defaultColor

        // Footer: two short lines at the bottom corners, with the WiFi name and a 1-based page
        // number between them on the bottom edge.
        canvas.drawLine(page.info.pageWidth -10.0f, (page.info.pageHeight-8).toFloat(), page.info.pageWidth-160.0f, (page.info.pageHeight-8).toFloat(), paint)
        canvas.drawLine(10.0f, (page.info.pageHeight-8).toFloat(), 150.0f, (page.info.pageHeight-8).toFloat(), paint)
        canvas.drawText(findViewById<EditText>(R.id.editNameOfWifi).getText().toString() + " " + (pagenumber+1).toString(), (page.info.pageWidth/2-35).toFloat(), page.info.pageHeight.toFloat(), paint)
    }


    /**
     * Loads the image picked through `button4` (request 0) into `imageview`. That drawable then
     * serves as the card background for `Canva`, the preview and printing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && null != data) {
            val selectedImage = data.data
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
            imageview!!.setImageBitmap(bitmap)
        }
    }


}

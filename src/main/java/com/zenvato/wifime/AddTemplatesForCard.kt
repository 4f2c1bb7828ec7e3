/*
 * Lets the user design a card template: a background image picked from the gallery and up to six
 * text slots, each turned on by a checkbox, dragged by touch and styled by colour, font, size and
 * rotation actions. Each change ends in editDraw, which replaces the preview in con211 with a new
 * Canvass; that view tiles the background into 8 cells in 3 columns and redraws every ticked text
 * scaled into each cell. Canva draws the background once at full card size in con21. When the
 * intent's numberRow is not 10000, resumeData loads a stored template and its text records, with
 * the used flag moving from 0 to 1 to 2 across the two views' draws. Saving runs from
 * showDiaAddTemplate through addTemplate, which first calls removeTemplate when numberRow is not
 * 10000, then saveData, which writes one text record per ticked slot and finishes the activity.
 */
package com.zenvato.wifime

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

class AddTemplatesForCard : AppCompatActivity() {

    /**
     * Holds the background image. Canvass, Canva and addTemplate read its drawable, and
     * onActivityResult and resumeData replace its bitmap. It is assigned in onCreate before either
     * drawing view is created, and both onDraw methods dereference it with !!.
     */
    private var imageview: ImageView? = null

    /**
     * The text view that the colour, font, size and rotation actions change. The touch listeners
     * and the checkbox handlers reassign it. It should point at the same slot that idText names,
     * because the size and rotation methods pick the field by idText but apply the value to this
     * view.
     */
    internal lateinit var numberText: TextView
    /**
     * Rotation in degrees for each slot, stepped by 1 in plusRotaionText and minusRotaionText and
     * loaded by resumeData. Canvass and saveData read the view's rotation rather than these
     * fields, so the field only has an effect once it is written to the view.
     */
    var rotaionCart1:Float = 0.0f
    var rotaionCart2:Float = 0.0f
    var rotaionCart3:Float = 0.0f
    var rotaionCart4:Float = 0.0f
    var rotaionCart5:Float = 0.0f
    var rotaionCart6:Float = 0.0f

    /**
     * Text size for each slot. The size buttons keep it between 8 and 23, and it is written to the
     * view with TextView.setTextSize, which takes scaled pixels. Canvass scales it for the
     * preview: with 3 columns, 13 gives paint size 20 and 23 gives 35.
     */
    var sizeCart1:Float = 13.0f
    var sizeCart2:Float = 13.0f
    var sizeCart3:Float = 13.0f
    var sizeCart4:Float = 13.0f
    var sizeCart5:Float = 13.0f
    var sizeCart6:Float = 13.0f

    /**
     * Template rows that resumeData, showDiaAddTemplate and removeTemplate index with numberRow.
     * onCreate replaces the empty list with viewDataTemplates.allTemplateData.
     */
    var allTemplateData = ArrayList<infoDataTemplate>()

    /**
     * This is the slot from 1 to 6 last touched or ticked, and it chooses which size and rotation
     * field the buttons change. It stays 0 until a text has been touched or ticked.
     */
    var idText: Int = 0
    /**
     * Shared by both dialogs. Each show method builds a new Dialog and stores it here, so it
     * always refers to the dialog opened last.
     */
    internal lateinit var myDialog: Dialog

    /**
     * The name field of whichever dialog opened last. saveData reads it as the template name,
     * which is right only when the call comes through the template dialog's OK button, because
     * that dialog sets the field again when it opens.
     */
    internal lateinit var txtNametemplate: EditText
    internal lateinit var addedShow: TextView
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button
    /**
     * Load phase for resumeData. While it is 0, every Canvass draw calls resumeData. resumeData
     * sets it to 1 once it finds text records, after which the next Canva draw calls resumeData
     * one more time and sets it to 2. After that neither view calls it.
     */
    var used:Int = 0

    /**
     * Preview view that lays numberOfCartPage cells in numberOfColumn columns, with a gap of
     * spaceOfCart pixels between cells. Each cell gets the background and every ticked text.
     */
    inner class Canvass(context: Context, numberOfCartPage:Int, numberOfColumn:Int, spaceOfCart:Int, arrayOfCart: Array<String>) : View(context) {
        val numberOfCartPage1 = numberOfCartPage
        val numberOfColumn1 = numberOfColumn
        val spaceOfCart1 = spaceOfCart
        val arrayOfCart1 = arrayOfCart
        val numberOfCartLast = numberOfColumn1*17
        /**
         * One-based column of the cell being drawn. onDraw resets it and wraps it after the last
         * column.
         */
        var column = 0
        /**
         * with(this@AddTemplatesForCard) makes the activity the nearest receiver, so findViewById
         * searches the activity's layout and not this view's own children. Every value is read
         * live from the editor views, which is why editDraw only has to add a new instance.
         */
        override fun onDraw(canvas: Canvas) { with(this@AddTemplatesForCard) {
            if (used  == 0){
                resumeData()
            }
            // One paint is reused for all slots. Each slot branch below resets its colour, size
            // and typeface before drawing, so these first settings never reach a drawn text.
            val textPaint: Paint = Paint()
            textPaint.setColor(findViewById<TextView>(R.id.txtNameCart2).textColors.getDefaultColor())
            // Worked value: 3 columns and size 13 give 3/3.0*20*13/13 = 20.0, which becomes 20f.
            // toInt drops the fraction, and the round trip through a string keeps that whole
            // number.
            textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart1/13)).toInt().toString().toFloat()
            textPaint.typeface = findViewById<TextView>(R.id.txtNameCart2).typeface

            // drawable.current returns the drawable's current state. For the plain drawable that
            // setImageBitmap installs, that is the drawable itself, so every cell draws the same
            // object with new bounds.
            val drawable = imageview!!.drawable
            val bitmap = drawable.current

            // Reset so every redraw starts its first cell in column 1.
            column = 0
            // Cell i sits in row i/numberOfColumn1 and column (i mod numberOfColumn1)+1. With 8
            // cells and 3 columns the rows are 0,0,0,1,1,1,2,2.
            for(i in 0..numberOfCartPage1 - 1){
                // The next line sizes each cell from the card's layout height. For a height of 188
                // and a gap of 3: 188/94.0*67 = 134.0, minus 3 gives 131.
                column++
                val cartHeight = (findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height/94.0*67 - spaceOfCart1).toInt()
                // row index comes from integer division of the card index by the column count
                val cartY = (i/numberOfColumn1).toDouble().roundToInt()*cartHeight + spaceOfCart1*((i/numberOfColumn1).toDouble().roundToInt())
                // The width comes from relativeLayout13's measured width, which is 0 before
                // layout, while the height comes from layout params. For a width of 600, 3 columns
                // and a gap of 3: (600-6)/3 = 198.0.
                val cartWidth = (findViewById<RelativeLayout>(R.id.relativeLayout13).width - spaceOfCart1*(numberOfColumn1-1))/numberOfColumn1.toDouble()
                // Column 2 gives 198*1 + 1*3 = 201.
                val cartX = (cartWidth*(column-1) + (column-1)*spaceOfCart1).toInt()
                // The drawable is stretched to fill the cell. Because its bounds change here on
                // every cell, Canva sets its own bounds before drawing.
                bitmap.setBounds(cartX, cartY, cartWidth.toInt() + cartX, cartY + cartHeight)
                bitmap.draw(canvas);

                // Scale factors from the full card to one cell. A card 396 wide over a cell 198
                // wide gives 2.0. Text offsets measured on the card are divided by these to fit
                // inside a cell.
                val cartWidth1 = findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.width/cartWidth
                // Same idea for height, using the integer cartHeight.
                val cartHeight1 = findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height/cartHeight.toDouble()
                // Each slot is drawn only while its checkbox is ticked. Making the view
                // transparent does not affect this check. Slots are drawn in order 1 to 6, so
                // later slots paint over earlier ones.
                if(findViewById<CheckBox>(R.id.CheckBox1).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart1).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart1/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart1).typeface
                    // The cell's left edge plus the text's offset from the card, scaled down. An
                    // offset of 40 with scale 2.0 in column 2 gives 201 + 20 = 221.
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart1).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    // The baseline is placed at the text's top offset plus its layout-param
                    // height, scaled by cartHeight1 and shifted to the cell's top.
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart1).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y) +  findViewById<TextView>(R.id.txtNameCart1).layoutParams.height)/cartHeight1
                    var rota = findViewById<TextView>(R.id.txtNameCart1).rotation
                    // save, rotate and restore confine the view's rotation to this one text.
                    // Without restore, the turn would carry into the following slots and cells.
                    canvas.save()
                    canvas.rotate(rota, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart1).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()

                }
                // Slot 2 follows the same mapping as slot 1, using its own view and sizeCart2.
                // Slots 3 to 6 below repeat it with their own view and size field.
                if(findViewById<CheckBox>(R.id.CheckBox2).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart2).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart2/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart2).typeface
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart2).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart2).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y)  +  findViewById<TextView>(R.id.txtNameCart2).layoutParams.height)/cartHeight1
                    var rota = findViewById<TextView>(R.id.txtNameCart2).rotation

                    canvas.save()
                    canvas.rotate(rota, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart2).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()
                }
                // Slot 3 passes the view's rotation straight to rotate, which gives the same
                // result as the local copy used for the other slots.
                if(findViewById<CheckBox>(R.id.CheckBox3).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart3).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart3/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart3).typeface
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart3).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart3).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y)  +  findViewById<TextView>(R.id.txtNameCart3).layoutParams.height)/cartHeight1
                    canvas.save()
                    canvas.rotate(findViewById<TextView>(R.id.txtNameCart3).rotation, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart3).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()

                }
                // Slot 4, same mapping with sizeCart4.
                if(findViewById<CheckBox>(R.id.CheckBox4).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart4).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart4/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart4).typeface
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart4).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart4).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y)  +  findViewById<TextView>(R.id.txtNameCart4).layoutParams.height)/cartHeight1
                    var rota = findViewById<TextView>(R.id.txtNameCart4).rotation
                    canvas.save()
                    canvas.rotate(rota, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart4).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()

                }
                // Slot 5, same mapping with sizeCart5.
                if(findViewById<CheckBox>(R.id.CheckBox5).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart5).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart5/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart5).typeface
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart5).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart5).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y)  +  findViewById<TextView>(R.id.txtNameCart5).layoutParams.height)/cartHeight1
                    var rota = findViewById<TextView>(R.id.txtNameCart5).rotation

                    canvas.save()
                    canvas.rotate(rota, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart5).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()
                }
                // Slot 6 also reads its rotation straight from the view.
                if(findViewById<CheckBox>(R.id.CheckBox6).isChecked){
                    textPaint.setColor(findViewById<TextView>(R.id.txtNameCart6).textColors.getDefaultColor())
                    textPaint.textSize = ((3/numberOfColumn1.toDouble()*20*sizeCart6/13)).toInt().toString().toFloat()
                    textPaint.typeface = findViewById<TextView>(R.id.txtNameCart6).typeface
                    var cartX2 = (column-1)*cartWidth + (column-1)*spaceOfCart1 + (findViewById<TextView>(R.id.txtNameCart6).x - findViewById<RelativeLayout>(R.id.relativeLayoutCard).x)/cartWidth1
                    var cartY2 = cartY + ((findViewById<TextView>(R.id.txtNameCart6).y - findViewById<RelativeLayout>(R.id.relativeLayoutCard).y)  +  findViewById<TextView>(R.id.txtNameCart6).layoutParams.height)/cartHeight1
                    canvas.save()
                    canvas.rotate(findViewById<TextView>(R.id.txtNameCart6).rotation, cartX2.toFloat(), cartY2.toFloat() )
                    canvas.drawText(findViewById<TextView>(R.id.txtNameCart6).text.toString(),
                        cartX2.toFloat(), cartY2.toFloat(), textPaint
                    )
                    canvas.restore()

                }
                // After the last column, the next cell starts again at column 1. Its row comes
                // from the integer division on the cartY line.
                if(column == numberOfColumn1){
                    column = 0
                }
            }
        } }
    }

    /**
     * Draws the background alone at the card's measured size. It is added once to con21 in
     * onCreate and is never replaced by editDraw.
     */
    inner class Canva(context: Context) : View(context) {

        /**
         * As in Canvass, with makes findViewById search the activity's layout.
         */
        override fun onDraw(canvas: Canvas) { with(this@AddTemplatesForCard) {

            val drawable = imageview!!.drawable
            val bitmap = drawable.current
            // Bounds must be set here because Canvass changes the same drawable's bounds for each
            // of its cells.
            bitmap.setBounds(0, 0, findViewById<RelativeLayout>(R.id.relativeLayoutCard).width ,
                findViewById<RelativeLayout>(R.id.relativeLayoutCard).height)
            bitmap.draw(canvas);

            // Second load pass. This runs only after resumeData has found text records and set
            // used to 1, and setting used to 2 stops further calls.
            if (used == 1){
                resumeData()
                used = 2
            }
        } }

    }

    /**
     * Drag and select handler for slot 5. Any action other than MOVE or UP, such as the first
     * touch, records the grab point inside the view, makes slot 5 the target of idText and
     * numberText, and highlights only this view. MOVE shifts the view by the distance between the
     * finger and that grab point. UP rebuilds the preview.
     */
    inner class onSwipeTextCart5 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // event.x is relative to the view, so the grab point stays fixed under the finger.
            // Grabbed at x 10, a move to event.x 15 shifts the view 5 pixels right.
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart5).x = findViewById<TextView>(R.id.txtNameCart5).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart5).y = findViewById<TextView>(R.id.txtNameCart5).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                // Stored as Int, so any fraction of the grab point is dropped.
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 5
                numberText = findViewById<View>(R.id.txtNameCart5) as TextView
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)
            }
            // Returning true consumes the first touch, which is needed for the MOVE and UP events
            // of the same gesture to arrive here.
            return true
        }
    }

    /**
     * Same drag and select handling for slot 4.
     */
    inner class onSwipeTextCart4 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart4).x = findViewById<TextView>(R.id.txtNameCart4).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart4).y = findViewById<TextView>(R.id.txtNameCart4).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 4
                numberText = findViewById<View>(R.id.txtNameCart4) as TextView
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)
            }
            return true
        }
    }

    /**
     * Same drag and select handling for slot 3.
     */
    inner class onSwipeTextCart3 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart3).x = findViewById<TextView>(R.id.txtNameCart3).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart3).y = findViewById<TextView>(R.id.txtNameCart3).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 3
                numberText = findViewById<View>(R.id.txtNameCart3) as TextView
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)
            }
            return true
        }
    }

    /**
     * Same drag and select handling for slot 1.
     */
    inner class onSwipeTextCart1 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart1).x = findViewById<TextView>(R.id.txtNameCart1).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart1).y = findViewById<TextView>(R.id.txtNameCart1).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 1
                numberText = findViewById<View>(R.id.txtNameCart1) as TextView
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
            }
            return true
        }
    }

    /**
     * Same drag and select handling for slot 2.
     */
    inner class onSwipeTextCart2 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart2).x = findViewById<TextView>(R.id.txtNameCart2).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart2).y = findViewById<TextView>(R.id.txtNameCart2).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 2
                numberText = findViewById<View>(R.id.txtNameCart2) as TextView
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)
            }
            return true
        }
    }

    /**
     * Same drag and select handling for slot 6.
     */
    inner class onSwipeTextCart6 : View.OnTouchListener{
        var x:Int = 0
        var y:Int = 0
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event!!.actionMasked == MotionEvent.ACTION_MOVE ){
                findViewById<TextView>(R.id.txtNameCart6).x = findViewById<TextView>(R.id.txtNameCart6).getX() + event.x - x
                findViewById<TextView>(R.id.txtNameCart6).y = findViewById<TextView>(R.id.txtNameCart6).getY() + event.y - y
            }else if(event.actionMasked == MotionEvent.ACTION_UP){
                editDraw()
            }else{
                x = event.x.toInt()
                y = event.y.toInt()
                idText = 6
                numberText = findViewById<View>(R.id.txtNameCart6) as TextView
                findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view_change)
                findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
                findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
            }
            return true
        }
    }

    /**
     * Loads a stored template into the editor. It sizes the card, decodes the stored image into
     * imageview, and applies each stored text record to its slot. It is called from drawing, so it
     * can run more than once; the used flag limits the repeats.
     */
    fun resumeData(){
        val intent = intent
        // extras must be present because of the !!. Bundle.getInt returns 0 when the key is
        // missing, which would then be read as row 0.
        val numberRow = intent.extras!!.getInt("numberRow")
        // Any value other than 10000 is used as an index into allTemplateData.
        if (numberRow!=10000){
            findViewById<Button>(R.id.button16).setText("تعديل")
            // With an empty list, only the button label changes.
            if (allTemplateData.size != 0){
                // addTemplate stores width and height as integer strings, which toInt parses back.
                findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.width = allTemplateData[numberRow].sizeWidth!!.toInt()
                findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height = allTemplateData[numberRow].sizeHeight!!.toInt()
                val options = BitmapFactory.Options()
                // The bytes are the PNG that addTemplate stored for this template.
                val bitmap = BitmapFactory.decodeByteArray(allTemplateData[numberRow].image, 0, allTemplateData[numberRow].image!!.size, options)
                imageview!!.setImageBitmap(bitmap)
                // The blank record only serves as the receiver for queryData. The lookup matches
                // on the template name, which saveData passes as the last constructor argument of
                // every text record.
                val templateTexts = infoDataTextDraw("", "",
                        "", "", "", "",
                        "", "").queryData("idTemplateText", allTemplateData[numberRow].nameTemplate.toString(), this)

                // used becomes 1 only here, so Canva's second pass happens only for templates
                // whose record query returned a list.
                if (templateTexts!=null) {
                    used = 1
                    for (p in templateTexts){
                        // typeText is the slot number that saveData writes as "1" to "6". Any
                        // other value matches no branch and is skipped.
                        when(p.typeText){
                            "1" -> {
                                // Sets the size and rotation fields together with the view, so the
                                // size and rotation actions continue from the stored values. The
                                // position was saved relative to the card, so the card's current x
                                // and y are added back: a stored 40.0 on a card at x 16 gives a
                                // view x of 56.0.
                                findViewById<TextView>(R.id.txtNameCart1).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart1).setText(p.infoText)
                                sizeCart1 = p.sizeText!!.toFloat()
                                rotaionCart1 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart1).textSize = p.sizeText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart1).setTextColor(p.colorText!!.toInt())
                                // colorText is the signed decimal ARGB int that saveData writes.
                                // Opaque black, for example, is stored as -16777216.
                                findViewById<TextView>(R.id.txtNameCart1).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart1).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<TextView>(R.id.txtNameCart1).rotation = p.rotaionText!!.toFloat()
                                // setChecked does not fire the checkbox's OnClickListener, so
                                // loading does not open the text dialog.
                                findViewById<CheckBox>(R.id.CheckBox1).setChecked(true)

                            }
                            "2" -> {
                                findViewById<TextView>(R.id.txtNameCart2).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart2).setText(p.infoText)
                                sizeCart2 = p.sizeText!!.toFloat()
                                rotaionCart2 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart2).textSize = p.sizeText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart2).setTextColor(p.colorText!!.toInt())
                                findViewById<TextView>(R.id.txtNameCart2).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart2).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<TextView>(R.id.txtNameCart2).rotation = p.rotaionText!!.toFloat()
                                findViewById<CheckBox>(R.id.CheckBox2).setChecked(true)
                            }
                            "3" -> {
                                findViewById<TextView>(R.id.txtNameCart3).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart3).setText(p.infoText)
                                sizeCart3 = p.sizeText!!.toFloat()
                                rotaionCart3 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart3).textSize = sizeCart3
                                findViewById<TextView>(R.id.txtNameCart3).rotation = rotaionCart3
                                findViewById<TextView>(R.id.txtNameCart3).setTextColor(p.colorText!!.toInt())
                                findViewById<TextView>(R.id.txtNameCart3).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart3).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<CheckBox>(R.id.CheckBox3).setChecked(true)
                            }
                            "4" -> {
                                findViewById<TextView>(R.id.txtNameCart4).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart4).setText(p.infoText)
                                sizeCart4 = p.sizeText!!.toFloat()
                                rotaionCart4 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart4).textSize = p.sizeText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart4).setTextColor(p.colorText!!.toInt())
                                findViewById<TextView>(R.id.txtNameCart4).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart4).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<TextView>(R.id.txtNameCart4).rotation = p.rotaionText!!.toFloat()
                                findViewById<CheckBox>(R.id.CheckBox4).setChecked(true)
                            }
                            "5" -> {
                                findViewById<TextView>(R.id.txtNameCart5).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart5).setText(p.infoText)
                                sizeCart5 = p.sizeText!!.toFloat()
                                rotaionCart5 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart5).textSize = p.sizeText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart5).setTextColor(p.colorText!!.toInt())
                                findViewById<TextView>(R.id.txtNameCart5).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart5).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<TextView>(R.id.txtNameCart5).rotation = p.rotaionText!!.toFloat()
                                findViewById<CheckBox>(R.id.CheckBox5).setChecked(true)
                            }
                            "6" -> {
                                findViewById<TextView>(R.id.txtNameCart6).setAlpha(1.0f)
                                findViewById<TextView>(R.id.txtNameCart6).setText(p.infoText)
                                sizeCart6 = p.sizeText!!.toFloat()
                                rotaionCart6 = p.rotaionText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart6).textSize = p.sizeText!!.toFloat()
                                findViewById<TextView>(R.id.txtNameCart6).setTextColor(p.colorText!!.toInt())
                                findViewById<TextView>(R.id.txtNameCart6).x = p.xPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).x
                                findViewById<TextView>(R.id.txtNameCart6).y = p.yPoint!!.toFloat() + findViewById<RelativeLayout>(R.id.relativeLayoutCard).y
                                findViewById<TextView>(R.id.txtNameCart6).rotation = p.rotaionText!!.toFloat()
                                findViewById<CheckBox>(R.id.CheckBox6).setChecked(true)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Wires the editor. Order matters here: imageview is assigned before editDraw and Canva create
     * the views whose draws dereference it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_templates_for_card)

           // From this point, numberRow indexes this list.
           allTemplateData = viewDataTemplates.allTemplateData

        // Starts the colour and font actions on slot 4. idText is still 0, so the size and
        // rotation actions do nothing until a slot is touched or ticked.
        numberText = findViewById<View>(R.id.txtNameCart4) as TextView


        // Each slot gets its own listener instance, so each keeps its own grab point.
        findViewById<TextView>(R.id.txtNameCart1).setOnTouchListener(onSwipeTextCart1())
        findViewById<TextView>(R.id.txtNameCart2).setOnTouchListener(onSwipeTextCart2())
        findViewById<TextView>(R.id.txtNameCart3).setOnTouchListener(onSwipeTextCart3())
        findViewById<TextView>(R.id.txtNameCart4).setOnTouchListener(onSwipeTextCart4())
        findViewById<TextView>(R.id.txtNameCart5).setOnTouchListener(onSwipeTextCart5())
        findViewById<TextView>(R.id.txtNameCart6).setOnTouchListener(onSwipeTextCart6())

        // Tapping a style sample copies its typeface onto the current slot through changStyleText.
        findViewById<TextView>(R.id.textStyle1).setOnClickListener {
                it->changStyleText(findViewById(R.id.textStyle1))
        }
        findViewById<TextView>(R.id.textStyle2).setOnClickListener {
                it->changStyleText(findViewById(R.id.textStyle2))
        }
        findViewById<TextView>(R.id.textStyle3).setOnClickListener {
                it->changStyleText(findViewById(R.id.textStyle3))
        }
        findViewById<TextView>(R.id.textStyle4).setOnClickListener {
                it->changStyleText(findViewById(R.id.textStyle4))
        }

        // Must come before editDraw and Canva, whose onDraw methods use imageview!!.
        imageview = findViewById<View>(R.id.imageView3) as ImageView

        // Opens an image picker with request code 0, which onActivityResult checks.
        findViewById<Button>(R.id.button14).setOnClickListener {
            it ->
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"

            startActivityForResult(intent, 0)
        }


        // Adds the first Canvass preview to con211.
        editDraw()

        // The full-size background view is added once and stays for the life of the activity.
        val view2 = (Canva(this))

        findViewById<ConstraintLayout>(R.id.con21).addView(view2)


        // Ticking a box makes its slot current, shows it and opens the text dialog with the
        // zero-based slot index. Unticking makes the view transparent. Canvass and saveData check
        // the box itself, and the preview reflects the change on its next editDraw.
        findViewById<CheckBox>(R.id.CheckBox1).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox1).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart1) as TextView
                showDiaAddText(0)
                findViewById<TextView>(R.id.txtNameCart1).setAlpha(1.0f)

            }else{
                // Only the alpha changes. The view keeps its text, position and touch listener.
                findViewById<TextView>(R.id.txtNameCart1).setAlpha(0.0f)

            }
        }
        findViewById<CheckBox>(R.id.CheckBox2).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox2).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart2) as TextView
                showDiaAddText(1)
                findViewById<TextView>(R.id.txtNameCart2).setAlpha(1.0f)

            }else{
                findViewById<TextView>(R.id.txtNameCart2).setAlpha(0.0f)
            }
        }
        findViewById<CheckBox>(R.id.CheckBox3).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox3).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart3) as TextView
                showDiaAddText(2)
                findViewById<TextView>(R.id.txtNameCart3).setAlpha(1.0f)

            }else{
                findViewById<TextView>(R.id.txtNameCart3).setAlpha(0.0f)
            }
        }
        findViewById<CheckBox>(R.id.CheckBox4).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox4).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart4) as TextView
                showDiaAddText(3)
                findViewById<TextView>(R.id.txtNameCart4).setAlpha(1.0f)

            }else{
                findViewById<TextView>(R.id.txtNameCart4).setAlpha(0.0f)
            }
        }
        findViewById<CheckBox>(R.id.CheckBox5).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox5).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart5) as TextView
                showDiaAddText(4)
                findViewById<TextView>(R.id.txtNameCart5).setAlpha(1.0f)

            }else{
                findViewById<TextView>(R.id.txtNameCart5).setAlpha(0.0f)
            }
        }
        findViewById<CheckBox>(R.id.CheckBox6).setOnClickListener {

            if(  findViewById<CheckBox>(R.id.CheckBox6).isChecked) {
                numberText = findViewById<View>(R.id.txtNameCart6) as TextView
                showDiaAddText(5)
                findViewById<TextView>(R.id.txtNameCart6).setAlpha(1.0f)

            }else{
                findViewById<TextView>(R.id.txtNameCart6).setAlpha(0.0f)
            }
        }

        // Removes the highlight from all six slots. idText and numberText stay unchanged, so the
        // actions still apply to the last selected slot.
        findViewById<RelativeLayout>(R.id.releativeShow).setOnClickListener {
            findViewById<TextView>(R.id.txtNameCart5).setBackgroundResource(R.drawable.rounded_text_view)
            findViewById<TextView>(R.id.txtNameCart3).setBackgroundResource(R.drawable.rounded_text_view)
            findViewById<TextView>(R.id.txtNameCart4).setBackgroundResource(R.drawable.rounded_text_view)
            findViewById<TextView>(R.id.txtNameCart2).setBackgroundResource(R.drawable.rounded_text_view)
            findViewById<TextView>(R.id.txtNameCart1).setBackgroundResource(R.drawable.rounded_text_view)
            findViewById<TextView>(R.id.txtNameCart6).setBackgroundResource(R.drawable.rounded_text_view)

        }
    }

    /**
     * Handles the picker started by button14.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any other request code, leaves the current image in place.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val selectedImage = data.data
                // Loads the picked image as a full bitmap. Both drawing views read it from
                // imageview on their next draw.
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                imageview!!.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Opens the naming dialog that leads to saving. Its heading depends on the label that
     * resumeData put on button16, so this must run after that label is set.
     */
    fun showDiaAddTemplate(){
        myDialog = Dialog(this)

        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_addpoint_sale)
        myDialog.setTitle("my 15 Dialog")

        txtNametemplate = myDialog.findViewById<View>(R.id.namePointSaleAdd) as EditText
        addedShow = myDialog.findViewById<View>(R.id.addedShow) as TextView
        txtNametemplate.setHint("إسم القالب")
        // This compares against the same literal that resumeData sets on button16.
        if(findViewById<Button>(R.id.button16).text == "تعديل"){
            addedShow.setText("تعديل القالب")
        }else {
            addedShow.setText("إضافة قالب جديد")
        }


        btnOk = myDialog.findViewById<View>(R.id.addPointSaleBtn) as Button
        // addTemplate runs before cancel and reads txtNametemplate while it still points at this
        // dialog's field. addTemplate ends through saveData's finish.
        btnOk.setOnClickListener {
            addTemplate()
            myDialog.cancel()
        }
        val intent = intent
        val numberRow = intent.extras!!.getInt("numberRow")
        // When numberRow is not 10000, the stored name is pre-filled and the OK label is changed.
        if (numberRow!=10000){
            val template: infoDataTemplate =  allTemplateData[numberRow]
            txtNametemplate.setText(  template.nameTemplate.toString()  )
            btnOk.setText("تعديل")
        }


        // Cancel only closes the dialog; nothing is saved.
        btnNo = myDialog.findViewById<View>(R.id.cancelPointSaleBtn) as Button
        btnNo.setOnClickListener{
            myDialog.cancel()
        }

        myDialog.show()
    }
    /**
     * Asks for the text of slot numberId, which runs from 0 to 5, and makes it the slot that the
     * size and rotation buttons change. The value indexes all four parallel arrays, so their order
     * must stay the same.
     */
    fun showDiaAddText(numberId:Int){
        // Keeps idText in step with the numberText that the checkbox handler has just set.
        idText = numberId + 1
        // The four arrays below are indexed by numberId. This one and typeTextView are used by the
        // cancel button to undo the tick.
        val typeCheckBox = arrayOf(
            R.id.CheckBox1,
            R.id.CheckBox2,
            R.id.CheckBox3,
            R.id.CheckBox4,
            R.id.CheckBox5,
            R.id.CheckBox6
        )

        val  typeTextView = arrayOf(
            R.id.txtNameCart1,
            R.id.txtNameCart2,
            R.id.txtNameCart3,
            R.id.txtNameCart4,
            R.id.txtNameCart5,
            R.id.txtNameCart6
        )

        // Shown as a long toast after the dialog opens.
        val  headerMsg= arrayOf(
            "أكتب الصلاحية لهذا القالب مثلاً : 3 أيام" ,
            "أكتب مدة الأستخدام لهذا القالب مثلاً : 3 ساعات" ,
            "أكتب حجم التحميل لهذا القالب مثلاً : 300 ميجا" ,
            "أكتب السعر لهذا القالب مثلا :ً 100 ريال" ,
            "أكتب أسم الشبكة لهذا القالب" ,
            "أكتب أي نص أخر لهذا القالب")


        // Becomes the hint of the input field.
        val  detailMsg= arrayOf(
            "مثلاً : 3 أيام" ,
            "مثلاً : 3 ساعات" ,
            "مثلاً : 300 ميجا" ,
            "مثلا :ً 100 ريال" ,
            "أكتب أسم الشبكة لهذا القالب" ,
            "أكتب أي نص أخر لهذا القالب")



        // Overwrites myDialog, txtNametemplate, addedShow and the button fields. The template
        // dialog sets them again when it opens.
        myDialog = Dialog(this)

        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_addpoint_sale)
        myDialog.setTitle("my 15 Dialog")

        // Reuses the template dialog's layout, so the same name field takes the slot text.
        txtNametemplate = myDialog.findViewById<View>(R.id.namePointSaleAdd) as EditText
        addedShow = myDialog.findViewById<View>(R.id.addedShow) as TextView
        txtNametemplate.setHint(detailMsg[numberId])
        addedShow.setText("إضافة نص جديد")

        btnOk = myDialog.findViewById<View>(R.id.addPointSaleBtn) as Button
        // Copies the typed text into the current slot. Empty input leaves the slot ticked with no
        // text.
        btnOk.setOnClickListener {
            numberText.text = txtNametemplate.text
            myDialog.cancel()
        }
        // Undoes the tick: unticks the box and hides the view.
        btnNo = myDialog.findViewById<View>(R.id.cancelPointSaleBtn) as Button
        btnNo.setOnClickListener{
            findViewById<CheckBox>(typeCheckBox[numberId]).setChecked(false)
            findViewById<TextView>(typeTextView[numberId]).setAlpha(0.0f)
            myDialog.cancel()
        }
        // Only touches outside the dialog are blocked. The OK and cancel handlers run only when
        // their buttons are pressed.
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
        // The toast is shown after the dialog opens, so the prompt appears over it.
        Toast.makeText(applicationContext, headerMsg[numberId] , Toast.LENGTH_LONG).show()
    }

    /**
     * Sets the current slot's text colour from the 13 hex strings, then redraws.
     */
    fun changeColor(view : View){
        val v = view as ImageButton
        val arr: Array<String> = arrayOf(
            "#F57007","#F5D776","#FC1F8D","#F51407",
            "#2684E0","#F50176","#26848D",
            "#001407",
            "#CD5555","#CD2D55",
            "#44B3DD","#004AF2",
            "#00CD82"
            )
            // The button's tag is a 1-based index, so tag "3" selects arr[2]. A tag that does not
            // parse, or that falls outside 1 to 13, throws here.
            numberText.setTextColor(Color.parseColor(arr[v.tag.toString().toInt() - 1]))

        // Canvass reads each text's colour from its view, so redrawing is enough to update the
        // preview.
        editDraw()

    }
    /**
     * Turns the slot named by idText one degree clockwise, applies it to numberText, shows the new
     * value in txtNumberRotaion and redraws. With idText 0 nothing changes except the redraw.
     */
    fun plusRotaionText(view: View){
        // No range is enforced, so a value of 0 becomes 1.0 and later moves past 360.
        when(idText){
            1 ->{
                rotaionCart1 = rotaionCart1 + 1
                numberText.rotation = rotaionCart1
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart1.toString()
            }
            2 ->{
                rotaionCart2 = rotaionCart2 + 1
                numberText.rotation = rotaionCart2
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart2.toString()
            }
            3 ->{
                rotaionCart3 = rotaionCart3 + 1
                numberText.rotation = rotaionCart3
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart3.toString()
            }
            4 ->{
                rotaionCart4 = rotaionCart4+1
                numberText.rotation = rotaionCart4
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart4.toString()
            }
            5 ->{
                rotaionCart5 = rotaionCart5+1
                numberText.rotation = rotaionCart5
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart5.toString()
            }
            6 ->{
                rotaionCart6 = rotaionCart6+1
                numberText.rotation = rotaionCart6
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart6.toString()
            }
        }
        // The redraw picks up the new rotation, because Canvass reads view.rotation.
        editDraw()
    }

    /**
     * Same as plusRotaionText, turning one degree the other way, so 0 becomes -1.0.
     */
    fun minusRotaionText(view: View){
        when(idText){
            1 ->{
                rotaionCart1 = rotaionCart1 - 1
                numberText.rotation = rotaionCart1
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart1.toString()

            }
            2 ->{
                rotaionCart2 = rotaionCart2 - 1
                numberText.rotation = rotaionCart2
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart2.toString()

            }
            3 ->{
                rotaionCart3 = rotaionCart3 - 1
                numberText.rotation = rotaionCart3
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart3.toString()

            }
            4 ->{
                rotaionCart4 = rotaionCart4 -1
                numberText.rotation = rotaionCart4
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart4.toString()

            }
            5 ->{
                rotaionCart5 = rotaionCart5 -1
                numberText.rotation = rotaionCart5
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart5.toString()

            }
            6 ->{
                rotaionCart6 = rotaionCart6 -1
                numberText.rotation = rotaionCart6
                findViewById<TextView>(R.id.txtNumberRotaion).text = rotaionCart6.toString()
            }
        }
        editDraw()

    }

    /**
     * Grows the current slot's text by one, up to a maximum of 23, and redraws. The size is not
     * shown in any counter.
     */
    fun plusSizeText(view: View){
        when(idText){
            1 ->{
                // The check comes before the increment, so 22 becomes 23 and 23 stays. A loaded
                // size above 23 cannot grow further.
                if (sizeCart1<23){
                    sizeCart1++
                    numberText.textSize = sizeCart1
                }
            }
            2 ->{
                if (sizeCart2<23){
                    sizeCart2++
                    numberText.textSize = sizeCart2
                }
            }
            3 ->{
                if (sizeCart3<23){
                    sizeCart3++
                    numberText.textSize = sizeCart3
                }
            }
            4 ->{
                if (sizeCart4<23){
                    sizeCart4++
                    numberText.textSize = sizeCart4
                }
            }
            5 ->{
                if (sizeCart5<23){
                    sizeCart5++
                    numberText.textSize = sizeCart5
                }
            }
            6 ->{
                if (sizeCart6<23){
                    sizeCart6++
                    numberText.textSize = sizeCart6
                }
            }
        }
        editDraw()

    }
    /**
     * Shrinks the current slot's text by one, down to a minimum of 8, and redraws.
     */
    fun minusSizeText(view: View){
        when(idText){
            1 ->{
                // 9 becomes 8 and 8 stays. A loaded size below 8 cannot shrink further.
                if (sizeCart1>8){
                    sizeCart1--
                    numberText.textSize = sizeCart1
                }
            }
            2 ->{
                if (sizeCart2>8){
                    sizeCart2--
                    numberText.textSize = sizeCart2
                }
            }
            3 ->{
                if (sizeCart3>8){
                    sizeCart3--
                    numberText.textSize = sizeCart3
                }
            }
            4 ->{
                if (sizeCart4>8){
                    sizeCart4--
                    numberText.textSize = sizeCart4
                }
            }
            5 ->{
                if (sizeCart5>8){
                    sizeCart5--
                    numberText.textSize = sizeCart5
                }
            }
            6 ->{
                if (sizeCart6>8){
                    sizeCart6--
                    numberText.textSize = sizeCart6
                }
            }
        }
        editDraw()

    }

    /**
     * Adds one pixel to the card's layout height, keeps the counter in txtNumberOfHeight in step,
     * and redraws. Because Canvass derives the cell height from this value, the preview cells grow
     * too.
     */
    fun plusHeight(view: View){
        var number = findViewById<TextView>(R.id.txtNumberOfHeight).text.toString().toInt()
            findViewById<TextView>(R.id.txtNumberOfHeight).text = (findViewById<TextView>(R.id.txtNumberOfHeight).text.toString().toInt() + 1).toString()
            // Changing layoutParams alone does not resize the view; requestLayout on the next line
            // applies it.
            findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height +=1
            findViewById<RelativeLayout>(R.id.relativeLayoutCard).requestLayout()
        editDraw()

    }
    /**
     * Removes one pixel from the card's height, mirroring plusHeight. txtNumberOfHeight must hold
     * integer text, or toInt throws.
     */
    fun minusHeight(view: View){
        var number = findViewById<TextView>(R.id.txtNumberOfHeight).text.toString().toInt()
            findViewById<TextView>(R.id.txtNumberOfHeight).text = (findViewById<TextView>(R.id.txtNumberOfHeight).text.toString().toInt() - 1).toString()
            findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height -=1
            findViewById<RelativeLayout>(R.id.relativeLayoutCard).requestLayout()
        editDraw()

    }
    /**
     * Rebuilds the preview. All of Canvass's inputs are read live while it draws, so replacing the
     * view is how every change reaches the screen.
     */
    fun editDraw(){
        // Without this clear, each call would stack another preview on top of the previous one.
        findViewById<ConstraintLayout>(R.id.con211).removeAllViews()
        val arrCard:Array<String>  = arrayOf(
            "1234567",
            "1234567",
            "1234567",
            "1234567",
            "1234567",
            "1234567"
        )

        // 8 cells in 3 columns with a 3 pixel gap, which gives rows of 3, 3 and 2.
        val view = (Canvass(this,8,3,3, arrCard))
        findViewById<ConstraintLayout>(R.id.con211).addView(view)

    }


    /**
     * Stores the current image, name and card size as a template, then saves its texts. When
     * numberRow is not 10000, the old template and its text records are removed first, so an edit
     * replaces the row instead of adding another.
     */
    fun addTemplate(){
        val intent = intent
        val numberRow = intent.extras!!.getInt("numberRow")
        // Removal happens before the insert, so records found by the old name are deleted even
        // when the new name is the same.
        if (numberRow != 10000){
            removeTemplate(numberRow)
        }
        val drawable = imageview!!.drawable
        // The cast requires imageview to hold a BitmapDrawable, which setImageBitmap in
        // onActivityResult and resumeData provides.
        val bitmap = (drawable.current as BitmapDrawable).bitmap
        val stream = ByteArrayOutputStream()
        // PNG is lossless and ignores the quality argument. resumeData decodes these bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val image = stream.toByteArray()
        imageview!!.setImageBitmap(bitmap)
        val name = txtNametemplate.text.toString()

        // Stored as integer strings so that resumeData can parse them with toInt.
        val sizeW = findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.width.toString()
        val sizeH = findViewById<RelativeLayout>(R.id.relativeLayoutCard).layoutParams.height.toString()


        // The name comes from the template dialog's field, which still points there at this point.
        val insertData = infoDataTemplate(name, image, sizeW, sizeH)
        insertData.insertData(this, insertData)
        // Must run after the template insert. saveData ends with finish, so nothing after it in
        // this path uses the activity.
        saveData()


    }

    /**
     * Deletes every text record found for the template at numberId, then the template row itself.
     */
    fun removeTemplate(numberId:Int){
        val template: infoDataTemplate =  allTemplateData[numberId]
        // Guards the deletions below. The template entry has already been read from the list by
        // then.
        if (allTemplateData.size != 0){
            // Looks up the text records by template name, as resumeData does.
            val templateTexts = infoDataTextDraw("", "",
                "", "", "", "",
                "", "").queryData("idTemplateText", template.nameTemplate.toString(), this)
            if (templateTexts!=null){
                for(p in templateTexts){
                    // Each record is removed by its own idText.
                    p.removeData(p.idText.toString(),this)
                }
              // The template row is removed only when the text query returned a list.
              template.removeData(template.idTemplate.toString(),this)
            }
        }
    }

/**
 * Opens the naming dialog, which starts the save path.
 */
fun insertData(view: View){
    showDiaAddTemplate()
}

/**
 * Copies a sample's typeface onto the current slot and redraws. Canvass takes each slot's typeface
 * from its view.
 */
fun changStyleText(text:TextView){
    numberText.setTypeface(text.typeface)
    editDraw()


}

    /**
     * Writes one text record per ticked slot: text, size field, position relative to the card,
     * colour int, slot number, view rotation and template name. Then it closes the activity.
     * Unticked slots are skipped even when they have text.
     */
    fun saveData(){
        if( findViewById<CheckBox>(R.id.CheckBox1).isChecked){
            // Positions are stored relative to the card, the reverse of resumeData. A view at x
            // 56.0 on a card at 16 is stored as "40.0". The colour is stored as a signed decimal
            // int and the size field as, for example, "13.0".
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart1).text.toString(),
                sizeCart1.toString(),
                (findViewById<TextView>(R.id.txtNameCart1).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart1).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart1).textColors.defaultColor.toString(),
                "1",
                findViewById<TextView>(R.id.txtNameCart1).rotation.toString(),
                txtNametemplate.text.toString()
            )
            // One insert per slot. Slot numbers "1" to "6" are what resumeData matches on.
            insertData.insertData(this,insertData)
        }
        // Slot 2, with the same fields as slot 1.
        if ( findViewById<CheckBox>(R.id.CheckBox2).isChecked){
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart2).text.toString(),
                sizeCart2.toString(),
                (findViewById<TextView>(R.id.txtNameCart2).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart2).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart2).textColors.defaultColor.toString(),
                "2",
                findViewById<TextView>(R.id.txtNameCart2).rotation.toString(),
                txtNametemplate.text.toString()
                )
            insertData.insertData( this,insertData)

        }
        if ( findViewById<CheckBox>(R.id.CheckBox3).isChecked){
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart3).text.toString(),
                sizeCart3.toString(),
                (findViewById<TextView>(R.id.txtNameCart3).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart3).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart3).textColors.defaultColor.toString(),
                "3",
                findViewById<TextView>(R.id.txtNameCart3).rotation.toString(),
                txtNametemplate.text.toString()
            )
            insertData.insertData( this,insertData)

        }
        if ( findViewById<CheckBox>(R.id.CheckBox4).isChecked){
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart4).text.toString(),
                sizeCart4.toString(),
                (findViewById<TextView>(R.id.txtNameCart4).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart4).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart4).textColors.defaultColor.toString(),
                "4",
                findViewById<TextView>(R.id.txtNameCart4).rotation.toString(),
                txtNametemplate.text.toString()
            )
            insertData.insertData( this,insertData)

        }
        if ( findViewById<CheckBox>(R.id.CheckBox5).isChecked){
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart5).text.toString(),
                sizeCart5.toString(),
                (findViewById<TextView>(R.id.txtNameCart5).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart5).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart5).textColors.defaultColor.toString(),
                "5",
                findViewById<TextView>(R.id.txtNameCart5).rotation.toString(),
                txtNametemplate.text.toString()
            )
            insertData.insertData( this,insertData)

        }
        if ( findViewById<CheckBox>(R.id.CheckBox6).isChecked){
            var insertData = infoDataTextDraw(
                findViewById<TextView>(R.id.txtNameCart6).text.toString(),
                sizeCart6.toString(),
                (findViewById<TextView>(R.id.txtNameCart6).x -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).x).toString(),
                (findViewById<TextView>(R.id.txtNameCart6).y -  findViewById<RelativeLayout>(R.id.relativeLayoutCard).y).toString(),
                findViewById<TextView>(R.id.txtNameCart6).textColors.defaultColor.toString(),
                "6",
                findViewById<TextView>(R.id.txtNameCart6).rotation.toString(),
                txtNametemplate.text.toString()
            )
            insertData.insertData( this,insertData)

        }
        // Closes the editor once the last record is written, so the save dialog is the way this
        // screen ends after saving.
        finish()
    }
}

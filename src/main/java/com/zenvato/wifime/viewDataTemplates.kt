/*
 * An activity that lists saved card templates, read through infoDataTemplate.queryData with the
 * key "typeInsert" and value "Template", in a ListView backed by DataTemplateAdapter. Each row
 * decodes the template's stored image bytes, sizes the card to the stored width and height, and
 * overlays a Canva view that redraws the image stretched to the card. Tapping a row opens
 * AddTemplatesForCard with the row position as "numberRow", and the add button sends 10000
 * instead. Deleting goes through a confirmation dialog to removeTemplate. onCreate, onResume and
 * removeTemplate each reload the list, the counter text and a fresh adapter.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

class viewDataTemplates : AppCompatActivity() {

    companion object {

        /**
         * Shared through the companion object and replaced by a new list on every reload. The
         * adapter keeps the list it was given, so each reload also builds a new adapter.
         */
        var allTemplateData: ArrayList<infoDataTemplate> = ArrayList()
    }

    var adapter: DataTemplateAdapter? = null

    /**
     * An inner class, so it can only be built through an activity instance, as in activity.Canva
     * in getView.
     */
    inner class Canva(context: Context,val relativeLayoutCard:RelativeLayout,val imageview : ImageView) : View(context) {


        // draw the template image stretched to the card's size
        override fun onDraw(canvas: Canvas) {
            // draw the bitmap on the canvas

            var drawable = imageview.getDrawable();
            // Bounds are reset on every draw to the card's current size, so the image fills the
            // whole card whatever its own proportions. Before layout the card is 0 by 0 and
            // nothing visible is drawn.
            var current: Drawable =  drawable.current;
            current.setBounds(0, 0, relativeLayoutCard.width, relativeLayoutCard.height);
            current.draw(canvas);

        }
    }



    class DataTemplateAdapter(private var activity : viewDataTemplates, context: Context, allTemplateData: ArrayList<infoDataTemplate>) : BaseAdapter() {
        var context: Context? = context
        /**
         * Holds the same list object that was passed in. Later reassignment of the companion field
         * does not reach this reference.
         */
        var allTemplateDatalocal: ArrayList<infoDataTemplate> = allTemplateData

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // convertView is not reused, so a new row is inflated for every call.
            val templateData = allTemplateDatalocal[position]

            // يتم جلب الأبعاد وإرسالها ليتم تعيين الأبعاد الخاصة بالكرت
            var itemView = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_template, null)


            // Width and height come from the stored template. The !! throws if either value is
            // null.
            itemView.findViewById<RelativeLayout>(R.id.relative4).layoutParams.width = templateData.sizeWidth!!.toInt()
            itemView.findViewById<RelativeLayout>(R.id.relative4).layoutParams.height = templateData.sizeHeight!!.toInt()
            val options = BitmapFactory.Options()
            var bitmapPro = BitmapFactory.decodeByteArray(templateData.image, 0, templateData.image!!.size,options)

            var imageview : ImageView = itemView.findViewById(R.id.imageView4)
            imageview.setImageBitmap(bitmapPro)

            // The Canva reads the card and image view of this row only, so each row draws its own
            // template.
            val canvas = activity.Canva(activity,itemView.findViewById<RelativeLayout>(R.id.relative4),itemView.findViewById<ImageView>(R.id.imageView4))

            itemView.findViewById<ConstraintLayout>(R.id.con1343).addView(canvas)

            itemView.findViewById<TextView>(R.id.textNameTemplate).text = templateData.nameTemplate


            // ============================
            //  معالجة الحدث عند الضغط على القالب
            // ============================
            itemView.setOnClickListener{
                val intent = Intent(activity, AddTemplatesForCard::class.java)
                // The list index is passed, not the template id, so it matches the order returned
                // by queryData.
                intent.putExtra("numberRow", position)
                activity.startActivity(intent)
            }

            // ============================
            //  حذف القالب
            // ============================
            itemView.findViewById<ImageButton>(R.id.btnRemoveTemplate).setOnClickListener{
                activity.showDiaRemoveTemplate(position)
            }



            // ============================
            return itemView

        }

        override fun getItem(position: Int): Any {
            return allTemplateDatalocal.get(position)
        }

        override fun getCount(): Int {
            return allTemplateDatalocal.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

    }

    // ===========================================================
    //                        نافذة الحذف
    // ===========================================================
    internal lateinit var myDialog: Dialog
    internal lateinit var txtShowDelete: TextView
    internal lateinit var txtDelete : TextView
    internal lateinit var btnOk: Button
    internal lateinit var btnNo: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_data_templates)

        // An empty infoDataTemplate exists only to run the query. The !! throws if the query
        // returns null.
        allTemplateData = infoDataTemplate("","".toByteArray(),"","").queryData("typeInsert","Template",this)!!
        findViewById<TextView>(R.id.txtNumberTemplates).text = "عدد القوالب : " + allTemplateData.size
        adapter = DataTemplateAdapter(this, this, allTemplateData)

        findViewById<ListView>(R.id.lsViewTemplates).adapter = adapter


        // ============================
        //  إضافة قالب جديد
        // ============================


        findViewById<ImageButton>(R.id.button_showAddTemplate).setOnClickListener(View.OnClickListener {
            var intent = Intent(this, AddTemplatesForCard::class.java)
            // 10000 is sent in place of a row index.
            intent.putExtra("numberRow", 10000 )
            startActivity(intent)
        })

    }

    override fun onResume() {

        super.onResume()
        // Reloading here shows edits made in AddTemplatesForCard once this activity is visible
        // again.
        allTemplateData = infoDataTemplate("","".toByteArray(),"","").queryData("typeInsert","Template",this)!!
        findViewById<TextView>(R.id.txtNumberTemplates).text = "عدد القوالب : " + allTemplateData.size
        adapter = DataTemplateAdapter(this, this, allTemplateData)

        findViewById<ListView>(R.id.lsViewTemplates).adapter = adapter
    }

    fun removeTemplate(numberId:Int){

        // numberId is a list index captured when the row was built.
        val template = allTemplateData[numberId]
        if(allTemplateData.size != 0){

            //يتم إزالة النصوص الخاصة بالقالب
            val allTextDraw : ArrayList<infoDataTextDraw>? = infoDataTextDraw("","","","","","","","").queryData("idTemplateText","${template.nameTemplate}",this)
            // The template is deleted and the list reloaded only when the text query returns a
            // list. A null result leaves everything as it was.
            if (allTextDraw != null) {
                // Text records linked to the template by its name are deleted before the template
                // itself.
                for (textDraw in allTextDraw){
                    textDraw.removeData("${textDraw.idText}",this)

                }
                //يتم إزالة القالب
                template.removeData("${template.idTemplate}",this)
                // Reloading after deletion shifts the later rows down by one, so row positions
                // match the list again.
                allTemplateData = infoDataTemplate("","".toByteArray(),"","").queryData("typeInsert","Template",this)!!
                findViewById<TextView>(R.id.txtNumberTemplates).text = "عدد القوالب : " + allTemplateData.size
                adapter = DataTemplateAdapter(this, this, allTemplateData)

                findViewById<ListView>(R.id.lsViewTemplates).adapter = adapter
            }
        }

    }





    fun showDiaRemoveTemplate(numberId : Int){
        // A new dialog is built on every call, and the lateinit view fields are overwritten each
        // time.
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_delete_user)
        myDialog.setTitle("my First Dialog")
        txtShowDelete = myDialog.findViewById(R.id.txtShow) as TextView
        txtDelete = myDialog.findViewById(R.id.deleteShow) as TextView
        txtDelete.text = "إزالة القالب"
        btnOk = myDialog.findViewById(R.id.okBtn) as Button
        btnOk.setOnClickListener {

            // Removes the row at the position the list had when this dialog was opened, then
            // closes the dialog.
            this.removeTemplate(numberId)
            myDialog.cancel()
        }
        btnNo = myDialog.findViewById(R.id.noBtn) as Button
        btnNo.setOnClickListener { myDialog.cancel() }
        txtShowDelete.text = "هل أنت متأكد من إزالة هذا القالب"

        myDialog.show()
    }
}

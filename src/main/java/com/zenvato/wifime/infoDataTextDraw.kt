/*
 * Stores text-drawing entries (text, size, x/y position, color, type, rotation and template id,
 * all as strings) as rows of the myText table in myDataText.db, and reads them back. Each of
 * insertData, queryData and removeData builds a fresh saveDataTextDraw helper, opens the writable
 * database, runs one statement and closes the database before returning, so no connection is kept
 * between calls. Rows are keyed by the integer iD column, which SQLite assigns on insert and which
 * only queryData copies back into idText.
 */
package com.zenvato.wifime

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class infoDataTextDraw{

    /**
     * Stays null for objects built by the constructor; only objects filled by queryData get the
     * database iD here.
     */
    var idText : Int? = null;
    var infoText : String? = null;
    var sizeText : String? = null;
    var xPoint : String? = null;
    var yPoint : String? = null;
    var colorText : String? = null;
    var typeText : String? = null;
    var rotaionText : String? = null;
    var idTemplateText : String? = null;


    /**
     * The id is not a parameter because the database assigns it; queryData passes empty strings
     * here and then overwrites every field from the cursor.
     */
    constructor(infoText: String, sizeText : String, xPoint : String,yPoint : String,colorText : String,typeText : String,rotaionText : String,
                idTemplateText : String) {
        this.infoText = infoText
        this.sizeText = sizeText
        this.xPoint = xPoint
        this.yPoint = yPoint
        this.colorText = colorText
        this.typeText = typeText
        this.rotaionText = rotaionText
        this.idTemplateText = idTemplateText
    }



    /**
     * Writes the fields of dataText, not of the receiver, so any instance can insert any entry;
     * returns the new row id, or -1 when SQLite reports that the insert failed.
     */
    fun insertData(context: Context,dataText: infoDataTextDraw): Long?{
        var dbHelper : infoDataTextDraw.saveDataTextDraw = infoDataTextDraw.saveDataTextDraw(this,context)
        var db : SQLiteDatabase = dbHelper.writableDatabase

        var values : ContentValues = ContentValues()
        values.put("infoText",dataText.infoText)
        values.put("sizeText",dataText.sizeText)
        values.put("xPoint",dataText.xPoint)
        values.put("yPoint",dataText.yPoint)
        values.put("colorText",dataText.colorText)
        values.put("typeText",dataText.typeText)
        values.put("rotaionText",dataText.rotaionText)
        values.put("idTemplateText",dataText.idTemplateText)
        var id = db.insert("myText","",values)
        db.close()
        return id
    }

    /**
     * Returns the rows whose column named by select equals value; the list is empty when none
     * match and is never null.
     */
    fun queryData(select: String,value : String,context: Context): ArrayList<infoDataTextDraw>? {
        val myText_list = ArrayList<infoDataTextDraw>()


        var dbHelper : infoDataTextDraw.saveDataTextDraw = infoDataTextDraw.saveDataTextDraw(this,context)
        var db : SQLiteDatabase = dbHelper.writableDatabase

        // the value is bound as a parameter; only the column name is concatenated
        var selectQuery = "SELECT * FROM myText WHERE " + select + " =  ?"
        var cursor: Cursor = db.rawQuery(selectQuery, arrayOf(value))
        if (cursor.moveToFirst()) {
            do {
                var data  = infoDataTextDraw("","","","","","","","")

                // Columns are looked up by name, so these strings must match the column names
                // declared in sqldString.
                data.idText = cursor.getInt(cursor.getColumnIndex("iD"))
                data.infoText = cursor.getString(cursor.getColumnIndex("infoText"))
                data.sizeText = cursor.getString(cursor.getColumnIndex("sizeText"))
                data.xPoint = cursor.getString(cursor.getColumnIndex("xPoint"))
                data.yPoint = cursor.getString(cursor.getColumnIndex("yPoint"))
                data.colorText = cursor.getString(cursor.getColumnIndex("colorText"))
                data.typeText = cursor.getString(cursor.getColumnIndex("typeText"))
                data.rotaionText = cursor.getString(cursor.getColumnIndex("rotaionText"))
                data.idTemplateText = cursor.getString(cursor.getColumnIndex("idTemplateText"))

                myText_list.add(data)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()

        return myText_list
    }

    fun removeData(idRemove:String,context: Context): Boolean{

        var dbHelper : infoDataTextDraw.saveDataTextDraw = infoDataTextDraw.saveDataTextDraw(this,context)
        var db : SQLiteDatabase = dbHelper.writableDatabase

        // delete returns the number of rows removed, so false means no row had that iD.
        val removed = db.delete("myText","iD = ?", arrayOf(idRemove)) > 0
        db.close()

        return removed
    }


    class saveDataTextDraw(owner : infoDataTextDraw,context: Context) :
        SQLiteOpenHelper(context, "myDataText.db", null, 1) {
        var context : Context? = context
        private val owner : infoDataTextDraw = owner
        /**
         * Executed only through onCreate, that is when the database file is first created or after
         * onUpgrade drops the table.
         */
        val sqldString : String = "CREATE TABLE IF NOT EXISTS myText (" +
                "iD INTEGER PRIMARY KEY," +
                "infoText TEXT," +
                "sizeText TEXT," +
                "xPoint TEXT," +
                "yPoint TEXT," +
                "colorText TEXT," +
                "typeText TEXT," +
                "rotaionText TEXT," +
                "idTemplateText TEXT" +
                ")"

        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(sqldString)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL("DROP TABLE IF EXISTS myText")
            onCreate(db)
        }

    }

}

/*
 * Keeps named templates in their own SQLite file, each with an image blob and a width and height
 * stored as text. This follows the same pattern as the point-of-sale store. Every call builds a
 * new inner helper, opens a writable database, runs one insert, select or delete, and closes the
 * database before returning. insertData reads its values from the dataTemplate argument, not from
 * the receiver, so any instance can save any template. queryData returns new objects whose id
 * comes from the table, while objects built by the constructor keep a null id until they are read
 * back this way.
 */
package com.zenvato.wifime

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class infoDataTemplate (nameTemplate : String,image : ByteArray,sizeWidth : String,sizeHeight : String){
    var idTemplate : Int? = null
    var nameTemplate : String? = nameTemplate
    var image : ByteArray? = image
    var sizeWidth : String? = sizeWidth
    var sizeHeight : String? = sizeHeight

    fun insertData (context : Context, dataTemplate: infoDataTemplate)  : Long? {
        val db : SQLiteDatabase = saveDataTemplate(context).writableDatabase
        var values : ContentValues  = ContentValues()
        values.put("nameTemplate",dataTemplate.nameTemplate)
        // The byte array is stored as a BLOB, and a null image is stored as SQL NULL.
        values.put("image",dataTemplate.image)
        values.put("sizeWidth",dataTemplate.sizeWidth)
        values.put("sizeHeight",dataTemplate.sizeHeight)
        values.put("typeInsert","Template")
        // This is the assigned row id, or -1 if SQLite rejects the insert.
        var idTemplateVal = db.insert("myTemplate","",values)
        db.close()
        return idTemplateVal
    }
    /**
     * select is joined into the SQL and must be a column of myTemplate; only value is bound. No
     * match gives an empty list.
     */
    fun queryData(select: String,value : String,context : Context): ArrayList<infoDataTemplate>?{
        val listInfoPoint = ArrayList<infoDataTemplate>()
        val db : SQLiteDatabase = saveDataTemplate(context).writableDatabase
        var cursor = db.rawQuery("SELECT * FROM myTemplate WHERE "+select+" = ?", arrayOf(value))
        if (cursor.moveToFirst()) {
            do {
                // These placeholder values are replaced by the row's columns in the lines that
                // follow.
                val getterData  =  infoDataTemplate("",byteArrayOf(),"","")
                getterData.idTemplate  =  cursor.getInt(cursor.getColumnIndex("iD"))
                getterData.nameTemplate=  cursor.getString(cursor.getColumnIndex("nameTemplate"))
                getterData.image =  cursor.getBlob(cursor.getColumnIndex("image"))
                // The width and height come back as the same TEXT that insertData wrote; they are
                // never parsed as numbers.
                getterData.sizeWidth =  cursor.getString(cursor.getColumnIndex("sizeWidth"))
                getterData.sizeHeight =  cursor.getString(cursor.getColumnIndex("sizeHeight"))
                listInfoPoint.add(getterData)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return listInfoPoint
    }
    fun removeData (idRemove: String,context : Context) :Boolean{
        val db : SQLiteDatabase = saveDataTemplate(context).writableDatabase
        // The result is true only when exactly the one row with that primary key existed and was
        // deleted.
        val removed = db.delete("myTemplate","iD = ?", arrayOf(idRemove)) > 0
        db.close()
        return  removed
    }

    /**
     * It uses the file myDataTemplate.db at version 1, separate from the point-of-sale database.
     */
    inner class saveDataTemplate(context: Context) :SQLiteOpenHelper(context , "myDataTemplate.db",null,1) {
        var context : Context? = context
        val sqldString = "CREATE TABLE IF NOT EXISTS "  +
                "myTemplate"  +
                " (iD INTEGER PRIMARY KEY,nameTemplate TEXT,image BLOB,sizeWidth TEXT,sizeHeight TEXT,typeInsert TEXT)"

        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(sqldString)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            // A version change drops every saved template before recreating the table empty.
            db!!.execSQL("DROP TABLE IF EXISTS myTemplate")
            onCreate(db)
        }
    }
}

/*
 * Stores point-of-sale names in a local SQLite table through an inner SQLiteOpenHelper. Each
 * method creates a new helper, opens a writable database, runs one operation and closes the
 * database before returning, so no connection is kept between calls. An instance serves both as a
 * row object (id and name) and as the way to reach these methods. The methods never read the
 * instance's own fields; they work only from their parameters.
 */
package com.zenvato.wifime

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class infoDataPointSale (namePointSale : String){
    var idPointSale : Int? = null
    var namePointSale : String? = namePointSale

    fun insertData (context : Context,  namePoint: String)  : Long? {
        val db : SQLiteDatabase = saveDataPointSale(context).writableDatabase
        var values : ContentValues  = ContentValues()
        values.put("namePointSale",namePoint)
        // typeInsert is a fixed tag that queryData never reads back.
        values.put("typeInsert","pointSale")
        // insert returns the new row id, which SQLite assigns because iD is INTEGER PRIMARY KEY.
        // It returns -1 if the insert fails.
        var idSale = db.insert("myPointSale","",values)
        db.close()
        return idSale
    }
    /**
     * select is joined into the SQL as a column name of myPointSale; only value is bound. No match
     * gives an empty list.
     */
    fun queryData(select: String,value : String,context : Context): ArrayList<infoDataPointSale>?{
        val listInfoPoint = ArrayList<infoDataPointSale>()
        val db : SQLiteDatabase = saveDataPointSale(context).writableDatabase
        var cursor = db.rawQuery("SELECT * FROM myPointSale WHERE "+select+" = ?", arrayOf(value))
        if (cursor.moveToFirst()) {
            do {
                // The empty name is a placeholder that the row values overwrite just below.
                val getterData  =  infoDataPointSale("")
                getterData.idPointSale  =  cursor.getInt(cursor.getColumnIndex("iD"))
                getterData.namePointSale=  cursor.getString(cursor.getColumnIndex("namePointSale"))
                listInfoPoint.add(getterData)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return listInfoPoint
    }
    fun removeData (idRemove: String,context : Context) :Boolean{
        val db : SQLiteDatabase = saveDataPointSale(context).writableDatabase
        // delete returns the number of rows removed. Because iD is the primary key, that number is
        // 0 or 1.
        val removed = db.delete("myPointSale","iD = ?", arrayOf(idRemove)) > 0
        db.close()
        return  removed
    }

    /**
     * Because this class is inner, it can only be created through an infoDataPointSale instance.
     * It opens myDataPointSale.db at schema version 1.
     */
    inner class saveDataPointSale(context: Context) :SQLiteOpenHelper(context , "myDataPointSale.db",null,1) {
        var context : Context? = context
        /**
         * IF NOT EXISTS means running this statement again on an existing table does nothing.
         */
        val sqldString = "CREATE TABLE IF NOT EXISTS "  +
                "myPointSale"  +
                " (iD INTEGER PRIMARY KEY," +
                "namePointSale TEXT," +
                "typeInsert TEXT)"

        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(sqldString)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            // Raising the version number drops the table with all its rows and rebuilds it empty.
            db!!.execSQL("DROP TABLE IF EXISTS myPointSale")
            onCreate(db)
        }
    }


}

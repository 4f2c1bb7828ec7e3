/*
 * Keeps profile records in a local SQLite table and reads or changes the matching hotspot and
 * user-manager profiles on a router through a RouterOS API connection. infoDataProfile is the
 * single record type that every part passes around. The database methods each build a fresh
 * saveDataProfile helper, open the writable database and close it before returning. The router
 * tasks are AsyncTasks whose doInBackground sends commands with ApiConnection.execute and returns
 * a list or map, with null meaning failure. Stored names carry a type suffix, such as
 * profileHotspot, that the query methods strip off again.
 */
package com.zenvato.wifime

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import android.util.ArrayMap
import me.legrange.mikrotik.ApiConnection

/**
 * Rejects double quotes and line breaks, so a value cannot close the quoted argument or start a
 * new command line, then wraps it in quotes. A failing check throws IllegalArgumentException,
 * which the calling tasks catch and turn into a null result. A null value becomes the text null,
 * because Kotlin's Any?.toString() gives "null", so a null name is sent as "null".
 */
private fun quoteArg(value: Any?): String {
    val text = value.toString()
    require(!text.contains('"') && !text.contains('\n') && !text.contains('\r')) { "Invalid character in value" }
    return "\"" + text + "\""
}

/**
 * Plain mutable holder for one profile. The constructor copies its six strings into the nullable
 * fields, and callers build blank ones with six empty strings before filling them from a row.
 */
class infoDataProfile(name: String,price: String,validity: String,upTimeLimit: String,transferLimit: String,typeProfile:String) {
     var name: String? = null
     /**
      * The constructor never sets this. The query methods fill it from the iD column, and the edit
      * tasks send it as the router's numbers= value, so a record built by hand keeps it null.
      */
     var idProfile: Int? = null
     var price: String? = null
     var validity: String? = null
     var upTimeLimit: String? = null
     var transferLimit: String? = null
     var typeProfile:String?= null

    init {
        this.name= name
        this.price=price
        this.validity=validity
        this.upTimeLimit=upTimeLimit
        this.transferLimit=transferLimit
        this.typeProfile=typeProfile
    }


    /**
     * Inner class, so it can only be created through an infoDataProfile instance. Every database
     * method creates a new helper, opens the database and closes it after one operation.
     */
    inner class saveDataProfile(context: Context) : SQLiteOpenHelper(context, "myData.db", null, 1) {

        var context: Context?=null
        /**
         * Every column is TEXT except the integer primary key iD, so price, validity and limits
         * are stored exactly as the router reported them.
         */
        val sqldString = "CREATE TABLE IF NOT EXISTS myProfile " +
                "(iD INTEGER PRIMARY KEY," +
                "nameProfile TEXT," +
                "priceProfile TEXT," +
                "validityProfile TEXT," +
                "upTimeLimitProfile TEXT," +
                "transferLimitProfile TEXT," +
                "typeProfile TEXT)"

        init {
            this.context = context
        }

        /**
         * Drops myProfile and creates it again empty, so a version bump discards every stored
         * profile.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL("DROP TABLE IF EXISTS myProfile")
            onCreate(db)
        }

        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(sqldString)
        }

    }

    /**
     * Writes one row and returns the new row id. SQLiteDatabase.insert returns -1 when the insert
     * fails.
     */
    fun insertData(context: Context,dataProfile: infoDataProfile): Long? {
        val db = saveDataProfile(context)
        val wd = db.writableDatabase
        val cv = ContentValues()
        // The type is appended to the name, so name gold with type profileHotspot is stored as
        // goldprofileHotspot. queryData and queryDataOne strip that suffix when reading.
        cv.put("nameProfile",dataProfile.name+dataProfile.typeProfile)
        cv.put("priceProfile",dataProfile.price)
        cv.put("validityProfile",dataProfile.validity)
        cv.put("upTimeLimitProfile",dataProfile.upTimeLimit)
        cv.put("transferLimitProfile",dataProfile.transferLimit)
        cv.put("typeProfile",dataProfile.typeProfile)

        val getID = wd.insert("myProfile" ,"",cv)
        wd.close()
        return getID
    }


    /**
     * Returns every matching row as a new record, or an empty list when nothing matches. It never
     * returns null, despite the nullable return type.
     */
    fun queryData(select:String,value:String,context: Context): ArrayList<infoDataProfile>? {
        val arrayData = ArrayList<infoDataProfile>()
        val db = saveDataProfile(context)
        val wd = db.writableDatabase
        // Only value is bound as a parameter. select is pasted in as the column name, so it must
        // be one of the myProfile column names.
        val cursor  = wd.rawQuery("SELECT * FROM myProfile WHERE "+ select+" = ?", arrayOf(value))
        if (cursor!!.moveToFirst()) {
            do {
                // Starts each row from a blank record, so fields are only what the row holds.
                val currentData = infoDataProfile("","","","","","")
                currentData.idProfile=cursor.getInt(cursor.getColumnIndex("iD"))
                var name = cursor.getString(cursor.getColumnIndex("nameProfile"))
                // Only one suffix is checked: profileHotspot first, else profileUserManager.
                // replace removes every occurrence, so goldprofileHotspot reads back as gold.
                if (name.contains("profileHotspot")){
                   name= name.replace("profileHotspot","")
                } else if (name.contains("profileUserManager")){
                    name = name.replace("profileUserManager","")
                }
                currentData.name=name
                currentData.price=cursor.getString(cursor.getColumnIndex("priceProfile"))
                currentData.validity=cursor.getString(cursor.getColumnIndex("validityProfile"))
                currentData.upTimeLimit=cursor.getString(cursor.getColumnIndex("upTimeLimitProfile"))
                currentData.transferLimit=cursor.getString(cursor.getColumnIndex("transferLimitProfile"))
                currentData.typeProfile=cursor.getString(cursor.getColumnIndex("typeProfile"))
                arrayData.add(currentData)
            } while (cursor.moveToNext())
        }
        cursor.close()
        wd.close()
        return arrayData
    }

    /**
     * Reads only the first matching row. With no match it returns a blank record whose idProfile
     * is null, not null itself, so callers must check the fields.
     */
    fun queryDataOne(select:String,value:String,context: Context): infoDataProfile? {
        val db = saveDataProfile(context)
        val wd = db.writableDatabase
        val cursor  = wd.rawQuery("SELECT * FROM myProfile WHERE "+ select+" = ?", arrayOf(value))
        val currentData = infoDataProfile("","","","","","")
        if (cursor!!.moveToFirst()) {
            currentData.idProfile=cursor.getInt(cursor.getColumnIndex("iD"))
            var name = cursor.getString(cursor.getColumnIndex("nameProfile"))
            if (name.contains("profileHotspot")){
                name= name.replace("profileHotspot","")
            } else if (name.contains("profileUserManager")){
                name = name.replace("profileUserManager","")
            }
            currentData.name=name
            currentData.price=cursor.getString(cursor.getColumnIndex("priceProfile"))
            currentData.validity=cursor.getString(cursor.getColumnIndex("validityProfile"))
            currentData.upTimeLimit=cursor.getString(cursor.getColumnIndex("upTimeLimitProfile"))
            currentData.transferLimit=cursor.getString(cursor.getColumnIndex("transferLimitProfile"))
            currentData.typeProfile=cursor.getString(cursor.getColumnIndex("typeProfile"))
        }
        cursor.close()
        wd.close()
        return currentData
    }

    /**
     * Deletes the row whose iD equals idRemove. It returns false whether or not a row was deleted.
     */
    fun removeData(idRemove:String,context: Context):Boolean{
        val db = saveDataProfile(context)
        val wd = db.writableDatabase
        wd.delete("myProfile",  "iD = ?", arrayOf(idRemove))
        wd.close()
        return false
    }

    /**
     * Lists user-manager profiles, each joined with its limitation by name. Returns null when the
     * connection is down or any command throws.
     */
    open class allProfileUserManager(val acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        val arrayOfProfile = acc.execute("/tool/user/profile/print")
                        val arrayOfProfileLimitation = acc.execute("/tool/user/profile/limitation/print")
                        for (element in arrayOfProfile!!){
                            var getProfileNameByUserMan =  element["name"].toString()
                            var profilePrice = element["price"].toString()
                            var profileValidity = element["validity"].toString()
                            // Defaults when no limitation shares the name: transfer limit is the
                            // literal text null, uptime is empty. A missing key also reads as
                            // null, because a null map value's toString() gives that text.
                            var profileTransferLimit = "null"
                            var profileUpTimeLimit = ""
                            // Scans all limitations for each profile, and a later match overwrites
                            // an earlier one, so with two limitations named gold the last one
                            // printed wins.
                            for (limitation in arrayOfProfileLimitation!!){
                                if (limitation["name"].toString()==getProfileNameByUserMan){
                                    profileTransferLimit=limitation["transfer-limit"].toString()
                                    profileUpTimeLimit=limitation["uptime-limit"].toString()
                                }
                            }
                            // typeProfile is left empty, so this record, if inserted, is stored
                            // under its bare name.
                            arrayOfData.add(infoDataProfile(getProfileNameByUserMan,profilePrice,profileValidity,profileUpTimeLimit,profileTransferLimit,""))
                        }
                        return arrayOfData
                    }
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }
    /**
     * Same join as allProfileUserManager, but keyed by price and without validity. Returns null
     * when not connected or on any exception.
     */
    open class profileUserManagerForAddCart(val acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayMap<String,infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayMap<String,infoDataProfile>? {
            try {
                val arrayOfData = ArrayMap<String,infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        val arrayOfProfile = acc.execute("/tool/user/profile/print")
                        val arrayOfProfileLimitation = acc.execute("/tool/user/profile/limitation/print")
                        for (element in arrayOfProfile!!){
                            var getProfileNameByUserMan =  element["name"].toString()
                            var profilePrice = element["price"].toString()
                            var profileTransferLimit = "null"
                            var profileUpTimeLimit = ""
                            for (limitation in arrayOfProfileLimitation!!){
                                if (limitation["name"].toString()==getProfileNameByUserMan){
                                    profileTransferLimit=limitation["transfer-limit"].toString()
                                    profileUpTimeLimit=limitation["uptime-limit"].toString()
                                }
                            }
                            // A repeated price gets the current map size appended. Prices 10, 10,
                            // 20, 10 give the keys 10, 10 _ 1, 20 and 10 _ 3. A later price equal
                            // to one of those built keys would overwrite that entry.
                            if (arrayOfData.containsKey(profilePrice)) {
                                arrayOfData[profilePrice+ " _ " +arrayOfData.size] = infoDataProfile(
                                    getProfileNameByUserMan,
                                    profilePrice,
                                    "",
                                    profileUpTimeLimit,
                                    profileTransferLimit,
                                    ""
                                )
                            }else{
                                arrayOfData[profilePrice] = infoDataProfile(
                                    getProfileNameByUserMan,
                                    profilePrice,
                                    "",
                                    profileUpTimeLimit,
                                    profileTransferLimit,
                                    ""
                                )
                            }
                        }
                        return arrayOfData
                    }
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }


    /**
     * Lists hotspot user profile names only. Each name fills both name and price, and the other
     * fields stay empty. Returns null when not connected or on failure.
     */
    open class allProfileUserHotspot(val acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        val arrayOfProfile = acc.execute("/ip/hotspot/user/profile/print")
                        for (element in arrayOfProfile!!){
                            var getProfileNameByHotSpot =  element["name"].toString()
                            arrayOfData.add(infoDataProfile(getProfileNameByHotSpot,getProfileNameByHotSpot,"","","",""))
                        }
                        return arrayOfData
                    }
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }


    /**
     * Creates a user-manager profile in three commands: the profile with starts-at=logon, a
     * limitation with the same name, then the link between them. If one throws, the later ones are
     * not sent and the task returns null.
     */
    open class addProfileUserManager(val admin:String, val acc: ApiConnection?,val dataProfile:infoDataProfile): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        acc.execute("/tool/user/profile/add name="+quoteArg(dataProfile.name)+" owner="+quoteArg(admin)+" starts-at=logon validity="+quoteArg(dataProfile.validity)+
                                " price="+quoteArg(dataProfile.price))
                        acc.execute("/tool/user/profile/limitation/add name="+quoteArg(dataProfile.name)+" owner="+quoteArg(admin)+" uptime-limit="+quoteArg(dataProfile.upTimeLimit)+
                                " transfer-limit="+quoteArg(dataProfile.transferLimit))
                        acc.execute("/tool/user/profile/profile-limitation/add profile="+quoteArg(dataProfile.name)+ " limitation="+quoteArg(dataProfile.name))
                    }
                    // Reached also when the connection is down, so an empty list does not prove
                    // that anything was sent.
                    return arrayOfData
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                    return null
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
                return null
            }
        }
    }

    /**
     * Updates validity, price and owner of an existing profile, then its limitation. The profile's
     * name is not changed, and an empty list returns even when disconnected.
     */
    open class editProfileUserManager(val admin:String, val acc: ApiConnection?,val dataProfile:infoDataProfile): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        // idProfile is sent unquoted; when null it becomes the text null.
                        acc.execute("/tool/user/profile/set numbers="+dataProfile.idProfile+" owner="+quoteArg(admin)+" starts-at=logon validity="+quoteArg(dataProfile.validity)+
                                " price="+quoteArg(dataProfile.price))
                        // The limitation is chosen by the profile's name, as add names it and the
                        // lists match it by that name.
                        acc.execute("/tool/user/profile/limitation/set numbers="+quoteArg(dataProfile.name)+" owner="+quoteArg(admin)+" uptime-limit="+quoteArg(dataProfile.upTimeLimit)+
                                " transfer-limit="+quoteArg(dataProfile.transferLimit))

                    }
                    return arrayOfData
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                    return null
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }

    /**
     * Removes a user-manager profile by name together with its limitation and links. Returns an
     * empty list only after all commands ran, and null when not connected or on failure.
     */
    open class removeProfileUserManager(val acc: ApiConnection?,val numberString:String): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    // numberString is the profile name: the profile, the limitation of that name and
                    // the profile's profile-limitation links are removed in turn. A failure stops the
                    // remaining removals.
                    if (acc!!.isConnected()) {
                        acc.execute("/tool/user-manager/profile/remove numbers="+quoteArg(numberString))
                        acc.execute("/tool/user-manager/profile/limitation/remove numbers="+quoteArg(numberString))
                        // Each link is found by the profile name and removed by its own .id from
                        // the print result, sent as the router gave it.
                        for (link in acc.execute("/tool/user-manager/profile/profile-limitation/print where profile="+quoteArg(numberString)))
                            acc.execute("/tool/user-manager/profile/profile-limitation/remove numbers="+link[".id"])
                        return arrayOfData
                    }
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }

    /**
     * Removes one hotspot user profile by name. Returns an empty list on success and null when not
     * connected or when the command throws.
     */
    open class removeProfileHotspot(val acc: ApiConnection?,val numberString:String): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        acc.execute("/ip/hotspot/user/profile/remove numbers="+quoteArg(numberString))
                        return arrayOfData
                    }
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }


    /**
     * Creates a hotspot user profile with 5-minute keepalive and idle timeouts and a login script.
     * The quoting is written out here rather than passed through quoteArg, because the script
     * itself contains quotes.
     */
    open class addProfileHotspot(val acc: ApiConnection?,val dataProfile:infoDataProfile): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        // The script reads the router date. A user whose comment is true gets the
                        // date as comment and has the MAC of its active session bound to it. A
                        // user whose comment is false gets only the date. Once the comment is a
                        // date, neither branch runs again on later logins. \$ keeps a literal
                        // dollar sign for RouterOS variables.
                        acc.execute("/ip/hotspot/user/profile/add name="+quoteArg(dataProfile.name)+" keepalive-timeout=5m idle-timeout=5m "+
                                "on-login=\"{" +
                                ":local date [ /system clock get date ];" +
                                ":if ( [ /ip hotspot user get \$user comment]=true) do={[ /ip hotspot user set \$user comment=\$date ]; :local username [ /ip hotspot user get \$user name]; :local Mac [/ip hotspot active get [find user=\$username] mac-address]; [ /ip hotspot user set \$user mac-address=\$Mac];};" +
                                ":if ( [ /ip hotspot user get \$user comment]=false) do={[ /ip hotspot user set \$user comment=\$date ];}}" +
                                "\"")
                    }
                    // Returned even when the connection is down, so only null signals an error.
                    return arrayOfData
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                    return null
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }


    /**
     * Replaces the timeouts and login script of the profile at idProfile with the same values used
     * by addProfileHotspot. The name is not changed, and a null idProfile is sent as the text
     * null.
     */
    open class editProfileHotspot(val acc: ApiConnection?,val dataProfile:infoDataProfile): AsyncTask<Unit, Unit, ArrayList<infoDataProfile>>() {
        override fun doInBackground(vararg params: Unit?): ArrayList<infoDataProfile>? {
            try {
                val arrayOfData = ArrayList<infoDataProfile>()
                try {
                    if (acc!!.isConnected()) {
                        acc.execute("/ip/hotspot/user/profile/set numbers="+dataProfile.idProfile+" keepalive-timeout=5m idle-timeout=5m "+
                                "on-login=\"{" +
                                ":local date [ /system clock get date ];" +
                                ":if ( [ /ip hotspot user get \$user comment]=true) do={[ /ip hotspot user set \$user comment=\$date ]; :local username [ /ip hotspot user get \$user name]; :local Mac [/ip hotspot active get [find user=\$username] mac-address]; [ /ip hotspot user set \$user mac-address=\$Mac];};" +
                                ":if ( [ /ip hotspot user get \$user comment]=false) do={[ /ip hotspot user set \$user comment=\$date ];}}" +
                                "\"")
                    }
                    // As in addProfileHotspot, an empty list comes back whether or not the
                    // connection was up.
                    return arrayOfData
                }catch (ex:Exception){
                    println("Error :"+ex.toString())
                    return null
                }
            }catch (ex:Exception){
                println("Error1 :"+ex.toString())
            }
            return null
        }
    }
}

/*
 * Keeps a small SQLite record of saved cards and fetches, creates and removes router users over an
 * already-open ApiConnection, each router job being one AsyncTask. dataUserMikrotik is the shared
 * carrier for every result, and each task fills its constructor slots with whatever the router
 * command returned, so a slot's meaning depends on the task that filled it. Every router task runs
 * the same path: check isConnected, execute one or more commands, map each returned row into
 * objects, and return them. On a lost connection or an exception the task prints a message and
 * returns null. The database methods open a fresh helper on each call and close the database
 * before returning.
 */
package com.zenvato.wifime

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import android.util.ArrayMap
import java.security.SecureRandom
import java.util.ArrayList
import me.legrange.mikrotik.ApiConnection

/**
 * Escapes backslashes before quotes and wraps the whole value in double quotes, for use in the
 * search tasks' where clauses. The order matters: escaping quotes first would leave their new
 * backslashes to be doubled again. For example a"b\c becomes "a\"b\\c".
 */
private fun quoteApiValue(value: String): String =
    "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

/**
 * A plain mutable holder. Every property is nullable even though the constructor takes non-null
 * strings. The tasks below reuse slots for unrelated data, so sessionTimeLeft may hold a comment,
 * a last-seen time or a date, and bytesOut may hold a version or a traffic total.
 */
class dataUserMikrotik (name : String, address : String, macAddress : String , uptime : String , sessionTimeLeft : String, bytesOut : String, typeUser: String, namePointSale: String, profileUser : String) {
     /**
      * Set only from the iD column of the local table, and null on objects built from router rows.
      */
     var idUser : Int? = null
     var name : String? = name
     var address : String? = address
     var macAddress : String? = macAddress
     var uptime : String? = uptime
     var sessionTimeLeft : String? = sessionTimeLeft
     var bytesOut : String? = bytesOut
     /**
      * Not a constructor parameter: only the hotspot and user-manager listing and search tasks set
      * password after construction.
      */
     var password : String? = null
     var typeUser : String? = typeUser
     var namePointSale : String? = namePointSale
     var profileUser : String? = profileUser
     /**
      * Filled only from a hotspot user's disabled flag, as its negation, and null everywhere else.
      */
     var isEnable : Boolean? = null

     /**
      * Ignores the receiver's own fields and stores only the dataUser argument. It returns the new
      * row id that SQLiteDatabase.insert reports, which is -1 when the insert fails.
      */
     fun insertData(context: Context, dataUser: dataUserMikrotik) : Long?{
         var db = saveDataUsers(context)
         var database = db.writableDatabase
         var cv = ContentValues()
         // The stored nameCart is name and typeUser joined with no separator, so name 1234 with
         // typeUser UserHotspot is saved as 1234UserHotspot.
         cv.put("nameCart",dataUser.name+dataUser.typeUser)
         cv.put("typeCart",dataUser.typeUser)
         cv.put("namePointSale",dataUser.namePointSale)
         cv.put("profileCart",dataUser.profileUser)
         var idS = database.insert("dataAllUser","",cv)
         // The helper is created per call, so closing here leaves no open handle behind between
         // calls.
         database.close()
         return idS
     }
    /**
     * select must name a column of dataAllUser, because it is written into the SQL text while
     * value is bound as a parameter. Rows come back in cursor order. When nothing matches, the
     * result is an empty list rather than null.
     */
    fun queryData(select: String, value: String, context: Context): ArrayList<dataUserMikrotik>? {
        var listData = ArrayList<dataUserMikrotik>()
        var db = saveDataUsers(context)
        var database = db.writableDatabase
        var query = database.rawQuery("SELECT * FROM dataAllUser WHERE $select = ?", arrayOf(value))
        if (query.moveToFirst()) {
            do {
                // A blank object is built first and then overwritten. Slots with no column, such
                // as address or uptime, stay as empty strings.
                var dataUser = dataUserMikrotik("", "", "", "", "", "","","","")
                dataUser.idUser = query.getInt(query.getColumnIndex("iD"))
                dataUser.name = query.getString(query.getColumnIndex("nameCart"))
                dataUser.typeUser = query.getString(query.getColumnIndex("typeCart"))
                dataUser.namePointSale = query.getString(query.getColumnIndex("namePointSale"))
                dataUser.profileUser = query.getString(query.getColumnIndex("profileCart"))
                listData.add(dataUser)
            } while (query.moveToNext())

        }

        query.close()
        database.close()
        return listData
    }
    /**
     * Reads only the first matching row. When nothing matches, it still returns an object, with
     * idUser null and every string field empty, so a null idUser is the sign that no row was
     * found.
     */
    fun queryDataOne(select: String, value: String, context: Context): dataUserMikrotik? {
        var db = saveDataUsers(context)
        var database = db.writableDatabase
        var query = database.rawQuery("SELECT * FROM dataAllUser WHERE $select = ?", arrayOf(value))
        var dataUser = dataUserMikrotik("", "", "", "", "", "","","","")
            if (query.moveToFirst()) {
                dataUser.idUser = query.getInt(query.getColumnIndex("iD"))
                dataUser.name = query.getString(query.getColumnIndex("nameCart"))
                dataUser.typeUser = query.getString(query.getColumnIndex("typeCart"))
                dataUser.namePointSale = query.getString(query.getColumnIndex("namePointSale"))
                dataUser.profileUser = query.getString(query.getColumnIndex("profileCart"))

            }
        query.close()
        database.close()
        return dataUser
    }
     /**
      * idRemove is matched against the integer primary key as a bound string. The result is true
      * only when at least one row was deleted.
      */
     fun removeData(idRemove:String, context: Context) : Boolean{
         var db = saveDataUsers(context)
         var database = db.writableDatabase
         val removed = database.delete("dataAllUser","iD = ?", arrayOf(idRemove)) > 0
         database.close()

         return removed
     }
    /**
     * The helper manages the file myDataUser.db at schema version 1. Because it is an inner class,
     * building it needs an existing dataUserMikrotik, which the outer methods supply with this.
     */
    inner class saveDataUsers(context: Context) :
        SQLiteOpenHelper(context, "myDataUser.db", null, 1) {

        var context : Context? = null

        init {
            this.context = context
        }

        /**
         * iD INTEGER PRIMARY KEY makes iD the SQLite rowid alias. That is why insertData can omit
         * it and still get an id back.
         */
        val sqldString =
            "CREATE TABLE IF NOT EXISTS dataAllUser (iD INTEGER PRIMARY KEY,nameCart TEXT,typeCart TEXT,profileCart TEXT,namePointSale TEXT)"

        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(sqldString)
        }
        /**
         * Any version change drops the table, so every saved card row is lost before the empty
         * table is recreated.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL("DROP TABLE IF EXISTS dataAllUser")
            onCreate(db)
        }


    }
    /**
     * Lists current hotspot sessions. Each row's fields land in the same-named slots, and the
     * three trailing slots are left empty.
     */
    open class usersActive(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        /**
         * Both catch blocks swallow the error. A null acc makes acc!! throw inside the inner try,
         * so that case also ends in a null result.
         */
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        // The return clause limits each reply row to the listed properties. A
                        // property absent from a row reads as null, and toString turns it into the
                        // four-letter text null rather than an empty string.
                        var result = acc.execute("/ip/hotspot/active/print return user,address,mac-address,uptime,session-time-left,bytes-out")
                        for (work in result!!){
                            var user = work["user"].toString()
                            var address = work["address"].toString()
                            var macAddress =  work["mac-address"].toString()
                            var uptime =  work["uptime"].toString()
                            var timeLeft =  work["session-time-left"].toString()
                            var bytesOut =  work["bytes-out"].toString()
                            listUser.add(
                                dataUserMikrotik(
                                    user,
                                    address, macAddress, uptime, timeLeft, bytesOut,"","","")
                            )
                        }

                        return listUser
                    }else{
                        // A disconnected connection only prints and then falls through to return
                        // null, so callers cannot tell it apart from an exception.
                        println("NOT OK")
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            // Reached only when the connection was down or an exception was caught.
            return null
        }

    }
    /**
     * typeAdd is appended to /system/script/ as the command verb, and the script is named
     * deleteUser and owned by adminSystem. The result is an empty string after the command is sent
     * and error: plus the exception text when it throws. It is null when the connection is down,
     * or when acc is null, because that failure is caught by the inner try.
     */
    open class deleteUsersEnd(adminSystem: String,typeAdd: String, acc: ApiConnection?): AsyncTask<Unit, Unit, String>(){
        val acc : ApiConnection?
        val adminSystem : String
        val typeAdd: String
        init { this.acc = acc
            this.adminSystem = adminSystem
            this.typeAdd = typeAdd
        }
        override fun doInBackground(vararg params: Unit): String? {
            try {
                try {
                    if (acc!!.isConnected) {
                        // The script source first saves the user-manager database under a name
                        // built from characters 0–2 and 4–5 of the router's date plus the current
                        // time. It then removes every user-manager user that has no
                        // actual-profile. The inner quotes are escaped so the whole source stays
                        // one quoted argument.
                        acc.execute("/system/script/"+typeAdd+" name=deleteUser owner="+adminSystem+" source=\"{/tool user-man database save name=([:pick [/system clock get date] 0 3].[:pick [/system clock get date] 4 6].[/system clock get time]);}; {/tool user user remove [find where !actual-profile]}\"")
                        return ""
                    }
                }
                catch (e:Exception){return "error:"+e.toString()}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Follows the same result convention as deleteUsersEnd, but the script it defines is named
     * deleteUserHotspot.
     */
    open class deleteUsersHotspotEnd(adminSystem: String,typeAdd: String, acc: ApiConnection?): AsyncTask<Unit, Unit, String>(){
        val acc : ApiConnection?
        val adminSystem : String
        val typeAdd: String
        init { this.acc = acc
            this.adminSystem = adminSystem
            this.typeAdd = typeAdd
        }
        override fun doInBackground(vararg params: Unit): String? {
            try {
                try {
                    if (acc!!.isConnected) {
                        // The script's only action is to remove every hotspot user whose disabled
                        // flag is yes.
                        acc.execute("/system/script/"+typeAdd+" name=deleteUserHotspot owner="+adminSystem+" source=\"{/ip hotspot user remove [find where disabled=yes]}\"")
                        return ""
                    }
                }
                catch (e:Exception){return "error:"+e.toString()}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Lists router login sessions rather than hotspot clients.
     */
    open class activeSystem(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc }
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/user/active/print return name,address,when")
                        for (work in result!!){
                            var name = work["name"].toString()
                            var address = work["address"].toString()
                            var loginTime =  work["when"].toString()
                            // The slots are shifted: the login address goes into macAddress, the
                            // login time goes into uptime, and address is left empty.
                            listUser.add(
                                dataUserMikrotik(
                                    name,
                                    "", address, loginTime,"","","","","")
                            )
                        }

                        return listUser
                    }

                }
                catch (e:Exception){println("Error3435 :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Lists neighbours discovered by the router. No return clause is given, so every property of
     * each row is fetched.
     */
    open class viewBroadcasters(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/ip/neighbor/print")
                        for (work in result!!){
                            var identity = work["identity"].toString()
                            var platform = work["platform"].toString()
                            var version =  work["version"].toString()
                            var macAddress =  work["mac-address"].toString()
                            var address =  work["address"].toString()
                            var uptime =  work["uptime"].toString()
                            // platform is stored in sessionTimeLeft and version in bytesOut, while
                            // identity takes the name slot.
                            listUser.add(
                                dataUserMikrotik(
                                    identity,
                                    address, macAddress, uptime, platform, version,"","","")
                            )
                        }

                        return listUser
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Lists hotspot hosts, whether logged in or not.
     */
    open class usersHost(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/ip/hotspot/host/print return authorized,idle-time,address,to-address,mac-address,uptime,bytes-out")
                        for (work in result!!){
                            var authorized = work["authorized"].toString()
                            var idleTime = work["idle-time"].toString()
                            var address = work["address"].toString()
                            var toAddress =  work["to-address"].toString()
                            var macAddress =  work["mac-address"].toString()
                            var uptime =  work["uptime"].toString()
                            // The authorized flag's text is stored as the name, idle-time goes
                            // into sessionTimeLeft, and to-address goes into bytesOut.
                            listUser.add(
                                dataUserMikrotik(
                                    authorized,
                                    address, macAddress, uptime, idleTime, toAddress,"","","")
                            )
                        }

                        return listUser
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }

    /**
     * Runs any command text given by the caller and discards the reply. It returns true once
     * execute returns without an exception, and null otherwise.
     */
    open class anyValue(acc: ApiConnection?, valueCode: String) : AsyncTask<Unit, Unit, Boolean>() {
        val acc : ApiConnection?
        val valueCode : String
        init{ this.acc = acc
        this.valueCode = valueCode
        }
        override fun doInBackground(vararg params: Unit): Boolean? {
            try {
                try {
                    if (acc!!.isConnected) {

                        acc.execute(valueCode)

                        return true
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Walks every user-manager customer row and keeps only the last one's login. The result is
     * admin when there are no rows, and the text null when the last row has no login.
     */
    open class adminUserManager(acc: ApiConnection?): AsyncTask<Unit, Unit, String>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): String? {
            try {

                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/tool/user/customer/print")
                        var customer = "admin"
                        for (work in result!!){
                            customer = work["login"].toString()
                        }
                        return customer
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Recreates a user-manager user under the same name: it removes the user, adds it back for
     * customer admin, then activates user.profileUser. Removal comes first so the add does not
     * meet an existing username. If any command throws, the later commands are skipped and the
     * task returns null.
     */
    open class returnCartInUserManager(admin: String, acc: ApiConnection?, user: dataUserMikrotik?): AsyncTask<Unit, Unit, dataUserMikrotik>(){
        val acc : ApiConnection?
        val user : dataUserMikrotik?
        val admin : String
        init { this.acc = acc
        this.user = user
            this.admin = admin
        }
        override fun doInBackground(vararg params: Unit): dataUserMikrotik? {
            try {
                try {
                    if (acc!!.isConnected) {
                        acc.execute("/tool/user/user/remove numbers=${user!!.name}")
                        // An empty password leaves the password argument out of the add command.
                        // Both branches run the same activation step afterwards.
                        if (user.password == ""){
                            acc.execute("/tool/user/user/add username=${user.name} customer=${admin}")
                           acc.execute("/tool/user-manager/user/create-and-activate-profile customer=${admin} numbers=${user.name} profile=${user.profileUser}")
                        }else{
                            acc.execute("/tool/user/user/add username=${user.name} password=${user.password} customer=${admin}")
                            acc.execute("/tool/user-manager/user/create-and-activate-profile customer=${admin} numbers=${user.name} profile=${user.profileUser}")

                        }
                        return user
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Lists every hotspot user. The comment goes into sessionTimeLeft, the profile into
     * profileUser, and typeUser is fixed as UserHotspot.
     */
    open class allUserHotspot(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/ip/hotspot/user/print return name,mac-address,profile,uptime,bytes-out,disabled,password,email,comment")
                        for (work in result!!){
                            var name = work["name"].toString()
                            var macAdd = work["mac-address"]
                            // The null check lets macAdd be passed as a non-null String below. A
                            // missing MAC or password becomes an empty string, and missing
                            // bytes-out becomes 0.
                            if (macAdd == null){macAdd = ""}
                            var profile =  work["profile"].toString()
                            var comment = work["comment"].toString()
                            var price =  work["email"].toString()
                            var uptime =  work["uptime"].toString()
                            var bytesOut : Any? =  work["bytes-out"]
                            if (bytesOut == null){bytesOut = 0}
                            var pass = work["password"]
                            if (pass == null){pass = ""}
                            var disabled = work["disabled"]
                            var data = dataUserMikrotik(
                                name,
                                "", macAdd, uptime, comment, bytesOut.toString(),"UserHotspot","",profile)
                            // disabled must be present on every row: a missing value throws at !!,
                            // and the whole task returns null instead of a partial list. toBoolean
                            // gives true only for the text true, so disabled=true yields isEnable
                            // false, and any other value yields true.
                            data.isEnable = !disabled!!.toBoolean()
                            data.password = pass
                            listUser.add(
                                data
                            )
                        }

                        return listUser
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Lists every user-manager user with typeUser UserManager. The declared progress type is
     * String, although no progress is published here.
     */
    open class allUserManager(acc: ApiConnection?): AsyncTask<Unit, String, ArrayList<dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik>? {
            try {
                var listUser = ArrayList<dataUserMikrotik>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/tool/user/user/print")
                        for (work in result!!){
                            var name = work["username"].toString()
                            var pass = work["password"]
                            if (pass == null){pass = ""}
                            var profile =  work["actual-profile"]
                            // A missing actual-profile or uptime-used is replaced by a fixed
                            // Arabic placeholder label, so profileUser and uptime are never null
                            // in the result.
                            if (profile == null){profile = "منتهي الصلاحية" }
                            var lastSeen =  work["last-seen"].toString()
                            var download : Any? =  work["download-used"]
                            if (download == null){download = 0}
                            var upload : Any? =  work["upload-used"]
                            if (upload == null){upload = 0}
                            var total = download.toString().toDouble() + upload.toString().toDouble()
                            var uptime =  work["uptime-used"]
                            if (uptime == null){uptime = "غير مستخدم" }
                            var data = dataUserMikrotik(
                                name,
                                "", "", uptime, lastSeen, total.toString(),"UserManager","",profile)
                            data.password = pass

                            listUser.add(
                                data
                            )
                        }

                        return listUser
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Collects user-manager payments into a map keyed by user name. There is a single try here, so
     * any exception prints and returns null.
     */
    open class allPaymentUserManager(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayMap<String,dataUserMikrotik>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayMap<String,dataUserMikrotik>? {
            try {
                var listPayment = ArrayMap<String,dataUserMikrotik>()
                if (acc!!.isConnected) {
                    // price is in hundredths, so callers divide profileUser by 100
                    var result = acc.execute("/tool/user/payment/print")
                    for (work in result!!){
                        var name = work["user"].toString()
                        var date = work["trans-start"].toString().split(" ")[0]
                        // put replaces any earlier entry, so a user with several payments keeps
                        // only the last one listed. The date is the part of trans-start before the
                        // first space, or the whole text if there is no space. The price goes into
                        // profileUser.
                        listPayment.put(name, dataUserMikrotik(name, "", "", "", date, "", "UserManager", "", work["price"].toString()))
                    }
                    return listPayment
                }
            }catch (e:Exception){println("Error :"+e.toString())}

            return null
        }

    }
    /**
     * Groups user-manager sessions by user name. Each list keeps the router's order for that user.
     */
    open class allSessionUserManager(acc: ApiConnection?): AsyncTask<Unit, Unit, ArrayMap<String,ArrayList<dataUserMikrotik>>>(){
        val acc : ApiConnection?
        init { this.acc = acc}
        override fun doInBackground(vararg params: Unit): ArrayMap<String,ArrayList<dataUserMikrotik>>? {
            try {
                var listSession = ArrayMap<String,ArrayList<dataUserMikrotik>>()
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/tool/user/session/print")
                        for (work in result!!){
                            var name = work["user"].toString()
                            var date = work["from-time"].toString().split(" ")
                            var fromTime = date[0]
                            var uptime = work["uptime"].toString()
                            var ip =  work["calling-station-id"].toString()
                            var download : Any? =  work["download"]
                            if (download == null){download = 0}
                            var upload : Any? =  work["upload"]
                            if (upload == null){upload = 0}
                            // total traffic in megabytes
                            var total = (download.toString().toDouble() + upload.toString().toDouble())/1000000
                            // The calling-station-id is stored in macAddress, the start date in
                            // sessionTimeLeft and the megabyte total in bytesOut. For example,
                            // download 3000000 and upload 1500000 give 4.5.
                            var data = dataUserMikrotik(
                                name,
                                "", ip, uptime, fromTime, total.toString(),"UserManager","","")
                            // The first session for a name creates that name's list. Later
                            // sessions append to it.
                            if (listSession.containsKey(name)){

                               listSession[name]!!.add(data)

                            }else{
                                var userData = ArrayList<dataUserMikrotik>()
                                userData.add(data)
                                listSession.put(name,userData)
                            }


                        }

                        return listSession
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Defines a script named numberOfData whose source logs the count of user-manager users, then
     * the count of sessions, then finish. The \$ escapes keep the dollar signs literal for the
     * router.
     */
    open class dataOfNumber(adminSystem: String, typeAdd:String, acc: ApiConnection?): AsyncTask<Unit, Unit, String>(){
        val acc : ApiConnection?
        val adminSystem : String
        val typeAdd: String
        init { this.acc = acc
            this.adminSystem = adminSystem
            this.typeAdd = typeAdd}

        override fun doInBackground(vararg params: Unit): String? {
            var data = ""
            try {

                try {
                    if (acc!!.isConnected) {
                        val result = acc.execute("/system/script/" + typeAdd + " name=numberOfData owner=" + adminSystem + " source=\"{:local numberUsers [ :len [/tool user user find] ];:log info \$numberUsers;:local numberSession [ :len [/tool user session find] ];:log info \$numberSession;:log info finish;}\"")
                        // Only the last reply row survives, as its toString text. The result is an
                        // empty string when the reply has no rows, and Error: plus the message on
                        // an exception.
                        for (log in result!!) {
                            data = log.toString()
                        }
                        return data
                    }
                }
                catch (e:Exception){return "Error:"+e.toString()}

            }catch (e:Exception){println("Error15 :"+e.toString())}

            return null
        }

    }
    /**
     * Creates number hotspot users whose names are prefixesNumber, a random integer in min..max
     * inclusive, and SufixesNumber. number must not exceed how many distinct values qualify in
     * that range, or the loop never finishes. The returned dataCart pairs the names with their
     * passwords.
     */
    open class addCardHotspot(number: Int, max: Int, min: Int, acc: ApiConnection?, prefixesNumber: String, SufixesNumber: String, dataProfil : infoDataProfile, firstUsed : String, password : String): AsyncTask<Unit, Unit, dataCart>(){
        val acc : ApiConnection?
        val SufixesNumber : String
        val prefixesNumber : String
        val dataProfil : infoDataProfile
        val max : Int
        val min : Int
        val number : Int
        val firstUsed : String
        val password : String
        init { this.acc = acc
        this.SufixesNumber = SufixesNumber
        this.prefixesNumber = prefixesNumber
        this.dataProfil = dataProfil
        this.max = max
        this.min = min
        this.number = number
            this.firstUsed = firstUsed
            this.password = password}

        override fun doInBackground(vararg params: Unit): dataCart? {
            try {
                var numberListUsing = ArrayList<Int>()
                var usingList = ArrayList<String>()
                var usingListPassword = ArrayList<String>()
                try {
                    if (acc!!.isConnected) {
                        while (numberListUsing.size < number) {

                                var notUsing = true
                                // nextInt(max - min + 1) + min spans both bounds. For example min
                                // 1000 and max 9999 give nextInt(9000) + 1000, which is
                                // 1000..9999.
                                var randomNum =
                                    SecureRandom().nextInt(max - min + 1) + min
                                var public = prefixesNumber + randomNum + SufixesNumber

                                    for (i in numberListUsing) {
                                        // The condition groups as (i != null && randomNum == i) ||
                                        // length mismatch. A candidate is dropped if it repeats a
                                        // chosen number, or if its digit count differs from max's.
                                        // For example, 999 is dropped when max is 9999.
                                        if (i != null && randomNum == i || randomNum.toString().length != max.toString().length) {
                                            notUsing = false
                                            break
                                        }
                                    }
                                    if (notUsing) {
                                        // With same, the password equals the user name, and both
                                        // lists grow in step.
                                        if (password == "same") {
                                            acc.execute("/ip/hotspot/user/add name=${public} password=${public} profile=${dataProfil.name} limit-uptime=${dataProfil.upTimeLimit} limit-bytes-total=${dataProfil.transferLimit} comment=${firstUsed} email=${dataProfil.validity}@0_${dataProfil.price}.ptd")
                                            numberListUsing.add(randomNum)
                                            usingList.add(public)
                                            usingListPassword.add(public)
                                        }else if (password =="defrent"){
                                            var randomNumPassword =
                                                SecureRandom().nextInt(max - min + 1) + min
                                            var publicPassword = prefixesNumber + randomNumPassword + SufixesNumber
                                            acc.execute("/ip/hotspot/user/add name=${public} password=${publicPassword} profile=${dataProfil.name} limit-uptime=${dataProfil.upTimeLimit} limit-bytes-total=${dataProfil.transferLimit} comment=${firstUsed} email=${dataProfil.validity}@0_${dataProfil.price}.ptd")
                                            numberListUsing.add(randomNum)
                                            usingList.add(public)
                                            usingListPassword.add(publicPassword)
                                        }else{
                                            acc.execute("/ip/hotspot/user/add name=${public} profile=${dataProfil.name} limit-uptime=${dataProfil.upTimeLimit} limit-bytes-total=${dataProfil.transferLimit} comment=${firstUsed} email=${dataProfil.validity}@0_${dataProfil.price}.ptd")
                                            numberListUsing.add(randomNum)
                                            usingList.add(public)
                                        }
                                    }

                                // Users are added on the router one by one as they are drawn, so
                                // this check can end the loop as soon as the count is reached.
                                if (numberListUsing.size == number){
                                    return dataCart(usingList,usingListPassword)
                                }

                        }
                    }
                }
                catch (e:Exception){
                    // On an exception the cards already added are still returned, so the result
                    // can hold fewer than number entries.
                    return dataCart(usingList,usingListPassword)
                }

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }

    /**
     * Chooses number user-manager names first and sends them all at once in one router script.
     * data's keys are names to avoid, and typeAdd is the script command verb. Unlike
     * addCardHotspot, nothing reaches the router until every name is chosen, and an exception
     * returns null rather than a partial result.
     */
    open class addCardUs(adminSystem: String, admin: String, typeAdd: String, data:ArrayMap<String, dataUserMikrotik>, number: Int, max: Int, min: Int, acc: ApiConnection?, prefixesNumber: String, SufixesNumber: String, profil: String, firstUse: String, password : String): AsyncTask<Unit, Unit, dataCart>(){
        val acc : ApiConnection?
        val SufixesNumber : String
        val prefixesNumber : String
        val profil : String
        val max : Int
        val min : Int
        val number : Int
        val typeAdd : String
        val firstUse : String
        val admin : String
        val adminSystem : String
        val data : ArrayMap<String, dataUserMikrotik>
        val password : String
        init { this.acc = acc
            this.SufixesNumber = SufixesNumber
            this.prefixesNumber = prefixesNumber
            this.profil = profil
            this.max = max
            this.min = min
            this.number = number
            this.firstUse = firstUse
            this.admin = admin
            this.typeAdd = typeAdd
            this.data = data
            this.adminSystem = adminSystem
            this.password = password}

        override fun doInBackground(vararg params: Unit): dataCart? {
            try{
                var numberListUsing = ArrayList<Int>()
                var usingList = ArrayList<String>()
                var usingListPassword = ArrayList<String>()

                var userOnly = ""
                var passOnly = ""
                try {
                    if (acc!!.isConnected) {
                        while (numberListUsing.size < number) {
                                var alreadyUsed = false
                                var randomNum =
                                    SecureRandom().nextInt(max - min + 1) + min
                                var Username = prefixesNumber + randomNum + SufixesNumber

                                for (i in numberListUsing) {
                                    // This uses the same repeat and digit-length test as
                                    // addCardHotspot. A name that is already a key in data is also
                                    // skipped, by the check below.
                                    if (i != null && randomNum == i || randomNum.toString().length != max.toString().length) {
                                        alreadyUsed = true
                                        break
                                    }
                                }

                                if (alreadyUsed == false && !data.containsKey(Username)) {
                                    var randomNumPassword = SecureRandom().nextInt(max - min + 1) + min
                                    var randomPassword = prefixesNumber   + randomNumPassword + SufixesNumber
                                    // The comma is left off only for the final name, so for number
                                    // 3 userOnly reads A,B,C, ready for :toarray in the script.
                                    if (numberListUsing.size+1 == number){
                                        userOnly+= "${Username}"
                                        passOnly += "${randomPassword}"
                                    }else{
                                        userOnly+= "${Username},"
                                        passOnly += "${randomPassword},"
                                    }
                                    numberListUsing.add(randomNum)
                                    usingList.add(Username)
                                    // In same mode the recorded password is the user name.
                                    // Otherwise it is the drawn random value, which is also kept
                                    // in passOnly.
                                    usingListPassword.add(if (password == "same") Username else randomPassword)
                                }

                                // In the script, :for walks indexes 0..len-1, and :pick reads the
                                // i-th name, or the i-th password in defrent mode. Each user is
                                // added for customer admin with the caller-id binding from
                                // firstUse, and then given profil.
                                if (numberListUsing.size == number){
                                            // one router script creates every card and activates its profile
                                            var script =
                                                if (password == "same"){
                                                    "{" +
                                                            ":local MyUser [:toarray ($userOnly)];" +
                                                            ":for i from=0 to=([:len \$MyUser]-1) do={:do {" +
                                                            "[/tool user-manager user add customer=${admin}  username=[:pick \$MyUser \$i] password=[:pick \$MyUser \$i] caller-id-bind-on-first-use=${firstUse}] ; :do {[/tool user-manager user create-and-activate-profile customer=${admin} numbers=[:pick \$MyUser \$i] profile=${profil} ];}}}}"
                                                }else if (password == "defrent"){
                                                    "{" +
                                                            ":local MyUser [:toarray ($userOnly)];" +
                                                            ":local MyPassword [:toarray ($passOnly)];" +
                                                            ":for i from=0 to=([:len \$MyUser]-1) do={:do {" +
                                                            "[/tool user-manager user add customer=${admin}  username=[:pick \$MyUser \$i] password=[:pick \$MyPassword \$i] caller-id-bind-on-first-use=${firstUse}] ; :do {[/tool user-manager user create-and-activate-profile customer=${admin} numbers=[:pick \$MyUser \$i] profile=${profil} ];}}}}"
                                                }else{
                                                    "{" +
                                                            ":local MyUser [:toarray (${userOnly})];" +
                                                            ":for i from=0 to=([:len \$MyUser]-1) do={:do {" +
                                                            "[/tool user-manager user add customer=${admin}  username=[:pick \$MyUser \$i] caller-id-bind-on-first-use=${firstUse}] ; :do {[/tool user-manager user create-and-activate-profile customer=${admin} numbers=[:pick \$MyUser \$i] profile=${profil} ];}}}}"
                                                }

                                          // The script is defined under the name WifiMe, owned by
                                          // adminSystem. Its whole source sits inside escaped
                                          // quotes as one argument.
                                          acc.execute("/system/script/${typeAdd} name=WifiMe owner=${adminSystem} source=\"${script}\"")


                                    return dataCart(usingList,usingListPassword)
                                }

                        }
                    }
                }
                catch (e:Exception){
                    // Any failure, including one in the final execute, prints and falls through to
                    // a null result.
                    println("Error12453 :"+e.toString())
                }

            }catch (e:Exception){println("Error1566578 :"+e.toString())}

            return null
        }

    }
    /**
     * Looks up user-manager users by the quoted username. It maps fields the same way
     * allUserManager does, and keeps the last matching row. The result is null when no row matches
     * or the connection is down.
     */
    open class searchInUserManager(acc: ApiConnection?, username: String): AsyncTask<Unit, Unit, dataUserMikrotik>(){
        val acc : ApiConnection?
        val username : String
        init { this.acc = acc
        this.username = username
        }
        override fun doInBackground(vararg params: Unit): dataUserMikrotik? {
            try {
                var data : dataUserMikrotik? = null

                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/tool/user/user/print where username=${quoteApiValue(username)}")
                        for (work in result!!){
                            var name = work["username"].toString()
                            var profile =  work["actual-profile"]
                            if (profile == null){profile = "منتهي الصلاحية" }
                            var lastSeen =  work["last-seen"].toString()
                            var download : Any? =  work["download-used"]
                            if (download == null){download = 0}
                            var upload : Any? =  work["upload-used"]
                            if (upload == null){upload = 0}
                            var total = download.toString().toDouble() + upload.toString().toDouble()
                            var uptime =  work["uptime-used"]
                            if (uptime == null){uptime = "غير مستخدم" }
                            // The Elvis operator gives a missing password the same empty-string
                            // default that the other listings set with an explicit null check.
                            var password = work["password"] ?: ""

                                data = dataUserMikrotik(
                                    name,
                                    "", "", uptime, lastSeen, total.toString(),"UserManager","",profile)
                                data.password = password
                        }
                        return data
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }
    /**
     * Looks up hotspot users by the quoted name and keeps the last matching row. A missing uptime
     * gets the fixed Arabic placeholder, and sessionTimeLeft is left empty.
     */
    open class searchInHotspot(acc: ApiConnection?, username: String): AsyncTask<Unit, Unit, dataUserMikrotik>(){
        val acc : ApiConnection?
        val username : String
        init { this.acc = acc
            this.username = username
        }
        override fun doInBackground(vararg params: Unit): dataUserMikrotik? {
            try {
                var data : dataUserMikrotik? = null

                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/ip/hotspot/user/print where name=${quoteApiValue(username)}")
                        for (work in result!!) {
                            var name = work["name"].toString()
                            var macAdd = work["mac-address"]
                            if (macAdd == null){macAdd = ""}
                            var profile =  work["profile"].toString()
                            var uptime =  work["uptime"]
                            if (uptime == null){uptime = "غير مستخدم" }
                            var bytesOut : Any? =  work["bytes-out"]
                            if (bytesOut == null){bytesOut = 0}
                            var pass = work["password"]
                            if (pass == null){pass = ""}
                            var disabled = work["disabled"]
                            data = dataUserMikrotik(
                                name,
                                "", macAdd, uptime, "", bytesOut.toString(),"UserHotspot","",profile)
                            data.isEnable = !disabled!!.toBoolean()
                            data.password = pass
                        }

                        return data
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }
    }
    /**
     * Returns the name of the last script matching nameScript. It is an empty string when no
     * script has that name, and null when the connection is down or a call throws.
     */
    open class searchScript(nameScript: String, acc : ApiConnection?): AsyncTask<Unit, Unit, String>(){
        val nameScript : String
        val acc : ApiConnection? = acc
        init {
            this.nameScript = nameScript
        }
        override fun doInBackground(vararg params: Unit): String? {
            try {
                var data = ""
                try {
                    if (acc!!.isConnected) {
                        var result = acc.execute("/system/script/print where name=${quoteApiValue(nameScript)}")
                        for (work in result!!) {
                            data = work["name"].toString()
                        }
                        return data
                    }
                }
                catch (e:Exception){println("Error :"+e.toString())}

            }catch (e:Exception){println("Error1 :"+e.toString())}

            return null
        }

    }

}

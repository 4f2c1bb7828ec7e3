/*
 * Describes one script entry on a RouterOS device and provides two background tasks that use an
 * open ApiConnection. allScript sends /system/script/print and turns each returned key-value row
 * into a dataScriptMikrotik. runScript sends /system/script/run for a given number. Both tasks act
 * only when the connection reports that it is connected. If it is not connected, or if any
 * exception is thrown, they print the error and return null, so callers must treat null as a
 * failure.
 */
package com.zenvato.wifime

import android.os.AsyncTask
import me.legrange.mikrotik.ApiConnection

class  dataScriptMikrotik (name : String , owner : String ,source : String ,lastStarted : String ,runCount : String){
    var name : String? = name
    var owner : String? = owner
    var source : String? = source
    var lastStarted : String? = lastStarted
    var runCount : String? = runCount
    open class  allScript (val acc: ApiConnection?) : AsyncTask<Unit,Unit,ArrayList<dataScriptMikrotik>?>() {
        override fun doInBackground(vararg params: Unit): ArrayList<dataScriptMikrotik>? {
            try{
                var scripts = ArrayList< dataScriptMikrotik>()
                try{
                    if (acc!!.isConnected()==true){
                        val  listScripts: MutableList<Map<String, String>>? =
                                acc.execute("/system/script/print")
                        for (script in listScripts!!) {
                            // If a key is missing, calling toString() on the null value gives the
                            // text "null" instead of throwing, so every field is always filled.
                            var name = script["name"].toString()
                            var owner = script["owner"].toString()
                            var source = script["source"].toString()
                            var lastStarted = script["last-started"].toString()
                            var runCount = script["run-count"].toString()
                            scripts.add(dataScriptMikrotik(name, owner,source,lastStarted,runCount))
                        }
                        return scripts
                    }
                }catch (e: Exception){
                    println("Error :" +e.toString())}
            }catch (e: Exception){
                println("Error1 :" +e.toString())}
            // This is reached only when the connection is not connected or after an exception. A
            // device with no scripts still returns an empty list, not null.
            return null
        }
    }
     open class  runScript (val acc: ApiConnection?,val numberRun : String) : AsyncTask<Unit,Unit,Boolean?>() {
         override fun doInBackground(vararg params: Unit): Boolean? {
             try{
                 try{
                     if (acc!!.isConnected()==true){
                         // numberRun is joined into the command text unchanged, so its text
                         // decides which script the device runs.
                         acc.execute("/system/script/run number="+numberRun)
                         return true
                     }
                 }catch (e: Exception){
                     println("Error233233435 :" +e.toString())}
             }catch (e: Exception){
                 println("Error156:" +e.toString())}
             // true only means the command returned without throwing. null covers both a
             // disconnected connection and an exception.
             return null
         }
     }
}

package com.zenvato.wifime

import android.os.AsyncTask
import me.legrange.mikrotik.ApiConnection

class  dataScriptMikrotik (name : String , owner : String ,source : String ,lastStarted : String ,runCount : String){
    var name : String? = name
    var owner : String? = owner
    var source : String? = source
    var lastStarted : String? = lastStarted
    var runCount : String? = runCount
    /**
     * Lists the router's scripts. Returns null when acc is null, not connected, or the request
     * throws.
     */
    open class  allScript (val acc: ApiConnection?) : AsyncTask<Unit,Unit,ArrayList<dataScriptMikrotik>?>() {
        override fun doInBackground(vararg params: Unit): ArrayList<dataScriptMikrotik>? {
            try{
                var arraydataVolt = ArrayList< dataScriptMikrotik>()
                try{
                    if (acc!!.isConnected()==true){
                        val  listHostspot: MutableList<Map<String, String>>? =
                                acc.execute("/system/script/print")
                        for (getHostspotUser in listHostspot!!) {
                            // A key missing from the reply becomes the text "null" here, not a
                            // Kotlin null.
                            var name = getHostspotUser["name"].toString()
                            var owner = getHostspotUser["owner"].toString()
                            var source = getHostspotUser["source"].toString()
                            var lastStarted = getHostspotUser["last-started"].toString()
                            var runCount = getHostspotUser["run-count"].toString()
                            arraydataVolt.add(dataScriptMikrotik(name, owner,source,lastStarted,runCount))
                        }
                        return arraydataVolt
                    }
                }catch (e: Exception){
                    println("Error :" +e.toString())}
            }catch (e: Exception){
                println("Error1 :" +e.toString())}
            return null
        }
    }
     /**
      * Runs one script by number. Returns true once the command is sent, and null on any failure,
      * never false.
      */
     open class  runScript (val acc: ApiConnection?,val numberRun : String) : AsyncTask<Unit,Unit,Boolean?>() {
         override fun doInBackground(vararg params: Unit): Boolean? {
             try{
                 try{
                     if (acc!!.isConnected()==true){
                         // Example: numberRun "2" sends "/system/script/run number=2".
                         acc.execute("/system/script/run number="+numberRun)
                         return true
                     }
                 }catch (e: Exception){
                     println("Error233233435 :" +e.toString())}
             }catch (e: Exception){
                 println("Error156:" +e.toString())}
             return null
         }
     }
}

/*
 * Lists broadcasters fetched over a MikroTik API connection. onCreate takes the shared
 * ApiConnection from MinorOptions or MainOptions, chosen by the "typeOptions" extra, and then
 * calls load. load runs a dataUserMikrotik.viewBroadcasters task with that connection. A non-null
 * result is stored, wrapped in DataBroadcastersAdapter, bound to the ListView and counted, while a
 * null result only shows two toasts.
 */
package com.zenvato.wifime

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class RelatedBroadcasters: AppCompatActivity() {
    /**
     * Stays null until a non-null result arrives.
     */
    var adapter: DataBroadcastersAdapter? = null
    var allBroadcastersData: ArrayList<dataUserMikrotik> = ArrayList()
    var Account: ApiConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_broadcasters)
        // Pick the connection of the screen that opened this one
        val i = intent
        val extras = i.extras
        // The intent must carry extras or the non-null assertion throws; any other value,
        // including a missing key, selects MainOptions.Account.
        val typeOptions = extras!!.getString("typeOptions")
        if (typeOptions == "MinorOptions") {
            Account = MinorOptions.Account
        } else {
            Account = MainOptions.Account
        }
        this.load()
    }
    //Load mikrotik related data.
    fun load() {
        // The anonymous subclass handles the result in onPostExecute once the task finishes, and
        // execute() starts it.
        object : dataUserMikrotik.viewBroadcasters(Account) {
            override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
                super.onPostExecute(result)
                // Null is treated as a connection failure; an empty list still binds and shows a
                // count of 0.
                if (result != null) {
                    allBroadcastersData = result
                    // The activity is passed twice, once as the activity and once as the Context
                    // used to inflate rows.
                    adapter = DataBroadcastersAdapter(this@RelatedBroadcasters, this@RelatedBroadcasters, allBroadcastersData)
                    val lsViewBroadcasters = findViewById<ListView>(R.id.lsViewBroadcasters)
                    lsViewBroadcasters.adapter = adapter
                    findViewById<TextView>(R.id.txtNumberBroad).text = ("عدد : " + allBroadcastersData.size)
                } else {
                    Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    /**
     * Read-only adapter that keeps the same ArrayList reference it is given.
     */
    class DataBroadcastersAdapter(private val activity: RelatedBroadcasters, context: Context, allBroadData: ArrayList<dataUserMikrotik>) : BaseAdapter() {
        var allBroadcasterslocal: ArrayList<dataUserMikrotik> = ArrayList()
        var context: Context? = context
        init {
            this.allBroadcasterslocal = allBroadData
        }
        override fun getCount(): Int {
            return this.allBroadcasterslocal.size
        }
        override fun getItem(position: Int): Any {
            return this.allBroadcasterslocal[position]
        }
        override fun getItemId(position: Int): Long {
            // Ids are plain positions.
            return position.toLong()
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val dataUser = this.allBroadcasterslocal[position]
            // The context comes from the constructor and is never cleared here, so the assertion
            // holds.
            val layout = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Each call inflates a new row with no parent instead of reusing convertView.
            val myView = layout.inflate(R.layout.items_broadcasters, null)
            val broadcasterName = myView.findViewById(R.id.textNameBroad) as TextView
            broadcasterName.text = dataUser.name
            val broadcasterTime = myView.findViewById(R.id.textTimeBroad) as TextView
            broadcasterTime.text = dataUser.uptime
            val broadcasterType = myView.findViewById(R.id.textTypeBroad) as TextView
            // The field named for type shows sessionTimeLeft, and the version field shows
            // bytesOut.
            broadcasterType.text = dataUser.sessionTimeLeft
            val broadcasterMacAddress = myView.findViewById(R.id.textMacAddressBroad) as TextView
            broadcasterMacAddress.text = dataUser.macAddress
            val broadcasterAddress = myView.findViewById(R.id.textAddressBroad) as TextView
            broadcasterAddress.text = dataUser.address
            val broadcasterVersion = myView.findViewById(R.id.textVersionBroad) as TextView
            broadcasterVersion.text = dataUser.bytesOut
            return myView
        }
    }
}

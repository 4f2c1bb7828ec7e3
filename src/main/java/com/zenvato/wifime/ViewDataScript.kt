/*
 * Lists the scripts on a MikroTik router connection and lets the user run one. onCreate picks the
 * shared ApiConnection from MinorOptions or MainOptions, then calls loadScript, which fetches the
 * scripts in the background and binds them to the ListView through DataScriptAdapter. Tapping a
 * row's run button opens a dialog showing that script's source. Confirming calls runScript, which
 * reloads the list once the router answers. allScriptData is the state that loading, the adapter
 * and the dialog share, and each successful load replaces it.
 */
package com.zenvato.wifime

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import me.legrange.mikrotik.ApiConnection

class ViewDataScript : AppCompatActivity() {
    /**
     * Connection used by every request. It is set once in onCreate and must be non-null before a
     * row's run button is tapped, because the adapter dereferences it with !!.
     */
    var Account: ApiConnection? = null
    var adapter: DataScriptAdapter? = null
    /**
     * Current script list. Positions in it are the numberId values passed to showDiaRunScript and
     * runScript.
     */
    var allScriptData = ArrayList<dataScriptMikrotik>()

    internal lateinit var textDetailScript: EditText
    internal lateinit var btnRunScript: Button
    internal lateinit var btnCancel: Button
    internal lateinit var myDialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_data_script)

        val intent = intent
        // Only "MinorOptions" selects MinorOptions.Account; any other value, or a missing key,
        // falls back to MainOptions.Account.
        if (intent.getStringExtra("typeOptions") == "MinorOptions") {
            Account = MinorOptions.Account
        } else {
            Account = MainOptions.Account

        }

        loadScript()

    }

    /**
     * Its single View parameter matches the signature Android requires for a method named in a
     * layout's onClick attribute. It reloads exactly as onCreate does.
     */
    fun refreshDataScript(view: View) {
        loadScript()


    }

    /**
     * Builds a fresh dialog on every call and overwrites the lateinit view fields. numberId must
     * be a valid index into allScriptData at that moment, or the lookup throws.
     */
    fun showDiaRunScript(numberId: Int) {
        val script = allScriptData[numberId]
        myDialog = Dialog(this)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_run_script)
        myDialog.setTitle("my First Dialog")
        textDetailScript = myDialog.findViewById(R.id.edit_detail_script)
        btnRunScript = myDialog.findViewById(R.id.button_agreeRun_script)
        // Starts the script and closes the dialog immediately, without waiting for the result.
        btnRunScript.setOnClickListener {
            runScript(numberId)
            myDialog.cancel()
        }
        btnCancel = myDialog.findViewById(R.id.button_cancel_run_script)
        btnCancel.setOnClickListener { myDialog.cancel() }
        textDetailScript.setText(script.source)
        myDialog.show()

    }


    /**
     * Starts a new background task on each call. On a non-null result, the list and a new adapter
     * replace the old ones. On null, the previous list stays on screen and two long toasts report
     * a connection error.
     */
    fun loadScript() {
        object : dataScriptMikrotik.allScript(Account) {
            override fun onPostExecute(allScriptMikrotik: ArrayList<dataScriptMikrotik>?) {
                super.onPostExecute(allScriptMikrotik)
                if (allScriptMikrotik != null) {
                    allScriptData = allScriptMikrotik
                    adapter = DataScriptAdapter(this@ViewDataScript, allScriptData)
                    val list: ListView = findViewById(R.id.lsViewScript)
                    list.adapter = adapter
                } else {
                    Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }
        }.execute()
    }

    fun runScript(numberId: Int) {
        // The list position, converted to a string, is the identifier handed to the task.
        object : dataScriptMikrotik.runScript(Account, numberId.toString()) {
            override fun onPostExecute(aBoolean: Boolean?) {
                super.onPostExecute(aBoolean)
                // Any non-null answer, false included, reloads the list so run counts and start
                // times refresh. Only null is treated as a network failure.
                if (aBoolean != null) {
                    loadScript()
                } else {
                    Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }

            }
        }.execute()
    }

    /**
     * Wraps a single list snapshot. loadScript swaps in a new adapter rather than updating this
     * one.
     */
    inner class DataScriptAdapter(context: Context, allScriptData: ArrayList<dataScriptMikrotik>) : BaseAdapter() {
        var allScriptDatalocal: ArrayList<dataScriptMikrotik> = allScriptData
        var context: Context? = context

        override fun getView(position: Int, p1: View?, p2: ViewGroup?): View {
            val script = allScriptDatalocal[position]
            // Inflates a new row for every call; the recycled view passed in p1 is never reused.
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val scriptView = inflater.inflate(R.layout.script_item_date, null)

            scriptView.findViewById<ImageButton>(R.id.button_run_script).setOnClickListener {
                // The dialog opens only while the connection reports itself connected; otherwise
                // the tap does nothing.
                if (Account!!.isConnected) {
                    showDiaRunScript(position)
                }

            }
            scriptView.findViewById<TextView>(R.id.text_name_script_item).text = script.name
            scriptView.findViewById<TextView>(R.id.text_nameAdmin_script_item).text = script.owner
            scriptView.findViewById<TextView>(R.id.text_date_script_item).text = script.lastStarted
            scriptView.findViewById<TextView>(R.id.text_run_script_item).text = script.runCount

            return scriptView

        }

        override fun getItem(p0: Int): Any {
            return allScriptDatalocal[p0]
        }

        /**
         * A row's id is simply its position, so ids change whenever the list is reloaded.
         */
        override fun getItemId(p0: Int): Long {
            return p0.toLong()
        }

        override fun getCount(): Int {
            return allScriptDatalocal.size
        }
    }


}

/*
 * Once the runScript task reports a non-null result, this removes the script and records each
 * created card name as an unused UserManager user in both manager lists. It then shows a toast
 * with the card count and prints the cards. A null result does nothing.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

internal class RunDataScriptTask(
    private val manager: AddCardsUserManager,
    private val dataCartUsers: dataCart?,
    private val number: Int,
    private val numberC: Int,
    private val space: Int,
    connection: ApiConnection?,
    script: String
) : dataScriptMikrotik.runScript(connection, script) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        if (result != null) {
            manager.removeScript()
            for (s in dataCartUsers!!.nameCart!!) {
                val userMikrotik = dataUserMikrotik(
                    s,
                    "",
                    "",
                    "غير مستخدم",
                    "",
                    "0",
                    "UserManager",
                    manager.namePointSale,
                    manager.textProfile
                )
                // The user is inserted only when namePointSale is non-empty, and idUser is set
                // only when insertData returns a non-null id.
                if (manager.namePointSale != "") {
                    val id = userMikrotik.insertData(manager, userMikrotik)
                    if (id != null) {
                        userMikrotik.idUser = id.toInt()
                    }
                }
                manager.allUserMain.add(userMikrotik)
                manager.allPaymentMain.put(s, userMikrotik)
            }
            Toast.makeText(
                manager.applicationContext,
                "تمت عملية طباعة : " + dataCartUsers!!.nameCart!!.size + " كرت ",
                Toast.LENGTH_LONG
            ).show()
            // Names and passwords are handed to doPrint as two lists taken from the same dataCart.
            manager.doPrint(number, numberC, space, dataCartUsers!!.nameCart!!, dataCartUsers!!.passwordCart!!)
        }
    }
}

/*
 * Serves as the callback that takes the script action text, starts a dataUserMikrotik.addCardUs
 * background task and routes its outcome. SearchScriptTask calls it with either "set
 * numbers=WifiMe" or "add". manager.typeCart then picks one of three branches, which differ only
 * in the final string argument. A non-null dataCart is passed to manager.runScript together with
 * the same number given to the constructor.
 */
package com.zenvato.wifime

import android.widget.EditText
import android.widget.Toast

/**
 * yesOrNo is the used/unused flag ("yes" or "no") passed on as the firstUse argument of addCardUs.
 */
internal class CardCreateCallback (
    private val manager: AddCardsUserManager,
    private val number: Int,
    private val max: Int,
    private val min: Int,
    private val yesOrNo: String
) : (String) -> Unit {

    /**
     * typeAdd is forwarded unchanged as the third addCardUs argument. number, max, min and yesOrNo
     * come from the constructor, and everything else is read from manager at the moment invoke
     * runs.
     */
    override fun invoke(typeAdd: String) {
        // Example: typeCart 1 passes "same", typeCart 2 passes "defrent", and any other value,
        // including 0 or a negative number, passes an empty string.
        if (manager.typeCart == 1) {
            // Prefix and suffix text are read from the two EditText fields here, so edits made
            // after invoke do not reach this task.
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, typeAdd, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo, "same"
            ) {
                /**
                 * Calls the parent onPostExecute first, then branches on whether the task produced
                 * a dataCart.
                 */
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    // A null result runs no script and only shows two long toasts.
                    if (result != null) {
                        manager.runScript(
                            number, result
                        )
                    } else {
                        // The two messages are shown back to back, with the second queued behind
                        // the first.
                        Toast.makeText(
                            manager.applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            manager.applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()
        } else if (manager.typeCart == 2) {
            // Identical to the first branch except for the last argument.
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, typeAdd, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo, "defrent"
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        manager.runScript(
                            number, result
                        )
                    } else {
                        Toast.makeText(
                            manager.applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            manager.applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()
        } else {
            // Fallback for every typeCart other than 1 and 2.
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, typeAdd, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo, ""
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        manager.runScript(
                            number, result
                        )
                    } else {
                        Toast.makeText(
                            manager.applicationContext,
                            "هناك خطاء في الإتصال بالشبكة",
                            Toast.LENGTH_LONG
                        ).show()
                        Toast.makeText(
                            manager.applicationContext,
                            "أغلق التطبيق ثم حاول الإتصال مرة أخرى",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }.execute()
        }
    }
}

package com.zenvato.wifime

import android.widget.EditText
import android.widget.Toast
import kotlin.jvm.internal.Ref

/**
 * dataCartUsers and yesOrNo are shared refs, so a value written or read here is the one every
 * holder of the same ref sees.
 */
internal class CardCreateCallback (
    private val manager: AddCardsUserManager,
    private val dataCartUsers: Ref.ObjectRef<dataCart?>,
    private val number: Int,
    private val max: Int,
    private val min: Int,
    private val yesOrNo: Ref.ObjectRef<String>
) : (String) -> Unit {

    /**
     * The string received is passed on unchanged as the third argument of addCardUs.
     */
    override fun invoke(it: String) {
        // The three branches differ only in the last addCardUs argument: "same" for typeCart 1,
        // "defrent" for 2, and an empty string for any other value. Prefix and suffix text is read
        // from the fields when invoke runs, not when this object is built.
        if (manager.typeCart == 1) {
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, it, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo.element, "same"
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    // The ref is set before runScript so the generated cards stay reachable
                    // through dataCartUsers. A null result stores nothing, runs no script and only
                    // shows two long toasts.
                    if (result != null) {
                        dataCartUsers.element = result
                        manager.runScript(
                            number, dataCartUsers.element!!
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
        } else if (manager.typeCart == 2) {
            // Same flow as typeCart 1, with "defrent" as the last argument.
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, it, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo.element, "defrent"
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        dataCartUsers.element = result
                        manager.runScript(
                            number, dataCartUsers.element!!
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
            // Fallback for any typeCart other than 1 or 2, with an empty last argument.
            object : dataUserMikrotik.addCardUs(
                manager.adminSystem, manager.adminUserManager, it, manager.allPaymentMain, number,
                max, min, manager.Account, manager.findViewById<EditText>(R.id.prefixesNumber).text.toString(),
                manager.findViewById<EditText>(R.id.SufixesNumber).text.toString(), manager.textProfile, yesOrNo.element, ""
            ) {
                override fun onPostExecute(result: dataCart?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        dataCartUsers.element = result
                        manager.runScript(
                            number, dataCartUsers.element!!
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

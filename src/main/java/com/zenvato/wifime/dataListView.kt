/*
 * Groups a UserInfo, a ScriptInfo and a run number into one mutable holder.
 */
package com.zenvato.wifime

class dataListView (user: UserInfo, scriptMessage :ScriptInfo, numberRun : Int) {
    var  user : UserInfo? = user
    var  scriptMessage : ScriptInfo? = scriptMessage
    var  numberRun : Int? = numberRun
}

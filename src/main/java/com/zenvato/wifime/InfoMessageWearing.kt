/*
 * Holds one app info message: app flags, a type, three texts and a timestamp.
 */
package com.zenvato.wifime

class InfoMessageWearing (val freeApp : String , val versionApp : String ,
                          val typeMessage : String , val message1 : String ,
                          val message2 : String,val message3 : String,
                          val timestamp: Long) {
    /**
     * Empty strings and a timestamp of -1 mark a blank record.
     */
    constructor() : this("","","","","","",-1)

}

package com.zenvato.wifime

// uid is the id for users/ uniqueId
// detailScript string the script details.
// Script string the Script itself.
class ScriptInfo(val fromId: String, val uid: String, val detailScript: String, val script: String, val timestamp: Long) {
    /**
     * All strings are empty and the timestamp is -1, for code that needs a no-argument
     * constructor.
     */
    constructor() : this("", "", "","", -1)
}

/*
 * Immutable record of a fromId, a run-flag string read through isRun(), and a timestamp; the empty
 * constructor uses -1.
 */
package com.zenvato.wifime

class isRun {

    val fromId : String
    private val runFlag : String
    val timestamp : Long


    constructor(fromId: String, isRun: String, timestamp: Long) {
        this.fromId = fromId
        this.runFlag = isRun
        this.timestamp = timestamp
    }

    constructor() : this("","",-1)

    fun isRun() : String
    {
        return runFlag
    }
}

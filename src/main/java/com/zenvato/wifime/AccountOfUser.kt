/*
 * Carries one account as six string fields; uidAdmin and username are fixed after construction,
 * while the other four can be reassigned.
 */
package com.zenvato.wifime

class AccountOfUser {
    val uidAdmin: String
    val username: String
    var passowrd: String
    var serialNumber: String
    var active: String
    var idWork: String

    constructor(
        uidAdmin: String,
        username: String,
        passowrd: String,
        serialNumber: String,
        active: String,
        idWork: String
    ) {
        this.uidAdmin = uidAdmin
        this.username = username
        this.passowrd = passowrd
        this.serialNumber = serialNumber
        this.active = active
        this.idWork = idWork
    }

    /**
     * Delegates to the primary constructor with all six fields empty.
     */
    constructor() : this("", "", "", "", "", "")
}

/*
 * Holds one user's name, credentials, address, port and timestamp, with empty defaults.
 */
package com.zenvato.wifime

class MyInfo(
    val fromId: String,
    val name: String,
    val username: String,
    val password: String,
    val ip: String,
    val port: String,
    val timestamp: Long
) {
    constructor() : this("", "", "", "", "", "", -1)
}

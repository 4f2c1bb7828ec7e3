/*
 * Pairs a username with a timestamp, defaulting to empty and -1.
 */
package com.zenvato.wifime

class SessionAccount(val username: String, val timestamp: Long) {
    constructor() : this("",  -1)
}

/*
 * Stores profile fields; codeActive, active and messageUser stay mutable.
 */
package com.zenvato.wifime

class UserInfo(val uid: String, val username: String, val profileImageUrl: String, var codeActive: String, var active:String, var messageUser: String) {
    constructor() : this("", "", "", "", "", "")
}

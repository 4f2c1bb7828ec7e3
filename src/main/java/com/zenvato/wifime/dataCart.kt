/*
 * Holds a list of names and a list of passwords, both set once when the object is built.
 */
package com.zenvato.wifime

class dataCart (nameCart : ArrayList<String>, passwordCart : ArrayList<String>) {
    val nameCart : ArrayList<String>? = nameCart
    val passwordCart : ArrayList<String>? = passwordCart
}

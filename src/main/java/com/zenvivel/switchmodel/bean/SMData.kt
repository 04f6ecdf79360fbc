/*
 * Mutable record of an ad-open flag, action key, description, interval and sort.
 */
package com.zenvivel.switchmodel.bean

data class SMData(var adIsOpen: Boolean, var uadActionKey: String
                  , var uadActionDescription: String, var uadIntervalSeconds: Int, var uadSdkSort: String)

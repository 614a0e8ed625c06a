/*
 * Lets callers show red or green messages without depending on a concrete activity.
 */
package com.misaren.playonline.Utils

interface BaseView {
    fun showSnackBarRed(msg: String)
    fun showSnackBarGreen(msg:String)
}

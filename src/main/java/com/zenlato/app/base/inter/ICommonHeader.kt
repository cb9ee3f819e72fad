/*
 * Header contract; by default a right arrow is shown.
 */
package com.zenlato.app.base.inter

interface ICommonHeader {

    fun showRightArrow(): Boolean = true
}

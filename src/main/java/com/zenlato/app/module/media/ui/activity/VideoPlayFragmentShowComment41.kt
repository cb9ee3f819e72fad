/*
 * Function object that opens the fragment's text input dialog when it is invoked.
 */
package com.zenlato.app.module.media.ui.activity

class VideoPlayFragmentShowComment41(
    private val fragment: VideoPlayFragment
) : () -> Unit {
    override fun invoke() {
        fragment.showInputMsgDialog()
    }
}

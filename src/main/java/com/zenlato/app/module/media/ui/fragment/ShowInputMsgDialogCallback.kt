/*
 * No-argument callback that calls showInputMsgDialog on the fragment it holds.
 */
package com.zenlato.app.module.media.ui.fragment

internal class ShowInputMsgDialogCallback(private val fragment: PlayVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.showInputMsgDialog()
    }

}

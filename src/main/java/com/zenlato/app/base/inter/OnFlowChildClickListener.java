/*
 * Callback for a click on a flow layout child, passing its position.
 */
package com.zenlato.app.base.inter;

public interface OnFlowChildClickListener {
    void onChildClick(int position);
}

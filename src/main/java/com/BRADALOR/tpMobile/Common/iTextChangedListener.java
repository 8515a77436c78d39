/*
 * Single-method callback that receives the new text each time the text changes.
 */
package com.BRADALOR.tpMobile.Common;

public interface iTextChangedListener {

    void onTextChanged(CharSequence text);
}

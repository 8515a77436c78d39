/*
 * Feedback sink that can also update a screen's title, header and message.
 */
package com.BRADALOR.tpMobile.Common;

import com.BRADALOR.Lib.iFeedbackSink;

public interface iBaseFeedback extends iFeedbackSink {

	public abstract void updateScreen(String title, String header, String message);
}

/*
 * Tapping the second info line sends the same remark-select broadcast with the Item's current
 * m_index, so all three text views of a row select one remark.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Intent;
import android.view.View;

class RemarkInfoLine2ClickListener implements View.OnClickListener {
	final RemarkListAdapter.Item item;

	RemarkInfoLine2ClickListener(RemarkListAdapter.Item item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent()
				.setAction("android.intent.action.BROADCAST_REMARK_LIST_SELECT")
				.putExtra(RemarkListAdapter.POSITION, item.m_index);
		item.getContext().sendBroadcast(intent);
	}
}

/*
 * Tapping the first info line sends the same BROADCAST_REMARK_LIST_SELECT broadcast with the row
 * index under POSITION, selecting the same remark as the letter label.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Intent;
import android.view.View;

class RemarkInfoClickListener implements View.OnClickListener {
	final RemarkListAdapter.Item item;

	RemarkInfoClickListener(RemarkListAdapter.Item item) {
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

/*
 * Tapping a remark's letter label broadcasts BROADCAST_REMARK_LIST_SELECT with the row's m_index
 * under RemarkListAdapter.POSITION; m_index stays -1 until setRemark has run.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Intent;
import android.view.View;

class RemarkIdClickListener implements View.OnClickListener {
	final RemarkListAdapter.Item item;

	RemarkIdClickListener(RemarkListAdapter.Item item) {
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

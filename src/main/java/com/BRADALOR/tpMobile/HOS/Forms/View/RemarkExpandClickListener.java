/*
 * Opens ItemDetailActivity for one remark row. It passes the row's letter label as the title, an
 * OptionListItem with id 0 holding both info lines joined by a newline, and the Back string for
 * the button. The texts are read at click time, so they reflect the last setRemark call on that
 * Item.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Intent;
import android.view.View;

import com.BRADALOR.tpMobile.Common.Forms.ItemDetailActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

class RemarkExpandClickListener implements View.OnClickListener {
	final RemarkListAdapter.Item item;

	RemarkExpandClickListener(RemarkListAdapter.Item item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent (item.getContext (), ItemDetailActivity.class);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", item.m_id.getText());
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", new OptionListItem (0, item.m_info.getText() + "\n" + item.m_info_l2.getText()));
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", item.getContext().getString(R.string.btn_back)); 
		item.getContext().startActivity (intent);
	}
}

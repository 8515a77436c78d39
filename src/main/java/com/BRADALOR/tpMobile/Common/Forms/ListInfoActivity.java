/*
 * Shows a read-only or clickable list built from an OptionListConfig passed under KEY_LIST_CONFIG.
 * onCreate reads the config, and initialize picks the layout, trims the items to the config's
 * maximum, installs an OptionListAdapter and wires up to two buttons. A tap on a clickable list
 * either opens ItemDetailActivity for that item or returns the item's id and data with RESULT_OK.
 * The buttons return RESULT_OK or RESULT_FIRST_USER with no data.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

/**
 *  Description - Generic activity that shows a list of items. Retrieves list data using
 *  			  the OptionListConfig class.
 * 
 *
 */
public class ListInfoActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

	public static final String KEY_LIST_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";
	/**
	 * Result extras set by onItemClick. The item id is always set, the data as a Parcelable only
	 * when it is one, and the data text whenever the data is non-null.
	 */
	public static final String KEY_ITEM_ID = "com.BRADALOR.tpMobile.Common.Forms.itemId";
	public static final String KEY_ITEM_DATA = "com.BRADALOR.tpMobile.Common.Forms.data";
	public static final String KEY_ITEM_DATA_STRING = "com.BRADALOR.tpMobile.Common.Forms.dataString";

	private OptionListConfig m_config;
	private List<OptionListItem> m_optionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);

		m_config = (OptionListConfig) getIntent().getParcelableExtra(KEY_LIST_CONFIG);

		initialize();
	}

	/*************************** Interface Implementation *****************************/

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (m_config != null && m_config.isClickable()) {

			// Detail mode leaves this list open underneath and starts the detail screen without
			// asking for a result.
			if (m_config.isShowDetail()) {
				showItemDetail(getString(R.string.selected_item_detail_title), m_optionList.get(position),
						getString(R.string.btn_back));
			} else {

				Intent intent = new Intent();
				intent.putExtra(KEY_ITEM_ID, m_optionList.get(position).getItemId());
				Object data = m_optionList.get(position).getData();
				if (data != null) {
					// Non-Parcelable data still reaches the caller as its toString text under
					// KEY_ITEM_DATA_STRING.
					if (data instanceof Parcelable)
						intent.putExtra(KEY_ITEM_DATA, (Parcelable) data);
					
					intent.putExtra(KEY_ITEM_DATA_STRING, data.toString());
				}

				setResult(RESULT_OK, intent);

				finish();
			}
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**************************** Private Methods ****************************/

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initialize() {

        // Horizontal buttons swap in a second layout before any view lookup, so the lookups below
        // see only that layout. The null checks let a layout without a title, list or button pair
        // skip that part.
        if(m_config != null && m_config.isButtonHorizontal())
            setContentView(R.layout.common_list_with_buttons_layout);

		TextView title = (TextView) findViewById(R.id.msg_title);
		ListView list = (ListView) findViewById(R.id.msg_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			list.setOverscrollHeader(null);
			list.setOverscrollFooter(null);
		}

		Button btn = (Button) findViewById(R.id.msg_btn);
		Button btn2 = (Button) findViewById(R.id.msg_additional_btn);

		View v = findViewById(R.id.gradient_overlay);
		if (v != null)
			v.getBackground().setDither(true);

		if (m_config != null) {
			if (title != null)
				title.setText(m_config.getListTitle());
			m_optionList = m_config.getListItems();
			// Trimming happens before the adapter is built, so removed items are never shown or
			// clickable.
			verifyItemsCount(m_config.getMaxItemCount());

			if (list != null) {
				
				// Clickable lists use the common row layout and others the message row; the same
				// clickable flag is passed to the adapter.
				if(m_config.isClickable())
					list.setAdapter(new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1,
							m_optionList, m_config.isClickable()));
				else
					list.setAdapter(new OptionListAdapter(this, R.layout.msg_list_item, android.R.id.text1,
							m_optionList, m_config.isClickable()));
				
				if(!m_config.isShowDivider())
					list.setDividerHeight(0);
				// The listener is always set, but onItemClick ignores taps unless the config is
				// clickable.
				list.setOnItemClickListener(this);
			}

			if (btn != null && btn2 != null) {
				btn.setText(m_config.getButtonCaption());

				// OK Button
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						setResult(RESULT_OK);
						finish();
					}
				});

				btn2.setText(m_config.getAdditionalButtonCaption());
				// Else Button
				btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// RESULT_FIRST_USER lets the caller tell the additional button apart from
						// OK and from the RESULT_CANCELED a back press gives.
						setResult(RESULT_FIRST_USER);
						finish();
					}
				});

				// Mode 1 hides the additional button, mode 2 shows both buttons, and any other
				// value hides both.
				switch (m_config.getButtonMode()) {
				case 1: // one button
					btn2.setVisibility(View.GONE);
					break;

				case 2: // two buttons
					break;

				default:
					btn.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
					break;
				}

			}

		}
	}

	private void showItemDetail(String title, OptionListItem item, String btnText) {
		Intent intent = new Intent(this, ItemDetailActivity.class);

		intent.putExtra(ItemDetailActivity.KEY_TITLE, title);
		intent.putExtra(ItemDetailActivity.KEY_ITEM, item);
		intent.putExtra(ItemDetailActivity.KEY_BUTTON, btnText);

		startActivity(intent);
	}

	/**
	 * Verify that items count is not larger than maxItemCount. If it is, removes extra items starting with the top of the list.
	 */
	private void verifyItemsCount(int maxItemCount) {
		// Removes items from the front until the size fits. Five items with a maximum of 3 lose
		// the first two, leaving the last three; a maximum of 0 or less empties the list.
		while (m_optionList.size() > maxItemCount)
			m_optionList.remove(0);
	}

}

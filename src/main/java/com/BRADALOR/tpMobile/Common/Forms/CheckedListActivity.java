/*
 * Shows a list of options from an OptionListConfig passed in the intent and lets the user check
 * one or several of them, depending on the config's choice mode. initialize builds the title,
 * adapter and buttons from the config once. onItemClick records each tap on the OptionListItem
 * objects, and setDefaultChecked copies their checked flags into the ListView on every resume.
 * Accept returns RESULT_OK with the config under KEY_LIST_CONFIG, and Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

public class CheckedListActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key used both for the incoming config and for the config handed back on Accept.
	 */
	public static final String KEY_LIST_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";

	private OptionListConfig m_config;
	/**
	 * Items taken from the config; onItemClick updates their checked flags, not the ListView's.
	 */
	private List<OptionListItem> m_list;
	private ListView m_listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_checked_list_layout);

		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDefaultChecked();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Mode 1 unchecks every other item so only the tapped one stays checked; tapping position
		// 1 of three items leaves 0 and 2 unchecked. Mode 2 flips only the tapped item. Other
		// modes register no click listener in initialize, so they never reach here.
		switch (m_config.getChoiceMode()) {
		case 1: // single choice
			for (int i = 0; i < m_list.size(); i++) {
				m_list.get(i).setChecked(i == position);
			}

			break;

		case 2: // multiple choice
			m_list.get(position).setChecked(!m_list.get(position).isChecked());

			break;

		default:
			break;
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initialize() {

		TextView title = (TextView) findViewById(R.id.list_title);
		m_listView = (ListView) findViewById(R.id.list);
		// The overscroll header and footer setters exist only from API 9, hence this runtime check
		// alongside the TargetApi annotation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}

		Button btnAccept = (Button) findViewById(R.id.btn_accept);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);

		View v = findViewById(R.id.gradient_overlay);
		if (v != null) {
			v.getBackground().setDither(true);
		}

		m_config = (OptionListConfig) getIntent().getParcelableExtra(KEY_LIST_CONFIG);

		if (m_config != null) {
			m_list = m_config.getListItems();
			title.setText(m_config.getListTitle());
			// The choice mode picks both the row layout and the ListView's own choice mode. Any
			// value other than 1 or 2 shows multiple-choice rows with no selection and no click
			// handling.
			switch (m_config.getChoiceMode()) {
			case 1: // single choice
				m_listView.setAdapter(new ArrayAdapter<OptionListItem>(this, R.layout.common_radio_list_item, android.R.id.text1, m_list));
				m_listView.setItemsCanFocus(false);
				m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				m_listView.setOnItemClickListener(this);
				break;

			case 2: // multiple choice
				m_listView.setAdapter(new ArrayAdapter<OptionListItem>(this, R.layout.multiple_choices_list_item, android.R.id.text1, m_list));
				m_listView.setItemsCanFocus(false);
				m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				m_listView.setOnItemClickListener(this);
				break;

			default:
				m_listView.setAdapter(new ArrayAdapter<OptionListItem>(this, R.layout.multiple_choices_list_item, android.R.id.text1, m_list));
				m_listView.setItemsCanFocus(false);
				m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			}

			btnAccept.setText(m_config.getButtonCaption());
			btnCancel.setText(m_config.getAdditionalButtonCaption());

			// Mode 1 keeps only Accept, mode 2 keeps both buttons, and any other value hides both.
			switch (m_config.getButtonMode()) {
			case 1: // one button
				btnCancel.setVisibility(View.GONE);
				break;

			case 2: // two buttons
				break;

			default:
				btnAccept.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				break;
			}

			// Accept button
			btnAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra(KEY_LIST_CONFIG, m_config);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			// Cancel button
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});

		}
	}

	private void setDefaultChecked() {

		// Clearing first drops any selection the ListView kept, so afterwards only items whose
		// isChecked is true are marked. Null entries are skipped.
		m_listView.clearChoices();
		for (int i = 0; i < m_list.size(); i++) {
			OptionListItem item = m_list.get(i);
			if (item != null) {
				if (item.isChecked()) {
					m_listView.setItemChecked(i, true);
				}
			}
		}
	}

}

/*
 * Shows one OptionListItem with a caption and a single button that closes the screen with
 * RESULT_OK. The title, button text and item arrive as extras under the three KEY_ constants.
 * ListInfoActivity's showItemDetail fills them in when an item's detail is requested.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

public class ItemDetailActivity extends BaseTPMobileActivity {

	public static final String KEY_TITLE = "com.BRADALOR.tpMobile.Common.Forms.title";
	public static final String KEY_ITEM = "com.BRADALOR.tpMobile.Common.Forms.item";
	public static final String KEY_BUTTON = "com.BRADALOR.tpMobile.Common.Forms.button";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);
		initialize();
	}

	private void initialize() {
		TextView title = (TextView) findViewById(R.id.item_title);
		TextView detail = (TextView) findViewById(R.id.item_detail_text);
		Button btn = (Button) findViewById(R.id.item_detail_button);
		

		View v = findViewById(R.id.gradient_overlay);
		if (v != null) {
			v.getBackground().setDither(true);
		}

		Bundle extra = getIntent().getExtras();
		// With no extras, the views keep their layout text and only the button listener is set.
		if (extra != null) {
			title.setText(extra.getString(KEY_TITLE));
			btn.setText(extra.getString(KEY_BUTTON));
			OptionListItem item = (OptionListItem) extra.getParcelable(KEY_ITEM);
			if (item != null) {
				SpannableString itemText = new SpannableString(item.toString());
				// For a spannable item, the text range from getSpanStart to getSpanEnd of its
				// toString text is coloured with getSpanColor, using the item's own span flags.
				if (item.isSpannable())
					itemText.setSpan(new ForegroundColorSpan(item.getSpanColor()), item.getSpanStart(),
							item.getSpanEnd(), item.getSpanFlags());
				detail.setText(itemText);
			}
		}

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}

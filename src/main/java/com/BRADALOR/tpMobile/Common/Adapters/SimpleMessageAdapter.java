/*
 * Binds message rows from a list of maps using SimpleAdapter's column mapping, and changes only
 * how image columns are filled, so an empty icon value clears the view.
 */
package com.BRADALOR.tpMobile.Common.Adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Message list adapter: an icon column holds a drawable id, or "" for no icon.
 */
public class SimpleMessageAdapter extends SimpleAdapter
{
	public SimpleMessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * A blank value clears the image (a recycled row may still show an icon) instead of resolving "" as a URI.
	 */
	@Override
	public void setViewImage(ImageView v, String value) {
		if (value == null || value.length() == 0)
			v.setImageDrawable(null);
		else
			super.setViewImage(v, value);
	}
}

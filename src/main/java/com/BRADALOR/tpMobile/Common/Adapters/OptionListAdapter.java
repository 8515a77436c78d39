/*
 * Adapts a list of OptionListItem objects into list rows and picks one of four layouts for each
 * row: a separator, a multi-line text view, a two-line view with a data line, or the normal layout
 * given to the constructor. Each row view carries a string tag naming the layout it was inflated
 * from. A recycled view is reused only when its tag matches the layout the position needs;
 * otherwise a new view is inflated. Label text is built as a SpannableString with an optional
 * colour span. A row is enabled only when the adapter is clickable, the item is enabled and the
 * row is not a separator.
 */
package com.BRADALOR.tpMobile.Common.Adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

public class OptionListAdapter extends BaseAdapter
{

	/**
	 * These tag values are stored on each row view, and getView compares them to decide whether a
	 * recycled view can be reused for the layout a position needs.
	 */
	private static final String SEPARATOR_TAG      = "separator";
	private static final String NORMAL_TAG         = "normal";
	private static final String FULL_DISPLAY_TAG   = "fulldisplay";
	private static final String TWO_LINE_MODE_TAG  = "twolinemode";

	private LayoutInflater m_inflater;
	private int m_resource;
	private Context m_context;
	private int m_labelResourceId;
	private List<OptionListItem> m_list;
	/**
	 * When false, isEnabled reports every row as disabled, so no row can be selected.
	 */
	private boolean m_clickable;
 
	public OptionListAdapter(Context context, List<OptionListItem> objects)
    {
        // Defaults to the shared list item layout, with the label in android.R.id.text1 and rows
        // clickable.
        this(context, R.layout.common_list_item, android.R.id.text1, objects, true);
    }

    public OptionListAdapter(Context context, int resource, int textViewResourceId,
            List<OptionListItem> objects)
    {
        this(context, resource, textViewResourceId, objects, true);
    }

    public OptionListAdapter(Context context, int resource, int textViewResourceId,
            List<OptionListItem> objects, boolean clickable)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        m_resource = resource;
        m_labelResourceId = textViewResourceId;
        m_list = objects;
        m_clickable = clickable;
    }

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return m_list == null ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow the row's place in the list rather than the
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A freshly inflated view always comes from the normal layout, so it is tagged that way;
		// the branches below may still replace it.
		if(convertView == null) {
			convertView = m_inflater.inflate(m_resource, null);
			convertView.setTag(NORMAL_TAG);
		}

		// A recycled view with no tag is treated as a normal-layout view.
		String currentLayoutTag = convertView.getTag() == null ? NORMAL_TAG : convertView.getTag().toString();
		int labelResourceId = m_labelResourceId;

		// The checks run in priority order: separator, then multi-line, then two-line. For
		// example, an item whose text is "-" is drawn as a separator even if it is not
		// single-line.
		if(isSeparator(position)) {
			if(!currentLayoutTag.equals(SEPARATOR_TAG)) {
				convertView = m_inflater.inflate(R.layout.list_separator, null);
				currentLayoutTag = SEPARATOR_TAG;
			}
		}

		else if(fullDisplay(position)) {
			if(!currentLayoutTag.equals(FULL_DISPLAY_TAG)) {
				convertView = m_inflater.inflate(R.layout.multiple_line_textview, null);
				currentLayoutTag = FULL_DISPLAY_TAG;
			}
			// Full-display rows look up text1 rather than the id given in the constructor.
			labelResourceId = android.R.id.text1;
		}

		else if(isTwoLineMode(position)) {
			if(!currentLayoutTag.equals(TWO_LINE_MODE_TAG)) {
				convertView = m_inflater.inflate(R.layout.common_list_multiple_item, null);
				currentLayoutTag = TWO_LINE_MODE_TAG;
			}
			// In the two-line layout the label goes in text1 and the item's data goes in text2.
			labelResourceId = android.R.id.text1;
			TextView textView = (TextView) convertView.findViewById(android.R.id.text2);
			// The data line is hidden when the item has no data and shown again when it has data.
			generateDataView(textView, m_list.get(position));
		}

		else if(!currentLayoutTag.equals(NORMAL_TAG)) {
			// A recycled view that came from a special layout cannot hold a normal row, so a fresh
			// normal view replaces it.
			currentLayoutTag = NORMAL_TAG;
			convertView = m_inflater.inflate(m_resource, null);
		}

		// The view is re-tagged every time, including replacement views, so the next recycling of
		// this view sees its real layout.
		convertView.setTag(currentLayoutTag);

		// Separator layouts get no label text.
		if(!isSeparator(position)) {
			TextView label = (TextView) convertView.findViewById(labelResourceId);
			generateLableView(label, m_list.get(position));
		}

		return convertView;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position, which is how separators and
	 * disabled items become unselectable.
	 */
	public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return m_clickable && m_list.get(position).isEnabled() && !isSeparator(position);
    }

	private boolean isSeparator(int position) {
        // An item is a separator if it is flagged as one, or if its trimmed text is exactly "-" or
        // "=".
        return m_list.get(position).isSeparator() ||
        		m_list.get(position).toString().trim().equals("-") ||
        		m_list.get(position).toString().trim().equals("=");
    }

    private boolean fullDisplay(int position) {
        // Any item that is not single-line is drawn with the multi-line layout.
        return !m_list.get(position).isSingleLine();
    }

    private boolean isTwoLineMode(int position) {
    	return m_list.get(position).isTwoLineMode();
    }

    private TextView generateLableView(TextView view, OptionListItem item) {
        if(view != null && item != null) {
            SpannableString spanText = new SpannableString(item.toString());
            if(item.isSpannable()) {
                // The span is applied only when start is less than end, so an empty or inverted
                // range leaves the text plain. A spannable item never falls through to the
                // whole-text fore colour below.
                if(item.getSpanStart() < item.getSpanEnd()) {
                    spanText.setSpan(new ForegroundColorSpan(item.getSpanColor()),
                            item.getSpanStart(), item.getSpanEnd(), item.getSpanFlags());
                }
            } else if(item.hasForeColor()) {
                // Without a span range, the fore colour tints the whole text, from 0 to its
                // length.
                spanText.setSpan(new ForegroundColorSpan(item.getForeColor()), 0,
                        item.toString().length(), item.getSpanFlags());
            }
            view.setText(spanText);
            // The label's enabled state follows the item, independently of the adapter's clickable
            // flag.
            view.setEnabled(item.isEnabled());
        }
        return view;
    }

	private TextView generateDataView(TextView view, OptionListItem item) {
		if(view != null && item != null) {
			// The data line shows getData().toString(). Null data sets the view to GONE, so the
			// line takes no space.
			if(item.getData() != null) {
				view.setText(item.getData().toString());
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		return view;
	}
}

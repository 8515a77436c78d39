/*
 * Shows the defect list for a tractor or trailer inspection, lets the user mark defects and
 * returns them to the caller. initialize reads the intent extras into fields and picks the list
 * mode. Jurisdiction 1 gives each row a severity picker; any other code uses checkboxes.
 * initCheckedList then fills the items, sorted by label and pre-marked from carried-over defects.
 * Accept rebuilds m_defects from the items, optionally asks for "other" text and whether the unit
 * is safe to drive, and close returns m_defects with a result code set by m_accepted.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectId;
import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents the <i>Defects List</i> screen.
 */
public class InspectionDefectsActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys read in initialize; KEY_DEFECTS is also the key under which close returns
	 * the edited defects.
	 */
	public static final String KEY_IS_PRE_INSPECTION = "com.BRADALOR.tpMobile.Common.Inspect.isPreInspection";
	public static final String KEY_IS_TRACTOR = "com.BRADALOR.tpMobile.Common.Inspect.isTractor";
	public static final String KEY_TRL_TYPE = "com.BRADALOR.tpMobile.Common.Inspect.trlType";
	public static final String KEY_PREVIOUS_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.previousDefects";
	public static final String KEY_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.defects";
	public static final String KEY_JURISDICTION_CODE = "com.BRADALOR.tpMobile.Common.Inspect.jurisdictionCode";
	public static final String KEY_NAME = "com.BRADALOR.tpMobile.Common.Inspect.name";
	
	/* private members */
	private ListView m_listView;
	private TextView m_title;
	private BaseAdapter m_adapter;
	private Vector<OptionListItem> m_optList;

    /**
     * m_defects comes from the extras, is rebuilt by scanDefects and is handed back by close.
     * m_previousDefects is only set when the carry-over setting for this inspection kind is on,
     * and it is used to pre-mark items.
     */
    private Defects m_defects = null;
    private Defects m_previousDefects = null;
    /**
     * The value 1 switches every branch in this class to severity mode. The default of 2 survives
     * only when the intent has no extras, since getInt yields 0 for a missing key.
     */
    private int m_jurisdictionCode = 2;
    private String m_name = "";
	private int m_trlType;
	private boolean m_isPreInspection = true;
	private boolean m_isTractor = true;
	/**
	 * Decides the result code in close and gates the safe-to-drive question in finalizeDefects.
	 */
	private boolean m_accepted = false;
	/**
	 * Base title without the defect count; showCountOfDefects appends the count to it.
	 */
	private String m_header;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SAFE_CONFIRM = 0;
	private static final int DIALOG_OTHER_INPUT = 1;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_defects);
		
		// initialize must run first, because it creates m_optList and the adapter that
		// initCheckedList fills.
		initialize();

		// enable dithering for the gradient overlay, if the layout has one
		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
			overlay.getBackground().setDither(true);

		initCheckedList();

		showCountOfDefects();
		// Items were added to m_optList after the adapter was attached, so the list is told to
		// refresh.
		m_adapter.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the item flags to the ListView's checked state each time the screen resumes.
		setChecked();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the item's own flag, which scanDefects and getDefectsCount read, then refreshes
		// the count in the header.
		m_optList.get(position).setChecked(!m_optList.get(position).isChecked());
		showCountOfDefects();
	}

	/**
	 * Creates the safe-to-drive confirmation or the other defects input dialog.
	 */
    @Override
	protected Dialog onCreateDialog(int id) {
		// create view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.common_title_content_layout, null);
		TextView titleView = (TextView) layout.findViewById(R.id.common_title_text);
		TextView contentView = (TextView) layout.findViewById(R.id.common_content_text);
		titleView.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Both buttons store the answer in m_defects before closing. The result code still comes
		// from m_accepted.
		if (id == DIALOG_SAFE_CONFIRM) {
			builder.setTitle(R.string.inspection_hos_defects_safe_confirm_title);
			builder.setView(layout);
			contentView.setText(getString(R.string.inspection_hos_defects_safe_confirm_msg,
					m_isTractor ? getString(R.string.inspection_lower_case_tractor) : getString(R.string.inspection_lower_case_trailer)));
			builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					m_defects.setSafeToDrive(true);
					close();
				}
			}).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					m_defects.setSafeToDrive(false);
					close();
				}
			});

		} else if (id == DIALOG_OTHER_INPUT) {
			// generate defaults
			String defaultText = "";
			// Pre-fills the text with the carried-over "other" text, when carry-over is enabled.
			if (m_previousDefects != null) defaultText = m_previousDefects.getOtherDefects();

			// inflate dialog view
			final View diaogInput =
                    getLayoutInflater().inflate(R.layout.common_dialog_input_layout, null);

			// set prompt text
			TextView prompt = (TextView) diaogInput.findViewById(R.id.prompt);
			prompt.setText(R.string.inspection_hos_defects_other_input_prompt);

			// build ClearTextInputView
			final ClearTextInputView relativeLayout =
                    (ClearTextInputView) diaogInput.findViewById(R.id.clear_input_layout);
			relativeLayout.setDefaultValue(defaultText);
			relativeLayout.setAllowCharacters(true);
			relativeLayout.setMaxLength(250);
			
			// build the dialog
			builder.setTitle(R.string.inspection_hos_defects_other_input_title)
                    .setView(diaogInput)
			   .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   // OK stores the typed text, while Cancel keeps whatever other text
			    	   // m_defects already had. Both paths still go through finalizeDefects, which
			    	   // may show the safe-to-drive dialog next.
			    	   m_defects.setOtherDefects(relativeLayout.getText());
			    	   finalizeDefects();
			       }
			   })
			   .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   finalizeDefects();
			       }
			   });
			
		}		
		
		// With the back key unable to dismiss it, the user must press a button, and every button
		// leads on to close.
		builder.setCancelable(false);
		return builder.create();
	}

		
	@TargetApi(9)
	private void initialize() {

		Bundle data = getIntent().getExtras();
		if (data != null) {
			m_defects = data.getParcelable(KEY_DEFECTS);
			m_name = data.getString(KEY_NAME);
			m_trlType = data.getInt(KEY_TRL_TYPE);
			m_isPreInspection = data.getBoolean(KEY_IS_PRE_INSPECTION);
			m_isTractor = data.getBoolean(KEY_IS_TRACTOR);
			// && binds tighter than ||. Previous defects are read for a pre-inspection with PRE
			// carry-over on, or for a post-inspection with POST carry-over on.
			if (m_isPreInspection && Config.getInstance().HOS.isCarryOverInspDefectsOnPRE()
					|| !m_isPreInspection && Config.getInstance().HOS.isCarryOverInspDefectsOnPOST())
				m_previousDefects = data.getParcelable(KEY_PREVIOUS_DEFECTS);
			m_jurisdictionCode = data.getInt(KEY_JURISDICTION_CODE);
		}
		SysLog.assertNotNull(m_defects, "ScrDefects", "m_defects");
		
		m_title = (TextView) findViewById(R.id.defect_title);
		m_listView = (ListView) findViewById(R.id.defect_list);
		// The overscroll header and footer setters exist only from API 9, hence the version check
		// and @TargetApi.
		if (Build.VERSION.SDK_INT >= 9) {
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}

		// create list options
		m_optList = new Vector<OptionListItem>();
		// Severity mode uses no choice mode and no item click listener, because each row's button
		// sets its severity. Check mode toggles items through onItemClick.
		if (m_jurisdictionCode == 1) {
			m_adapter = new DefectSeverityAdapter(this,
					R.layout.defect_list_with_severity_selection_list_item, R.id.severity_text,
					R.id.severity_spinner, m_optList);
			m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		} else {
			m_adapter = new CheckedAdapter(this, R.layout.multiple_choices_list_item, android.R.id.text1, m_optList);
			m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			m_listView.setOnItemClickListener(this);
		}
		m_listView.setAdapter(m_adapter);

		Button button = (Button) findViewById(R.id.btn_accept);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defectsAccepted();
			}

		});
		button = (Button) findViewById(R.id.btn_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not accepted means close returns RESULT_CANCELED and finalizeDefects skips the
				// safe-to-drive question. m_defects goes back unscanned, as it arrived.
				setAccepted(false);
				finalizeDefects();
			}
		});

		// prepare the header label
		String s = m_isPreInspection ? getString(R.string.inspection_upper_case_pre) : getString(R.string.inspection_upper_case_post);
		String text = getString(R.string.inspection_upper_case_tractor);
		if (! m_isTractor)
			text = TrailerTypes.getTypeLabel(m_trlType);
		m_header = getString(R.string.inspection_hos_defects_list_title, s, text, m_name);
		setHeader(m_header);		
	}

	/**
	 * Must run after initialize, which sets m_isTractor, m_trlType and the adapter mode.
	 */
	private void initCheckedList() {
		if (m_isTractor)
			addTractorDefects();
		else
			addTrailerDefects(m_trlType);
	}

	private void setChecked() {
		// Severity mode has no ListView choices to sync.
		if (m_jurisdictionCode == 1)
			return;	// don't do anything
		// Clears every choice first so that only items whose flag is set end up checked.
		m_listView.clearChoices();
		for (int i = 0; i < getItemsCount(); i++) {
			OptionListItem item = getItemAt(i);
			if (item != null && item.isChecked())
				m_listView.setItemChecked(i, true);
		}
	}

	/**
	 * scanDefects rebuilds m_defects from the items. If scanning throws, it returns false and the
	 * screen stays open. Any other exception is logged and the screen also stays open.
	 */
	private void defectsAccepted() {

		try {
			if (scanDefects()) {
				setAccepted(true);
				
				boolean other = false;
				// A single "other" code among the chosen defects is enough to request the
				// free-text dialog.
				for (Integer defectCode : m_defects.getDefects() ) {
					if (m_isTractor)
						other |= DefectTypes.isTractorDefectOther(defectCode);
					else
						other |= DefectTypes.isTrailerDefectOther(m_trlType, defectCode);
				}
				if (other)
					showDialog(DIALOG_OTHER_INPUT);
				else
					finalizeDefects();
			}
		} catch (Exception e) {
			SysLog.add(e, "defectsAccepted");
		}
	}

	private void finalizeDefects() {
		try {
			// The safe-to-drive dialog is shown only for an accepted pre-inspection with at least
			// one defect and the shell setting on; otherwise the screen closes at once.
			if (m_isPreInspection
					&& isAccepted()
					&& m_defects.getCount() > 0
					&& Config.getInstance().Shell.isAskSafeToDrive())
				askIfSafeToDrive(m_isTractor);
			else
				close();
		} catch (Exception e) {
			SysLog.add(e, "finalizeDefects");
			// Closes even after an error, so the user is never left on this screen.
			close();
		}
	}

	/**
	 * Clears m_defects and re-adds from the items. Severity mode adds each item with non-zero
	 * severity along with that severity; check mode adds each checked item's code. If an exception
	 * occurs, false is returned and m_defects may be only partly filled.
	 */
	private boolean scanDefects() {
		boolean ret = false;
		try {	
			m_defects.removeAllDefects();
			for (int i = 0; i < getItemsCount(); i++) {
				OptionListItem item = getItemAt(i);
				DefectId defectId = (DefectId) item.getData();
				if (m_jurisdictionCode == 1) {
					if (defectId.getSeverity() != 0)
						m_defects.add(defectId.getCode(), defectId.getSeverity());
				} else if (item.isChecked()) {
					m_defects.add(defectId.getCode());
				}
			}
			ret = true;
		} catch (Exception e) {
			SysLog.add(e, "ScrDefects.scanDefects");
		}
		
		return ret;
	}

	/**
	 * For example, header "X" with 3 marked items becomes "X (3)"; with none it shows just "X".
	 */
	private void showCountOfDefects() {
		int cnt = getDefectsCount();
		if (cnt > 0)
			setHeader(m_header + " (" + cnt + ")");
		else
			setHeader(m_header);
	}

	private void askIfSafeToDrive(boolean isTractor) {
		// showDialog builds the dialog once through onCreateDialog, which reads m_isTractor for
		// the message text.
		showDialog(DIALOG_SAFE_CONFIRM);
	}

	private void addDefect(int code, String str) {
		// Each item carries a DefectId starting at severity 0. Severity mode copies the previous
		// severity for the code; check mode pre-checks the item if the previous defects contain
		// the code.
		OptionListItem item = new OptionListItem(code, str, new DefectId(code, 0), DefectId.class);
		if (m_jurisdictionCode == 1) {
			if (m_previousDefects != null)
				((DefectId) item.getData()).setSeverity(m_previousDefects.getDefectSeverity(code));
		} else {
			if (m_previousDefects != null && m_previousDefects.hasDefect(code))
				item.setChecked(true);
		}
		int index = getItemsCount();
		// Finds the insertion point that keeps the list ordered by label. It walks back from the
		// last item while the new label sorts at or before the existing one. For example, with
		// labels [B, D] adding C gives index 1 and [B, C, D], and adding A gives index 0.
		for (int i = getItemsCount() - 1; i >= 0 && str.compareTo(getItemAt(i).toString()) <= 0; --i)
			index = i;
		// The index equals the size only when the list is empty or the new label sorts after every
		// existing one; in that case the item is appended.
		if (index < getItemsCount())
			insertItem(item, index);
		else
			appendItem(item);
	}

	private void addTractorDefects() {
		// Ids that are zero or negative are skipped, so they never become list rows.
		for (Integer idInteger : DefectTypes.getTractorDefectIds(m_jurisdictionCode)) {
			int id = idInteger.intValue();
			if (id > 0) {
				String label = DefectTypes.getTractorDefectLabelById(id);
				addDefect(id, label);
			}
		}
	}

	private void addTrailerDefects(int trlType) {
		for (Integer idInteger : DefectTypes.getTrailerDefectIds(trlType, m_jurisdictionCode)) {
			int id = idInteger.intValue();
			if (id > 0) {
				String label = DefectTypes.getTrailerDefectLabelById(trlType, id);
				addDefect(id, label);
			}
		}
	}

	/**
	 * The size of m_optList, which is also the list the adapter shows.
	 */
	private int getItemsCount() {
		return m_optList.size();
	}

	/**
	 * Counts by the same rules scanDefects uses to add defects, so the header matches what Accept
	 * would record.
	 */
	private int getDefectsCount() {
		int ret = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			OptionListItem item = getItemAt(i);
			if (item != null) {
				DefectId defectId = (DefectId) item.getData();
				if (m_jurisdictionCode == 1) {
					if (defectId.getSeverity() != 0)
						++ret;
				} else if (item.isChecked())
					++ret;
			}
		}
		return ret;
	}

	private void appendItem(OptionListItem item) {
		if (item != null)
			m_optList.add(item);
	}

	/**
	 * A position outside the current list falls back to appending at the end.
	 */
	private void insertItem(OptionListItem item, int before) {
		if (item != null) {
			if (before >= 0 && before < m_optList.size())
				m_optList.insertElementAt(item, before);
			else
				appendItem(item);
		}
	}

	/**
	 * Returns null for an out-of-range index, which is why setChecked and getDefectsCount check
	 * for null.
	 */
	private OptionListItem getItemAt(int index) {
		return index >= 0 && index < getItemsCount() ? m_optList.get(index) : null;
	}

	private void setHeader(String value) {
		m_title.setText(value);
	}

	private void setAccepted(boolean accepted) {
		m_accepted = accepted;
	}

	private boolean isAccepted() {
		return m_accepted;
	}
	
	/**
	 * The result intent always carries m_defects, even on cancel; only the result code tells the
	 * caller whether the defects were accepted.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra(KEY_DEFECTS, m_defects);
		setResult(isAccepted() ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Renders each item's label and checked flag into the CheckedTextView of a row. It shares
	 * m_optList with the activity, so toggled flags show on the next redraw.
	 */
	private class CheckedAdapter extends BaseAdapter {

		private LayoutInflater m_inflater;
		private int m_resource;
		private int m_textResourceId;
		private List<OptionListItem> m_list;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            The context.
		 * @param resource
		 *            The resource ID for a layout file containing a
		 *            CheckedTextView to use when instantiating views.
		 * @param checkedViewResourceId
		 *            The id of the CheckedTextView within the layout resource
		 *            being inflated.
		 * @param objects
		 *            The items to show.
		 */
		public CheckedAdapter(Context context, int resource, int checkedViewResourceId,
				List<OptionListItem> objects) {
			m_inflater = LayoutInflater.from(context);
			m_resource = resource;
			m_textResourceId = checkedViewResourceId;
			m_list = objects;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return m_list == null ? 0 : m_list.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; callers in this class index m_optList
			// directly.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is passed in; a recycled row is rebound below.
			if (convertView == null) {
				convertView = m_inflater.inflate(m_resource, null);
			}

			CheckedTextView checkedView = (CheckedTextView) convertView
					.findViewById(m_textResourceId);
			if (checkedView != null) {
				checkedView.setText(m_list.get(position).getLabel());
				checkedView.setChecked(m_list.get(position).isChecked());
			}

			return convertView;
		}
	}
	
	/**
	 * Each row shows a label and a button that opens a severity dialog fragment. The chosen
	 * severity is written into the item's DefectId, where scanDefects and getDefectsCount read it.
	 */
	private class DefectSeverityAdapter extends BaseAdapter {
		
		/**
		 * Stored as the row's tag, so a recycled row keeps its listeners and popup. Only data is
		 * rebound each time, which lets the listeners act on the row's current item.
		 */
		protected class ViewHolder {
			protected DefectId data;
			protected TextView text;
			protected Button button;
			protected InspectionDefectSeverityDialogFragment popup;
		}	
		
		private LayoutInflater m_inflater;
		private Context m_context;
		private int m_resource;
		private int m_textResourceId;
		private int m_selectionResourceId;
		private List<OptionListItem> m_list;
		
		public DefectSeverityAdapter(Context context, int resource, 
				int textViewReourceId, int selectionResourceId, List<OptionListItem> objects ) {
			m_context = context;
			m_inflater = LayoutInflater.from(m_context);
			m_resource = resource;
			m_textResourceId = textViewReourceId;
			m_selectionResourceId = selectionResourceId;
			m_list = objects;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return m_list == null ? 0 : m_list.size();

		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, final View convertView, ViewGroup parent) {
			String label = m_list.get(position).getLabel();
			DefectId defectId = (DefectId) m_list.get(position).getData();
			View view = convertView;
			if (view == null) {
				view = m_inflater.inflate(m_resource, null);
				
			    // The popup and both listeners are created only for a newly inflated row. The
			    // option order here, none, major, minor, is what the switch statements below map
			    // positions from.
			    final ViewHolder viewHolder = new ViewHolder();  
			    
			    // set severity options
			    ArrayList<CharSequence> defectSeverityArray = new ArrayList<CharSequence>();
			    defectSeverityArray.add(getString(R.string.inspection_hos_defects_none));
			    defectSeverityArray.add(getString(R.string.inspection_hos_defects_major));
			    defectSeverityArray.add(getString(R.string.inspection_hos_defects_minor));
			    
			    // prepare view
			    viewHolder.text = (TextView)view.findViewById(m_textResourceId);
			    viewHolder.data = defectId;
			    viewHolder.button = (Button) view.findViewById(m_selectionResourceId);
			    
			    // use dialog fragment
			    viewHolder.popup = InspectionDefectSeverityDialogFragment
			    		.newInstance(defectSeverityArray);
			    viewHolder.button.setOnClickListener( new View.OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		viewHolder.popup.show(getSupportFragmentManager(), "SeveritySelection");
			    	}
			    });
			    viewHolder.popup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {						
						// Maps the dialog position to the stored severity: picking position 1
						// (Major) stores 2, position 2 (Minor) stores 1, and anything else stores
						// 0. The header count is then refreshed.
						switch(position) {
						case 1:	// Major
					    	viewHolder.data.setSeverity(2);
					    	break;
						case 2: // Minor
							viewHolder.data.setSeverity(1);
							break;
						default:
					    	viewHolder.data.setSeverity(0);
						}
					    viewHolder.button.setText(viewHolder.popup.getSelectionText());
					    showCountOfDefects();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
			    });
			    	    
			    view.setTag(viewHolder);  
			}
			
			// bind data to ViewHolder
		    final ViewHolder holder = (ViewHolder) view.getTag();  
		    holder.text.setText(label);
		    // Rebinding here is what makes the shared listener update the right DefectId after the
		    // row has been recycled for another item.
		    holder.data = defectId;
		    holder.popup.setTitle(label);		    	
			// The inverse of the listener's mapping: stored severity 1 selects position 2, and
			// severity 2 selects position 1, so the button text matches the stored value.
			switch(defectId.getSeverity()) {
				  case 1:	// Minor
					  holder.popup.setSelection(2);
					  break;
				  case 2:	// Major
					  holder.popup.setSelection(1);
					  break;
				  default:	// None
					  holder.popup.setSelection(0);
			}		    	
		    holder.button.setText(holder.popup.getSelectionText());
			
			return view;
		}
	}
}

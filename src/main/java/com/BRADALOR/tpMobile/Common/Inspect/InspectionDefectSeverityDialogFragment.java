/*
 * Shows defect severity choices in a single-choice list dialog, with title, list id and
 * preselected position set through setters before it is shown. The choices travel in the fragment
 * arguments, so onCreate can read them back when the fragment is recreated. A tap records the
 * position and passes it to the registered listener, or reports nothing selected for positions
 * beyond the first three. In both cases the dialog then dismisses itself.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;

public class InspectionDefectSeverityDialogFragment extends DialogFragment
		implements AdapterView.OnItemClickListener  {

	private AdapterView.OnItemSelectedListener m_listener;
	private ArrayList<CharSequence> m_defectSeverityArray;
	private CharSequence m_title;
	private int m_selection;
	private int m_id;

	public static final String KEY_DEFECT_SEVERITY_ARRAY = 
		"com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectSeverityDialogFragment.KEY_DEFECT_SEVERITY_ARRAY";
	
	public static InspectionDefectSeverityDialogFragment newInstance(
			ArrayList<CharSequence> defectSeverityArray) {
		InspectionDefectSeverityDialogFragment f = 
				new InspectionDefectSeverityDialogFragment();

		// Supply the severity choices as an argument.
		Bundle args = new Bundle();
		args.putCharSequenceArrayList(KEY_DEFECT_SEVERITY_ARRAY, defectSeverityArray);
		// Also kept on the field so getSelectionText works before onCreate has run.
		f.m_defectSeverityArray = defectSeverityArray;
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve the severity choices from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_defectSeverityArray = 
			getArguments().getCharSequenceArrayList(KEY_DEFECT_SEVERITY_ARRAY);
		// Hides the platform dialog title, since the layout carries its own title view. Theme 0
		// keeps the default theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.defect_severity_layout, container);
		ArrayAdapter<CharSequence> severityChoices =
				new ArrayAdapter<CharSequence>(getDialog().getContext(),
				R.layout.defect_severity_choices_list_item, m_defectSeverityArray);
		ListView lvDefectSeverity = (ListView) v.findViewById(R.id.defect_severity_list);
		// Gives the list the caller's id, so the listener can tell which dialog fired from
		// parent.getId().
		lvDefectSeverity.setId(m_id);
		lvDefectSeverity.setOnItemClickListener(this);
		lvDefectSeverity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvDefectSeverity.setAdapter(severityChoices);
		// setSelection scrolls to the row and setItemChecked marks it. Both use m_selection, which
		// is 0 unless set.
		lvDefectSeverity.setSelection(m_selection);
		lvDefectSeverity.setItemChecked(m_selection, true);
		TextView tvTitle = (TextView) v.findViewById(R.id.defect_severity_title);
		tvTitle.setText(m_title);
		
		return v;
	}
	
	/**
	 * onItemClick calls this listener directly, so it must be set before the user can tap.
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		m_listener = listener;
	}
	
	public void setId (int id) {
		m_id = id;
	}
	
	public void setTitle(CharSequence title) {
		m_title = title;
	}
	
	/**
	 * Read in onCreateView, so it takes effect only if set before the view is built.
	 */
	public void setSelection(int position) {
		m_selection = position;
	}
	
	public int getSelection() {
		return m_selection;
	}
	
	public CharSequence getSelectionText() {
		// Indexes the choice list, so it throws if m_selection is outside it.
		return m_defectSeverityArray.get(m_selection);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With five choices, tapping the fourth reports onNothingSelected and leaves m_selection
		// unchanged.
		if (position < 0 || position >= 3) {
			// outside of allowable positions.
			m_listener.onNothingSelected(parent);
		} else {
			setSelection(position);
			m_listener.onItemSelected(parent, view, position, id);
		}
		dismiss();
	}

}

package com.BRADALOR.tpMobile.HOS.Forms;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.HOS.Rules.HOSRulesResults;
import com.BRADALOR.tpMobile.HOS.Rules.HOSViolations;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.DriverSessionState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/*
 *  HOSViolationsActivity class supports showing violations of HOS
 */
public class HOSViolationsActivity extends BaseTPMobileActivity
{
    private List<String> 		m_parent;
    private List<List<String>> 	m_child;

	private TextView    			m_ruleNameValueTxt 		= null;
	private TextView				m_violationPassibleTxt	= null;
	private LinearLayout			m_violationsLineLayout	= null;
	private ExpandableListView 		m_violationListView 	= null;
	private DetailBaseExpandableListAdapter m_detailAdapter = null;

//////////////////////////////////////////////////////////////////////////
	/** Called when the activity is first created.*/
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// invoke base implementation
        super.onCreate(savedInstanceState);
        
        // setup and initialize controls
        setContentView( R.layout.hos_violations );
        m_ruleNameValueTxt = (TextView)findViewById( R.id.hos_rule_name_value );
        m_violationPassibleTxt = (TextView)findViewById( R.id.hos_violations_passible );
        m_violationsLineLayout = (LinearLayout)findViewById( R.id.hos_violations_line );
        m_violationListView = (ExpandableListView)findViewById( R.id.hos_violations_data_list );
    	Drawable icon = getResources().getDrawable(R.drawable.expander_group);
        m_violationListView.setGroupIndicator(icon);
		//dither the gradient slightly
		View view = findViewById(R.id.gradient_overlay);
		if(view != null)
			view.getBackground().setDither(true);

        // show rule name and violations, set adapter
        showViolations();
        // showViolations must run first: it creates m_parent and m_child, which the adapter keeps
        // by reference.
        m_detailAdapter = new DetailBaseExpandableListAdapter(this, m_parent, m_child);
        m_violationListView.setAdapter(m_detailAdapter);
}

/////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Show Rule Name and HOSRuleViolations list
     */
    private void showViolations()
    {
    	String textValue;
    	m_parent = new ArrayList<String>();
    	m_child = new ArrayList<List<String>>();

		// get current HOS Rules
        HOSRulesResults m_lastResults = DriverSessionState.getInstance().getLastHOSResults();
    	if(m_lastResults != null)
		{
			HOSViolations violations = m_lastResults.getViolations();
			if( violations != null )
			{
				// set current rule name
				textValue = getString(R.string.hos_violations_rules, m_lastResults.getHOSRules().getRuleName());
				m_ruleNameValueTxt.setText ( textValue, TextView.BufferType.SPANNABLE );
				Spannable sp = (Spannable)m_ruleNameValueTxt.getText();
				// Colours only the text after the first ':'; with no colon, indexOf gives -1, so
				// the span starts at 0 and covers the whole string.
				sp.setSpan( new ForegroundColorSpan( Color.WHITE ), textValue.indexOf(":") + 1, textValue.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				// if violations passible
				if(violations.hasViolations())
				{
					// show violations passible message
					Vector<Integer> v = violations.getViolationTypes();
					int cnt = v.size();
					// Passes an empty string instead of "0" when the type list is empty although
					// hasViolations() was true.
					m_violationPassibleTxt.setText( MessageFormat.format( getString(R.string.hos_violations_passible_txt), cnt > 0 ? String.valueOf( cnt ) : "" ) );
					m_violationPassibleTxt.setVisibility( View.VISIBLE );

		            // set parent label as violation name, add it to the parent list
			        Enumeration<Integer> e = v.elements();
			        while(e.hasMoreElements())
			        {
			        	Integer typeValue = e.nextElement();
			        	// Auto-unboxing; a null element in the vector would throw here.
			        	int type = typeValue;
			        	String text = HOSViolations.getViolationName(type);
			        	m_parent.add(text);

		        	    // get child's text and create child's array of text values
		    			List<String> childList = new ArrayList<String>();
		    			// Each group gets exactly one child holding the explanation, so m_child
		    			// stays index-aligned with m_parent.
		    			String value = HOSViolations.getViolationExplanation( type, m_lastResults );
		    			childList.add(value);
		    		    m_child.add(childList);			        	
			        }
			        
			        // show expandable list view control
	        		m_violationsLineLayout.setVisibility( View.VISIBLE );
	        		m_violationListView.setVisibility(View.VISIBLE);
					
					// Return early so the no-violations message below does not overwrite the count
					// message.
					return; // skip setting violations passible status to none
				}

				// show no violations passible message
				m_violationPassibleTxt.setText( R.string.hos_violations_no_violations );
				m_violationPassibleTxt.setVisibility( View.VISIBLE );
			}
			else
			{
				// Results exist but carry no violations object: the "none" text is upper-cased,
				// unlike the branch for missing results.
				m_ruleNameValueTxt.setText ( getString(R.string.hos_violations_value_none).toUpperCase() );	
			}
		}
		else
		{
			m_ruleNameValueTxt.setText ( R.string.hos_violations_value_none );	
		}
    }
    
    
//////////////////////////////////////////////////////////////////////////
    /** Adapter class supporting Expandable ListView */
    class DetailBaseExpandableListAdapter extends BaseExpandableListAdapter 
    {
        Activity m_activity;
        List<String> m_cParent;
        List<List<String>> m_cChild;
        
    	/** initialize DetailBaseExpandableListAdapter with Activity, parent and child labels */
        public DetailBaseExpandableListAdapter( Activity activity, List<String> parent, List<List<String>> child)
        {
            m_activity = activity;
            this.m_cParent = parent;
            this.m_cChild = child;
        }

    	/** return group count */
        @Override
        public int getGroupCount() {
            return m_cParent.size();
        }

    	/** return count of children in specified group */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on m_cChild having one entry per parent group; see showViolations.
            return m_cChild.get(groupPosition).size();
        }

    	/** return group label (header) for specified position */
        @Override
        public Object getGroup(int groupPosition) {
            return m_cParent.get(groupPosition);
        }

    	/** return child label (item) for specified position */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return m_cChild.get(groupPosition).get(childPosition);
        }

    	/** return groupPosition as group Id */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

    	/** return childPosition as child Id */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups; fine only because hasStableIds returns false.
            return childPosition;
        }

    	/** return false: this adapter does not have stable IDs */
        @Override
        public boolean hasStableIds() {
            return false;
        }

    	/** return view of group (header) */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
			// convertView is ignored, so a new view is inflated on every call; cheap here since
			// each group has one child.
			String value = m_cParent.get(groupPosition);
            return getGroupGenericView(value);
        }

    	/** return view of child item */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
			String value = m_cChild.get(groupPosition).get(childPosition);
            return getChildGenericView(value);
        }

    	/** return true: all child items are selectable */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /** create group view */
        public TextView getGroupGenericView(String value)
        {
            // Return value unused; the inflater actually used is taken from m_activity on the next
            // line.
            getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(m_activity);
            // Inflated with no parent, so layout params on the root of the item layout are not
            // applied.
            View layout = inflater.inflate(R.layout.hos_violations_item, null);
		    TextView txt = (TextView) layout.findViewById(R.id.hos_violations_item);
		    txt.setText(value);
		    
            return txt;
        }

        /** create child view */
        public TextView getChildGenericView(String value)
        {
            getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(m_activity);
            View layout = inflater.inflate(R.layout.hos_violations_item_list, null);
		    TextView txt = (TextView) layout.findViewById(R.id.hos_violations_item_data);
		    txt.setText(value);
		    
            return txt;
        }
    };
}

/*
 * Lists every valid authority from AuthorityList whose friendly name contains the text typed in
 * the filter box, ignoring case, and returns the tapped one to the caller. The list is rebuilt on
 * each resume and on each text change, both through initOptionList, which refills the adapter's
 * shared list and notifies it. A tap sets RESULT_OK with the id and names under this class's keys,
 * records the id as recent, and finishes. Back only works once some authority id has been
 * recorded.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class AuthoritySelectionSearchActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

    //region Field Declarations
    public static final String KEY_SELECTED_AUTHORITY_ID            = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_ID";
    public static final String KEY_SELECTED_AUTHORITY_FRIENDLY_NAME = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_FRIENDLY_NAME";
    public static final String KEY_SELECTED_AUTHORITY_OFFICIAL_NAME = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_OFFICIAL_NAME";

    protected ClearTextInputView m_filterInput;

    private OptionListAdapter m_optionListAdapter;
    /**
     * Same list instance the adapter holds, refilled in place by initOptionList.
     */
    private List<OptionListItem> m_optionList;
    //endregion

    //region Overridden Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_filter_list_layout);
        initialize();
    }//end onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume applies whatever filter text is present when the screen returns to
        // the front.
        initOptionList();
    }//end onResume
    //endregion

    //region OnItemClickListener Methods
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(position < m_optionList.size()){
            // Items are built in initOptionList with their Authority as data; a null leaves the
            // click without effect.
            Authority lastAuthoritySelected = (Authority)m_optionList.get(position).getData();

            if(lastAuthoritySelected != null){
                // create an intent and store the selected authority
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECTED_AUTHORITY_ID, lastAuthoritySelected.getAuthorityId());
                intent.putExtra(KEY_SELECTED_AUTHORITY_FRIENDLY_NAME, lastAuthoritySelected.getFriendlyName());
                intent.putExtra(KEY_SELECTED_AUTHORITY_OFFICIAL_NAME, lastAuthoritySelected.getOfficialName());
                setResult(Activity.RESULT_OK, intent);

                // Recording the id also makes back usable on this screen from then on, and gives
                // the list screen an entry.
                TPMobileApp.addToLastSelectionAuthorityIds(lastAuthoritySelected.getAuthorityId());

                finish();
            }//fi lastAuthoritySelected
        }//fi position < m_optionList.size

    }//end onItemClick
    //endregion

    //region OnActivityResult Methods
    @Override
    public void onBackPressed() {
        //only allow back once an authority has been selected before
        if(TPMobileApp.getLastSelectionAuthorityIds().size() > 0){
            super.onBackPressed();
        }//end if
    }//end onBackPressed


    //endregion

    //region Helper Methods
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initialize(){
        m_optionList = new ArrayList<OptionListItem>();

        View v = findViewById(R.id.gradient_overlay);
        //enable dithering on the overlay background
        if(v != null)
            v.getBackground().setDither(true);

        TextView textView = (TextView)findViewById(R.id.msg_title);
        textView.setText(getString(R.string.hos_authority_selection_title));

        m_filterInput = (ClearTextInputView) findViewById(R.id.msg_filter_text_input);

        ListView lv = (ListView)findViewById(R.id.msg_list);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv.setOverscrollHeader(null);
            lv.setOverscrollFooter(null);
        }//fi

        m_optionListAdapter = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optionList);
        lv.setAdapter(m_optionListAdapter);

        //listener for clicking on item
        lv.setOnItemClickListener(this);

        // The filter is capped at 20 characters.
        m_filterInput.setMaxLength(20);
        m_filterInput.setAllowCharacters(true);
        // Each text change rebuilds the whole list, so filtering runs over all authorities on
        // every keystroke.
        m_filterInput.setTextChangedListener(new iTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                initOptionList();
            }//end onTextChanged
        });

    }//end initialize

    private void initOptionList(){
        m_optionList.clear();
        // Upper-casing both the filter and each friendly name makes the match case-insensitive:
        // typing "nor" keeps a name like "North". An empty filter keeps every valid authority,
        // since any string contains the empty string.
        String filterText = m_filterInput.getText().toUpperCase();

        // The raw Enumeration yields Objects, hence the cast to Authority below; items keep the
        // enumeration's order.
        Enumeration authorities = AuthorityList.getInstance().getAuthorities();

        while(authorities.hasMoreElements()){
            Object obj = authorities.nextElement();
            Authority authority = (Authority)obj;

            if(authority != null && authority.isValid()
                    && authority.getFriendlyName().toUpperCase().contains(filterText)){
                m_optionList.add(new OptionListItem(authority.getAuthorityId(), authority.getFriendlyName(), authority, Authority.class));
            }//fi authority valid and matches filter
        }//end while

        // Notifying here covers both callers, so the adapter redraws after resume and after each
        // filter change.
        m_optionListAdapter.notifyDataSetChanged();
    }//end initOptionList

    //endregion
}//end AuthoritySelectionSearchActivity

/*
 * Lets the user pick an authority from previously chosen ones, or hand off to
 * AuthoritySelectionSearchActivity, and returns the choice to its caller. Each resume rebuilds the
 * list from the ids stored through TPMobileApp, resolving them with AuthorityList. An empty list
 * sends the user straight to the search screen. Whether the choice is picked here or comes back
 * from search under the search screen's keys, it is re-sent under this class's own keys with
 * RESULT_OK and recorded as a recent id, and the activity finishes. Back is ignored, so leaving
 * requires a selection.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Authority;
import com.BRADALOR.Common.AuthorityList;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

public class AuthoritySelectionActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

    //region Field Declarations
    public static final String KEY_SELECTED_AUTHORITY_ID            = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_ID";
    public static final String KEY_SELECTED_AUTHORITY_FRIENDLY_NAME = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_FRIENDLY_NAME";
    public static final String KEY_SELECTED_AUTHORITY_OFFICIAL_NAME = "com.BRADALOR.tpMobile.HOS.Forms.AuthoritySelectionActivity.KEY_SELECTED_AUTHORITY_OFFICIAL_NAME";

    /**
     * Request code passed when starting the search screen and matched in onActivityResult to pick
     * out its reply.
     */
    public static final int REQUEST_AUTHORITY_SELECTION             = 0x00B001;

    protected Button m_mainButton;
    protected Button m_scndButton;

    /**
     * The adapter holds this same List instance, so the list is cleared and refilled in place and
     * the adapter is then notified rather than replaced.
     */
    private OptionListAdapter m_optionListAdapter;
    private List<OptionListItem> m_optionList;
    //endregion

    //region Overridden Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_with_buttons_layout);
        // initialize must run after setContentView, since it looks up views in that layout, and
        // before onResume, which fills the list it creates.
        initialize();
    }//end onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume reflects ids added to the recent list since the screen was
        // last shown.
        initOptionList();
        m_optionListAdapter.notifyDataSetChanged();
    }//end onResume
    //endregion

    //region OnItemClickListener Methods
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks whose position is not an index into m_optionList are ignored.
        if(position < m_optionList.size()){
            // Each item carries its Authority as data, set in initOptionList; null data leaves the
            // click without effect.
            Authority lastAuthoritySelected = (Authority)m_optionList.get(position).getData();

            if(lastAuthoritySelected != null){
                // create an intent and store the selected authority
                Intent intent = new Intent();
                intent.putExtra(KEY_SELECTED_AUTHORITY_ID, lastAuthoritySelected.getAuthorityId());
                intent.putExtra(KEY_SELECTED_AUTHORITY_FRIENDLY_NAME, lastAuthoritySelected.getFriendlyName());
                intent.putExtra(KEY_SELECTED_AUTHORITY_OFFICIAL_NAME, lastAuthoritySelected.getOfficialName());
                setResult(Activity.RESULT_OK, intent);

                // Recording the id here makes the authority appear in the list the next time this
                // screen is built.
                TPMobileApp.addToLastSelectionAuthorityIds(lastAuthoritySelected.getAuthorityId());

                finish();
            }//fi lastAuthoritySelected
        }//fi position < m_optionList.size
    }//end onItemClick
    //endregion

    //region OnActivityResult Methods
    @Override
    public void onBackPressed() {
        //do not allow back to be pressed on the first activity
    }//end onBackPressed

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to REQUEST_AUTHORITY_SELECTION are handled; a cancelled search, or one with
        // no data, leaves this screen open with no result set.
        switch(requestCode){
            case REQUEST_AUTHORITY_SELECTION:
                if(resultCode == Activity.RESULT_OK && data != null){
                    // A missing id extra yields -1, which is still forwarded and recorded as a
                    // recent id.
                    int authorityId = data.getIntExtra(AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_ID, -1);
                    String authorityFriendlyName = data.getStringExtra(AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_FRIENDLY_NAME);
                    String authorityOfficialName = data.getStringExtra(AuthoritySelectionSearchActivity.KEY_SELECTED_AUTHORITY_OFFICIAL_NAME);

                    // create an intent and store the selected authority
                    Intent intent = new Intent();
                    intent.putExtra(KEY_SELECTED_AUTHORITY_ID, authorityId);
                    intent.putExtra(KEY_SELECTED_AUTHORITY_FRIENDLY_NAME, authorityFriendlyName);
                    intent.putExtra(KEY_SELECTED_AUTHORITY_OFFICIAL_NAME, authorityOfficialName);
                    setResult(Activity.RESULT_OK, intent);

                    TPMobileApp.addToLastSelectionAuthorityIds(authorityId);

                    finish();
                }//end if RESULT_OK
                break;
        }//end switch
    }//end onActivityResult
    //endregion

    //region Helper Methods
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initialize(){
        m_optionList = new ArrayList<OptionListItem>();

        // The overlay may be absent from the layout, hence the null check before enabling
        // dithering on its background.
        View v = findViewById(R.id.gradient_overlay);
        //enable dithering on the overlay background
        if(v != null)
            v.getBackground().setDither(true);

        TextView textView = (TextView)findViewById(R.id.msg_title);
        textView.setText(getString(R.string.hos_authority_selection_title));

        m_mainButton = (Button)findViewById(R.id.msg_btn);
        m_scndButton = (Button)findViewById(R.id.msg_additional_btn);

        m_mainButton.setText(getString(R.string.btn_search));
        // Only the search button is used; the secondary button is hidden.
        m_scndButton.setVisibility(View.GONE);

        ListView lv = (ListView)findViewById(R.id.msg_list);

        // Overscroll header and footer setters exist only from Gingerbread on; the runtime check
        // keeps older devices from calling them, while the TargetApi annotation covers the method
        // for lint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv.setOverscrollHeader(null);
            lv.setOverscrollFooter(null);
        }//fi

        m_optionListAdapter = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optionList);
        lv.setAdapter(m_optionListAdapter);
        //listener for clicking on item
        lv.setOnItemClickListener(this);

        m_mainButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showAuthoritySelectionSearch();
            }//end onClick
        });

    }//end initialize

    private void initOptionList(){
        // Cleared first so repeated resumes don't duplicate entries.
        m_optionList.clear();

        //get last recent authorities, most recent first
        for(int selectedAuthorityId : TPMobileApp.getLastSelectionAuthorityIds()){
            Authority lastAuthoritySelected = AuthorityList.getInstance().getAuthority(selectedAuthorityId);

            if(lastAuthoritySelected != null){
                m_optionList.add(0,
                        new OptionListItem(lastAuthoritySelected.getAuthorityId(),
                        lastAuthoritySelected.getFriendlyName(),
                        lastAuthoritySelected, Authority.class));
            }//fi lastAuthoritySelected
        }//next selectedAuthorityId

        // With no resolvable recent authority there is nothing to choose here, so the search
        // screen is opened at once.
        if(m_optionList.size() == 0){
            //show the search authority activity
            showAuthoritySelectionSearch();
        }//fi m_optionList.size() ==

    }//end initOptionList

    /**
     * Started for a result so its choice comes back through onActivityResult under
     * REQUEST_AUTHORITY_SELECTION.
     */
    private void showAuthoritySelectionSearch(){
        Intent intent = new Intent(this, AuthoritySelectionSearchActivity.class);
        startActivityForResult(intent, REQUEST_AUTHORITY_SELECTION);
    }//end showAuthoritySelectionSearch
    //endregion
}//end AuthoritySelectionActivity

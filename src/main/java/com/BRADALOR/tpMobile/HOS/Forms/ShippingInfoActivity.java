/*
 * Lets the driver record a manifest number and a route number as events in the shared events log.
 * Choosing a menu option opens a text-input screen, and each reply comes back through
 * onActivityResult, which routes it by request code. Each handler either records an event and
 * closes, or opens the next screen. With route inventory on, route entry becomes a search loop:
 * partial text goes to RetrieveRouteNumbersWorker behind a wait screen, its reply arrives in
 * onFeedback, and the driver confirms one match, picks from a list, retries, or types freely.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.RetrievedRouteNumbers;
import com.BRADALOR.Common.Http.RouteNumber;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.HOS.DaySummary;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveRouteNumbersWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ShippingInfoActivity extends BaseTPMobileActivity implements iFeedbackSink, AdapterView.OnItemClickListener
{
	/**
	 * Caps every text input here at 50 characters, including the manifest prompt.
	 */
	private static final int MAX_LENGTH_INPUT_ROUTE_NUMBER = 50;
	/**
	 * Item ids of the two menu options; onItemClick switches on these, not on the list position.
	 */
	private static final int OPT_INPUT_MANIFEST = 0;
	private static final int OPT_INPUT_ROUTE_NUMBER = 1;
	/**
	 * Result ids a route list screen hands back to postProcessRouteNumbersList: a picked number,
	 * try again, or free input.
	 */
	private static final int LISTID_NUMBER = 0;
	private static final int LISTID_RETRY = 1;
	private static final int LISTID_INPUT = 2;
	/**
	 * Request codes for the screens this activity starts; onActivityResult tells the replies apart
	 * only by these values.
	 */
	private static final int REQUEST_MANIFEST_INPUT = 12289;
	private static final int REQUEST_ROUTE_NUMBER_INPUT = 12290;
	private static final int REQUEST_ROUTE_NUMBER_PARTIAL_INPUT = 12291;
	private static final int REQUEST_ROUTE_NUMBER_VALIDATION = 12292;
	private static final int REQUEST_ROUTE_NUMBER_INPUT_ERROR = 12293;
	private static final int REQUEST_ROUTE_NUMBER_MESSAGE_BOX = 12294;
	private static final int REQUEST_ROUTE_NUMBER_LIST = 12295;
	private static final int REQUEST_ROUTE_NUMBER_FREE_INPUT = 12296;
	
	private static final int REQUEST_WAIT_SCREEN = 12297;

	private OptionListAdapter m_optionListAdapter;
	private List<OptionListItem> m_optList;
	
	private ModHOS hosCfg;
	private DaySummary m_summ = null;
	private RouteNumber m_selectedRoute;
	private EventsLog m_mevLog;
	private DTDateTime m_summaryDate = null;
	/**
	 * Last partial search text, kept so that each new partial prompt is prefilled with it and the
	 * no-match message can quote it.
	 */
	private String m_input;
	/**
	 * Kept so that a cancelled wait screen can cancel the running search.
	 */
	private RetrieveRouteNumbersWorker retrieveRouteNumbersWorker;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_layout);
        initialize();
        initOptionList();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item's own id is used, so the switch works whichever options the menu mode left in
		// the list.
		int itemId = m_optList.get(position).getItemId();
		
		switch (itemId) {
	    case OPT_INPUT_MANIFEST:
	    	showManifestInputScreen();
	    	break;
	    case OPT_INPUT_ROUTE_NUMBER:
	    	showRouteNumberInputScreen();
	    	break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Manifest input and plain route input close the activity whatever the result, so a cancel
		// also ends the whole flow.
		if (requestCode == REQUEST_MANIFEST_INPUT) {
			if (resultCode == Activity.RESULT_OK) {
				postProcessManifestInputScr(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			}
			close(null);
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_PARTIAL_INPUT) {
			// A cancelled partial prompt ends the flow with no route recorded.
			if (resultCode == Activity.RESULT_OK)
				postProcessPartialInput(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			else 
				close(null);
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_VALIDATION) {
			// Going back from the confirm prompt returns to the partial search prompt instead of
			// closing.
			if (resultCode == Activity.RESULT_OK)
				postProcessValidation(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			else
				inputPartOfRouteNumber();
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_INPUT_ERROR) {
			// Only result code 61809 reopens route entry; any other reply leaves the menu showing.
			if (resultCode == 61809)
				showRouteNumberInputScreen();
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_MESSAGE_BOX) {
			inputPartOfRouteNumber();
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_LIST) {
			if (resultCode == Activity.RESULT_OK) {
				// The dataString is split on commas and must hold the route number and then its
				// integer id: "A12,7" gives route A12 with id 7. An OK reply with no itemId extra
				// counts as try again.
				if (data != null && data.hasExtra("com.BRADALOR.tpMobile.Common.Forms.itemId")) {
					String[] args = TextUtils.split(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.dataString"), ",");
					if (args.length > 1) {
						RouteNumber route = new RouteNumber();
						route.setRouteNumber(args[0]);
						route.setId(Integer.parseInt(args[1]));
						postProcessRouteNumbersList(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", 0), route);
					}
				}
				else {
					postProcessRouteNumbersList(LISTID_RETRY, null);
				}
			}
			else if (resultCode == 1) {
				postProcessRouteNumbersList(LISTID_INPUT, null);
			}
			else {
				inputPartOfRouteNumber();
			}
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_FREE_INPUT) {
			if (resultCode == Activity.RESULT_OK)
				postProcessFreeInput(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			else
				close(null);
		}
		else if (requestCode == REQUEST_ROUTE_NUMBER_INPUT) {
			if (resultCode == Activity.RESULT_OK) {
				postProcessRouteNumberInputScr(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			}
			close(null);
		}
		else if (requestCode == REQUEST_WAIT_SCREEN) {
			// Only a cancelled wait screen stops the worker; the normal close of the wait screen
			// happens in postProcessRouteNumbersRequest.
			if (resultCode == Activity.RESULT_CANCELED) {
				this.retrieveRouteNumbersWorker.cancel(true);
			}
		}
	}
	
	@Override
	public int onFeedback(int type, String message, boolean success, Object object) {
		// Any other type-6 message ends the flow with no route; other feedback types are ignored.
		if (type == 6) {
			if (message.equals("req_route_numbers")) {
				postProcessRouteNumbersRequest(success, object);
			}
			else {
				close(null);
			}
		}
		return 0;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initialize() {
		m_optList = new ArrayList<OptionListItem>();
		hosCfg = Config.getInstance().HOS;
		m_selectedRoute = new RouteNumber();
		m_mevLog = TPMGlobals.getEventsLog();
		m_summ = new DaySummary();
		// The summary is built for the local date-time taken once, at creation.
		m_summaryDate = TPMGlobals.toLocal(new DTDateTime());
		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null) {
			overlay.getBackground().setDither(true);
		}
		TextView title = (TextView) findViewById(R.id.list_title);
		ListView list = (ListView) findViewById(R.id.list);
		// Overscroll header and footer setters are used only from Gingerbread on, hence the
		// version check.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
				list.setOverscrollHeader(null);
				list.setOverscrollFooter(null);
		}
		if (title != null) {
			title.setText(R.string.shipping_info_option_title);
		}
		m_optionListAdapter = new OptionListAdapter(this, R.layout.common_list_multiple_item, android.R.id.text1, m_optList);
		if (list != null) {
			list.setOnItemClickListener(this);
			list.setAdapter(m_optionListAdapter);
			list.setOnItemClickListener(this);
		}
	}

	/**
	 * The odometer is 0 when no AVL data is held. Any exception is logged and swallowed, so the
	 * menu is still built from whatever the summary then holds.
	 */
	private void calculateSummary() {
		float odom = 0;
		try {
			AVLData avl = TPMGlobals.getLastAVLData();
			if(avl != null)
				odom = avl.getOdometer();
			
			m_summ.calculate(m_mevLog, m_summaryDate, odom, TPMGlobals.getLinkedRT().getRTAddress());
		}
		catch (Exception e) {
			SysLog.add(e, "calculateSummary");
		}
	}
	
	private void initOptionList() {
		if (m_optList == null)
			m_optList = new ArrayList<OptionListItem>();
		calculateSummary();
		String data;
		// The manifest option is added when isBitValueSet holds for 1, and the route option when
		// it holds for 2; if neither holds, the list stays empty.
		if (NumUtils.isBitValueSet(hosCfg.getShipInfoMenuMode(), 1))
		{			
			// The second line shows the current value, or the undefined text when the summary has
			// none.
			if(isMainfestEmpty(m_summ.getManifest())) 
				data = getString(R.string.shipping_info_option_undefined);
			else 
				data = m_summ.getManifest();
				
			OptionListItem option = new OptionListItem(
					OPT_INPUT_MANIFEST, 
					getString(R.string.shipping_info_option_enter_manifest_no), data);
			option.setTwoLineMode(true);
			m_optList.add(option);
		}
		if (NumUtils.isBitValueSet(hosCfg.getShipInfoMenuMode(), 2))
		{
			if(isMainfestEmpty(m_summ.getRouteNumber())) 
				data = getString(R.string.shipping_info_option_undefined);
			else
				data = m_summ.getRouteNumber();
			
			OptionListItem option = new OptionListItem(OPT_INPUT_ROUTE_NUMBER
					, getString(R.string.shipping_info_option_enter_route_number)
					, data);
			option.setTwoLineMode(true);
			m_optList.add(option);
		}

		// Items were added to the same list object the adapter already holds, so it only needs a
		// refresh.
		if (m_optionListAdapter != null)
			m_optionListAdapter.notifyDataSetChanged();
	}

	/**
	 * Treats null, empty, and the localised none text of the daily summary as no value; route
	 * numbers are checked the same way.
	 */
	private boolean isMainfestEmpty(String str) {
		return ((TextUtils.isEmpty(str) || str.equals(getString(R.string.hos_daily_summary_none))));		
	}

	private void postProcessManifestInputScr(String input)
	{
		String textInput = input;
		// Blank input records no manifest event.
		if(StrUtils.hasContent(textInput))
			EventUtils.createManifestEvent(m_mevLog, textInput);
	}
	
	private void postProcessPartialInput(String input) {
		m_input = input;
		// Empty text opens the prompt again instead of searching.
		if (m_input.length() > 0) {
			try {
				// The wait screen opens before the worker starts. The worker's reply lands in
				// onFeedback, which then closes the wait screen.
				showWaitScreen(null
				, getString(R.string.shipping_info_option_enter_route_number_wait_title)
				, getString(R.string.shipping_info_option_enter_route_number_wait_msg)
				, REQUEST_WAIT_SCREEN);
				retrieveRouteNumbersWorker = new RetrieveRouteNumbersWorker(this, TPMGlobals.getDriverID(), m_input);
				retrieveRouteNumbersWorker.execute();
			} 
			catch (Exception e) {
				// If starting the search fails, an error screen is shown, and its reply comes back
				// as REQUEST_ROUTE_NUMBER_INPUT_ERROR.
				SysLog.add(e, "postProcessPartialInput");
				showErrorMessageAndRetry(getString(R.string.shipping_info_option_enter_route_number_error_title)
				, getString(R.string.shipping_info_option_enter_route_number_error_msg)
				, REQUEST_ROUTE_NUMBER_INPUT_ERROR);				
			}
		}
		else {
			inputPartOfRouteNumber();
		}
	}
	
	private void postProcessRouteNumbersRequest(boolean success, Object object) {
		// Closes the wait screen first, whatever the outcome.
		finishActivity(REQUEST_WAIT_SCREEN);
		// A null result ends the flow with no route.
		if (object == null) {
			close(null);	
		}
		else {
			RetrievedRouteNumbers result = (RetrievedRouteNumbers)object;
			// Exactly one match goes straight to the confirm prompt; two or more go to a pick
			// list.
			if (success && result.size() > 0) {
				if (result.size() == 1) {
					m_selectedRoute = result.elementAt(0);
					validateRouteNumber();
				}
				else {
					showRouteNumbersList(result);
				}
			}
			else if (result.getStatus() == 2) {
				showErrorMessage(getString(R.string.msg_warn_txt)
					, getString(R.string.shipping_info_option_enter_route_number_too_many_matches_msg)
						+ "\n"
					+ getString(R.string.shipping_info_option_refine_input)
					, REQUEST_ROUTE_NUMBER_MESSAGE_BOX);
			}
			else {
				askTryAgainOrInput();
			}
		}
	}
	
	private void postProcessValidation(String input) {
		String route = input;
		// The confirmed text needs at least 2 characters. It replaces the matched number but keeps
		// the matched id, so editing "A12" (id 7) to "A13" records A13 with id 7.
		if (route.length() >= 2) {
			m_selectedRoute.setRouteNumber(route);
			close(m_selectedRoute);
		}
		else {
			inputPartOfRouteNumber();
		}
	}
	
	/**
	 * Unknown ids fall back to the partial prompt, as a retry would.
	 */
	private void postProcessRouteNumbersList(int resultId, RouteNumber route) {
		switch (resultId) {
		case LISTID_NUMBER:
			m_selectedRoute = route;
			close(m_selectedRoute);
			break;
		case LISTID_RETRY:
			inputPartOfRouteNumber();
			break;
		case LISTID_INPUT:
			freeInput();
			break;
		default:
			inputPartOfRouteNumber();
		}
	}
	
	private void postProcessFreeInput(String input) {
		String textInput = input;
		// Two or more characters record the text in a fresh RouteNumber, dropping any id from the
		// search; shorter text closes with nothing recorded.
		if (textInput.length() >= 2) {
			m_selectedRoute = new RouteNumber();
			m_selectedRoute.setRouteNumber(textInput);
			close(m_selectedRoute);
		}
		else {
			close(null);
		}
	}
	
	private void postProcessRouteSelection(RouteNumber formResults)
	{
		// A null result or a blank route number records no event.
		if(formResults != null) {
			if(StrUtils.hasContent(formResults.getRouteNumber()))
				EventUtils.createRouteNumberEvent(m_mevLog, formResults.getRouteNumber(), formResults.getId());
		}
	}

	private void postProcessRouteNumberInputScr(String input)
	{
		// Plain input has no id from a search, so the event carries 0.
		if(StrUtils.hasContent(input))
			EventUtils.createRouteNumberEvent(m_mevLog, input, 0L);
	}
	
	private void showManifestInputScreen() {
		TextInputConfig inputCfg = new TextInputConfig();
		inputCfg.setTitle(getString(R.string.shipping_info_option_enter_manifest_no_title));
		inputCfg.setPrompt(getString(R.string.shipping_info_option_enter_manifest_no_prompt));
		inputCfg.setDefault(null);
		inputCfg.setSelectCaption(getString(R.string.btn_ok));
		inputCfg.setCancelCaption(getString(R.string.btn_cancel));
		inputCfg.setAllowCharacters(true);
		inputCfg.setMinLength(1);
		inputCfg.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);
		buildTextInputScreen(inputCfg, REQUEST_MANIFEST_INPUT);
	}
	
	private void showRouteNumberInputScreen() {
		// With route inventory on, the typed text is a search term; otherwise it is recorded
		// exactly as typed.
		if (Config.getInstance().HOS.isRouteInventory()) {
			inputPartOfRouteNumber();
		}
		else {
			TextInputConfig inputCfg = new TextInputConfig();
			inputCfg.setTitle(getString(R.string.shipping_info_option_enter_route_number_title));
			inputCfg.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
			inputCfg.setDefault(null);
			inputCfg.setSelectCaption(getString(R.string.btn_ok));
			inputCfg.setCancelCaption(getString(R.string.btn_cancel));
			inputCfg.setAllowCharacters(true);
			inputCfg.setMinLength(1);
			inputCfg.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);
			buildTextInputScreen(inputCfg, REQUEST_ROUTE_NUMBER_INPUT);
		}
	}
	
	private void inputPartOfRouteNumber() {
		String input = StrUtils.notNullStr(m_input);
		TextInputConfig inputCfg = new TextInputConfig();
		inputCfg.setTitle(getString(R.string.shipping_info_option_enter_route_number_selection_title));
		inputCfg.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
		inputCfg.setHint(getString(R.string.shipping_info_option_enter_route_number_selection_hint));
		// Prefilled with the last search text, so a retry can be edited rather than typed again.
		inputCfg.setDefault(input);
		inputCfg.setSelectCaption(getString(R.string.btn_ok));
		inputCfg.setCancelCaption(getString(R.string.btn_cancel));
		inputCfg.setAllowCharacters(true);
		inputCfg.setMinLength(1);
		inputCfg.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);
		buildTextInputScreen(inputCfg, REQUEST_ROUTE_NUMBER_PARTIAL_INPUT);
	}
	
	private void validateRouteNumber() {
		String input = StrUtils.notNullStr((m_selectedRoute != null ? m_selectedRoute.getRouteNumber() : ""));
		TextInputConfig inputCfg = new TextInputConfig();
		inputCfg.setTitle(getString(R.string.shipping_info_option_enter_route_number_title));
		inputCfg.setPrompt(getString(R.string.shipping_info_option_enter_route_number_confirm_prompt));
		inputCfg.setHint(null);
		inputCfg.setDefault(input);
		inputCfg.setSelectCaption(getString(R.string.btn_ok));
		// Back rather than cancel, because cancelling here returns to the partial prompt.
		inputCfg.setCancelCaption(getString(R.string.btn_back));
		inputCfg.setAllowCharacters(true);
		inputCfg.setMinLength(1);
		inputCfg.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);
		buildTextInputScreen(inputCfg, REQUEST_ROUTE_NUMBER_VALIDATION);
	}
	
	private void showRouteNumbersList(RetrievedRouteNumbers list) {
		List<OptionListItem> numberList = new ArrayList<OptionListItem>();
		Enumeration<RouteNumber> nums = list.elements();
		RouteNumber num;
		while (nums.hasMoreElements()) {
			num = nums.nextElement();
			// Entries without a route number are left out. Every item gets id 0, so a pick comes
			// back as LISTID_NUMBER.
			if (num != null && StrUtils.hasContent(num.getRouteNumber())) {
				numberList.add(new OptionListItem(0, num.getRouteNumber(), num.toString()));
			}
		}
		OptionListConfig cfg = new OptionListConfig(getString(R.string.shipping_info_option_enter_route_number_list_title), numberList);
		cfg.setButtonMode(2);
		cfg.setAdditionalButtonCaption(getString(R.string.shipping_info_option_free_input));
		cfg.setButtonCaption(getString(R.string.shipping_info_option_try_again));
		showListScreen(cfg, REQUEST_ROUTE_NUMBER_LIST);
	}
	
	private void askTryAgainOrInput() {
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		// A single line with item id 1 quotes the search text; the reply goes through the same
		// REQUEST_ROUTE_NUMBER_LIST handling as the pick list.
		items.add(new OptionListItem(1, 
				String.format(getString(R.string.shipping_info_option_enter_route_number_no_match_msg), m_input))
				);
		OptionListConfig cfg = new OptionListConfig(getString(R.string.msg_warn_txt), items);
		cfg.setButtonMode(2);
		cfg.setAdditionalButtonCaption(getString(R.string.shipping_info_option_free_input));
		cfg.setButtonCaption(getString(R.string.shipping_info_option_try_again));
		cfg.setClickable(false);
		cfg.setShowDivider(false);
		showListScreen(cfg, REQUEST_ROUTE_NUMBER_LIST);
	}
	
	private void freeInput() {
		// Prefilled with the last selected route number, or empty when none is set.
		String input = StrUtils.notNullStr((m_selectedRoute != null ? m_selectedRoute.getRouteNumber() : ""));
		TextInputConfig inputCfg = new TextInputConfig();
		inputCfg.setTitle(getString(R.string.shipping_info_option_enter_route_number_free_input));
		inputCfg.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
		inputCfg.setDefault(input);
		inputCfg.setSelectCaption(getString(R.string.btn_ok));
		inputCfg.setCancelCaption(getString(R.string.btn_cancel));
		inputCfg.setAllowCharacters(true);
		inputCfg.setMinLength(1);
		inputCfg.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);
		buildTextInputScreen(inputCfg, REQUEST_ROUTE_NUMBER_FREE_INPUT);
	}
	
	private void close(RouteNumber result) {
		// Records the route event first, then always finishes with RESULT_OK, even when nothing
		// was entered, so the caller cannot tell a cancel from a save by the result code.
		postProcessRouteSelection(result);
		setResult(Activity.RESULT_OK);
		finish();
	}
}

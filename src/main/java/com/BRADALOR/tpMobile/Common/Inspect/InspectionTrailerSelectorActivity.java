/*
 * Runs a chain of screens that picks a trailer for an inspection and hands it back to the caller
 * in the result intent. Each step opens a list, text input, message or wait screen under its own
 * request code. onActivityResult routes each returning screen to a postProcess method, which picks
 * the next screen. A name or plate search runs in RetrieveTrailersWorker, and its answer comes
 * back through onFeedback. The trailer type and the last search mode and text are kept between
 * steps, and close sets the activity result and finishes.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.BRADALOR.Common.Http.RetrievedTrailers;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveTrailersWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class InspectionTrailerSelectorActivity extends BaseTPMobileActivity implements iFeedbackSink {
	/**
	 * Extra key under which close stores the chosen Trailer, only when the result is RESULT_OK.
	 */
	public static final String KEY_SELECTED_TRAILER = "com.BRADALOR.tpMobile.Common.Inspect.selectedTrailer";
	
	/**
	 * Request codes let onActivityResult tell which screen returned, so all eight values must stay
	 * distinct.
	 */
	private static final int REQUEST_MESSAGE_BOX = 61521;
	private static final int REQUEST_TRAILER_TYPE = 61522;
	private static final int REQUEST_TRAILER_SELECTION_METHOD = 61523; 
	private static final int REQUEST_TRAILER_NAME_INPUT = 61524;
	private static final int REQUEST_TRAILER_PLATE_INPUT = 61525;
	private static final int REQUEST_TRAILER_LISTT = 61526;
	private static final int REQUEST_INPUT_TRAILER = 61527;
	private static final int REQUEST_WAIT_SCREEN = 61520;

	/**
	 * Outcomes of the trailer list screen handled by postProcessTrailerList. Every trailer row
	 * carries LISTID_TRAILER, while RETRY and METHOD are chosen by onActivityResult from how the
	 * list screen was closed.
	 */
	private static final int LISTID_TRAILER = 1;
	private static final int LISTID_RETRY = 2;
	private static final int LISTID_METHOD = 3;
	
	/**
	 * Item ids of the selection method menu, dispatched by postProcessSelectionMethodMenu; the
	 * menu's display order does not depend on these values.
	 */
	private static final int ID_LABEL = 0;
	private static final int ID_SELMETHOD_UNLISTED = 1;
	private static final int ID_SELMETHOD_NAME = 2;
	private static final int ID_SELMETHOD_PLATE = 3;
	
	/**
	 * 0 means general trailer and 1 means chassis, as offered by askForTrailerType. It feeds the
	 * search worker, the screen labels and manually entered trailers.
	 */
	private int m_trailerType;
	
	// Outgoing info
	private Trailer m_selectedTrailer;
	
	// Temp info
	private boolean m_lastMethodIsName = true;
	/**
	 * Last search text. postProcessPartialInput keeps only one of name or plate non-empty, so the
	 * worker searches by one criterion, and inputNameOrPlate reuses it as the prefilled value.
	 */
	private String m_lastName = "";
	private String m_lastPlate = "";
	
	public InspectionTrailerSelectorActivity() {
		m_trailerType = 0;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The first screen opens right away; the activity shows nothing of its own.
		startTrailerSelection();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Waiting screen should not finish.
		if (requestCode == REQUEST_WAIT_SCREEN) {
		} else if (requestCode == REQUEST_MESSAGE_BOX) {
			// Closing an error or too-many-matches message always returns to the method menu
			// rather than ending the flow.
			showSelectionMethodMenu();
		} else if (requestCode == REQUEST_TRAILER_TYPE) {
			if (resultCode == RESULT_OK) {
				// The chosen option id comes back in the itemId extra; a missing extra reads as 0,
				// the general trailer type.
				postProcessTrailerTypeSelection(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", 0));
			} else {
				close(false);
			}
		} else if (requestCode == REQUEST_TRAILER_SELECTION_METHOD) {
			if (resultCode == RESULT_OK) {
				postProcessSelectionMethodMenu(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", 0));
			} else {
				close(false);
			}
		} else if (requestCode == REQUEST_TRAILER_NAME_INPUT) {
			if (resultCode == RESULT_OK) {
				postProcessPartialInput(true, data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			} else {
				// Cancelling a name or plate input goes back to the method menu instead of closing
				// the activity.
				showSelectionMethodMenu();
			}
		} else if (requestCode == REQUEST_TRAILER_PLATE_INPUT) {
			if (resultCode == RESULT_OK) {
				postProcessPartialInput(false, data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"));
			} else {
				showSelectionMethodMenu();
			}
		} else if (requestCode == REQUEST_TRAILER_LISTT) {
			if (resultCode == RESULT_OK) {
				// An OK result without an itemId extra did not come from a trailer row, so it is
				// treated as a request to choose another method.
				if (data != null && data.hasExtra("com.BRADALOR.tpMobile.Common.Forms.itemId")) {
					postProcessTrailerList(data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", LISTID_TRAILER), 
						data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.dataString"));
				} else {
					postProcessTrailerList(LISTID_METHOD, null);
				}
			} else if (resultCode == 1) {
				// Result code 1 comes from the list's extra button, which is captioned retry in
				// showTrailerList.
				postProcessTrailerList(LISTID_RETRY, null);
			} else {
				// Any other result reopens the last input mode, prefilled with the previous search
				// text.
				inputNameOrPlate(m_lastMethodIsName);
			}
		} else if (requestCode == REQUEST_INPUT_TRAILER) {
			if (resultCode == RESULT_OK) {
				postProcessManualInput(data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput"), 
					data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInputOptional"));
			} else {
				close(false);
			}
		}
	}

	/**
	 * Callback from RetrieveTrailersWorker. Type 6 with "req_trailers" carries the search result,
	 * any other type-6 message cancels the flow, other types are ignored, and the return value is
	 * always 0.
	 */
	public int onFeedback(int type, String message, boolean success, Object object) {
		int retval = 0;
		
		if (type == 6) {
			if (message.equals("req_trailers")) {
				postProcessTrailersRequest(success, object);
			} else {
				close(false);
			}
		}
			
		return retval;
	}
	
	private void startTrailerSelection() {
		askForTrailerType();
	}
	
	private void askForTrailerType() {
		// The type menu appears only when extended types exist; otherwise m_trailerType keeps its
		// initial 0.
		if (TrailerTypes.hasExtendedTypes()) {
			// Create option list with two options.
			List<OptionListItem> optList = new ArrayList<OptionListItem>();
			optList.add(new OptionListItem(
				0, 
				getString(R.string.inspection_hos_trailer_type_general_traile), null));
			optList.add(new OptionListItem(
				1, 
				getString(R.string.inspection_hos_trailer_chassis), null));
		
			OptionListConfig config = new OptionListConfig(
				getString(R.string.inspection_hos_trailer_type_title), 
				optList);
			
			showListScreen(config, REQUEST_TRAILER_TYPE);
		} else {
			selectOrEnter();
		}
	}
	
	private void postProcessTrailerTypeSelection(int id) {
		// An unknown id leaves the current type unchanged and still moves on.
		switch (id) {
		case 0 : {
			m_trailerType = 0;
			break;
		}
		case 1 : {
			m_trailerType = 1;
			break;
		}
		default : break;
		}
		
		selectOrEnter();
	}
	
	private void postProcessSelectionMethodMenu(int id) {
		switch (id) {
		case ID_SELMETHOD_UNLISTED : {
			showManualInputScreen();
			break;
		}
		case ID_SELMETHOD_NAME : {
			inputNameOrPlate(true);
			break;
		}
		case ID_SELMETHOD_PLATE : {
			inputNameOrPlate(false);
			break;
		}
		default : break;
		}
	}
	
	/**
	 * The other criterion is cleared so a plate search never carries an old name. Text shorter
	 * than two characters reopens the same input: "A" is asked again, while "AB" starts a search.
	 */
	private void postProcessPartialInput(boolean isName, String partial) {
		m_lastMethodIsName = isName;
		if (isName) {
			m_lastName = partial;
			m_lastPlate = "";
		} else {
			m_lastName = "";
			m_lastPlate = partial;
		}
		
		if (partial.length() >= 2) {
			try {
				// The wait screen opens before the worker starts, and postProcessTrailersRequest
				// closes it when the feedback arrives. If creating or starting the worker throws,
				// the error message leads back to the method menu through REQUEST_MESSAGE_BOX.
				showWaitScreen(null, 
					getString(R.string.inspection_hos_trailer_selector_partial_input_wait_title),
					getString(R.string.waitview_msg_exp), 
					REQUEST_WAIT_SCREEN);
				RetrieveTrailersWorker retrieveTrailers = new RetrieveTrailersWorker(this, 
					TPMGlobals.getDriverID(), m_trailerType, m_lastName, m_lastPlate);
				retrieveTrailers.execute();
			} catch (Exception e) {
				SysLog.add(e, "postProcessPartialInput");
				showMessageAndReturnToSelection(getString(R.string.msg_error_txt), 
					getString(R.string.wait_msg_try));
			}
		} else {
			inputNameOrPlate(isName);
		}
	}
	
	private void postProcessTrailersRequest(boolean success, Object object) {
		// The wait screen is closed first, so every branch below starts from a clean screen stack.
		closeWaitScreen(REQUEST_WAIT_SCREEN);
		
		// A null result cancels the whole selection rather than offering a retry.
		if (object == null) {
			close(false);
		} else {
			RetrievedTrailers trailers = (RetrievedTrailers)object;
			if (!success || trailers.size() == 0) {
				// Status 2: too many matches
				if (trailers.getStatus() == 2) {
					showMessageAndReturnToSelection(
						getString(R.string.shipping_info_option_enter_route_number_too_many_matches_msg), 
						getString(R.string.shipping_info_option_refine_input));
				} else {
					showMessageAndReturnToSelection( 
						getString(R.string.inspection_hos_retrieve_trailer_no_match_warning_title),
						getString(R.string.shipping_info_option_refine_input));
				}
			} else {
				// A single match is taken at once without a list; for example, a search returning
				// one trailer closes with RESULT_OK right away.
				if (trailers.size() == 1) {
					m_selectedTrailer = trailers.elementAt(0);
					close(true);
				} else {
					showTrailerList(trailers);
				}
			}
		}
	}
	
	private void postProcessTrailerList(int id, String data) {
		switch (id) {
		case LISTID_TRAILER : {
			// The list returns the chosen trailer as a string in dataString, and fromString
			// rebuilds the Trailer from it.
			Trailer trailer = new Trailer();
			trailer.fromString(data);
			m_selectedTrailer = trailer;
			close(true);
			break;
		}
		case LISTID_RETRY : {
			inputNameOrPlate(m_lastMethodIsName);
			break;
		}
		case LISTID_METHOD : {
			showSelectionMethodMenu();
			break;
		}
		default : {
			showSelectionMethodMenu();
			break;
		}
		}
	}
	
	private void postProcessManualInput(String trailerName, String plateNumber) {
		// The name is required, but the plate may be empty because the optional plate field allows
		// length 0.
		if (TextUtils.isEmpty(trailerName)) {
			close(false);
		} else {
			m_selectedTrailer = new Trailer(m_trailerType, trailerName, plateNumber);
			close(true);
		}
	}
	
	private void selectOrEnter() {
		// With trailer inventory enabled, the user can search the server; without it, the only
		// path is manual entry.
		if (Config.getInstance().HOS.isTrailerInventory()) {
			showSelectionMethodMenu();
		} else {
			showManualInputScreen();
		}
	}
	
	private void showSelectionMethodMenu() {
		String menuTitle;
		
		List<OptionListItem> optList = new ArrayList<OptionListItem>();
		
		menuTitle = getString(R.string.inspection_hos_trailer_selection_method_title);
		// Name and plate prompts include the lower-case type label, for example the chassis label
		// when type 1 was chosen.
		optList.add(new OptionListItem(ID_SELMETHOD_NAME, 
			getString(R.string.inspection_hos_trailer_selection_method_name, getTrailerLabel())));
		optList.add(new OptionListItem(ID_SELMETHOD_PLATE, 
			getString(R.string.inspection_hos_trailer_selection_method_plate))); 
		optList.add(new OptionListItem(ID_SELMETHOD_UNLISTED, 
			getString(R.string.inspection_hos_trailer_selection_method_unlisted, getTrailerLabel()))); 
			
		OptionListConfig config = new OptionListConfig(menuTitle, optList);
		
		showListScreen(config, REQUEST_TRAILER_SELECTION_METHOD);
	}
	
	private void showManualInputScreen() {
		// Bluetooth is paused before the manual entry screen opens.
		TPMGlobals.pauseBluetooth(1, 0);
		
		TextInputConfig config = new TextInputConfig();
		config.setMinLength(1);
		config.setTitle(getString(
			R.string.inspection_hos_trailer_manual_input_title, 
			TrailerTypes.getTypeLabel(m_trailerType)));
		config.setPrompt(getString(
			R.string.inspection_hos_trailer_manual_input_name_prompt,
			TrailerTypes.getTypeLabel(m_trailerType)));

		// The second field collects the plate number and has a minimum length of 0, so leaving it
		// blank is accepted.
		TextInputConfig optionalConfig = new TextInputConfig();
		optionalConfig.setMinLength(0);
		optionalConfig.setPrompt(getString(R.string.inspection_hos_trailer_manual_input_plate_prompt));
		optionalConfig.setHint(getString(R.string.inspection_hos_trailer_manual_input_plate_hint));
		
		buildTextInputScreen(config, optionalConfig, REQUEST_INPUT_TRAILER);
	}
	
	private void showMessageAndReturnToSelection(String title, String message) {
		showErrorMessage(title, message, REQUEST_MESSAGE_BOX);
	}
	
	private void showTrailerList(RetrievedTrailers trailers) {
		List<OptionListItem> items = new ArrayList<OptionListItem>();
		
		Enumeration<Trailer> e = trailers.elements();
		while (e.hasMoreElements()) {
			Trailer trailer = e.nextElement();
			// Every row uses LISTID_TRAILER as its id and carries the Trailer object, which
			// reaches onActivityResult as dataString.
			items.add(new OptionListItem(LISTID_TRAILER, trailer.getFullName(),
				trailer, Trailer.class));
		}
		
		OptionListConfig config = new OptionListConfig(
			getString(R.string.inspection_hos_retrieve_trailer_trailer_list_title, getTrailerLabel()),
			items);	
			
		// Button mode 2 shows two buttons: the retry button (result code 1) and the new-method
		// button (OK without an item).
		config.setButtonMode(2);
		config.setAdditionalButtonCaption(getString(R.string.btn_retry));	
		config.setButtonCaption(getString(R.string.btn_new_method));
		
		showListScreen(config, REQUEST_TRAILER_LISTT);
	}
	
	private String getTrailerLabel() {
		return TrailerTypes.getTypeLabelLowerCase(m_trailerType);
	}
	
	private void inputNameOrPlate(boolean isName) {
		// Show text input screen
		String defaultValue;
		// Only the stored text for the chosen mode is prefilled, so switching from name to plate
		// starts with an empty field.
		if (isName) {
			defaultValue = m_lastName;
		} else {
			defaultValue = m_lastPlate;
		}
		
		int requestCode;
		if (isName) {
			requestCode = REQUEST_TRAILER_NAME_INPUT;
		} else {
			requestCode = REQUEST_TRAILER_PLATE_INPUT;
		}
		
		String prompt;
		if (isName) {
			prompt = getString(R.string.inspection_hos_trailer_input_name_prompt, getTrailerLabel());
		} else {
			prompt = getString(R.string.inspection_hos_trailer_input_palte_prompt);
		}
		
		TextInputConfig config = new TextInputConfig();
		config.setSelectCaption(getString(R.string.btn_ok));
		config.setTitle(getString(R.string.inspection_hos_trailer_input_nameorplate_title));
		config.setPrompt(prompt);
		config.setHint(getString(R.string.inspection_hos_trailer_input_nameorplate_hint));
		config.setAllowCharacters(true);
		config.setDefault(defaultValue);
		config.setMinLength(1);
		// Input is limited to 1 to 50 characters; postProcessPartialInput also needs at least two
		// before it runs a search.
		config.setMaxLength(50);
		
		buildTextInputScreen(config, requestCode);
	}
	
	private void close(boolean success) {
		Intent intent = new Intent();
		
		// On cancel an empty intent is still set, so callers get a non-null intent without the
		// trailer extra.
		int result = RESULT_CANCELED;
		
		if (success) {
			result = RESULT_OK;
			intent.putExtra(KEY_SELECTED_TRAILER, m_selectedTrailer);
		}
		
		setResult(result, intent);
		finish();
	}
	
}

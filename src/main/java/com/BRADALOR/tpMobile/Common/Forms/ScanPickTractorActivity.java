/*
 * Lets the user pick a truck and returns its Bluetooth address to the caller. On create it reads a
 * mode from the intent extras. It then either lists the trucks already in the fleet or starts a
 * discovery worker behind a wait screen. Results come back through onFeedback, which dispatches on
 * the command ID to refill m_itemList and refresh the adapter built over that same vector. Tapping
 * a row finishes with RESULT_LOCK_BT_TRUCK_ADDRESS and the address under KEY_BLUETOOTH_ADDRESS. In
 * direct-list mode the back button finishes with RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Scan truck activity. will scan truck by bluetooth and provide pick truck in a list.
 * 
 */
public class ScanPickTractorActivity extends BaseTPMobileActivity implements iFeedbackSink {

	/**
	 * result to lock the BT address. you can get the address from the result intent
	 */
	public static final int RESULT_LOCK_BT_TRUCK_ADDRESS = 0x00000001;

	/**
	 * the key for the return value
	 */
	public static final String KEY_BLUETOOTH_ADDRESS = "com.BRADALOR.tpMobile.Common.Forms.btaddress";

	/**
	 * Intent extra key holding one of the MODE_ values; when the key is absent, or there are no
	 * extras at all, initialize falls back to MODE_SCAN_TRUCK.
	 */
	public static final String KEY_MODE = "com.BRADALOR.tpMobile.Common.Forms.mode";

	public static final int MODE_SCAN_TRUCK = 0x00000000;

	public static final int MODE_LIST_TRUCK = 0x00000001;

	/**
	 * Lists fleet trucks only: the scan button is hidden, and the list button becomes a back
	 * button that cancels.
	 */
	public static final int MODE_LIST_TRUCK_DIRECTLY = 0x00000002;

	/**
	 * the request code for wait screen. will finish it when need.
	 */
	private static final int REQUEST_WAIT_SCREEN = 0x0000f060;

	/**
	 * the request code for error box.
	 */
	private static final int REQUEST_ERROR = 0x0000f061;
	
	private int m_mode;

	/**
	 * Renders m_itemList directly, so any change to that vector appears only after
	 * notifyDataSetChanged in showScanListView.
	 */
	private ArrayAdapter<OneItem> m_adapter;

	private Vector<OneItem> m_itemList;
	
	// Enumeration to iterate through the address keys
	private Enumeration<String> m_addressEnum;

	/**
	 * Set at each scan from the demo or emulator globals; addToItemList uses it to thin the
	 * discovered list at random.
	 */
	private boolean m_isDemo;

	private static final String COM_LIST_TRUCK = "listtruck";
	
	/**
	 * One list row: the ArrayAdapter shows toString as the row text, and getaddr gives the address
	 * returned when the row is picked.
	 */
	private class OneItem {
		public String m_text;

		private String m_addr;

		@Override
		public String toString() {
			return StrUtils.notNullStr(m_text);
		}

		public OneItem(String text, String addr) {
			m_text = text;
			m_addr = addr;
		}

		public String getaddr() {
			return m_addr;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_scan);

		initialize();

		// Must run after initialize, because the list path ends by refreshing m_adapter.
		if (m_mode == MODE_LIST_TRUCK || m_mode == MODE_LIST_TRUCK_DIRECTLY) {
			listTruck();
		} else {
			scanTruck();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the wait screen if a scan is still showing it when this activity goes away.
		finishActivity(REQUEST_WAIT_SCREEN);
	}

	@Override
	public int onFeedback(int whatHappened, String commandID, boolean result, Object objResult) {
		// 6: worker finished
		if (whatHappened == 6) {
			// The discover command fills the list from the Bluetooth discovery results, and the
			// demo command fills it from the fleet's stored addresses; the list command only
			// refreshes the view.
			if (commandID.equals("com.BRADALOR.tpMobile.Worker.discovertruck")) {
				processDiscoverTruckFeedback(result, objResult);
			} else if (commandID.equals("com.BRADALOR.tpMobile.Worker.discovertruckdemo")) {
				processScanTruckFeedback(result, objResult);
			} else if (commandID.equals(COM_LIST_TRUCK)) {
				processListTruckFeedback(result, objResult);
			}
		}
		return 0;
	}

	@TargetApi(9)
	private void initialize() {

		m_itemList = new Vector<OneItem>();

		m_mode = MODE_SCAN_TRUCK;

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			m_mode = bd.getInt(KEY_MODE, MODE_SCAN_TRUCK);
		}

		TextView titleTxtView = (TextView) findViewById(R.id.scan_tractor_title);

		ListView list = (ListView) findViewById(R.id.bt_scan_list);
		// The @TargetApi annotation only quiets the lint check; this runtime test keeps the
		// overscroll calls off older platforms.
		if (Build.VERSION.SDK_INT >= 9){
			list.setOverscrollHeader(null);
			list.setOverscrollFooter(null);
		}
		
		Button scanTur = (Button) findViewById(R.id.btn_bt_scan_again);
		Button listTur = (Button) findViewById(R.id.btn_bt_list);
		
		View overlay = findViewById(R.id.gradient_overlay);
		if(overlay != null){
			overlay.getBackground().setDither(true);
		}
				
		if (m_mode == MODE_LIST_TRUCK_DIRECTLY) {
			scanTur.setVisibility(View.GONE);
			listTur.setText(R.string.btn_back);
			titleTxtView.setText(R.string.list_truck_title);
		}

		if (scanTur != null) {
			scanTur.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scanTruck();
				}
			});
		}

		if (listTur != null) {
			listTur.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (m_mode == MODE_LIST_TRUCK_DIRECTLY) {
						// back directly, do nothing
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else {
						listTruck();
					}

				}
			});
		}

		if (list != null) {

			m_adapter = new ArrayAdapter<OneItem>(this, R.layout.common_list_item, android.R.id.text1, m_itemList);
			list.setAdapter(m_adapter);

			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View line, int pos, long index) {
					// The row position indexes m_itemList directly, because the adapter was built
					// over that same vector.
					OneItem bt = m_itemList.get(pos);
					selectBtAddress(bt.getaddr());
				}
			});
		}

	}
	private static void sendFeedback(iFeedbackSink caller, String commandID) { 
		
		if(caller != null){
			// Called synchronously, so the list command's feedback runs before listTruck returns.
			caller.onFeedback(6, commandID, true, null);
		}
		
	}

	private void processDiscoverTruckFeedback(boolean result, Object objResult) {
		// The wait screen is closed before either outcome, so the list or the error box is not
		// left behind it.
		finishActivity(REQUEST_WAIT_SCREEN);
		if (result) {
			m_addressEnum = BTDiscovery.DiscoveredAddresses.elements();		
			addToItemList(m_addressEnum);
			showScanListView();
		} else {
			showErrorMessage(getString(R.string.common_warning_title),
					getString(R.string.btwait_busy_msg),REQUEST_ERROR);
		}
	}

	private void processScanTruckFeedback(boolean result, Object objResult) {
		finishActivity(REQUEST_WAIT_SCREEN);
		// fill in demo trucks
		m_addressEnum = Fleet.getInstance().getBdAddresses();		
		addToItemList(m_addressEnum);
		showScanListView();
	}

	private void processListTruckFeedback(boolean result, Object objResult) {
		showScanListView();
	}
	
	private void showScanListView() {
		m_adapter.notifyDataSetChanged();
	}

	private void addItem(OneItem item) {
		if (item != null) {
			m_itemList.add(item);
		}
	}

	private void addItem(String name, String addr) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(addr)) {
			OneItem item = new OneItem(name, addr);
			addItem(item);
		}
	}

	private void clearItemList() {
		m_itemList.clear();
	}

	private void selectBtAddress(String btAddress) {
		Intent result = new Intent();
		result.putExtra(KEY_BLUETOOTH_ADDRESS, btAddress);
		setResult(RESULT_LOCK_BT_TRUCK_ADDRESS, result);
		finish();
	}

	private void scanTruck() {

		// Recomputed at each scan, so addToItemList sees the flag of the latest scan.
		m_isDemo = TPMGlobals.isDemo() || TPMGlobals.isEmulator();

		// show wait screen
		showWaitScreen(null, getString(R.string.shell_option_scan_truck_title),
				getString(R.string.shell_option_scan_truck_msg), REQUEST_WAIT_SCREEN);

		// start listening
		DiscoverTruckWorker discoverTruck = new DiscoverTruckWorker(this, 60);
		// The worker is given this activity and the demo flag as its one argument.
		discoverTruck.execute(new Boolean[] { m_isDemo });

	}

	private void listTruck() {
		clearItemList();
		if(Fleet.getInstance().getFleetSize() > 0){
			// Keyed by full name, so two addresses with the same name collapse into one entry
			// holding the last address put.
			Hashtable<String, String> h = new Hashtable<String, String>();
			Enumeration<String> e = Fleet.getInstance().getBdAddresses();
			while(e.hasMoreElements()){
				String addr = e.nextElement();
				String s = Fleet.getInstance().getTractorFullName(addr);
				h.put(s, addr);
			}
			e = h.keys();
			
			Vector<String> v = new Vector<String>();			
			while(e.hasMoreElements()){
				String s = e.nextElement();
				// Insertion sort by name: a name at or above the last one is appended; otherwise
				// it goes before the first name it does not exceed. For keys B, A, C: [B], then A
				// goes to index 0 giving [A, B], then C is appended giving [A, B, C].
				if(v.isEmpty()||s.compareTo(v.lastElement())>=0){
					v.addElement(s);
				}else{
					for(int i=0; i<v.size(); i++){
						String t = v.elementAt(i);
						if(s.compareTo(t) <= 0){
							v.insertElementAt(s, i);
							break;
						}
					}
				}
			}
			e = v.elements();
			while(e.hasMoreElements()){
				String s = e.nextElement();
				// Every sorted name came from h, so this lookup always succeeds; addItem still
				// drops rows whose name or address is empty.
				if(h.containsKey(s)){
					String addr = h.get(s);
					addItem(s,addr);
				}
			}
		}
		sendFeedback(this, COM_LIST_TRUCK);
	}

	/**
	 * Rebuilds the list from scratch from the given addresses; a null enumeration leaves it empty.
	 */
	private void addToItemList(Enumeration<String> addressEnum){
		clearItemList();
		
		Random rnd = new Random();
		
		while (addressEnum != null && addressEnum.hasMoreElements()) {
			String bdAddress = addressEnum.nextElement();
			// A name of length zero skips the truck; in demo mode a named truck is kept only when
			// nextInt(10) returns 7, 8 or 9, three chances in ten.
			String tractorFullName = Fleet.getInstance().getTractorFullName(bdAddress);

			// do not show empty or invalid tractor
			if(tractorFullName.length() > 0 && 
					(!m_isDemo || (m_isDemo && rnd.nextInt(10) > 6))){ //make it a little random 
				// don't show duplicates 
				boolean addItem = true;
				// The loop checks every row without stopping early; any match by address marks the
				// truck as a duplicate.
				for(int i = 0; i < m_itemList.size(); i++){
					if(bdAddress.compareTo(m_itemList.elementAt(i).getaddr()) == 0){
						addItem = false;
					}
				}
				if(addItem){
					addItem(tractorFullName, bdAddress);
				}
			}
		}
	}

}

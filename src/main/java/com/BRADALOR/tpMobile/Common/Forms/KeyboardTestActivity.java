/*
 * Key-testing screen that echoes each key event. onKeyDown and onKeyLongPress raise press and
 * long-press counters and call showKeyDetails, which rewrites the labels that initialize set up.
 * Non-system keys are consumed, system keys still reach the base activity, and the Back button
 * closes the screen.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.tpMobile.R;

/**
 * This activity will be used to test keyboard keys
 *
 */
public class KeyboardTestActivity extends BaseTPMobileActivity {
	
	// user interface variables
	private TextView titleView;
	private TextView keyCodeView;
	private TextView keyNameView;
	private TextView keyCharView;
	private TextView gameView;
	private TextView constantView;
	private TextView acceptCancelView;
	private TextView rightLeftView;
	private TextView upDownView;
	
	private Button backButton;
	
    // counts
    private int m_countPress = 0;
    /**
     * Raised once per onKeyLongPress. Only non-system keys start tracking, so only they can
     * produce a long press here.
     */
    private int m_countRepeat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the current view
		setContentView(R.layout.keyboard_test_layout);
		
		// handles rest of external initialization 
		initialize();

		
	
	}
	
	/**
	 * Handle keyboard keys presses
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The count is raised before display, so the title already includes this press.
        // Auto-repeats of a held key also arrive here and add to the total.
        m_countPress++;
        showKeyDetails(keyCode, event);
        if (!event.isSystem()) {
            // Tracking lets a held key reach onKeyLongPress.
            event.startTracking();
            return true;
        }
        // System keys are passed on, so keys such as back keep their normal behaviour after being
        // shown.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        m_countRepeat++;
        showKeyDetails(keyCode, event);
        // Returning the base result leaves the decision to the default long-press handling; the
        // counter is raised either way.
        return super.onKeyLongPress(keyCode, event);
    }

	
	/**
	 * handles setup of all external views
	 */
	private void initialize(){
		
		titleView = (TextView)findViewById(R.id.title);
		keyCodeView = (TextView)findViewById(R.id.key_code);
		keyNameView = (TextView)findViewById(R.id.key_name);
		keyCharView = (TextView)findViewById(R.id.key_char);
		gameView = (TextView)findViewById(R.id.game);
		constantView = (TextView)findViewById(R.id.constant);
		acceptCancelView = (TextView)findViewById(R.id.accept_cancel);
		rightLeftView = (TextView)findViewById(R.id.right_left);
		upDownView = (TextView)findViewById(R.id.up_down);
		
		backButton = (Button)findViewById(R.id.btn_ok);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
       
		// Captions shown until the first key arrives. showKeyDetails replaces all of them except
		// the Back caption.
		titleView.setText("Press a key to test...");
		keyCodeView.setText("Code:");
		keyNameView.setText("Name:");
		keyCharView.setText("Char:");
		gameView.setText("Game:");
		constantView.setText("Constant:");
		acceptCancelView.setText("OK/Ccl:");
		rightLeftView.setText("Right/Left:");
		upDownView.setText("Up/Down:");
		backButton.setText("Back");
	}
	
	/**
	 * Displays key details including key code, name and character
	 */
	public void showKeyDetails(int keyCode, KeyEvent event){
        titleView.setText("Tot:" + m_countPress + ", rpt:" + m_countRepeat + ". Press a key...");
		
		keyCodeView.setText("Code: " + keyCode);
		keyNameView.setText("Name: " + event.getDisplayLabel());
		// Both the name line and the char line show getDisplayLabel, the character printed on the
		// key.
		keyCharView.setText("Chr: " + event.getDisplayLabel());

		String constant = "";
		constantView.setText("Constant: " + constant);
		
		int right = 0;
		int left = 0;	
		// 22 and 21 are KeyEvent's D-pad right and left codes. Each flag is 1 only for its own
		// key, so at most one is set.
		if(keyCode == 22) 	right = 1;
		if(keyCode == 21)	left = 1;
		rightLeftView.setText("Right:" + right + ", Left:" + left);
		
		int up = 0;
		int down = 0;	
		// The same pattern applies to D-pad up (19) and down (20).
		if(keyCode == 19) 	up = 1;
		if(keyCode == 20)	down = 1;
		upDownView.setText("Up:" + up + ", Down:" + down);
		
		acceptCancelView.setText("OK:0, Cancel:0");
	}
}

/*
 * Implements an exit screen that lets the user close the application only after typing the
 * configured exit code. The accept button stays disabled until the input holds non-blank text. On
 * accept, the typed text is compared with the exit code from the shared Config singleton. A match
 * finishes the screen with RESULT_OK. A mismatch shows an error message box and finishes without
 * setting a result. Cancel finishes with RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Shell.Forms;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

public class ExitActivity extends BaseTPMobileActivity {
  private static final String LOG_TAG = "TP3_ExitActivity";
	
  public static final int REQUEST_EXIT_APPLICATION = 0x9001;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.exit);
    
    final Button acceptBtn = (Button) findViewById(R.id.btn_accept);
    Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
    final ClearTextInputView inputView = (ClearTextInputView) findViewById(R.id.clear_input_layout);
    // Entry is capped at ten characters. The view's own filters still decide which characters are
    // accepted.
    inputView.setMaxLength(10);
    inputView.setTextChangedListener(new iTextChangedListener() {
      @Override
      public void onTextChanged(CharSequence s) {
        // The view forwards text that is already trimmed, so a string of spaces arrives empty and
        // keeps the button disabled.
        acceptBtn.setEnabled(!TextUtils.isEmpty(s));
      }
    });
    
    View overlay = findViewById(R.id.gradient_overlay);
    if(overlay != null){
      overlay.getBackground().setDither(true);
    }
    
    // Text set during the input view's initialisation raises no change event, so the button must
    // start disabled explicitly.
    acceptBtn.setEnabled(false);
    acceptBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v(LOG_TAG, "accept btn");

        String exitCode = "";
        // The view's getText returns trimmed text, so leading or trailing spaces never take part
        // in the comparison.
        if(inputView.getText() != null){
          exitCode = inputView.getText().toString();
        }
        
        // The comparison is exact and case-sensitive.
        if(exitCode.equals(Config.getInstance().Shell.getExitCode())){          
          setResult(RESULT_OK);
          finish();
        }else{
          ExitActivity.this.showMessageBox(getString(R.string.exit_app_error_title), getString(R.string.exit_app_error_msg));
          ExitActivity.this.finish();
        }
      }
    });

    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v(LOG_TAG, "cancel btn");
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }
}

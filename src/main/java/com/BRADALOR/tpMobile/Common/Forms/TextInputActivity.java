/*
 * Shows one required text field, plus an optional one when a second config is passed, and returns
 * what was typed. initialize applies each TextInputConfig to its ClearTextInputView. It also
 * attaches a listener that records the field's length and re-checks the OK button.
 * enableOkButtonOnInputLength enables OK only while each shown field meets its minimum length.
 * Both OK and Cancel call setInputResult, so the caller gets the texts and the additional bundle
 * back with either result code.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

/**
 * Common UI for text input. To use this activity, pass in a TextInputConfig as a parcelable extra. The extra
 * key is TextInputActivity.KEY_TEXT_INPUT_CONFIG. e.g.
 * <p>
 * i.putExtra(TextInputActivity.KEY_TEXT_INPUT_CONFIG, config);
 * </p>
 * When finish, will return the input, through the key TextInputActivity.KEY_TEXT_INPUT for input self and
 * TextInputActivity.KEY_TEXT_INPUT_OPTIONAL for optional input.
 *
 */
public class TextInputActivity extends BaseTPMobileActivity {

    /**
     * Replaced by the optional config's minimum whenever that config is present.
     */
    private static final int DEFAULT_OPTIONAL_MIN_LENGTH = 0;

    /**
     * Applies when no config is passed; the main field then needs at least one character.
     */
    private static final int DEFAULT_MIN_LENGTH = 1;

    private ClearTextInputView m_inputLayout;

    private ClearTextInputView m_optional_input_layout;

    /**
     * configuration for text input.
     */
    public static final String KEY_TEXT_INPUT_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";

    public static final String KEY_TEXT_INPUT_CONFIG_OPTIONAL = "com.BRADALOR.tpMobile.Common.Forms.configOptional";

    /**
     * input returned.
     */
    public static final String KEY_TEXT_INPUT = "com.BRADALOR.tpMobile.Common.Forms.textInput";

    /**
     * additional input returned.
     */
    public static final String KEY_TEXT_INPUT_OPTIONAL = "com.BRADALOR.tpMobile.Common.Forms.textInputOptional";

    /**
     * Extra key for a Bundle passed in by the caller and put back into the result under the same
     * key.
     */
    public static final String KEY_TEXT_ADDITIONAL_DATA = "com.BRADALOR.tpMobile.Common.Forms.AdditionalBundle";

    private Button m_btnOK;

    private int m_inputLength = 0;

    private int m_optionalInputLength = 0;

    /**
     * Set only when the optional config is present; until then the OK check ignores the optional
     * length.
     */
    private boolean m_optionInputShown = false;

    private int m_minLength = DEFAULT_MIN_LENGTH;

    private int m_optionalMinLength = DEFAULT_OPTIONAL_MIN_LENGTH;

    private Bundle m_addtionalData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_input_layout);

        initialize();

        View overlay = findViewById(R.id.gradient_overlay);
        if(overlay != null){
            overlay.getBackground().setDither(true);
        }

    }

    private void initialize() {

        m_btnOK = (Button) findViewById(R.id.btn_ok);

        m_inputLayout = (ClearTextInputView) findViewById(R.id.input_layout);

        boolean canCancel = true;

        // Without a config the main field keeps the defaults: minimum length 1, cancel allowed and
        // no change listener, so m_inputLength stays 0.
        TextInputConfig config = getIntent().getParcelableExtra(KEY_TEXT_INPUT_CONFIG);

        m_addtionalData = getIntent().getBundleExtra(KEY_TEXT_ADDITIONAL_DATA);
        
        if (config != null) {

            m_minLength = config.getMinLength();

            canCancel = config.isCancelAllowed();

            TextView titleTxtView = (TextView) findViewById(R.id.title);
            titleTxtView.setText(config.getTitle());

            TextView promptTxtView = (TextView) findViewById(R.id.prompt);
            promptTxtView.setText(config.getPrompt());

            TextView hintTextView = (TextView) findViewById(R.id.hint);
            hintTextView.setText(config.getHint());

            if (TextUtils.isEmpty(config.getHint())) {
                hintTextView.setVisibility(View.GONE);
            }

            m_inputLayout.setDefaultValue(config.getDefault());
            m_inputLayout.setMaxLength(config.getMaxLength());
            m_inputLayout.setAllowCharacters(config.isAllowCharacters());
            m_inputLayout.setOnlyCaps(config.isOnlyCaps());
            m_inputLayout.setDecimalPlaces(config.getDecimalPlaces());
            m_inputLayout.setTextChangedListener(new iTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s) {
                    m_inputLength = s.length();
                    enableOkButtonOnInputLength();
                }
            });

            // The default value was set before the listener was attached, so its length is read
            // here. With minimum 3 and default AB, OK starts disabled at length 2 and enables once
            // a third character is typed.
            m_inputLength = m_inputLayout.getText().length();

            if (!TextUtils.isEmpty(config.getSelectCaption())) {
                m_btnOK.setText(config.getSelectCaption());
            }

            // The custom cancel caption goes on the same button that canCancel later wires up or
            // hides.
            Button cancelTxtView = (Button) findViewById(R.id.btn_cancel);
            if (!TextUtils.isEmpty(config.getCancelCaption())) {
                cancelTxtView.setText(config.getCancelCaption());
            }

        }

        TextInputConfig configOptional = getIntent().getParcelableExtra(KEY_TEXT_INPUT_CONFIG_OPTIONAL);

        if (configOptional != null) {

            m_optionInputShown = true;

            m_optionalMinLength = configOptional.getMinLength();

            LinearLayout group = (LinearLayout) findViewById(R.id.optional_input_group);
            // m_optionInputShown is already true in this branch, so the group is always made
            // visible here.
            group.setVisibility(m_optionInputShown ? View.VISIBLE : View.GONE);

            // Assigned only in this branch; setInputResult sends an empty string when it stays
            // null.
            m_optional_input_layout = (ClearTextInputView) findViewById(R.id.optional_input_layout);

            m_optional_input_layout.setDefaultValue(configOptional.getDefault());
            m_optional_input_layout.setMaxLength(configOptional.getMaxLength());
            m_optional_input_layout.setAllowCharacters(configOptional.isAllowCharacters());
            m_optional_input_layout.setOnlyCaps(configOptional.isOnlyCaps());
            m_optional_input_layout.setDecimalPlaces(configOptional.getDecimalPlaces());
            m_optional_input_layout.setTextChangedListener(new iTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s) {
                    m_optionalInputLength = s.length();
                    enableOkButtonOnInputLength();
                }
            });

            TextView optional_prompt = (TextView) findViewById(R.id.optional_prompt);
            optional_prompt.setText(configOptional.getPrompt());

            TextView hintTextView = (TextView) findViewById(R.id.optional_hint);
            hintTextView.setText(configOptional.getHint());

            if (TextUtils.isEmpty(configOptional.getHint())) {
                hintTextView.setVisibility(View.GONE);
            }

        }

        // Runs once, after both fields are configured, so the button's starting state reflects the
        // default texts and minimums.
        enableOkButtonOnInputLength();

        m_btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setInputResult(Activity.RESULT_OK);
                finish();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        if (canCancel) {

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setInputResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }

    }

    private void enableOkButtonOnInputLength() {

        // Starts true so the optional check counts only when that field is shown, while the main
        // field's minimum always applies. With an optional minimum of 2 and length 1, OK stays off
        // whatever the main field holds.
        boolean ok = true;

        if (m_optionInputShown) {

            ok = m_optionalInputLength >= m_optionalMinLength;
        }

        ok = ok && m_inputLength >= m_minLength;

        m_btnOK.setEnabled(ok);
    }

    private void setInputResult(int result) {
        Intent i = new Intent();

        // Both result codes carry the texts, so a cancelled caller still receives what was typed.
        i.putExtra(KEY_TEXT_INPUT, m_inputLayout != null ? m_inputLayout.getText() : "");

        i.putExtra(KEY_TEXT_INPUT_OPTIONAL, m_optional_input_layout != null ? m_optional_input_layout.getText() : "");

        // Returns the caller's bundle, which is null if none was passed in.
        i.putExtra(KEY_TEXT_ADDITIONAL_DATA, m_addtionalData);

        setResult(result, i);
    }
}

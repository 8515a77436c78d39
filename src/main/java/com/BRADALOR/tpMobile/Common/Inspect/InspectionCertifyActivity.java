/*
 * Shows a screen on which the driver certifies a pre-trip or post-trip inspection. It reads the
 * driver name, vehicle name, defect list, trailer type and two flags from intent extras. From
 * these it fills a title, a certification sentence, a type label and value, and a condition label
 * and value. The type label is either the tractor text or the trailer type's label, and the
 * condition value is either a defect count or a satisfactory message. Accept and cancel end the
 * screen with RESULT_OK or RESULT_CANCELED for the calling activity to act on.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

public class InspectionCertifyActivity extends BaseTPMobileActivity {
    public static final String
    		KEY_DRIVER_NAME = "com.BRADALOR.tpMobile.Common.Inspect.driverName",
    		KEY_VEHICLE_NAME = "com.BRADALOR.tpMobile.Common.Inspect.vehicleName",
    		KEY_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.defects",
    		KEY_TRAILER_TYPE = "com.BRADALOR.tpMobile.Common.Inspect.trailerType",
    		KEY_IS_PREINSPECTION = "com.BRADALOR.tpMobile.Common.Inspect.isPreInspection",
    		KEY_IS_TRACTOR = "com.BRADALOR.tpMobile.Common.Inspect.isTractor";
    
    /**
     * Appended to each label, so a label text L is shown as "L: ".
     */
    private static final String
    	TEXT_DIVIDER = ": ";
    
    private String m_driverName;
    private String m_vehicleName;
    private Defects m_defects;
    private int m_trailerType;
    private boolean m_isPreInspection;
    private boolean m_isTractor;

    protected void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);

        setContentView(R.layout.inspection_certify);

        // initialize looks up views in the inflated layout, so it must run after setContentView.
        initialize();
        
        // Dither the gradient overlay background.
        View resourceView = findViewById(R.id.gradient_overlay);
        if (resourceView != null) {
            Drawable drawable = resourceView.getBackground();
            drawable.setDither(true);
        }
    }

    private void initialize() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            m_driverName = extras.getString(KEY_DRIVER_NAME);
            m_vehicleName = extras.getString(KEY_VEHICLE_NAME);
            m_defects = (Defects)extras.getParcelable(KEY_DEFECTS);
            // A missing key gives the Bundle default: 0 for the trailer type, false for both
            // flags, and null for the strings.
            m_trailerType = extras.getInt(KEY_TRAILER_TYPE);
            m_isPreInspection = extras.getBoolean(KEY_IS_PREINSPECTION);
            m_isTractor = extras.getBoolean(KEY_IS_TRACTOR);
        }

        // Falls back to a new Defects so the getCount calls below work when no defects extra was
        // passed.
        if (m_defects == null){
           m_defects=new Defects();
        }

        // set the labels
        TextView certifyTitle = (TextView) findViewById(R.id.certify_title);
        TextView certifyText = (TextView) findViewById(R.id.certify_text);
        TextView type = (TextView) findViewById(R.id.type);
        TextView typeValue = (TextView) findViewById(R.id.type_value);
        TextView condition = (TextView) findViewById(R.id.condition);
        TextView conditionValue = (TextView) findViewById(R.id.condition_value);

        // populate the text of the labels
        // for a post-trip inspection use different text
        certifyTitle.setText((m_isPreInspection) ? 
        		getString(R.string.inspection_hos_certify_pre_inspection_title) :
        		getString(R.string.inspection_hos_certify_post_inspection_title));
        certifyText.setText(getString(R.string.inspection_hos_certify_text, m_driverName));
        
        // type - tractor or trailer type
        if (m_isTractor) {
            type.setText(new StringBuilder(getString(R.string.inspection_upper_case_tractor))
            	.append(TEXT_DIVIDER).toString());
            typeValue.setText(m_vehicleName);
        } else {
            // The trailer type from the extras, 0 if absent, selects the label.
            type.setText(new StringBuilder(String.valueOf(TrailerTypes.getTypeLabel(m_trailerType)))
            	.append(TEXT_DIVIDER).toString());
            typeValue.setText(m_vehicleName);
        }

        // Only the value differs between branches: with 2 defects it is the defective-count string
        // formatted with 2, and with none it is the satisfactory text.
        if (m_defects.getCount() > 0) {
            condition.setText(new StringBuilder(getString(R.string.inspection_hos_certify_condition_txt))
            	.append(TEXT_DIVIDER).toString());
            conditionValue.setText(getString(
            	R.string.inspection_hos_certify_defective_count, m_defects.getCount()));
        } else {
            condition.setText(new StringBuilder(getString(R.string.inspection_hos_certify_condition_txt))
        		.append(TEXT_DIVIDER).toString());
            conditionValue.setText(getString(R.string.inspection_hos_certify_satisfactory));
        }

        // add click listener to 'accept' button
        Button bOK = (Button) findViewById(R.id.btn_accept);
        bOK.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // The result code lets the caller's onActivityResult tell accept from cancel.
                setResult(RESULT_OK);
                finish();
            }
        });

        // add click listener to 'cancel' button 
        Button bCancel = (Button) findViewById(R.id.btn_cancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

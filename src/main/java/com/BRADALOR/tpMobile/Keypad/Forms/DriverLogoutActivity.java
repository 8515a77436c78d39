/*
 * Asks the driver to confirm logout. Yes finishes with RESULT_DRIVERLINK_LOGOUT_YES and No
 * finishes with RESULT_DRIVERLINK_LOGOUT_NO, leaving the caller to act on the result code. Leaving
 * by Back sets neither code, so the caller gets RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Keypad.Forms;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

public class DriverLogoutActivity extends BaseTPMobileActivity
{
	/**
	 * Custom result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
	 * tell an explicit answer from a back-out.
	 */
	public static final int RESULT_DRIVERLINK_LOGOUT_YES = 2006002;
	public static final int RESULT_DRIVERLINK_LOGOUT_NO = 2006003;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.driver_logout);
		Button yesBtn = (Button) findViewById(R.id.btn_yes);
		Button noBtn = (Button) findViewById(R.id.btn_no);

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
		{
			overlay.getBackground().setDither(true);
		}

		yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				postProcessLogoutScr();
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				noToLogout();
			}
		});
	}

	private void noToLogout()
	{
		setResult(RESULT_DRIVERLINK_LOGOUT_NO);
		finish();
	}

	private void postProcessLogoutScr()
	{
		setResult(RESULT_DRIVERLINK_LOGOUT_YES);
		finish();
	}
}

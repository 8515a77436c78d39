/*
 * Runs the driver login screen: it reads a driver ID from the launching intent or the text field,
 * handles the special pin codes, and otherwise checks the ID through a background
 * RetrieveDriverNameWorker. The worker's result comes back through m_feedback into
 * processDriverNameFeedback, which picks online, offline or reused-session login, or shows an
 * error. While the check runs, the wait layout replaces the login layout and Back is blocked.
 * Every path ends in loginSuccess, which starts SessionActivity, or in loginFail, loginCancelled
 * or loginExit, which report a status code to MobileAPI; silent mode skips every prompt and error
 * screen.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.RetrievedDriverName;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.iBaseFeedback;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.MobileAPI.MobileAPI;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.Forms.SessionActivity;
import com.BRADALOR.tpMobile.Shell.LoginData;
import com.BRADALOR.tpMobile.Shell.LogoutData;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.View.ClearTextInputView;
import com.BRADALOR.tpMobile.Worker.RetrieveDriverNameWorker;

public class LoginActivity extends BaseTPMobileActivity {
  private static final String LOG_TAG = "TP3_LoginActivity";

  public static final int REQUEST_LOGIN = 0xF081;
  public static final int RESULT_EXIT = 0xF181;

  public static final String EXTRA_LOGIN_DRIVERID = "LoginActivity.EXTRA_LOGIN_DRIVERID";
  public static final String EXTRA_LOGIN_DRIVERNAME = "LoginActivity.EXTRA_LOGIN_DRIVERNAME";
  public static final String EXTRA_LOGIN_ALLOW_HOS = "LoginActivity.EXTRA_LOGIN_ALLOW_HOS";
  public static final String EXTRA_LOGIN_SILENT = "LoginActivity.EXTRA_LOGIN_SILENT";
  public static final String EXTRA_SESSION_LOGIN_MODE = "LoginActivity.EXTRA_SESSION_LOGIN_MODE";
  public static final String EXTRA_LOGIN_ERROR_MESSAGE = "LoginActivity.EXTRA_LOGIN_ERROR_MESSAGE";

  private static final int DIALOG_CONFIRM_DRIVER_NAME = 0;
  private static final int DIALOG_ASK_OFFLINE_LOGIN = 1;

  private static final String LOGIN_PIN_CODE_EXIT = "00";
  private static final String LOGIN_PIN_CODE_DIAGNOSTICS = "00222";
  private static final String LOGIN_PIN_CODE_NO_DRIVER = "0";

  public static final String SAVE_KEY_LOGIN_FAIL_CODE = "LoginActivity.SAVE_KEY_LOGIN_FAIL_CODE";
  public static final String SAVE_KEY_LOGIN_FAIL_MESSAGE =
      "LoginActivity.SAVE_KEY_LOGIN_FAIL_MESSAGE";
  public static final String SAVE_KEY_DRIVER_ID = "LoginActivity.SAVE_KEY_DRIVER_ID";
  private Button m_okBtn;

  private Button m_cancelBtn;
  private ImageView m_waitIconImg;
  private TextView m_waitMsgTxt;
  private TextView m_waitTitleTxt;
  private String m_driverID = "";
  private String m_driverName = "";
  private String m_hosAliveMsg = "";
  private ClearTextInputView m_inputView;
  private boolean m_loginSilent = false;
  private int m_loginFailCode = 0;
  private String m_loginFailMessage = StrUtils.empty();
  private static boolean m_allowHOS = true;

  /**
   * Receives callbacks from the driver-name worker. onFeedback acts only on stage 6 with type
   * DRIVER_NAME_RETRIEVE and always returns 0.
   */
  private iBaseFeedback m_feedback = new iBaseFeedback() {
    @Override
    public int onFeedback(int stage, String type, boolean status, Object feedbackObj) {
      int result = 0;

      if (stage == 6) {
        if (type.equals("DRIVER_NAME_RETRIEVE")) {
          processDriverNameFeedback(status, feedbackObj);
        }
      }

      return result;
    }

    @Override
    public void updateScreen(String statusMessage, String errorMessage, String message3) {
      // Joins the status and error text with a newline only when both are present. The null checks
      // are needed because the wait views exist only after initWaitView has run. The title changes
      // only when message3 has content.
      StringBuilder text = new StringBuilder();

      if (!StrUtils.isEmpty(statusMessage)) {
        text.append(statusMessage);
      }

      if (!StrUtils.isEmpty(errorMessage)) {
        if (!StrUtils.isEmpty(statusMessage)) {
          text.append("\n");
        }
        text.append(errorMessage);
      }

      if (m_waitMsgTxt != null) {
        m_waitMsgTxt.setText(text);
      }

      if ((m_waitTitleTxt != null) && !StrUtils.isEmpty(message3)) {
        m_waitTitleTxt.setText(message3);
      }
    }
  };

  // ===========================================================================
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(LOG_TAG, "LoginActivity onCreate");

    // On a fresh start, the driver ID comes from the intent, with null turned into an empty
    // string. On a restore, the saved failure code, message and ID are used instead.
    if (savedInstanceState == null) {
      m_loginFailCode = 0;
      m_loginFailMessage = StrUtils.empty();
      m_driverID = getIntent().getStringExtra(EXTRA_LOGIN_DRIVERID);

      if (m_driverID == null) {
        m_driverID = "";
      }
    } else {
      m_loginFailCode = savedInstanceState.getInt(SAVE_KEY_LOGIN_FAIL_CODE);
      m_loginFailMessage = savedInstanceState.getString(SAVE_KEY_LOGIN_FAIL_MESSAGE);
      m_driverID = savedInstanceState.getString(SAVE_KEY_DRIVER_ID);
    }

    // The silent flag is always read from the intent, even on a restore, because it is never saved
    // to the bundle.
    m_loginSilent = getIntent().getBooleanExtra(EXTRA_LOGIN_SILENT, false);
    initLoginView();

    // An ID passed in the intent is processed at once, but only on a fresh start, so a restore
    // does not start a second check.
    if ((savedInstanceState == null) && !StrUtils.isEmpty(m_driverID)) {
      processDriverID(m_driverID);
    }
  }

  // ===========================================================================
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the pending failure code and message so that a recreated activity can still report
    // them.
    outState.putInt(SAVE_KEY_LOGIN_FAIL_CODE, m_loginFailCode);
    outState.putString(SAVE_KEY_LOGIN_FAIL_MESSAGE, m_loginFailMessage);
    outState.putString(SAVE_KEY_DRIVER_ID, m_driverID);
  }

  // ===========================================================================
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == DIALOG_ASK_OFFLINE_LOGIN) {
      // When a result arrives for request code 1, the stored failure code and message are reported
      // and the activity finishes.
      loginFail(m_loginFailCode, m_loginFailMessage);
    }
  }

  // ===========================================================================
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;

    Log.v(LOG_TAG, "key code: " + keyCode);

    // Returning false without calling super swallows Back while the wait view is shown, so the
    // user cannot leave during the check.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && isInWaitView) {
      result = false;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  // ===========================================================================
  @Override
  protected Dialog onCreateDialog(final int dialogId) {
    View layout;

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    if (dialogId == DIALOG_CONFIRM_DRIVER_NAME) {
      TextView title_txt;
      TextView content_txt;

      LayoutInflater inflater =
          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layout = inflater.inflate(R.layout.common_title_content_layout, null);

      title_txt = (TextView) layout.findViewById(R.id.common_title_text);
      content_txt = (TextView) layout.findViewById(R.id.common_content_text);

      title_txt.setText(m_driverName);
      content_txt.setText(m_hosAliveMsg);

      builder.setTitle(R.string.login_confirm_drivername);
      builder.setView(layout);
      builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // removeDialog drops the cached dialog, so the next showDialog builds it again with the
          // current m_driverName and m_hosAliveMsg.
          removeDialog(dialogId);
          loginSuccess(0);
        }
      });

      builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          removeDialog(dialogId);
          loginCancelled();
        }
      });
    } else if (dialogId == DIALOG_ASK_OFFLINE_LOGIN) {
      TextView title_txt;
      TextView content_txt;
      LayoutInflater inflater =
          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layout = inflater.inflate(R.layout.common_title_content_layout, null);

      title_txt = (TextView) layout.findViewById(R.id.common_title_text);
      content_txt = (TextView) layout.findViewById(R.id.common_content_text);

      // The offline query has no title line, so the title view is hidden and only the query
      // message is shown.
      title_txt.setVisibility(View.GONE);
      content_txt.setText(getString(R.string.offline_login_query_message));

      builder.setTitle(R.string.offline_login_query_title);
      builder.setView(layout);
      builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          removeDialog(dialogId);
          // Offline mode is set before loginSuccess(3), so the flag is already in place when
          // SessionActivity starts.
          TPMGlobals.setOfflineLoginMode(true);
          loginSuccess(3);
        }
      });

      builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          removeDialog(dialogId);
          // Declining offline login ends with status 2 and an empty message.
          loginFail(2, StrUtils.empty());
        }
      });
    }

    // The dialogs cannot be dismissed with Back or outside taps, so the user must press one of the
    // two buttons.
    builder.setCancelable(false);

    return builder.create();
  }

  // ===========================================================================
  private void initLoginView() {
    // The login view is rebuilt on every return from the wait view or before the confirm dialog,
    // so its views and listeners are bound again. The field text is restored from m_driverID.
    setContentView(R.layout.login);

    m_okBtn = (Button) findViewById(R.id.btn_ok);
    m_cancelBtn = (Button) findViewById(R.id.btn_cancel);
    m_inputView = (ClearTextInputView) findViewById(R.id.clear_input_layout);
    m_inputView.setMaxLength(20);
    m_inputView.setText(m_driverID);
    m_inputView.setTextChangedListener(new iTextChangedListener() {
      @Override
      public void onTextChanged(CharSequence s) {
        // OK is enabled only while the field holds at least one character.
        m_okBtn.setEnabled(!TextUtils.isEmpty(s));
      }
    });

    View gradientView = findViewById(R.id.gradient_overlay);
    if (gradientView != null) {
      // Dithering is enabled only if the layout contains the gradient overlay.
      gradientView.getBackground().setDither(true);
    }

    m_okBtn.setEnabled(!TextUtils.isEmpty(m_inputView.getText()));
    m_okBtn.setClickable(true);
    m_okBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String driverID = m_inputView.getText().toString();
        // processDriverID works on its argument, and m_driverID is stored afterwards so that a
        // rebuilt view or saved state shows what was typed.
        processDriverID(driverID);
        m_driverID = driverID;
      }
    });

    m_cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loginCancelled();
      }
    });
  }

  // ===========================================================================
  private void processDriverID(String driverID) {
    // parseLoginDriverID trims the input and may apply a settings code. Empty text ends with
    // status 3. "0" gives a user-not-found error (status 5 when silent), "00" exits, and "00222"
    // opens diagnostics and then ends with status 4. Anything else is verified online.
    String processedDriverID = parseLoginDriverID(driverID);

    if (processedDriverID.length() > 0) {
      if (processedDriverID.equals(LOGIN_PIN_CODE_NO_DRIVER)) {
        if (!isSilentErrorMessage(5, StrUtils.empty())) {
          showLoginErrorMessage(getString(R.string.http_tpm_error_user_not_found));
          // After the error message, the login view is rebuilt in place of any wait view.
          disWaitView();
        }
      } else if (processedDriverID.equals(LOGIN_PIN_CODE_EXIT)) {
        loginExit();
      } else if (processedDriverID.equals(LOGIN_PIN_CODE_DIAGNOSTICS)) {
        showShellDiagScreen();
        loginFail(4, StrUtils.empty());
      } else {
        confirmLogin(processedDriverID);
      }
    } else {
      loginFail(3, StrUtils.empty());
    }
  }

  // ===========================================================================
  // check the driver id by pin codes.
  // res: driver id or pin code.
  private String parseLoginDriverID(String driverID) {
    int pinCodeValue;
    String checkCode;
    String res = driverID.trim();

    // Input starting with five zeros carries a settings code: the next three characters are the
    // check code, and the rest is returned as the driver ID. For example, "00000102345" gives
    // check code "102", value 2, m_allowHOS set to true, and the ID "345".
    if (res.startsWith("00000")) {
      res = StrUtils.from(res, 5);
      checkCode = StrUtils.left(res, 3);
      res = StrUtils.from(res, checkCode.length());

      // Padding keeps charAt(0) valid when fewer than three characters follow the prefix. For
      // example, an input of exactly "00000" becomes check code "000", which matches no case and
      // leaves res empty.
      if (checkCode.length() < 3) {
        checkCode += "000";
      }

      // The value comes from the characters after the first one of the check code, passed to
      // StrUtils.toInt with 1 as the second argument.
      pinCodeValue = StrUtils.toInt(StrUtils.from(checkCode, 1), 1);

      switch (checkCode.charAt(0)) {
        case '1':
          switch (pinCodeValue) {
            case 1:
              // m_allowHOS is static, so this choice stays for later instances of the activity and
              // for isHOSAllowed.
              m_allowHOS = false;
              Log.v(LOG_TAG, "hos: " + m_allowHOS);
              break;
            case 2:
              m_allowHOS = true;
              Log.v(LOG_TAG, "hos: " + m_allowHOS);
              break;
          }
          break;

        case '2':
          TPMGlobals.setDebugMultiplyEvents(pinCodeValue);
          break;

        // network selection
        case '3':
          // Each value from 1 to 9 sends one fixed selection number to both the network and AP
          // setters. Any other value sets both to 0.
          switch (pinCodeValue) {
            case 1:
              TPMobileApp.setNetworkSelection(2);
              TPMobileApp.setAPNetworkSelection(2);
              break;
            case 2:
              TPMobileApp.setNetworkSelection(4);
              TPMobileApp.setAPNetworkSelection(4);
              break;
            case 3:
              TPMobileApp.setNetworkSelection(8);
              TPMobileApp.setAPNetworkSelection(8);
              break;
            case 4:
              TPMobileApp.setNetworkSelection(9);
              TPMobileApp.setAPNetworkSelection(9);
              break;
            case 5:
              TPMobileApp.setNetworkSelection(1);
              TPMobileApp.setAPNetworkSelection(1);
              break;
            case 6:
              TPMobileApp.setNetworkSelection(3);
              TPMobileApp.setAPNetworkSelection(3);
              break;
            case 7:
              TPMobileApp.setNetworkSelection(5);
              TPMobileApp.setAPNetworkSelection(5);
              break;
            case 8:
              TPMobileApp.setNetworkSelection(6);
              TPMobileApp.setAPNetworkSelection(6);
              break;
            case 9:
              TPMobileApp.setNetworkSelection(7);
              TPMobileApp.setAPNetworkSelection(7);
              break;
            default:
              TPMobileApp.setNetworkSelection(0);
              TPMobileApp.setAPNetworkSelection(0);
              break;
          }
          break;
      }
    }

    return res;
  }

  // ===========================================================================
  private void initWaitView() {
    // Setting isInWaitView makes onKeyDown ignore Back until one of the exit paths or disWaitView
    // clears it.
    isInWaitView = true;
    setContentView(R.layout.wait);

    m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
    m_waitTitleTxt = (TextView) findViewById(R.id.wait_title_txt);
    m_waitMsgTxt = (TextView) findViewById(R.id.wait_msg_txt);

    m_waitIconImg.setBackgroundResource(R.anim.rotation);
    // The rotation resource is expected to inflate to an AnimationDrawable, and the cast relies on
    // that.
    AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
    waitAnim.start();
  }

  // ===========================================================================
  private void disWaitView() {
    // The login layout is rebuilt through initLoginView so its views and listeners are bound
    // again.
    isInWaitView = false;
    initLoginView();
  }

  // ===========================================================================
  private void confirmLogin(String driverID) {
    Log.v(LOG_TAG, "confirm login");

    try {
      // The ID is stored globally before the worker starts, because processDriverNameFeedback
      // reads it back from TPMGlobals rather than from this argument.
      TPMGlobals.setDriverID(driverID);
      initWaitView();

      m_waitTitleTxt.setText(HttpMessage.getAppName());
      m_waitMsgTxt.setText(R.string.login_verify_id);

      AsyncTask<String, String, Void> retrieveDriverNameWorker =
          new RetrieveDriverNameWorker(m_feedback, driverID);

      retrieveDriverNameWorker.execute();
    } catch (Exception x) {
      // An exception here is only logged, and the activity stays on whatever view it had reached.
      SysLog.add(x, "confirmLogin");
    }
  }

  // ===========================================================================
  protected void processDriverNameFeedback(boolean status, Object feedbackObj) {
    Log.v(LOG_TAG, "process driver name feedback");
    // Offline mode is cleared first, so only the offline branches below turn it back on.
    TPMGlobals.setOfflineLoginMode(false);

    LogoutData ld = new LogoutData();
    ld.load();

    LoginData pld = new LoginData();
    pld.load();
    String confirmedDriverID = TPMGlobals.getDriverID();

    // Since && binds tighter than ||, the network result is used when a logout with a driver ID is
    // recorded, or when the ID differs from the saved login. Otherwise the saved name is reused
    // with mode 1.
    if ((ld.getLogoutDate() != null) && StrUtils.hasContent(ld.getDriverID())
        || !confirmedDriverID.equals(pld.getDriverID())) {
      RetrievedDriverName driverNameRet = null;

      if (feedbackObj != null) {
        driverNameRet = (RetrievedDriverName) feedbackObj;
      }

      if (driverNameRet != null) {
        if (status) {
          String driverName = driverNameRet.getDriverName();
          TPMGlobals.setDriverName(driverName);

          if (m_loginSilent) {
            loginSuccess(0);
          } else {
            showLoginConfirmScreen(driverName);
          }
        } else {
          String errMsg = driverNameRet.getErrorMessage();

          if (StrUtils.hasContent(errMsg)) {
            // The time span is measured from the recorded logout date to now and is used for the
            // offline window check below.
            DTTimeSpan timeSpanSinceLogout = new DTTimeSpan(new DTDateTime(), ld.getLogoutDate());

            // Offline fallback needs all of these: the same driver as at the last logout, fewer
            // days since that logout than the configured limit, and response code -1. Otherwise
            // codes 30 and others lead to the error branches.
            if (confirmedDriverID.equals(ld.getDriverID())
                && timeSpanSinceLogout.getTotalDays() < (Config.getInstance().Shell
                    .getDaysFromLogoutForNetworkLogin())
                && driverNameRet.getResponseCode() == -1) {
              // Offline mode 3 is used only when the saved login matches this driver and has a
              // name. Silent mode takes it directly, and otherwise the user is asked. Without a
              // saved name the login goes ahead with mode 0.
              if (confirmedDriverID.equals(pld.getDriverID())
                  && StrUtils.hasContent(pld.getDriverName())) {
                TPMGlobals.setDriverName(pld.getDriverName());

                if (m_loginSilent) {
                  TPMGlobals.setOfflineLoginMode(true);
                  loginSuccess(3);
                } else {
                  showDialog(DIALOG_ASK_OFFLINE_LOGIN);
                }
              } else {
                loginSuccess(0);
              }
            } else if (driverNameRet.getResponseCode() == 30) {
              if (!isSilentErrorMessage(5, StrUtils.empty())) {
                showLoginErrorMessage(errMsg);
                disWaitView();
              }
            } else {
              // Other response codes report status 6 with the code in the text. For example, code
              // 500 gives "error 500".
              if (!isSilentErrorMessage(6,
                  String.format("error %1$d", driverNameRet.getResponseCode()))) {
                showLoginErrorMessage(errMsg);
                disWaitView();
              }
            }
          } else {
            // A failure with no error message reports status 6 and shows the try-later text.
            if (!isSilentErrorMessage(6, "Try again later")) {
              showLoginErrorMessage(getString(R.string.login_message_trylater));
              disWaitView();
            }
          }
        }
      }
    } else {
      TPMGlobals.setDriverName(pld.getDriverName());
      loginSuccess(1);
    }
  }

  // ===========================================================================
  private void showLoginConfirmScreen(String driverName) {
    Log.v(LOG_TAG, "show login confirm screen");

    // The HOS note is only assigned when HOS is active. Otherwise the field keeps its earlier
    // value, which starts empty.
    if (Config.getInstance().HOS.isActive()) {
      m_hosAliveMsg = "\n" + getString(R.string.login_hos_alive_message);
    }

    m_driverName = driverName;
    // Switching back to the login view removes the wait screen from behind the confirm dialog.
    initLoginView();
    showDialog(DIALOG_CONFIRM_DRIVER_NAME);
  }

  // ===========================================================================
  private void loginSuccess(int loginMode) {
    isInWaitView = false;
    setResult(RESULT_OK);
    // finish() only marks the activity to close, so the following steps still run. SessionActivity
    // gets the global ID and name, the static HOS flag, the silent flag and the login mode.
    finish();

    Intent intent = new Intent(this, SessionActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_LOGIN_DRIVERID, TPMGlobals.getDriverID());
    bundle.putString(EXTRA_LOGIN_DRIVERNAME, TPMGlobals.getDriverName());
    bundle.putBoolean(EXTRA_LOGIN_ALLOW_HOS, m_allowHOS);
    bundle.putBoolean(EXTRA_LOGIN_SILENT, m_loginSilent);
    bundle.putInt(EXTRA_SESSION_LOGIN_MODE, loginMode);

    intent.putExtras(bundle);
    startActivity(intent);
  }

  // ===========================================================================
  private boolean isSilentErrorMessage(int statusCode, String statusMessage) {
    // The code and message are recorded on every call, so onSaveInstanceState and onActivityResult
    // can use them later. When silent, the failure is reported at once, and a true return tells
    // the caller to skip the on-screen error.
    m_loginFailCode = statusCode;
    m_loginFailMessage = statusMessage;

    if (m_loginSilent) {
      loginFail(m_loginFailCode, m_loginFailMessage);
    }

    return m_loginSilent;
  }

  // ===========================================================================
  private void loginCancelled() {
    isInWaitView = false;
    finish();

    MobileAPI mobileAPI = MobileAPI.getInstance();

    // Cancelling reports status 2 with an empty message and sets no result code.
    mobileAPI.loginStatus(2, StrUtils.empty());
  }

  // ===========================================================================
  private void loginFail(int statusCode, String statusMessage) {
    isInWaitView = false;
    finish();

    MobileAPI mobileAPI = MobileAPI.getInstance();

    // The status code and message are passed on unchanged. The shown callers use 2, 3, 4, 5 and 6.
    mobileAPI.loginStatus(statusCode, statusMessage);
  }

  // ===========================================================================
  private void loginExit() {
    isInWaitView = false;
    // Exit is the only path that sets RESULT_EXIT, and it reports status 15.
    setResult(RESULT_EXIT);
    finish();

    MobileAPI mobileAPI = MobileAPI.getInstance();

    mobileAPI.loginStatus(15, StrUtils.empty());
  }

  // ===========================================================================
  public static boolean isHOSAllowed() {
    // Returns the static flag, which the settings code may have changed during any earlier login
    // attempt in this process.
    return m_allowHOS;
  }
}

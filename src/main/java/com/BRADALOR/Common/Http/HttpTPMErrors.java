/*
 * Defines the numeric response codes used by the server protocol and by the client itself. It
 * decides which codes mean a record should be dropped rather than kept for retry, and turns any
 * code into a localized text from the app's string resources. HttpTPMResults produces these codes,
 * and HttpAVLStorage acts on isErrorRejectable.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class HttpTPMErrors
 {
  /**
   * Local value that the server never sends. It is the initial code of HttpTPMResults, and the
   * code it keeps when the response body has no resp= entry.
   */
  public static final int ERR_NO_RESPONSE = -1;
  /**
   * Only this value counts as server success in HttpTPMResults.isServerSuccess.
   */
  public static final int ERR_SUCCESS = 0;
  public static final int ERR_GENERAL = 1;
  public static final int ERR_SERVERSIDE = 2;
  /**
   * Codes 1 to 5 are not rejectable, so an AVL record that gets one of them stays queued.
   */
  public static final int ERR_DEVICE_NOREG = 3;
  public static final int ERR_DEVICE_BLOCK = 4;
  public static final int ERR_KEY_BAD = 5;
  public static final int ERR_MESSAGE_NOT_SUPPORTED = 6;
  public static final int ERR_VERSION_BAD = 7;
  public static final int ERR_SYNTAX_BAD = 8; // Msg string formatted incorrectly
  public static final int ERR_PARAM_MISSING = 9;
  public static final int ERR_SERVICE_BAD = 0xA; //decimal 10
  public static final int ERR_DATA_REJECTED = 0xB; //decimal 11
  public static final int ERR_SERVER_RESPONSE_OUT_OF_RANGE = 0xC; //decimal 12
  public static final int ERR_RESPONSE_PARSING_EXCEPTION = 0xD; // decimal 13
  public static final int ERR_NULL_RESPONSE_RESULT = 0xE; // decimal 14 - parsed response results in null
  public static final int ERR_INVALID_NUM_OF_RESULT_TABLES = 0xF; // decimal 15
  public static final int ERR_INVALID_NUM_OF_RESULT_ROWS = 0x10; // decimal 16
  public static final int ERR_PARAMETER_OUT_OF_RANGE = 0x11; // decimal 17
  public static final int ERR_SYSTEM_BUSY = 0x12; //decimal 18
  public static final int ERR_DB_TIMEOUT = 0x13; // decimal 19
  public static final int ERR_EMPTY_MSG_RECEIVED = 0x14; // decimal 20
  public static final int ERR_EMPTY_RESPONSE = 0x15; // decimal 21
  /**
   * Set locally by HttpTPMResults.parseResponse when the CRC on the last response line does not
   * match the rest of the text.
   */
  public static final int ERR_CRC_MISMATCH = 0x16; // decimal 22
  /**
   * Decimal 23. Like busy (18) and DB timeout (19), it is not rejectable, so queued AVL records
   * are kept.
   */
  public static final int ERR_MAINTENANCE_TRY_LATER = 0x17;

  /**
   * Codes 24 to 29 have no constant, so errorMessage reports them through the default text. User
   * codes 30 to 33 are not rejectable.
   */
  public static final int ERR_USER_NOT_FOUND = 0x1E; // decimal 30
  public static final int ERR_USER_NOT_LOGGED = 0x1F; // decimal 31
  public static final int ERR_USER_ALREADY_LOGGED = 0x20; // decimal 32
  public static final int ERR_USER_CANNOT_LOGIN = 0x21; // decimal 33

  public static final int ERR_REQUEST_BAD = 0x22; // decimal 34
  public static final int ERR_EVENTS_NOT_AVAIL = 0x23; // decimal 35
  public static final int ERR_DRIVER_VEHICLE_ASSOC = 0x24; // decimal 36

  /**
   * Also used by HttpTPMResults when the resp= value cannot be read as an integer.
   */
  public static final int ERR_BAD_RESPONSE = 0xFF; //decimal 255 - in the event there was a HTTP
  // connection, but we got an unexpected response

  //===============================================

  public static boolean isErrorRejectable(int resp)
   {
    // True only for codes 6, 7, 8, 9, 10, 11, 34 and 36. HttpAVLStorage deletes a record on these
    // codes just as on success. Every other code returns false, including -1, 0 and 255, and on
    // those the caller keeps the record.
    boolean ret = ((resp == HttpTPMErrors.ERR_MESSAGE_NOT_SUPPORTED) ||
                   (resp == HttpTPMErrors.ERR_VERSION_BAD) ||
                   (resp == HttpTPMErrors.ERR_SYNTAX_BAD) ||
                   (resp == HttpTPMErrors.ERR_PARAM_MISSING) ||
                   (resp == HttpTPMErrors.ERR_SERVICE_BAD) ||
                   (resp == HttpTPMErrors.ERR_DATA_REJECTED) ||
                   (resp == HttpTPMErrors.ERR_REQUEST_BAD) ||
                   (resp == HttpTPMErrors.ERR_DRIVER_VEHICLE_ASSOC)
                  );
    return ret;
   }

  //-----------------------------------------------

  public static String errorMessage(int errorCode)
   {
    String ret;

    // Each case reads a string resource through TPMobileApp's context, so the application context
    // must be available. The text comes from the app's resources for the current locale.
    switch (errorCode)
     {
      case ERR_NO_RESPONSE:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_no_response);
        break;
      case ERR_SUCCESS:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_success);
        break;
      case ERR_GENERAL:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_general);
        break;
      case ERR_SERVERSIDE:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_serverside);
        break;
      case ERR_DEVICE_NOREG:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_device_noreg);
        break;
      case ERR_DEVICE_BLOCK:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_device_block);
        break;
      case ERR_KEY_BAD:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_key_bad);
        break;
      case ERR_MESSAGE_NOT_SUPPORTED:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_message_bad);
        break;
      case ERR_VERSION_BAD:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_version_bad);
        break;
      case ERR_SYNTAX_BAD: // Msg string formatted incorrectly
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_syntax_bad);
        break;
      case ERR_PARAM_MISSING:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_param_missing);
        break;
      case ERR_SERVICE_BAD: //decimal 10
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_service_bad);
        break;
      case ERR_DATA_REJECTED: //decimal 11
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_data_rejected);
        break;
      case ERR_SERVER_RESPONSE_OUT_OF_RANGE: //decimal 12
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_server_response_out_of_range);
        break;
      case ERR_RESPONSE_PARSING_EXCEPTION: // decimal 13
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_response_parsing_exception);
        break;
      case ERR_NULL_RESPONSE_RESULT: // decimal 14 - parsed response results in null
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_null_response_result);
        break;
      case ERR_INVALID_NUM_OF_RESULT_TABLES: // decimal 15
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_invalid_num_of_result_tables);
        break;
      case ERR_INVALID_NUM_OF_RESULT_ROWS: // decimal 16
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_invalid_num_of_result_rows);
        break;
      case ERR_PARAMETER_OUT_OF_RANGE: // decimal 17
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_parameter_out_of_range);
        break;
      case ERR_SYSTEM_BUSY: //decimal 18
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_system_busy);
        break;
      case ERR_DB_TIMEOUT: // decimal 19
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_db_timeout);
        break;
      case ERR_EMPTY_MSG_RECEIVED: // decimal 20
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_empty_msg_received);
        break;
      case ERR_EMPTY_RESPONSE: // decimal 21
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_empty_response);
        break;
      case ERR_CRC_MISMATCH: // decimal 22
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_crc_mismatch);
        break;
      case ERR_MAINTENANCE_TRY_LATER:
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_maintenance_try_later);
        break;
      case ERR_USER_NOT_FOUND: // decimal 30
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_user_not_found);
        break;
      case ERR_USER_NOT_LOGGED: // decimal 31
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_user_not_logged);
        break;
      case ERR_USER_ALREADY_LOGGED: // decimal 32
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_user_already_logged);
        break;
      case ERR_USER_CANNOT_LOGIN: // decimal 33
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_user_cannot_login);
        break;
      case ERR_REQUEST_BAD: // decimal 34
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_request_bad);
        break;
      case ERR_EVENTS_NOT_AVAIL: // decimal 35
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_events_not_avail);
        break;
      case ERR_DRIVER_VEHICLE_ASSOC: // decimal 36
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_driver_vehicle_assoc);
        break;
      case ERR_BAD_RESPONSE: //decimal 255 - in the event there was a HTTP
        // connection, but we got an unexpected response
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_bad_response);
        break;
      default:
        // Unknown codes use a formatted resource with the code as text. For example, 25 or 40
        // gives the default message filled with "25" or "40"; negative codes other than -1 are
        // handled the same way.
        ret = TPMobileApp.getContext().getString(R.string.http_tpm_error_default, String.valueOf(errorCode));
        break;
     }

    return ret;
   }

  //===============================================
 }

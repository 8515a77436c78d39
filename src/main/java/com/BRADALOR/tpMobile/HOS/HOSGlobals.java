/*
 * Holds distinct integer form identifiers, 100 through 119, named for HOS screens and dialogs such
 * as the summary, rules, violations and logout confirmations.
 */
package com.BRADALOR.tpMobile.HOS;

public class HOSGlobals
{
  public static final int FORM_ID_VIEW               = 100;
  public static final int FORM_ID_HOSDIAG            = 101;
  public static final int FORM_ID_CONFIRM_LOGOUT     = 102;
  public static final int FORM_ID_CONFIRM_LOGERRORS  = 103;
  public static final int FORM_ID_MESSAGEBOX         = 104;
  public static final int FORM_ID_CONFIRM_REMARK     = 105;
  public static final int FORM_ID_REMARK_ENTER_TEXT  = 106;
  public static final int FORM_ID_SUMMARY            = 107;
  public static final int FORM_ID_MENU_OPTIONS       = 108;
  public static final int FORM_ID_MANIFEST_INPUT     = 109;

  /**
   * 110 to 112 are the advanced-condition, rules and violations forms.
   */
  public static final int FORM_ID_ADV_CONDITION      = 110;
  public static final int FORM_ID_HOS_RULES          = 111;
  public static final int FORM_ID_HOS_VIOLATIONS     = 112;

  /**
   * From 113 on come the route, odometer, co-driver, offline-login and logout-related forms,
   * numbered consecutively.
   */
  public static final int FORM_ID_ROUTE_NUMBER_INPUT = 113;
  public static final int FORM_ID_ODOMETER_INPUT = 114;
  public static final int FORM_ID_CODRIVERS = 115;
  public static final int FORM_ID_OFFLINE_LOGIN_WARN = 116;
  public static final int FORM_ID_LOGOUT_FAILED = 117;
  public static final int FORM_ID_LOGOUT_UNSENT_EVENTS = 118;

  public static final int FORM_ID_LOGOUT_POST_INSP_REQ = 119;
}

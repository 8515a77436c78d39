/*
 * Declares an empty DutyStatusActivity class with no members or behavior.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

public class DutyStatusActivity {}

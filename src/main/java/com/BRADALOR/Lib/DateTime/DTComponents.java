/*
 * Holds the six calendar fields of a DTDateTime as public ints, with a copy constructor for making
 * independent copies.
 */
package com.BRADALOR.Lib.DateTime;

import java.io.Serializable;

/**
 * Calendar fields of a DTDateTime: full year, month 1..12, day 1..31, hour, minute, second.
 * All are 0 in a new instance, which DTDateTime treats as empty.
 */
public class DTComponents implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;

	public DTComponents() {
	}

	/**
	 * Copies field by field, so a later change to either instance leaves the other untouched.
	 */
	public DTComponents(DTComponents src) {
		year = src.year;
		month = src.month;
		day = src.day;
		hour = src.hour;
		minute = src.minute;
		second = src.second;
	}
}

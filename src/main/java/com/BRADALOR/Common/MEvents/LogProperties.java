/*
 * Plain holder of three public fields: two flags defaulting to false and a string defaulting to
 * empty.
 */
package com.BRADALOR.Common.MEvents;

public class LogProperties {
	public	boolean		PropertiesSet = false;
	public	boolean 	IsEdited = false;
	public	String		WhatEdited = "";
	public	LogProperties()									{}
	
}

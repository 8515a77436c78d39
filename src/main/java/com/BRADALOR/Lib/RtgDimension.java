/*
 * Stores a rectangle's top, left, width and height as four independent ints, each starting at
 * zero; setters store any value, including negatives, and never adjust the other fields.
 */
package com.BRADALOR.Lib;

/**
 * Simulation of different geometry properties
 */
public class RtgDimension
{
	private int m_top = 0;
	private int m_left = 0;
	private int m_width = 0;
	private int m_height = 0;

	public int getTop() {
		return m_top;
	}
	
	public void setTop(int value) {
		m_top = value;
	}

	public int getLeft() {
		return m_left;
	}
	
	public void setLeft(int value) {
		m_left = value;
	}

	public int getHeight() {
		return m_height;
	}
	
	public void setHeight(int value) {
		m_height = value;
	}

	public int getWidth() {
		return m_width;
	}
	
	public void setWidth(int value) {
		m_width = value;
	}


}

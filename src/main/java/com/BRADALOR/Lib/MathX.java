/*
 * Thin wrapper over Math.atan2 that keeps the (y, x) argument order.
 */
package com.BRADALOR.Lib;

/**
 * Math helpers
 */
public class MathX
{
	/**
	 * Angle in radians of the point (x, y) from the x axis, in -PI..PI.
	 */
	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}
}

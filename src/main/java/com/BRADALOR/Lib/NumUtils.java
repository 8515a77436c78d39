package com.BRADALOR.Lib;

/**
 * Utilities for numbers
 */
public class NumUtils
{
  /**
   * Rounds a double value to a specified number of digits
   * Beware that some numbers have no exact binary representation,
   *
   * @param value The value to round
   * @param numberOfDigitsAfterDecimal
   * @return          The rounded  value as a number
   */
  public static double roundDouble(double value, int numberOfDigitsAfterDecimal)
    {
        double p = 1;
        double q = 0.5;       

        // Digits are clamped to 0..8, so larger requests round to 8 places.
        if (numberOfDigitsAfterDecimal < 0)
            numberOfDigitsAfterDecimal = 0;
        if (numberOfDigitsAfterDecimal > 8)
            numberOfDigitsAfterDecimal = 8;

        for(int i = 0; i < numberOfDigitsAfterDecimal; i++)
        {
            p = p*10;
            q = q/10;
        }

        // Adding half a unit at the last digit then flooring rounds half up, e.g. 2.345 with 2
        // digits gives floor(2.350*100)/100 = 2.35 and -2.346 gives floor(-234.1)/100 = -2.35;
        // no int range limit applies.
        return Math.floor( (value + q) * p ) / p;
  }

  
  /**
   * Calculates a percentage based on a relation min/max
   *
   * @param currentValue
   * @param minimumValue
   * @param maximumValue
   * @return
   */
  public static int calcPercentage(int currentValue, int minimumValue, int maximumValue)
  {
      return calcPercentage((float)currentValue, (float)minimumValue, (float)maximumValue);
  }

  public static int calcPercentage(float currentValue, float minimumValue, float maximumValue)
  {
      float val = currentValue;

      // The value is clamped first, so the result stays within 0..100 for ordered bounds.
      if      (val < minimumValue)  val = minimumValue;
      else if (val > maximumValue)  val = maximumValue;

      // If minimum equals maximum this divides zero by zero, giving NaN, which fails both range
      // checks and casts to 0.
      float percent = (100.0f * (val-minimumValue))/(maximumValue - minimumValue);
      if(percent < 0)
        percent = 0;
      else if(percent > 100)
        percent = 100;
      return (int)percent;
  }

  /**
   * Checks whether a specified bit is set
   * @param number  The number to check
   * @param bitNo   The bit number to check for 0 is least significant
   * @return       True if no error and bit is set
   */
  public static boolean isBitSet(int number, int bitNo)
  {
	  // Java masks the shift count to 5 bits, so bitNo 32 tests bit 0. With bitNo 31 the mask is
	  // negative and the greater-than-zero test is false even when that bit is set.
	  int bit = 1 << bitNo;
	  return (bit & number) > 0;
  }
  
  /**
   * Checks whether a specified bit is set
   * @param number  The number to check
   * @param bitNo   The bit number to check for 0 is least significant
   * @return       True if no error and bit is set
   */
  public static boolean isBitSet(long number, int bitNo)
  {
	  // Long shifts use the low 6 bits of bitNo; bit 63 likewise reads false because the mask is
	  // negative.
	  long bit = 1L << bitNo;
	  return (bit & number) > 0;
  }

  /**
   * Checks whether a specified bit is set
   * @param number  The number to check
   * @param bitValue   The bit value to check for
   * @return       True if no error and bit is set
   */
  public static boolean isBitValueSet(int number, int bitValue)
  {
	  // True if any bit of bitValue is set in number, not all of them, and false whenever the AND
	  // result is negative.
	  return (number & bitValue) > 0;
  }

  /**
   * Checks whether a specified bit is set
   * @param number  The number to check
   * @param bitValue   The bit value to check for
   * @return       True if no error and bit is set
   */
  public static boolean isBitValueSet(long number, long bitValue)
  {
	  return (number & bitValue) > 0;
  }

  /**
   * Sets a specified bit in an integer number
   * @param num  The number to modify
   * @param bitNo   The bit number to set, 0 is least significant bit
   * @return   Number with bit set
   */
  public static int setBit(int num, int bitNo)
  {
    return setBitValue(num, 1 << bitNo);
  }

  /**
   * Clears a specified bit in an integer number
   * @param num  The number to modify
   * @param bitNo   The bit number to reset, 0 is least significant bit
   * @return   Number with bit reset
   */
  public static int resetBit(int num, int bitNo)
  {
    // Shift counts wrap as in isBitSet, so bitNo 32 clears bit 0.
    return resetBitValue(num, 1 << bitNo);
  }

  /**
   * Sets a bit value in an integer number
   * @param num  The number to modify
   * @param bitValue   The bit value to set
   * @return   Number with bit set
   */
  public static int setBitValue(int num, int bitValue)
  {
    return num | bitValue;
  }

  /**
   * Clears a bit value in an integer number
   * @param num  The number to modify
   * @param bitValue   The bit value to reset
   * @return   Number with bit reset
   */
  public static int resetBitValue(int num, int bitValue)
  {
    return num & ~bitValue;
  }  
}

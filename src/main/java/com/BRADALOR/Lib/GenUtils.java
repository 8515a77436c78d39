/*
 * Small static helpers with no state: clamping an int, sleeping without letting an exception out,
 * turning a hex digit into its value, bounds-checked byte copying, and comparing doubles within an
 * absolute tolerance. CircularBuffer uses byteArrayCopy for all of its copies.
 */
package com.BRADALOR.Lib;

/**
 * Assorted tools relating to generic purposes 
 * 
 *
 */
public class GenUtils {

	/**
	 * The lower bound is tested first, so if lower > upper a value below lower still gets lower.
	 * boundInt(15, 0, 10) gives 10.
	 */
	public static int boundInt(int value, int lower, int upper){
		
		int newValue = value;
		if(value < lower){
			newValue = lower;	
		}
		else if(value > upper){
			newValue = upper;
		}
		
		return newValue;
	}
	
	
	
	
    /**
     * Any exception, such as an interrupt or the IllegalArgumentException from a negative delay,
     * is swallowed and the method just returns, possibly early.
     */
    public static void pause(long delayMS)
    {
        try
        {
            Thread.sleep(delayMS);
        }
        catch (InterruptedException e)
		{
        	// Do nothing
		}
        catch (Exception e)
        {
        	// Do nothing
        }
    }
    
    
    public static byte hex2Byte(char hex){
    	
    	byte b = 0;
    	

    	// Each slot of this table holds its own index, so each digit's value equals the index its
    	// case selects.
    	byte[] byteval = new byte[16];

    	byteval[0x00] = 0;
    	byteval[0x01] = 1;
    	byteval[0x02] = 2;
    	byteval[0x03] = 3;
    	byteval[0x04] = 4;
    	byteval[0x05] = 5;
    	byteval[0x06] = 6;
    	byteval[0x07] = 7;
    	byteval[0x08] = 8;
    	byteval[0x09] = 9;
    	byteval[0x0A] = 10;
    	byteval[0x0B] = 11;
    	byteval[0x0C] = 12;
    	byteval[0x0D] = 13;
    	byteval[0x0E] = 14;
    	byteval[0x0F] = 15;


    	switch (hex) {
	    	case '0': b = byteval[0x00]; break;
	    	case '1': b = byteval[0x01]; break;
	    	case '2': b = byteval[0x02]; break;
	    	case '3': b = byteval[0x03]; break;
	    	case '4': b = byteval[0x04]; break;
	    	case '5': b = byteval[0x05]; break;
	    	case '6': b = byteval[0x06]; break;
	    	case '7': b = byteval[0x07]; break;
	    	case '8': b = byteval[0x08]; break;
	    	case '9': b = byteval[0x09]; break;	    	
	    	case 'A': case 'a': b = byteval[0x0A]; break;
	    	case 'B': case 'b': b = byteval[0x0B]; break;
	    	case 'C': case 'c': b = byteval[0x0C]; break;
	    	case 'D': case 'd': b = byteval[0x0D]; break;
	    	case 'E': case 'e': b = byteval[0x0E]; break;
	    	case 'F': case 'f': b = byteval[0x0F]; break;
	    	// Any other character gives (byte) 0xFF, which is -1 as a signed byte, so callers can
	    	// tell it apart from 0..15.
	    	default: { b = (byte) 0xFF; } break; //if char out of range
    	}
    	
    	return b;
    }
    
    public static boolean byteArrayCopy(byte[] fromArray, int fromIdx, byte[] toArray, int toIdx, int count) {
        boolean ret = false;
        // If either range would run past its array's end, nothing is copied and false is returned.
        // Negative indices are not checked here, and System.arraycopy throws for them.
        if ((fromIdx+count <= fromArray.length) && (toIdx+count <= toArray.length)) {
            System.arraycopy(fromArray, fromIdx, toArray, toIdx, count);
            ret = true;
        }
        
        return ret;
    }
    
    public static boolean isSimilar(double a, double b)
    {
    	// Uses an absolute tolerance of 0.00001, so isSimilar(1.0, 1.000005) is true.
    	return isSimilar(a, b, 0.00001);
    }

    public static boolean isSimilar(double a, double b, double fMaxDelta)
    {
        double delta = Math.abs(a - b);
        // The bound is inclusive. If either value is NaN, the delta is NaN and the test is false.
        if (delta <= fMaxDelta) return true;
        return false;
    }

    
}

/*
 * Converts between raw bytes and Java numbers: unsigned bytes, big-endian 2- and 4-byte integers,
 * little-endian 4-byte floats, and a 32-bit value written back as little-endian bytes. The methods
 * are static and keep no state. unsignedIntToLong, unsignedShortToInt and setUIntValue index past
 * the array end and throw when it is too short, while arr2float and convertByteToInt(byte[])
 * return 0 for input they cannot decode.
 */
package com.BRADALOR.Lib;

/**
 * Tools relating to byte handling
 * 
 *
 */
public class ByteConversion {

    /**
     * Masking drops sign extension, so the byte reads as 0..255; byte -1 (0xFF) becomes 255 rather
     * than -1.
     */
    public static int convertByteToInt(byte val){
        return ((int) val) & 0xFF;
    }

    /**
     * b[0] is the most significant byte, and the long holds the whole unsigned range, so four 0xFF
     * bytes give 4294967295. Bytes after index 3 are ignored.
     */
    public static final long unsignedIntToLong(byte[] b) {
        long l = 0;
        l |= b[0] & 0xFF;
        l <<= 8;
        l |= b[1] & 0xFF;
        l <<= 8;
        l |= b[2] & 0xFF;
        l <<= 8;
        l |= b[3] & 0xFF;
        return l;
      }  // unsignedIntToLong

    public static final long unsignedIntToLong(byte b0, byte b1, byte b2, byte b3) {
	byte[] b = new byte[4];
	b[0] = b0;
	b[1] = b1;
	b[2] = b2;
	b[3] = b3;
	return unsignedIntToLong(b);
    }
    
    /**
     * Big-endian read giving 0..65535; {0x01, 0x02} gives 258.
     */
    public static final int unsignedShortToInt(byte[] b) {
      int i = 0;
      i |= b[0] & 0xFF;
      i <<= 8;
      i |= b[1] & 0xFF;
      return i;
    }  // unsignedShortToInt

    
    
    /**
     * Only lengths 4 and 2 are decoded and any other length gives 0. A 4-byte value with the top
     * bit set is negative in int: {0x80,0,0,0} gives Integer.MIN_VALUE.
     */
    public static int convertByteToInt(byte[] val){
        
        int result = 0;
        int index = 0;
        
        if(val.length == 4){
            result += convertByteToInt(val[index++]) << 24;
            result += convertByteToInt(val[index++]) << 16;
            result += convertByteToInt(val[index++]) << 8;
            result += convertByteToInt(val[index++]) << 0;
        }
        else if(val.length == 2){
            result += convertByteToInt(val[index++]) << 8;
            result += convertByteToInt(val[index++]) << 0;
        }
        
        return result;
    }
    
    /**
     * A 2-byte array is swapped in place and returned, so the caller's array changes. A 4-byte
     * array is copied reversed and the input is left as is. Other lengths come back unchanged.
     */
    public static byte[] changeEndian(byte[] val){
        
        int i, j;
        
        byte[] revArray = new byte[val.length];
        
        if(val.length == 2){
            byte temp = val[0];
            val[0] = val[1];
            val[1] = temp;
        }
        if(val.length == 4){
            for(i = 0, j = val.length - 1; i < val.length; i++, j--){
                revArray[i] = val[j];
            }
            val = revArray;
        }
        return val;
    }
    
    /**
     * Converts 4 bytes into a float value. Interprets the data
     *   as little endian.
     * @param  byte0  the least significant byte
     * @param  byte1  
     * @param  byte2
     * @param  byte3  the most significant byte
     * @return the float value interpreted by the produced bytes
     */  
    public static float bytes2float(byte byte0, byte byte1, byte byte2,
            byte byte3) {
        byte macro[] = new byte[4];
        
        macro[0] = byte0;
        macro[1] = byte1;
        macro[2] = byte2;
        macro[3] = byte3;

        int result = 0;
        long mul = 1;

        // The loop runs four times and offset only counts bits. Byte i is weighted by 256^i, so
        // 0x00,0x00,0x80,0x3F gives bits 0x3F800000, which is 1.0f.
        for (int i = 0, offset = 0; offset < 32; i++, offset += 8, mul *= 256) {
                result += (long) (0xff & macro[i]) * mul;
        }

        return Float.intBitsToFloat(result);
    }
    
    public static float arr2float(byte[] arr, int offset) {
        float ret = 0;

        // Four bytes must exist from offset. With a 4-byte array, offset 1 fails because 1+3 >= 4,
        // so 0 is returned.
        if (offset < 0 || offset + 3 >= arr.length) return ret;

        ret = bytes2float(arr[offset], arr[offset + 1], arr[offset + 2], arr[offset + 3]);

        return ret;
    }    

    /**
     * Puts an unsigned int value in 4 bytes LE into a byte array
     * @param bytes
     * @param startIndex
     * @param value
     */
    public static void setUIntValue(byte[] bytes, int startIndex, long value) {
        // Only the low 32 bits of value are stored, and the array's length is not checked first.
        // 0x12345678 lands as 78 56 34 12 at startIndex..startIndex+3.
        int byteIndex = 0;
        bytes[startIndex + byteIndex++] = (byte) (value & 0xFF);
        bytes[startIndex + byteIndex++] = (byte) ((value >> 8) & 0xFF);
        bytes[startIndex + byteIndex++] = (byte) ((value >> 16) & 0xFF);
        bytes[startIndex + byteIndex++] = (byte) ((value >> 24) & 0xFF);
    }

}

/*
 * Wraps native device calls for the real-time clock, the beeper, a memory area and the power
 * reading. The RTC setters pack a Date into seven BCD bytes (century, year, month, day, hour,
 * minute, second) and hand them to the native side. getRTCTime reverses that packing into the
 * caller's Date. The power readers decode a big-endian 16-bit value from a three-byte native
 * reply.
 */
package norlavio;

import GalroTec.GalroTec;

import android.util.Log;

import java.util.Date;

public class AclasBaseFunction {
	private final String tag = "AclasBaseFunction";
	public final int AL_BEEP_ONCE = 1; 
	public final int AL_BEEP_DOUBLE =2;
	public final int AL_BEEP_TRIPLE = 3;
	public final int AL_BEEP_LONG = 4;
	public final int AL_BEEP_SHORT = 5;
	
	static {
		System.loadLibrary("AclasArmPos");
	}

	private native int setDeviceRTCTime(byte[] Buffer, int iLen);
	private native int getDeviceRTCTime(byte[] Buffer, int iLen);
	private native int setDeviceFirstRTCTime(byte[] Buffer, int iLen, byte[] OutBuffer);
	private native int setDeviceSecondRTCTime(byte[] Buffer, int iLen, byte[] OutBuffer);
	private native int compareDeviceRTCTime(byte[] Buffer, int iLen, byte[] OutBuffer);
	private native int getFicalMemoryCapa(byte[] Buffer);
	
	private native int getPowerValue(byte[] PowerValue);
	
	public native int setDeviceRTCTPrintInfo(boolean bPrint);
	public native int clearDeviceRTCTime();
	public native int beepWithDevice(GalroTec CD, int iMode);

	public native int initFicalMemory();
	public native int readFicalMemory(int Offset, int iLen, byte[] Buffer);
	public native int writeFicalMemory(int Offset, int iLen, byte[] Buffer);
	public native int eraserFicalMemory();
	
	/**
	 * Date.getYear counts from 1900 and getMonth from 0, hence the offsets. For example,
	 * 2024-03-05 14:07:09 packs as the hex bytes 20 24 03 05 14 07 09.
	 */
	public int setRTCTime(Date date){
		byte[] buffer = new byte[7];
		int year = date.getYear() + 1900;
		buffer[0] = toBcd(year/100);
		buffer[1] = toBcd(year%100);
		buffer[2] = toBcd(date.getMonth() + 1);
		buffer[3] = toBcd(date.getDate());
		buffer[4] = toBcd(date.getHours());
		buffer[5] = toBcd(date.getMinutes());
		buffer[6] = toBcd(date.getSeconds());
		return setDeviceRTCTime(buffer,buffer.length);
	}
	public int getRTCTime(Date date) {
		byte buffer[]=new byte[7];
		int iResult = getDeviceRTCTime(buffer, buffer.length);
		// The caller's Date is mutated in place whatever status the native call returns, and that
		// status is passed back unchanged.
		date.setYear(fromBcd(buffer[0])*100 + fromBcd(buffer[1])-1900);
		date.setMonth(fromBcd(buffer[2])-1);
		date.setDate(fromBcd(buffer[3]));
		date.setHours(fromBcd(buffer[4]));
		date.setMinutes(fromBcd(buffer[5]));
		date.setSeconds(fromBcd(buffer[6]));
		Log.d(tag,"getRTCTime:"+bytesToHexString(buffer));
		return iResult;
	}
	
	public int setRTCFirstTime(Date date) {
		byte buffer[]=new byte[7];
		// Scratch buffer for the native reply; the method never reads it back.
		byte[] OutBuffer = new byte[255];
		
		int year = date.getYear() + 1900;
		buffer[0] = toBcd(year/100);
		buffer[1] = toBcd(year%100);
		buffer[2] = toBcd(date.getMonth() + 1);
		buffer[3] = toBcd(date.getDate());
		buffer[4] = toBcd(date.getHours());
		buffer[5] = toBcd(date.getMinutes());
		buffer[6] = toBcd(date.getSeconds());
		
		return setDeviceFirstRTCTime(buffer, buffer.length, OutBuffer);
	}
	
	public int setRTCSecondTime(Date date) {
		byte buffer[]=new byte[7];
		byte[] OutBuffer = new byte[255];
		
		int year = date.getYear() + 1900;
		buffer[0] = toBcd(year/100);
		buffer[1] = toBcd(year%100);
		buffer[2] = toBcd(date.getMonth() + 1);
		buffer[3] = toBcd(date.getDate());
		buffer[4] = toBcd(date.getHours());
		buffer[5] = toBcd(date.getMinutes());
		buffer[6] = toBcd(date.getSeconds());
		
		return setDeviceSecondRTCTime(buffer, buffer.length, OutBuffer);
	}
	
	public int compareRTCTime(Date date) {
		byte buffer[]=new byte[7];
		byte[] OutBuffer = new byte[255];
		
		int year = date.getYear() + 1900;
		buffer[0] = toBcd(year/100);
		buffer[1] = toBcd(year%100);
		buffer[2] = toBcd(date.getMonth() + 1);
		buffer[3] = toBcd(date.getDate());
		buffer[4] = toBcd(date.getHours());
		buffer[5] = toBcd(date.getMinutes());
		buffer[6] = toBcd(date.getSeconds());
		
		int iResult = compareDeviceRTCTime(buffer, buffer.length, OutBuffer);
		
		// The reply code at index 3 replaces the native return value with 1 to 4. Any other code
		// leaves the native result as it is.
		if (OutBuffer[3] == 0x19)
			iResult = 1;
		else if(OutBuffer[3] == 0x1A)
			iResult = 2;
		else if(OutBuffer[3] == 0x1B)
			iResult = 3;
		else if(OutBuffer[3] == 0x25)
			iResult = 4;
		
		Log.d(tag,"compareDeviceRTCTime:"+bytesToHexString(OutBuffer) + " iRet:" + iResult);
		
		return iResult;
	}
	
	/**
	 * The caller supplies the buffer and the native call fills it. Its hex dump is logged before
	 * the status is returned.
	 */
	public int getFicalMemoryCapability(byte[] buffer) {
		int iRet = getFicalMemoryCapa(buffer);
		
		Log.d(tag,"getFicalMemoryCapability:"+bytesToHexString(buffer) + " iRet:" + iRet);
		
		return iRet;
	}
	
	/**
	 * Returns -1 unless the native call reports 0. For example, bytes 0x01 0x2C give (1 << 8) + 44
	 * = 300; the third byte is ignored here.
	 */
	public int getPowerVoltage()
	{
		byte buffer[]=new byte[3];
		int iResult = -1;
		if(getPowerValue(buffer) == 0)
		{
			iResult = (toUnsigned(buffer[0]) << 8) + toUnsigned(buffer[1]);
		}
		return iResult;
	}
	public class st_power{
		public int iStatus = -1;
		public int iPowerValue = -1;
	}
	/**
	 * Returns null whenever the native call does not report 0, so callers must check before
	 * reading the fields. The status is the third byte, taken as signed.
	 */
	public st_power getPower()
	{
		byte buffer[]=new byte[3];
		st_power st_P = null;
		if(getPowerValue(buffer) == 0)
		{
			st_P = new st_power();
			st_P.iPowerValue = (toUnsigned(buffer[0]) << 8) + toUnsigned(buffer[1]);
			st_P.iStatus = buffer[2];
		}
		return st_P;
	}
	
	
	/**
	 * Packs 0..99 into two decimal nibbles, so 59 becomes 0x59. Values of 100 or more spill past
	 * the high nibble.
	 */
	private static byte toBcd(int d) {
		int l = d % 10;
		int h = d / 10;
		return (byte) ((h << 4) + l);
	}
	
	/**
	 * Arithmetic runs on the signed byte, so this inverts toBcd for inputs below 0x80. For
	 * example, 0x59 (89) gives 5 * 10 + 9 = 59.
	 */
	private static byte fromBcd(byte bcd) {
		byte l = (byte) (bcd % 16);
		byte h = (byte) (bcd / 16);
		return (byte) (h * 10 + l);
	}
	
	/**
	 * Equivalent to data & 0xFF, giving 0..255. The sign bit adds 128 and the low seven bits add
	 * the rest, so (byte)0xC8 gives 128 + 72 = 200.
	 */
	private static int toUnsigned(byte data) {
		int u = 0;
		if ((data & 0x80) != 0)
			u += 128;
		
		u += (data & 0x7F);
		return u;
	}
	
	/**
	 * Returns null, not an empty string, for a null or empty array. Otherwise each byte becomes
	 * two lowercase hex digits plus a space, so {0x0A, 0xFF} gives "0a ff ".
	 */
	public static String bytesToHexString(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder("");   
	    if (src == null || src.length <= 0) {   
	        return null;   
	    }   
	    for (int i = 0; i < src.length; i++) {   
	        int v = src[i] & 0xFF;   
	        String hv = Integer.toHexString(v);   
	        if (hv.length() < 2) {   
	            stringBuilder.append(0);   
	        }   
	        stringBuilder.append(hv);
	        stringBuilder.append(" ");   
	    }   
	    return stringBuilder.toString();   
	}  
	
}

/*
 * Exposes native library setup, version and serial-number calls, and decodes the device's machine
 * code into a shared MachineCodeInfo. GetMachineCodeInfo fills that static instance from the
 * native bytes. GetPrinterWidthType, HasCut and HasWordLib read its printer-type byte, so they
 * reflect only the last decode and see the zero default before any decode has run.
 */
package norlavio;

import GalroTec.GalroTec;

import android.util.Log;

public class NorlaVioLibrary {
	public final static String tag = "NorlaVioLibrary"; 
	static {
		System.loadLibrary("AclasArmPos");
	}
	public native int Init(String Config_path);
	public native int UnInit();
	public native String Version();
	public native String GetFirmwareVersion();
	public native String GetFirmwareVersionByDevice(GalroTec device);
	public native String GetOEM();
	public native String GetSerialNumber();
	public native int SetSerialNumber(String str);
	public native int SetSerialNumber(String str, int len);
	
	public boolean SetMachineCodeInfo(byte[] buff){
		return SetMachineCode(buff);
	}
	
	private native boolean SetMachineCode(byte[] buff);
	private static native byte[] GetMachineCode();
	
	/**
	 * The byte fields hold the machine code in order from index 1. The board type holds a
	 * three-letter name chosen from byte 0.
	 */
	public static class MachineCodeInfo {
		public String mcBoardType = "";
		public byte mcMainDisplay = 0;
		public byte mcCustomerDisplay = 0;
		public byte mcMaxWeight = 0;
		public byte mcPrnType = 0;
		public byte mcWifi = 0;
		public byte mcRfid = 0;
		public byte mcMsr = 0;
		public byte mcIButton = 0;
		public byte mcSmartCard = 0;
		public byte mcNfc = 0;
		public byte mcPara1 = 0;
		public byte mcPara2 = 0;
	}
	/**
	 * A single instance shared by all callers; each decode overwrites its fields in place rather
	 * than building a new object.
	 */
	private static MachineCodeInfo machineCodeInfo = new MachineCodeInfo();
	
	/**
	 * A null buffer, or one shorter than 11 bytes, leaves the shared object untouched. A board
	 * byte outside the listed cases keeps the previous board name. The two optional parameters
	 * change only when bytes 11 and 12 exist.
	 */
	public static MachineCodeInfo GetMachineCodeInfo(){
		byte[] buff =  GetMachineCode();
		if(null != buff){
			int ilen= buff.length;
			if(ilen>=11){
				Log.d(tag,"getMachineCodeInfo:"+buff+" len:"+ilen);
				switch(buff[0])
				{
					case 0x41: machineCodeInfo.mcBoardType = "POV";break;
					case 0x42: machineCodeInfo.mcBoardType = "PO3";break;
					case 0x43: machineCodeInfo.mcBoardType = "PO4";break;
					case 0x44: machineCodeInfo.mcBoardType = "PO5";break;
					case 0x45: machineCodeInfo.mcBoardType = "PO6";break;
					case 0x46: machineCodeInfo.mcBoardType = "PO9";break;
					case 0x47: machineCodeInfo.mcBoardType = "TS2";break;
					case 0x48: machineCodeInfo.mcBoardType = "TS3";break;
					case 0x49: machineCodeInfo.mcBoardType = "TS4";break;
					case 0x4A: machineCodeInfo.mcBoardType = "TS5";break;
					case 0x4B: machineCodeInfo.mcBoardType = "TS9";break;
					case 0x4C: machineCodeInfo.mcBoardType = "TSA";break;
					case 0x4D: machineCodeInfo.mcBoardType = "TSH";break;
					case 0x4E: machineCodeInfo.mcBoardType = "AOW";break;
					case 0x4F: machineCodeInfo.mcBoardType = "POA";break;
				}
				machineCodeInfo.mcMainDisplay = buff[1];
				machineCodeInfo.mcCustomerDisplay = buff[2];
				machineCodeInfo.mcMaxWeight = buff[3];
				machineCodeInfo.mcPrnType = buff[4];
				machineCodeInfo.mcWifi = buff[5];
				machineCodeInfo.mcRfid = buff[6];
				machineCodeInfo.mcMsr = buff[7];
				machineCodeInfo.mcIButton = buff[8];
				machineCodeInfo.mcSmartCard = buff[9];
				machineCodeInfo.mcNfc = buff[10];
				if(ilen > 11)
					machineCodeInfo.mcPara1 = buff[11];
				if(ilen > 12)
					machineCodeInfo.mcPara2 = buff[12];
			}
		}
		return machineCodeInfo;
	}

	/**
	 * Maps the shared printer-type byte to a width constant. For example, 0x44 gives
	 * PRN_TYPE_2INCH and 0x46 gives PRN_TYPE_3INCH, while any unlisted value returns -1.
	 */
	public static int GetPrinterWidthType(){
		int iRet = -1;
		switch(machineCodeInfo.mcPrnType)
		{
			case 0x42:
			case 0x43:
			case 0x44:
			case 0x45: iRet = AclasDevice.PRN_TYPE_2INCH;break;
			case 0x46:
				iRet = AclasDevice.PRN_TYPE_3INCH;break;
			case 0x47:
				iRet = AclasDevice.PRN_TYPE_3INCH;break;
		}
		return iRet;
	}
	
	/**
	 * True only for the four listed printer-type bytes. Before GetMachineCodeInfo has filled the
	 * shared object the byte is 0, so this returns false.
	 */
	public static boolean HasCut(){
		byte mct = machineCodeInfo.mcPrnType;
		if(mct == 0x42 || mct == 0x43 || mct == 0x46 || mct == 0x47)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the same shared byte as HasCut but accepts three values, overlapping HasCut at 0x43
	 * and 0x47.
	 */
	public static boolean HasWordLib(){
		byte mct = machineCodeInfo.mcPrnType;
		if(mct == 0x43 || mct == 0x45 || mct == 0x47)
			return true;
		else
			return false;
	}
}

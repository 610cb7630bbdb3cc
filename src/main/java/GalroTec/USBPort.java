/*
 * Describes a USB device either by product and vendor IDs or by descriptor strings, and exposes
 * native calls that list attached ports and serial numbers. getDeviceName scans the native
 * serial-number list and picks a serial whose text contains one of the substrings tied to the
 * requested type code. The static block must load the native library before either native method
 * can run.
 */
package GalroTec;

import java.util.ArrayList;

public class USBPort extends GalroTec {
	public String product = "";
	public String serial = "";
	public String manufacture = "";
	int productID = -1;
	int vendorID = -1;
	
	static {
		System.loadLibrary("AclasArmPos");
	}
	/**
	 * Leaves the descriptor strings empty, just as the string constructor leaves both IDs at -1,
	 * so toString shows which constructor built the object.
	 */
	public USBPort(int ProductID, int VendorID) {
		this.productID = ProductID;
		this.vendorID = VendorID;
	}
	
	public USBPort(String product, String serial, String manufacture) {
		this.product = product;
		this.serial = serial;
		this.manufacture = manufacture;
	}

	public int type() {
		return 1;
	}
	
	public String toString() {
		return "USB vendorID="+vendorID+" productID="+productID+" product="+product+" serial="+serial+" manufacture="+manufacture;
	}

	public static native ArrayList<USBPort> getUSBPortList();
	public static native ArrayList<String> getSerialNumList();
	
	/**
	 * Later matches overwrite earlier ones, so when several serials qualify the last one in list
	 * order wins. An unknown type code, or no match, returns an empty string. Type 0 accepts every
	 * marker that types 3 and 4 accept.
	 */
	public static String getDeviceName(int iType) {
		String DeviceName="";
		ArrayList<String> SerialNumList = getSerialNumList();
		
		int len = SerialNumList.size();
		if (len>0) {
			for (int i=0; i<len; i++) {
				String serialnumber = SerialNumList.get(i);
				if (iType==3) {
					if (serialnumber.contains("5555")) {
						DeviceName = serialnumber;
					}
				} else if (iType==4) {
					if (serialnumber.contains("PTR")||serialnumber.contains("DEV")||
							serialnumber.contains("8888")||serialnumber.contains("PRN")) {
						DeviceName = serialnumber;
					}
				} else if (iType==0) {
					if (serialnumber.contains("PTR")||serialnumber.contains("DEV")||
							serialnumber.contains("5555")||serialnumber.contains("8888")||
							serialnumber.contains("PRN")) {
						DeviceName = serialnumber;
					}
				} else if (iType==1) {
					if (serialnumber.contains("EXT")) {
						DeviceName = serialnumber;
					}
				}
			}
		}
		
		return DeviceName;
	}
	
	
}

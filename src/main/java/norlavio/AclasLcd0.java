package norlavio;

import GalroTec.GalroTec;
import GalroTec.USBPort;

import java.util.Arrays;

/**
 * The customer display. open answers 1 when the display is open; the calls that change what it
 * shows answer 0 when done and -1 when it is not open.
 */
public class AclasLcd0 implements AclasDevice {

	public native int open(int type, GalroTec conn);
	public native void close();

	/**
	 * Text for the display; 0x0C clears it.
	 */
	public native int writeMsg(byte[] msg);
	public native int SetBacklight(int on);
	public native int SetContrast(int contrast);
	/**
	 * A picture of GetDotWidth x GetDotHeight dots, rows of (width + 7) / 8 bytes, bit 7 leftmost.
	 */
	public native int WriteDotMatrix(byte[] dots);
	public native int GetDotWidth();
	public native int GetDotHeight();

	static {
		System.loadLibrary("AclasArmPos");
	}

	/**
	 * param names the display's device; null or empty opens the one from getDeviceName(1).
	 */
	@Override
	public int AclasOpen(String param) {
		if(param==null||param.isEmpty()){
			param = USBPort.getDeviceName(1);
		}
		return open(LCDTYPE_CD9, new USBPort("", param, ""));
	}

	@Override
	public void AclasClose() {
		close();
	}

	/**
	 * The first size bytes of data as a picture or text; backlight and contrast take data[0].
	 */
	@Override
	public int AclasWrite(byte[] data, int size, int mode) {
		int ret = -1;
		switch(mode){
		case LCD_DATA_BMPDOT:
			ret = WriteDotMatrix(Arrays.copyOf(data, size));
			break;
		case LCD_DATA_MSG:
			ret = writeMsg(Arrays.copyOf(data, size));
			break;
		case LCD_DATA_BACKLIGHT:
			ret = SetBacklight(data[0]);
			break;
		case LCD_DATA_CONTRAST:
			ret = SetContrast(data[0]);
			break;
		}
		return ret;
	}

	/**
	 * Width or height in dots, low byte first like the printer's width; returns 2, or -1 for
	 * another mode.
	 */
	@Override
	public int AclasRead(byte[] data, int mode) {
		int value;
		if(mode==LCD_GET_WIDTH){
			value = GetDotWidth();
		}else if(mode==LCD_GET_HEIGHT){
			value = GetDotHeight();
		}else{
			return -1;
		}
		data[0] = (byte)(value % 256);
		data[1] = (byte)(value / 256);
		return 2;
	}
}

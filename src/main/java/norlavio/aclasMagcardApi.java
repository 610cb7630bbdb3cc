package norlavio;

import GalroTec.GalroTec;
import GalroTec.USBPort;

/**
 * The magnetic card reader. open answers 1 when the reader is open, the others -1 when it is not.
 */
public class aclasMagcardApi implements AclasDevice {

	public native int open(GalroTec conn);
	public native void close();
	/**
	 * Waits for a swipe and copies its track data into data; returns the length, or 0 when
	 * stopRead ended the wait first.
	 */
	public native int read(byte[] data);
	public native int stopRead();
	public native int beep();

	static {
		System.loadLibrary("AclasArmPos");
	}

	/**
	 * param names the reader's device; null or empty opens the one from getDeviceName(1).
	 */
	@Override
	public int AclasOpen(String param) {
		if(param==null||param.isEmpty()){
			param = USBPort.getDeviceName(1);
		}
		return open(new USBPort("", param, ""));
	}

	@Override
	public void AclasClose() {
		close();
	}

	/**
	 * Only MAG_BEEP; other modes return -1.
	 */
	@Override
	public int AclasWrite(byte[] data, int size, int mode) {
		int ret = -1;
		if(mode==MAG_BEEP){
			ret = beep();
		}
		return ret;
	}

	/**
	 * MAG_READ waits for a card and returns its length; MAG_READ_STOP, from another thread, ends
	 * that wait.
	 */
	@Override
	public int AclasRead(byte[] data, int mode) {
		int ret = -1;
		switch(mode){
		case MAG_READ:
			ret = read(data);
			break;
		case MAG_READ_STOP:
			ret = stopRead();
			break;
		}
		return ret;
	}
}

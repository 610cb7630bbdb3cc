/*
 * Exposes a drawer driven by native methods through the AclasDevice interface. AclasOpen connects
 * it, AclasWrite with DRAWER_OPEN opens it, and AclasRead with DRAWER_GET_STATUS reports its
 * state.
 */
package norlavio;

import GalroTec.GalroTec;
import GalroTec.USBPort;

public class Drawer implements AclasDevice {
	
	public native int openDrawer(int v);
	public native int openWithDevice(GalroTec conn);
	
	public native int open();
	public native void close();
	
	public native int getStatus();
	
	static {
		System.loadLibrary("AclasArmPos");
	}
	
	@Override
	public int AclasOpen(String param) {
		GalroTec commUart = null;
		// Only a null or empty param builds a USBPort from device name 1; any other value hands
		// null to openWithDevice.
		if(param==null||param.isEmpty()){
			String drawerName = USBPort.getDeviceName(1);
			commUart = new USBPort("", drawerName, "");
		}
		
		return openWithDevice(commUart);
	}

	@Override
	public void AclasClose() {
		close();
	}

	@Override
	public int AclasWrite(byte[] data, int size, int mode) {
		int ret = -1;
		if(mode==DRAWER_OPEN){ //open
			ret = open();
		}
		return ret;
	}

	@Override
	public int AclasRead(byte[] data, int mode) {
		int ret = -1;
		// The return stays -1; a status of 0 or 1 reaches the caller only through data[0].
		if(mode==DRAWER_GET_STATUS){ //read data
			int resp = getStatus();
			if(resp == 0 || resp==1){
				data[0] = (byte)resp;
			}
		}
		return ret;
	}

}

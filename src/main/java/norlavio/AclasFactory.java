/*
 * Lazily built singleton that maps a device constant to an AclasDevice implementation. Each
 * GetAclasDevice call constructs a new device object rather than reusing one.
 */
package norlavio;

public class AclasFactory {
	public static final int DEV_PRINTER = 0;
	public static final int DEV_LCD = 1;
	public static final int DEV_DRAWER = 2;
	public static final int DEV_MAGCARD = 3;
	public static final int DEV_SERIALPORT = 4;
	
	private static AclasFactory instance = null;
	
	private AclasFactory(){}
	 
	public static AclasFactory getInstance() {
	    if (instance == null) 
	        instance = new AclasFactory();
	    return instance;
	}
	/**
	 * A constant outside the five listed matches no case and returns null.
	 */
	public AclasDevice GetAclasDevice(int Dev){
		AclasDevice device = null;
		switch(Dev){
			case DEV_PRINTER: device = new Printer();break;
			case DEV_LCD: device = new AclasLcd0();break;
			case DEV_DRAWER: device = new Drawer();break;
			case DEV_MAGCARD: device = new aclasMagcardApi();break;
			case DEV_SERIALPORT: device = new AclasSerialPort();break;
		}
		return device;
	}
}

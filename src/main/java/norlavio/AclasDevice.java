/*
 * Common contract for the devices built by the factory: open from a path string, close, and
 * byte-level write and read. Shared integer codes name printer and display types, data kinds and
 * query selectors. Several codes share the value 0 across different device kinds.
 */
package norlavio;

public interface AclasDevice {
	int PRN_TYPE_2INCH = 0;
	int PRN_TYPE_3INCH = 1;
	
	int PRN_DATA_BMPDOT = 0;
	int PRN_DATA_ESC = 1;
	int PRN_DATA_FEED = 2;
	int PRN_DATA_CONTRAST = 3;

	int LCDTYPE_CD9 = 0;
	int LCDTYPE_CD10 = 1;
	int LCDTYPE_CD11 = 2;
	int LCDTYPE_CD8 = 4;
	int LCDTYPE_CD6 = 5;
	
	int LCD_DATA_BMPDOT = 0;
	int LCD_DATA_MSG = 1;
	int LCD_DATA_BACKLIGHT = 2;
	int LCD_DATA_CONTRAST = 3;
	
	int UART_DATA_WRITE = 0;
	
	int LCD_GET_WIDTH = 0;
	int LCD_GET_HEIGHT = 1;
	int PRN_GET_WIDTH = 0;
	int PRN_GET_STATUS = 1;
	
	int UART_GET_DATA = 0;
	
	int MAG_READ = 0;
	int MAG_READ_STOP = 1;
	int MAG_BEEP = 0;
	
	int DRAWER_OPEN = 0;
	int DRAWER_GET_STATUS = 0;
	
	int AclasOpen(String Path);
	void AclasClose();
	
	int AclasWrite(byte[] data, int offset, int size);
	int AclasRead(byte[] data, int size);
}

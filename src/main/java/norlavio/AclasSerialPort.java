/*
 * Adapts a serial port to the AclasDevice contract. AclasOpen parses the path string, opens the
 * port and caches its streams, and the write and read calls use those streams only while the
 * opened flag is set. AclasClose drops the streams and the port, so a later open starts fresh.
 */
package norlavio;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AclasSerialPort implements AclasDevice {
	private final String tag = "AclasSerialPort";
	private SerialPort serialPort = null;
	private boolean opened = false;
	private final int bufferSize = 2048;
 
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	@Override
	public int AclasOpen(String Path){
		int result = -1;
		if ((null != Path) && (!Path.isEmpty())){
			String[] strings = null;
			String devicePath = "";
			int baudrate = 9600;
			int bSize = bufferSize;
			
			// A speed or size that is not a number, or a missing speed, fails the open as well.
			try {
	        if(Path.contains(",")){
	        	strings = Path.split(",");
	        	devicePath = strings[0];
	        	baudrate = Integer.valueOf(strings[1]);
	        	if(strings.length > 2)
	        		bSize = Integer.valueOf(strings[2]);
	        }
	        else{
	        	devicePath = Path;
	        }
				serialPort = new SerialPort(new File(devicePath), baudrate, bSize);
				serialPort.openCom();
				outputStream = serialPort.getOutputStream();
				inputStream = serialPort.getInputStream();
				opened = true;
				result = 1;
			}
			catch (Exception e) {
		 	  serialPort = null;
		 	  Log.e(tag, "AclasSerialPort open error:"+e.toString());
		 	  } 
		}
		return result;
	}

	@Override
	public void AclasClose() {
		opened = false;
		if(null != serialPort){
			inputStream = null;
			outputStream = null;
			serialPort.close();
			serialPort = null;
		}
	}

	@Override
	public int AclasWrite(byte[] data, int offset, int size) {
		int iResult = -1;
		// Returns 1 once the stream accepts the bytes. Returns -1 when the port is closed, when
		// data is null, or when the write throws.
		if(opened && null !=data){
			try{
				outputStream.write(data, offset, size);
				iResult = 1;
			}catch (Exception e) {
		 	  Log.e(tag, "AclasWrite error:"+e.toString());
		 	  }
		}
		return iResult;
	}

	@Override
	public int AclasRead(byte[] data, int size) {
		int iResult = -1;
		if(opened){
			// Reads toward the full array length through readWithTimeout. Returns -1 while the
			// port is closed.
			iResult = readWithTimeout(data, data.length, 40);
		}
		return iResult;
	}
	
	/**
	 * Keeps reading, sleeping 10 ms between attempts, until the buffer fills or four reads in a
	 * row return nothing; any data resets that count to four. Returns the number of bytes
	 * gathered, or the last read result when nothing arrived. An IOException returns -2.
	 */
	private int readWithTimeout(byte[] buff, int length, int timeout){
		if (null == inputStream)
			return -1;
		int offset = 0;
		int ret = -1;
		try {
			int repeatCnt = 4;
			do {
				ret = inputStream.read(buff, offset, length - offset);
				if (ret > 0) {
					offset += ret;
					if (offset >= length)
						break;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					repeatCnt = 4;
				} else {
					if (ret <= 0)
						repeatCnt--;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} while (repeatCnt > 0);
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		if (offset > 0)
			return offset;
		else
			return ret;
	}
}

package norlavio;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device file (a UART, or a pty) in raw mode at the given speed. Reads never wait: with
 * no data they return -1, and available() tells how many bytes are waiting.
 */
public class SerialPort {
	private File device;
	private int baudrate;
	private int flags;
	private FileDescriptor mFd = null;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	static {
		System.loadLibrary("AclasArmPos");
	}

	/**
	 * Opens path with O_RDWR | O_NOCTTY | flags, sets raw mode and the speed; null when the device
	 * cannot be opened or the speed is not a standard one.
	 */
	private native static FileDescriptor open(String path, int baudrate, int flags);

	/**
	 * Opens the device at once; flags are added to the open flags (O_NONBLOCK, 2048, keeps the open
	 * from waiting for the line).
	 */
	public SerialPort(File device, int baudrate, int flags) throws IOException {
		this.device = device;
		this.baudrate = baudrate;
		this.flags = flags;
		openCom();
	}

	/**
	 * Opens the device unless it is open already, e.g. again after close().
	 */
	public void openCom() throws IOException {
		if (mFd != null)
			return;
		mFd = open(device.getAbsolutePath(), baudrate, flags);
		if (mFd == null)
			throw new IOException("Cannot open " + device.getPath() + " at " + baudrate);
		mFileInputStream = new FileInputStream(mFd);
		mFileOutputStream = new FileOutputStream(mFd);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	/**
	 * Both streams share the descriptor, so closing one closes the other and the device.
	 */
	public void close() {
		try {
			mFileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFd = null;
	}
}

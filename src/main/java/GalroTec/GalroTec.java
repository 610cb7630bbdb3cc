package GalroTec;

/**
 * A connection that is handed to the terminal's native library; type() tells it which kind the
 * object is (USBPort answers 1).
 */
public abstract class GalroTec {
	public abstract int type();
}

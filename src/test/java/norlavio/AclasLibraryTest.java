/*
 * A Robolectric test that runs the library's device classes against plain files in the directory
 * named by ACLAS_DEVICE_DIR, plus a pseudo-terminal for the serial port. Each step writes a
 * device's input file, calls the library, then compares return codes and the bytes left in the
 * output file. A single test method runs the steps in a fixed order after setUp has created the
 * directory and its device list.
 */
package norlavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AclasLibraryTest {
	/**
	 * If ACLAS_DEVICE_DIR is unset, getenv returns null and the File constructor throws a
	 * NullPointerException, so no test can run.
	 */
	private final File dir = new File(System.getenv("ACLAS_DEVICE_DIR"));

	@Before
	public void setUp() throws Exception {
		ShadowBuild.setDevice("msm8916_32");
		dir.mkdirs();
		// Three names, one per line; the drawer step expects the third name, Aclas-EXT01, in its
		// output.
		put("usb-serials", "Aclas-5555\nAclas-PRN01\nAclas-EXT01\n");
	}

	private void put(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	private String get(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	// a raster strip of 48 bytes a row: its header, data bytes of 1, then zeros to the end of its rows
	private static byte[] strip(int rows, int data) {
		// The strip is an 8-byte header plus 48 bytes per row, so strip(2, 50) is 104 bytes: 50
		// ones followed by 46 zeros.
		byte[] strip = new byte[8 + rows * 48];
		// Bytes 4 and 5 give the width of 48 in low-then-high order, and byte 6 gives the row
		// count, which must fit in one byte.
		System.arraycopy(new byte[]{0x1D, 0x76, 0x30, 0, 48, 0, (byte) rows, 0}, 0, strip, 0, 8);
		Arrays.fill(strip, 8, 8 + data, (byte) 1);
		return strip;
	}

	@Test
	public void libraryCallsReachTheTerminal() throws Exception {
		AclasFactory factory = AclasFactory.getInstance();
		put("printer", "");
		Printer printer = (Printer) factory.GetAclasDevice(AclasFactory.DEV_PRINTER);
		assertEquals(1, printer.AclasOpen(null));
		// pictures of 25 rows and 2 bytes (Epson mode) and of 50 bytes: a last strip ends with its rows
		byte[] picture = new byte[48 * 25 + 2];
		Arrays.fill(picture, (byte) 1);
		Printer.isEpsonPrinter("Aclas-5555");
		assertEquals(0, printer.WriteMix(picture));
		assertEquals(1, printer.AclasWrite("Hi\n".getBytes(), 3, 1));
		assertEquals(1, printer.AclasWrite(picture, 50, 0));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		printed.write(strip(24, 48 * 24));
		printed.write(strip(2, 50));
		printed.write("Hi\n".getBytes());
		printed.write(strip(2, 50));
		File out = new File(dir, "printer");
		// The test polls for up to 50 × 100 ms until the file holds as many bytes as expected, and
		// only then closes the printer.
		for (int i = 0; i < 50 && out.length() < printed.size(); i++) Thread.sleep(100);
		printer.AclasClose();
		assertArrayEquals(printed.toByteArray(), Files.readAllBytes(out.toPath()));

		// Left open: AclasLcdHelper shares the display.
		AclasDevice lcd = factory.GetAclasDevice(AclasFactory.DEV_LCD);
		assertEquals(1, lcd.AclasOpen(null));
		// Nine bytes are written, but the lcd file keeps only the eight characters after the form
		// feed.
		lcd.AclasWrite("\fPay 5.00".getBytes(), 9, AclasDevice.LCD_DATA_MSG);
		assertEquals("Pay 5.00", get("lcd"));

		put("drawer", "");
		AclasDevice drawer = factory.GetAclasDevice(AclasFactory.DEV_DRAWER);
		assertEquals(1, drawer.AclasOpen(null));
		assertEquals(1, drawer.AclasWrite(null, 0, AclasDevice.DRAWER_OPEN));
		drawer.AclasClose();
		assertEquals("open Aclas-EXT01\n", get("drawer"));

		put("magcard", ";4000123=2512?\n");
		AclasDevice card = factory.GetAclasDevice(AclasFactory.DEV_MAGCARD);
		assertEquals(1, card.AclasOpen(null));
		byte[] track = new byte[64];
		// AclasRead returns the byte count, 14 here, which drops the newline at the end of the
		// file.
		assertEquals(";4000123=2512?", new String(track, 0, card.AclasRead(track, AclasDevice.MAG_READ)));
		card.AclasClose();

		// The child prints the slave tty's name, answers the first read with "got " plus those
		// bytes, then blocks on stdin so the pty stays open until destroy.
		Process other = new ProcessBuilder("python3", "-c", "import os,sys\nm,s=os.openpty()\n"
				+ "print(os.ttyname(s),flush=True)\nos.write(m,b'got '+os.read(m,64))\nsys.stdin.read()").start();
		String pty = new BufferedReader(new InputStreamReader(other.getInputStream())).readLine();
		AclasDevice port = factory.GetAclasDevice(AclasFactory.DEV_SERIALPORT);
		assertEquals(1, port.AclasOpen(pty + ",9600"));
		// Offset 1 and length 4 send only "ping", which is why the reply is "got ping".
		assertEquals(1, port.AclasWrite("[ping]".getBytes(), 1, 4));
		byte[] reply = new byte[64];
		int n = -1;
		// Reads repeat while the result is negative; if all 50 attempts fail, n stays -1 and the
		// String constructor below throws.
		for (int i = 0; i < 50 && n < 0; i++) n = port.AclasRead(reply, 0);
		port.AclasClose();
		other.destroy();
		assertEquals("got ping", new String(reply, 0, n));

		AclasBaseFunction board = new AclasBaseFunction();
		// The deprecated constructor counts years from 1900 and months from zero.
		Date set = new Date(125, 11, 31, 23, 59, 30);
		assertEquals(0, board.setRTCTime(set));
		Date now = new Date();
		assertEquals(0, board.getRTCTime(now));
		assertTrue(now.getTime() - set.getTime() < 5000 && !now.before(set));
		put("power", "1250 1");
		assertEquals(1250, board.getPowerVoltage());
		assertEquals(1, board.getPower().iStatus);
		try (RandomAccessFile memory = new RandomAccessFile(new File(dir, "fiscal-memory"), "rw")) {
			memory.setLength(65536);
		}
		byte[] capacity = new byte[4];
		assertEquals(0, board.getFicalMemoryCapability(capacity));
		// Big-endian 0x00010000 is 65536, the length given to the fiscal-memory file.
		assertArrayEquals(new byte[]{0, 1, 0, 0}, capacity);

		assertTrue(new NorlaVioLibrary().SetMachineCodeInfo(new byte[]{0x44, 1, 2, 15, 0x46, 1, 0, 1, 0, 0, 0}));
		// The values set on the instance are read back through static methods.
		assertEquals("PO5", NorlaVioLibrary.GetMachineCodeInfo().mcBoardType);
		assertEquals(AclasDevice.PRN_TYPE_3INCH, NorlaVioLibrary.GetPrinterWidthType());

		put("weight", "1.250");
		OpScale scale = new OpScale();
		BlockingQueue<OpScale.WeightInfo> weights = new ArrayBlockingQueue<>(100);
		scale.SetWeightChangedListener(weights::offer);
		assertEquals(0, scale.Open(null));
		OpScale.WeightInfo weight = weights.poll(5, TimeUnit.SECONDS);
		scale.Close();
		// The file holds "1.250", and the listener's first WeightInfo prints it as 1.25kg.
		assertEquals("1.25kg", weight.toString());

		Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(15, 1, Color.BLACK);
		// Each 16-pixel row packs into 2 bytes: pixel 0 of row 0 sets the high bit (0x80), and
		// pixel 15 of row 1 sets the low bit of that row's second byte (1).
		assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 1},
				AclasTool.getInstance().getEscDataFromBmp(bitmap, 16));
	}
}

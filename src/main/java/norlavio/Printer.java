/*
 * Drives a printer through native methods and exposes it as an AclasDevice. AclasOpen parses the
 * port, chooses armMode from the CPU architecture and device name, opens the native port and
 * starts a PrinterThread. AclasWrite prefixes each payload with a type byte (0 raw or raster, 1
 * dot data, 2 feed, 3 contrast), queues it and sets a flush flag. The thread wakes every 100 ms,
 * checks for paper every seventh pass and, with paper present and a flush pending, drains the
 * queue through printPending and takeNextData. WriteMix writes straight to the native port
 * instead, and AclasClose stops and joins the thread before the native Close.
 */
package norlavio;

import GalroTec.GalroTec;
import GalroTec.USBPort;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public class Printer implements AclasDevice {
	
	public native int Open(int portno, GalroTec commPrinter);
	public native void Close();
	public native int Write(byte[] text);
	public native byte[] Read(int readlen);
	public native int Stop();
	public native int Conitnue();
	public native int GetStatus();
	public native int GetDotWidth();
	public native int SetContrast(int contrast);
	public native void SetStdEpsonMode(int flag);
	public native int Feed(int len);
	public native int SetPrintMode(int mode);
	public native boolean IsPaperExist();
	public native int sendAndReceive(byte[] np, byte[] np1);
	
	static {
		System.loadLibrary("AclasArmPos");
	}
	
	public static final int Status_OK = 0;                //Printer is OK.
	public static final int Status_Busy = 1;				//Printer is busy.
	public static final int Status_PaperOut = 2;			//Printer is shortage of paper.
	public static final int Status_OverHot = 3;			//Printer is over heat.
	public static final int Status_CoverOpened = 4;		//Printer cover is opened.
	public static final int Status_Closed = 5;			//Printer has been closed.
	public static final int Status_DeviceError = 6;		//Printer is error.
	public static final int Status_VerifyFailed = 7;       //Printer is verify failed.
	public static final int Status_OtherError = 8;
	
	/**
	 * Static, so isEpsonPrinter sets it for every Printer instance; WriteMix reads it.
	 */
	private static boolean isEpsonMode = false;
	/**
	 * Set only after a successful AclasOpen; while it is false, AclasWrite does nothing and
	 * returns -1.
	 */
	private boolean opened = false;

	/**
	 * True only on an ARM CPU with no device name. Then dot data is queued raw and chunked by the
	 * thread, and the thread switches print mode per payload.
	 */
	private boolean armMode = false;
	/**
	 * Applied through SetPrintMode only in armMode, where it is always 0.
	 */
	private int printMode = 0;
	/**
	 * Replaced by GetDotWidth after a successful open.
	 */
	private int dotWidth = 384;  //defult dot width
	
	private PrinterThread printerThread = null;
	
	/**
	 * Rows per raster strip; a full strip at 384 dots is 48 * 24 = 1152 bytes.
	 */
	private byte stripHeight = 24;
	
	/**
	 * In Epson mode, data shorter than 5 bytes starting with {0x1d, 0x56} is written directly;
	 * other data is sent as raster image strips.
	 */
	public int WriteMix(byte[] strData){
		if(isEpsonMode){
			if(strData.length < 5 && strData[0] == 0x1d && strData[1] == 0x56) //0x1d, 0x56
				return Write(strData);
			
			// Any status other than Status_OK sends nothing and returns -1.
			if(GetStatus() != Status_OK){
				return -1;
			}
			
			int ret = 0;
			
			byte[] header = new byte[]{
					 0x1D, 0x76, 0x30, 0x00, 0x00, 0x00, (byte)stripHeight, 0x00
					};
			int nByWidth = (GetDotWidth() + 7) / 8;
			header[4] = (byte)nByWidth;
			header[5] = (byte)(nByWidth >> 8);
			header[6] = (byte)stripHeight;
			header[7] = (byte)(stripHeight >> 8);
			
			int striplen = (nByWidth * header[6]);
			byte[] linedata = new byte[8 + striplen];
			System.arraycopy(header, 0, linedata, 0, 8);
			
			int hasSend = 0, sending = 0;
			int printlen = strData.length;
			int startPos = 0;
			
			while(hasSend <  printlen)
			{
				startPos = hasSend;
				hasSend += striplen;
				if(hasSend <= printlen)
					sending = striplen;
				else
					sending = printlen - startPos;
				
				if(sending < striplen)
				{
					// For 1200 bytes at 48 per row, the first strip carries 1152 bytes and the
					// last carries 48 bytes declaring 1 row.
					header[6] = (byte)((sending + nByWidth - 1) / nByWidth);
					header[7] = (byte)(((sending + nByWidth - 1) / nByWidth)>>8);
					
					// the last strip: its declared rows only, zeros after the data
					linedata = Arrays.copyOf(header, 8 + ((sending + nByWidth - 1) / nByWidth) * nByWidth);
				}
				
				System.arraycopy(strData, startPos, linedata, 8, sending);
				
				// Stops at the first non-zero result and returns it; 0 means every strip was
				// written.
				ret = Write(linedata);
				if(ret != 0)
					break;
			}
			
			return ret;
		}
		else
			return Write(strData);
	}
	
	/**
	 * Owns the print queue. The public methods and printPending are synchronized on this thread
	 * object, so appendData, requestFlush and isPaperExists called from other threads wait while a
	 * drain is printing.
	 */
	final class PrinterThread extends Thread{
		private ReentrantLock lock = new ReentrantLock();
		/**
		 * Set by start and cleared by AclasClose; run and printPending both stop once it is false.
		 */
		boolean running = false;
		private Printer printer;
		private boolean flushRequested = false;
		private int pendingCount = 1;
		/**
		 * Starts true so queued data can print before the first paper check.
		 */
		private boolean paperExists = true;
		
		private ArrayList<byte[]> dataQueue = new ArrayList<byte[]>();
		
		PrinterThread(){
			this.printer = Printer.this;
		}
		
		public synchronized final boolean isPaperExists() {
			return paperExists;
		}
		/**
		 * Queues a copy of data[0..len-1] with type as its first byte; nothing is queued when data
		 * is null or shorter than len.
		 */
		public synchronized final void appendData(byte[] data, int pos, int len, int type){
			lock.lock();
			if(data!=null && data.length>=len){
				byte[] dt = new byte[len+1];
				dt[0] = (byte)(type);
				System.arraycopy(data, 0, dt, 1, len);
				dataQueue.add(dt);
				Log.d("AclasPrinter", "PrinterThread appendPrintData len:"+data.length);
			}
			lock.unlock();
		}
		
		/**
		 * Removes entries from the head until one carries printable bytes (type 0 or 1), and
		 * returns those bytes without the type byte. Feed and contrast entries are carried out
		 * here on the way and yield nothing, and unknown types are dropped. Returns null once the
		 * queue is empty.
		 */
		private synchronized byte[] takeNextData(){
			byte[] odata = null;
			lock.lock();
			int sz = dataQueue.size();
			if(sz>0){
				for(int i=0;i<sz;i++){
					byte[] dt = dataQueue.get(0);
					dataQueue.remove(0);
					switch(dt[0]){
					case 1:
						if(printer.armMode){
							printer.SetPrintMode(1);
						}
						odata = new byte[dt.length-1];
						System.arraycopy(dt, 1, odata, 0, odata.length);
						break;
						
					case 2:
						if(dt.length>1){
							// The first payload byte read unsigned, 0 to 255: 0x96 gives 150, and
							// in armMode Feed(1500).
							int pl = ((dt[1]&0x80)!=0 ? 128 : 0) + (dt[1]&0x7F);
							if(printer.armMode){
								pl *= 10;
							}
							printer.Feed(pl);
						}
						break;
						
					case 3:
						if(dt.length>1){
							int contrast = ((dt[1]&0x80)!=0 ? 128 : 0) + (dt[1]&0x7F);
							if(printer.armMode){
								printer.SetPrintMode(0);
							}
							printer.SetContrast(contrast);
						}
						break;
						
					case 0:
						if(printer.armMode){
							// In armMode, a GS V payload gets Feed(5) before it is returned.
							if(dt.length > 2 && dt[1] == 0x1d && dt[2] == 0x56){
								printer.Feed(5);
							}
							printer.SetPrintMode(0);
						}
						odata = new byte[dt.length-1];
						System.arraycopy(dt, 1, odata, 0, odata.length);
						break;
					}
					
					if(odata!=null){
						break;
					}
				}
			}
			lock.unlock();
			return odata;
		}
		
		/**
		 * Returns 1 if a flush was already pending and 0 if this call set it, so repeated calls
		 * before the thread runs lead to one drain.
		 */
		public synchronized final int requestFlush(){
			int ret = 0;
			if(flushRequested){
				ret = 1;
			}else{
				flushRequested = true;
			}
			return ret;
		}
		/**
		 * Drains payloads until the queue is empty or running goes false, writing each one in
		 * pieces with 5 ms pauses; the result is always 0.
		 */
		private synchronized int printPending(){
			while(running){
				byte[] odata = takeNextData();
				if(odata==null){
					break;
				}
				
				if(odata != null){
					int striplen = (printer.dotWidth + 7) / 8 * printer.stripHeight;
					int hasSend = 0, sending = 0;
					int printlen = odata.length;
					
					while(hasSend <  printlen)
					{
						// At a GS v 0 header, the piece is the header plus bytes per row times
						// rows, read low byte first: width 48 and height 24 give 8 + 1152 = 1160.
						// Headers built by AclasWrite declare whole padded rows, so this length
						// lands on the next header.
						if(odata[hasSend] == 0x1D && odata[hasSend + 1] == 0x76 && odata[hasSend + 2] == 0x30)
							sending = 8 + ((odata[hasSend + 4] + (odata[hasSend + 5] << 8)) * (odata[hasSend + 6] + (odata[hasSend + 7] << 8)));
						else if(printer.armMode)
						{
							// Raw dot data in armMode goes out in strip-sized pieces, 1152 bytes
							// at 384 dots.
							sending = printlen - hasSend;
							if(sending > striplen)
								sending = striplen;
						}
						else
							sending = printlen - hasSend;
						byte[] subBuffer = new byte[sending];
						System.arraycopy(odata, hasSend, subBuffer, 0, sending);
						
						Log.d("AclasPrinter", "kwq PrinterThread print printData list size :"+dataQueue.size()+" datalen:"+odata.length+" hasSend:"+hasSend+" sending:"+sending);
						printer.Write(subBuffer);
						hasSend += sending;
						
						try
						{
							Thread.sleep(5);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			return 0;
		}
		/**
		 * Keeps the previous answer when IsPaperExist throws.
		 */
		private synchronized boolean checkPaper(){
			try{
				paperExists = printer.IsPaperExist();
			}catch(Exception e){
				Log.e("AclasPrinter", "checkPaper:"+e.toString());
			}
			return paperExists;
		}
		
		@Override
		public final void run() {
			super.run();
			int tick = 0;
			while(running){
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(running){
					// tick counts 0 to 6, so paper is checked on every seventh 100 ms pass, about
					// every 700 ms.
					if(tick>5){
						tick = 0;
						checkPaper();
					}else{
						tick++;
					}
				}else{
					break;
				}
				
				if(paperExists){
					if(flushRequested){
						// Cleared before printing, so a request made meanwhile prints on the next pass.
						flushRequested = false;
						int result = printPending();
						Log.d("AclasPrinter", "Print data result"+result+":0");
					}
				}else{
					// Without paper, a pending flush is dropped but the queue is kept, so its data
					// prints at the next flush after paper returns.
					if(flushRequested){
						flushRequested = false;
					}
				}
			}
		}
		
		@Override
		public synchronized final void start() {
			this.running = true;
			try{
				super.start();
			}catch(Exception e){}
			Log.d("AclasPrinter", "start thread");
		}
	}
	
	/*
	 * param1: can be null, otherwise "portno" or "portno,deviceName"
	 */
	@Override
	public int AclasOpen(String param1) {
		// "2,ttyUSB0" gives port 2 and that name; null gives port 0 and the name from
		// USBPort.getDeviceName(4).
		int portno = 0;
		String devName = null;
		if(param1!=null){
			if(param1.contains(",")){
				String[] dp = param1.split(",");
				portno = Integer.valueOf(dp[0]);
				devName = dp[1];
			}else{
				portno = Integer.valueOf(param1);
			}
		}
		if(devName==null){
			devName = USBPort.getDeviceName(4);
		}
		String arch = System.getProperty("os.arch");
		// Upper-casing makes the test ignore case: armv7l becomes ARMV7L and matches, while
		// aarch64 becomes AARCH64, which does not contain ARM.
		arch = arch.toUpperCase();
		if(arch.contains("ARM")){
			if(devName.length()==0){
				printMode = 0;
				armMode = true;
			}else{
				printMode = 0;
				armMode = false;
			}
		}else{
			printMode = 1;
		}
		SetStdEpsonMode(1);
		
		int ret = 0;
		if(devName.length() > 0){
			ret = Open(portno, new USBPort("", devName, ""));
		}else{
			ret = Open(portno, null);		
		}
		
		// Only a positive native result counts as success; anything else leaves opened false.
		if(ret>0) {
			if(armMode)
				SetPrintMode(printMode);
			
			dotWidth = GetDotWidth();
			
			if(printerThread==null) {
				printerThread = new PrinterThread();
			}
			
			printerThread.start();
			opened = true;
		}
		
		return ret;
	}

	@Override
	public void AclasClose() {
		// opened is cleared first so AclasWrite refuses new data. join waits until the thread
		// finishes its current sleep or payload, and anything still queued is discarded with the
		// thread before the native port closes.
		opened = false;
		if(printerThread!=null){
			printerThread.running = false;
			try {
				printerThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			printerThread = null;
		}
		Close();
	}

	@Override
	public int AclasWrite(byte[] data, int size, int mode) {
		// Returns 1 for every mode once opened, unknown ones included, and -1 before AclasOpen
		// succeeds; the printing itself happens later on the thread.
		int ret = -1;
		
		if(opened){
			switch(mode){
			case PRN_DATA_BMPDOT: //graph or text data
				// In armMode, raw dots are queued for the thread to chunk; otherwise they are
				// wrapped here in GS v 0 strips of stripHeight rows at the opened dot width.
				if(armMode){
					printerThread.appendData(data, 0, size, 1);
				}else{
					byte[] edata = null;
					{
						int printWidth = dotWidth;

						if(data != null && data.length >= size)
						{
							int height = stripHeight;
							byte[] header = new byte[]{
									 0x1D, 0x76, 0x30, 0x00, 0x00, 0x00, (byte)height, 0x00
									};
							int nByWidth = (printWidth + 7) / 8;
							header[4] = (byte)nByWidth;
							header[5] = (byte)(nByWidth >> 8);
							header[6] = (byte)height;
							header[7] = (byte)(height >> 8);
							
							int striplen = (nByWidth * header[6]);
							byte[] linedata = new byte[8 + striplen];
							System.arraycopy(header, 0, linedata, 0, 8);
							
							int hasSend = 0, sending = 0;
							int buflen = size;
							// Whole rows, with zeros after the data: e.g. size 2000 with 1152-byte
							// strips gives 42 rows of 48 bytes and 2 headers, so 2032 bytes.
							edata = new byte[(buflen + nByWidth - 1) / nByWidth * nByWidth + 8 * ((buflen + striplen - 1) / striplen)];
							int pos = 0;
							int startPos = 0;
							
							while(hasSend < buflen)
							{
								startPos = hasSend;
								hasSend += striplen;
								if(hasSend <= buflen)
									sending = striplen;
								else
									sending = buflen - startPos;
								
								if(sending < striplen)
								{
									header[6] = (byte)((sending + nByWidth - 1) / nByWidth);
									header[7] = (byte)(((sending + nByWidth - 1) / nByWidth)>>8);
									
									// update linedata
									System.arraycopy(header, 6, linedata, 6, 2);
								}
								
								System.arraycopy(data, startPos, linedata, 8, sending);
								System.arraycopy(linedata, 0, edata, pos, 8 + sending);
								// Advancing by whole rows leaves the short last strip padded with
								// zeros up to its declared row count.
								pos += 8 + (sending + nByWidth - 1) / nByWidth * nByWidth;
							}
						}
					}
					printerThread.appendData(edata, 0, edata.length, 0);
				}
				
				printerThread.requestFlush();
				ret = 1;
				break;
			case PRN_DATA_ESC:// 0x1D,0x56,0x42, feed paper
				// In armMode, a GS V B command is rewritten in the caller's array to GS V 1 and
				// preceded by 100 blank rows queued as dot data. At 48 bytes per row (384 dots) or
				// 72 otherwise, that is 4800 or 7200 zero bytes.
				if(armMode && data[0]==0x1D && data[1]==0x56 && data[2]==0x42){
						data[2] = 0x01;
						int rowBytes = 48;
						if(dotWidth != 384)
							rowBytes = 72;
						byte[] feeder = new byte[rowBytes * 100];
						Arrays.fill(feeder, (byte)0x00);
						printerThread.appendData(feeder, 0, feeder.length, 1);
						// Only the three rewritten command bytes are queued.
						size = 3;
				}
				printerThread.appendData(data, 0, size, 0);
				printerThread.requestFlush();
				ret = 1;
				break;
			case PRN_DATA_FEED: //feed paper
				// The first byte is the unsigned feed amount that takeNextData passes to Feed.
				printerThread.appendData(data, 0, size, 2);
				printerThread.requestFlush();
				ret = 1;
				break;
			case PRN_DATA_CONTRAST: //set contrast
				// The first byte is the unsigned contrast, 0 to 255.
				printerThread.appendData(data, 0, size, 3);
				printerThread.requestFlush();
				ret = 1;
				break;
			default:
				ret = 1;
				break;
			}
		}
		
		return ret;
	}

	@Override
	public int AclasRead(byte[] data, int mode) {
		// Returns the number of bytes written into data, or -1 for an unknown mode or when no
		// thread exists.
		int len = -1;
		switch(mode){
		case PRN_GET_WIDTH:
			len = 2;
			// Low byte first: 384 gives data[0] = 128 and data[1] = 1.
			data[0] = (byte)(dotWidth % 256);
			data[1] = (byte)(dotWidth / 256);
			break;
			
		case PRN_GET_STATUS:
			if(printerThread==null) {
				break;
			}
			len = 1;
			// Reports the paper state from the thread's last check, 1 for present.
			data[0] = (byte)(printerThread.isPaperExists() ? 1 : 0);
			break;
		}
		return len;
	}

	public static ArrayList<String> getPrinterList()
	{
		return USBPort.getSerialNumList();
	}
	
	public static boolean isEpsonPrinter(String printerName)
	{
		// Sets the shared isEpsonMode flag as a side effect, true when the name contains 5555 or
		// 8888, so it must run before WriteMix for the strip path to be used.
		isEpsonMode = false;
		
		if(printerName.contains("5555") || printerName.contains("8888"))
			isEpsonMode = true;
		
		return isEpsonMode;
	}
}

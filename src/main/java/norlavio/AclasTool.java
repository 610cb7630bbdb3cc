/*
 * Holds stateless helpers behind a lazily created shared instance. They turn an Android Bitmap
 * into packed 1-bit rows and then into ESC/POS GS v 0 raster strips, and they also do small byte,
 * hex and string conversions and scan /dev for serial port nodes. Image data flows from
 * getBitmapDotData into getEscDataFromDot, and getEscDataFromBmp chains the two; the other methods
 * stand alone.
 */
package norlavio;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AclasTool {
	//Singleton mode
	private static AclasTool instance = null;
	private AclasTool(){
		
	}
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the class
	 * keeps no other state.
	 */
	public static AclasTool getInstance(){
		if(instance == null){
			instance = new AclasTool();
		}
		return instance;
	}
	//////////////////////////////////printer data///////////////////////////////////
	public byte[] getBitmapDotData(Bitmap bm, int printWidth)
	{
		// Packs the bitmap into one bit per dot, most significant bit leftmost, with nByWidth
		// bytes per row and one row per bitmap row. Columns past printWidth are cut off, and a
		// null bitmap gives null.
		byte[] dotData = null;
		
		if(bm == null)
			return dotData;
		
		// Bytes per row round up: printWidth 384 gives 48 and 385 gives 49.
		int nByWidth = (printWidth + 7) / 8;
		int height = bm.getHeight();
		int width = bm.getWidth();
		
		width = (width > printWidth) ? printWidth : width;
		byte[] linedata = new byte[nByWidth];
		// Eight spare slots let the inner loop read a whole byte's worth of pixels even when width
		// is not a multiple of 8.
		int[] pixeldata = new int[width+8];
		dotData = new byte[nByWidth * height];
		
		int pixel = 0;
		for(int h = 0; h < height; h++)
		{
			bm.getPixels(pixeldata, 0, width, 0, h, width, 1);
			for(int w = 0; w < width; w += 8)
			{
				for(int b = 0; b < 8; b++)
				{
					pixel = w + b;
					// A dot is set for any pixel other than 0 (fully transparent) and -1 (opaque
					// white), so every colour or grey prints as black.
					if(pixeldata[pixel] != 0 && pixeldata[pixel] != -1) //0xFFFFFFFF
						linedata[w / 8] |= (0x80 >> b);
					else
						linedata[w / 8] &=(~(0x80 >> b));
				}
			}
			// Each row fills exactly nByWidth bytes of dotData, starting at offset h * nByWidth.
			System.arraycopy(linedata, 0, dotData, h * nByWidth, nByWidth);
		}
		
		return dotData;
	}
	
	public byte[] getEscDataFromBmp(Bitmap bm, int printWidth){
		byte[] dots = getBitmapDotData(bm,printWidth);
		return getEscDataFromDot(dots,printWidth);
	}
	
	/**
	 * Splits packed rows into GS v 0 raster commands of up to 24 rows each. Each command has an
	 * 8-byte header giving bytes per row and row count, low byte first. Null input gives null.
	 */
	public byte[] getEscDataFromDot(byte[] dotData, int printWidth){
		if(dotData!=null){
			int height = 24;
			byte[] header = new byte[]{
					 0x1D, 0x76, 0x30, 0x00, 0x00, 0x00, (byte) height, 0x00
					};
			int nByWidth = (printWidth + 7) / 8;
			header[4] = (byte)nByWidth;
			header[5] = (byte)(nByWidth >> 8);
			
			// Payload of a full strip: 48 * 24 = 1152 bytes at 384 dots.
			int striplen = (nByWidth * header[6]);
			byte[] linedata = new byte[8 + striplen];
			System.arraycopy(header, 0, linedata, 0, 8);
			
			int hasSend = 0, sending = 0;
			int buflen = dotData.length;
			// Room for the data plus one 8-byte header per strip: 1200 bytes in 1152-byte strips
			// needs 2 headers, so 1216 bytes.
			byte[] escData = new byte[buflen + 8 * ((buflen + striplen - 1) / striplen)];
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
				
				// Only the final strip can be short; its row count rounds up, so the 48 bytes left
				// over from 1200 declare 1 row.
				if(sending < striplen)
				{
					header[6] = (byte)((sending + nByWidth - 1) / nByWidth);
					header[7] = (byte)(((sending + nByWidth - 1) / nByWidth)>>8);
					
					// update linedata
					System.arraycopy(header, 6, linedata, 6, 2);
				}
				
				System.arraycopy(dotData, startPos, linedata, 8, sending);
				System.arraycopy(linedata, 0, escData, pos, 8 + sending);
				pos += 8 + sending;
			}
			return escData;
		}
		return null;
	}
	
	////////////////////////////////utility //////////////////////////////////
	public String bytesToHexString(byte[] data, int len)
	{
		// Formats up to len bytes as two lowercase hex digits each followed by a space, so {0x0A,
		// 0xFF} gives "0a ff ". len is clamped to the array length, and null or empty data gives
		// null.
		String strData = "";
		
		if(data != null && data.length > 0)
		{
			len = (len <= data.length) ? len : data.length;
			StringBuilder strBuffer = new StringBuilder("");
			String hex = null;
			
			for(int i = 0; i < len; i++)
			{
				// Masking stops a negative byte such as -1 from expanding to ffffffff.
				hex = Integer.toHexString(data[i] & 0xff);
				if(hex.length() < 2)
					strBuffer.append(0);
				
				strBuffer.append(hex);
				strBuffer.append(" ");
			}
			strData = strBuffer.toString();
		}
		else
		{
			strData = null;
		}
		
		return strData;
	}
	
	public int bytesToInt(byte[] data, int size)
	{
		// Reads size bytes as an unsigned little-endian number: {0x34, 0x12} with size 2 gives
		// 0x1234 = 4660. Returns -1 when data is null or shorter than size, and 0 for size 0.
		int value = -1;
		
		if(data != null && data.length >= size)
		{
			value = 0;
			for(int i = 0; i < size; i++)
			{
				value <<= 8;
				// Walking from the last byte down and shifting left each time leaves data[0] as
				// the lowest byte; with size over 4, the earliest-read bytes are shifted out.
				byte n = data[size - 1 - i];
				// Same as n & 0xFF, so each byte adds 0 to 255.
				value += ((n & 0x80) != 0) ? 128 + (n & 0x7F) : (n & 0x7F);
			}
		}
		
		return value;
	}
	
	public String[] getStringListByBytes(byte[] data, int len)
	{
		// Decodes the first len bytes with the platform default charset and splits them on
		// semicolons. "a;b;" gives ["a", "b"], since split drops trailing empty strings. Null or
		// too-short data gives null.
		String[] strlstData = null;
		
		if(data != null && data.length >= len)
		{
			String text = new String(data, 0, len);
			strlstData = text.contains(";") ? text.split(";") : new String[]{ text };
		}
		
		return strlstData;
	}
	
	public List<String> getAvailableUartList()
	{
		// Collects full /dev paths for nodes whose names start with one of the serial prefixes,
		// sorted ignoring case. The list is empty when /dev is not a directory or cannot be
		// listed.
		List<String> strPortList = new ArrayList<String>();
		
		File devPath = new File("/dev");
		if(!devPath.isDirectory())
			return strPortList;
		
		String[] strDevList = devPath.list();
		if(strDevList != null && strDevList.length > 0)
		{
			for(String dev : strDevList)
			{
				if(dev.startsWith("ttyS") || dev.startsWith("ttyMFD") || dev.startsWith("ttyUSB") || dev.startsWith("ttyHSL") || dev.startsWith("ttyACM"))
				{
					strPortList.add("/dev/".concat(dev));
				}
			}
		}
		
		Collections.sort(strPortList, String.CASE_INSENSITIVE_ORDER);
		return strPortList;
	}
	public byte[] stringToHexBytes(String strData)
	{
		// Parses pairs of hex digits into bytes, so "0aFF1" gives {0x0A, 0xFF}. An odd last
		// character is ignored, and strings shorter than 2 give null.
		byte[] bData = null;
		
		if(strData.isEmpty() || strData.length() <= 1)
			return bData;
		
		bData = new byte[strData.length() / 2];
		String strTmp;
		
		for(int i = 0; i < strData.length() / 2; i++)
		{
			strTmp = strData.substring(i * 2, i * 2 + 2);
			try
			{
				bData[i] = (byte)(Integer.valueOf(strTmp, 16).intValue());
			}
			catch(Exception e)
			{
				// A pair that is not hex leaves its byte at 0, and parsing goes on with the next
				// pair.
				e.printStackTrace();
			}
		}
		
		return bData;
	}
}

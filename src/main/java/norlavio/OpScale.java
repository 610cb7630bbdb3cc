/*
 * Wraps native scale functions behind Open and Close and turns their readings into listener
 * callbacks. Open picks a USB port when none is given and calls native_open. On a 0 result it sets
 * running and starts a thread that, every 100 ms while a listener is set, fetches the latest
 * WeightInfo and passes it on when it is a different object from the previous one. Close shuts the
 * native side and clears running, which ends that thread. Version strings are decoded from native
 * byte arrays as GBK, with "error" on failure.
 */
package norlavio;

import GalroTec.GalroTec;
import GalroTec.USBPort;

import android.util.Log;

public class OpScale
{
	/**
	 * Called on the polling thread started by Open, not on the caller's thread.
	 */
	public static interface WeightChangedListener
	{
		public void onWeightChanged(OpScale.WeightInfo wInfo);
	}
	
	/**
	 * Returned by the native GetM3DeviceInfo; GetM3Version reads only arrVersion from it.
	 */
	public static class M3DeviceInfo
	{
		public int	 		PrinterNo;
		public int	   		DisConDot;
		public int	   		PrinterDot;
		public int			NumDot;
		public int	        AmtDot;
		public int			UnitPriceDot;
	    public String 		TraceType;
	    public int 			KeyType;
	    public String 		version;
	    public byte[] 		arrVersion = new byte[20];
	    public String		type;
	    public int 			pluDlen;
	    public int 			msgDlen;
	    public int 			SdCard;
	    public String 		ip;
	    public String 		id;
	    public int			country;
	    public int			LabelPage;
	    public int				classtype;
	    public String 			ecrID;
	    public int				flag;
	    public String   		PrnStartDate;
	    public int				LcdType;
	    public int				LcdMode;
	    public String 		CPUType;

	    public M3DeviceInfo()
	    {
	    	// Leaves the 20-byte version buffer all zeros, the same state a new Java array already
	    	// has.
	    	for (int i = 0; i < 20; i++) {
	    		arrVersion[i] = 0;
			}
	    }
	}
	
	static {
		System.loadLibrary("AclasArmPos");
	}
	
	public static int OpScale_Unit_KG = 0;
    public static int OpScale_Unit_G = 1;
    public static int OpScale_Unit_CT = 2;
    public static int OpScale_Unit_CL = 3;	//cl 
    public static int OpScale_Unit_TT = 4;
    public static int OpScale_Unit_TL = 5;	//tl   
    public static int OpScale_Unit_LP = 6;
    public static int OpScale_Unit_OZ = 7;	//oz
    
    public static int	OpScale_Precision_L1 = 1;
    public static int  	OpScale_Precision_3 = 2;
    public static int   OpScale_Precision_H2 = 3;
    public static int	OpScale_Precision_H1 = 4;
    public static int	OpScale_Precision_M1 = 5;
    public static int	OpScale_Precision_M2 = 0;
	
    /**
     * Volatile so the polling thread sees Close clearing it; the loop checks it every 100 ms.
     */
    private volatile boolean 		running = false;
    /**
     * Last object passed to the listener; it starts null, so the first reading always counts as a
     * change.
     */
    private WeightInfo				lastWeight;
    private WeightChangedListener 	listener;
    private final String logTag = "OpScale";
    
	private native int native_open(GalroTec commScale);
	private native void native_close();
	public native int SetFrequency(int freq);
	public native int Zero();
	public native int Pretare(int subTare);
	public native int Tare();
	public native WeightInfo ReadWeight();
	
	public native M3DeviceInfo GetM3DeviceInfo();
	private native byte[] GetOPBoxVersionNative();
	private native String GetSerialNumber();
	public native int RebootDevice(GalroTec dev);
	public native int OpenLight(boolean status);
	public native int OpenDrawer();
	
	private native WeightInfo GetLastWeight();
	
	/**
	 * Returns the native result, where 0 means success, and only then sets running and starts the
	 * polling thread. A null commUart is replaced by a USBPort for device name 3 when that name is
	 * non-empty; otherwise null goes to native_open.
	 */
	public int Open(GalroTec commUart){
		if(commUart==null){
			String strUart = USBPort.getDeviceName(3);
			if(strUart.length() > 0)
				commUart = new USBPort("", strUart, "");
		}
		int ret = native_open(commUart);
		if(ret==0){
			running = true;
			new Thread(){
				@Override
				public final void run() {
					// Nothing is read while no listener is set.
					while(running) {
						if(listener!=null){
							WeightInfo w = GetLastWeight();
					
							if(!w.equal(lastWeight)){
								lastWeight = w;
								listener.onWeightChanged(w);
							}
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt ends the polling loop without clearing running.
							break;
						}
					}
				};
			}.start();
			Log.d(logTag, "Open Scale Success");
		}else{
			Log.e(logTag, "Open error");
		}
		
		return ret;
	}
	
	/**
	 * Closes the native side first and then clears running, so the polling thread stops at its
	 * next check, within about 100 ms.
	 */
	public void Close(){
		native_close();
		running = false;
	}

	/**
	 * Inner class, so each instance is tied to its OpScale, which owner refers to.
	 */
	public class WeightInfo {
		private OpScale owner = OpScale.this;
		public boolean isZero;
		public boolean isZeroMode;
		public boolean canSale;
		public boolean isTare;
		public boolean isPreTare;
		public boolean isUnderWeight;
		public boolean isOverWeight;
		public boolean isStable;
		public float tareWeight;
		public float netWeight;
		public float grossWeight;
		public int originAD;
		public int weightAD;
		public int zeroAD;
		public int filterAD;
		
		public String unit;
		
		@Override
		public String toString() {
			// Net weight then unit with no space, so 1.25 and "kg" give "1.25kg".
			return ""+netWeight+unit;
		}
		
		/**
		 * Compares references only, so two objects with the same field values are not equal.
		 */
		public boolean equal(WeightInfo weightInfo){
			return this == weightInfo;
		}
	}
	
	public void SetWeightChangedListener(WeightChangedListener lst){
		this.listener = lst;
	}
	
	/**
	 * Decodes the 20-byte version buffer as GBK; unused zero bytes stay in the string as NUL
	 * characters. Returns "error" when no info comes back or decoding throws.
	 */
	public String GetM3Version(){
		String ret = "error";
		
		M3DeviceInfo info = GetM3DeviceInfo();
		if(info!=null){
			try{
				ret = new String(info.arrVersion,"GBK");
			}catch(Exception e){
			}
		}
		
		return ret;
	}
	/**
	 * Decodes the native box version bytes the same way, with "error" on null or failure.
	 */
	public String GetOPBoxVersion(){
		String ret = "error";
		
		byte[] ver = GetOPBoxVersionNative();
		if(ver!=null){
			try{
				ret = new String(ver,"GBK");
			}catch(Exception e){
			}
		}
		
		return ret;
	}
	
	public String GetSN(){
		return GetSerialNumber();
	}
}

/*
 * Java peer for the DFU progress listener. Class initialization registers a table of twelve native
 * methods with the Mono runtime, and every listener callback passes its arguments unchanged to its
 * matching native method, with no checks or state on the Java side. The constructor activates the
 * managed peer for exact instances of this class. refList holds strong references to objects added
 * by the runtime until monodroidClearReferences empties it.
 */
package mono.no.nordicsemi.android.dfu;

public class DfuProgressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		no.nordicsemi.android.dfu.DfuProgressListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDeviceConnected:(Ljava/lang/String;)V:GetOnDeviceConnected_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDeviceConnecting:(Ljava/lang/String;)V:GetOnDeviceConnecting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDeviceDisconnected:(Ljava/lang/String;)V:GetOnDeviceDisconnected_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDeviceDisconnecting:(Ljava/lang/String;)V:GetOnDeviceDisconnecting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDfuAborted:(Ljava/lang/String;)V:GetOnDfuAborted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDfuCompleted:(Ljava/lang/String;)V:GetOnDfuCompleted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDfuProcessStarted:(Ljava/lang/String;)V:GetOnDfuProcessStarted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onDfuProcessStarting:(Ljava/lang/String;)V:GetOnDfuProcessStarting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onEnablingDfuMode:(Ljava/lang/String;)V:GetOnEnablingDfuMode_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onError:(Ljava/lang/String;" +
			"IILjava/lang/String;" +
			")V:GetOnError_Ljava_lang_String_IILjava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onFirmwareValidating:(Ljava/lang/String;)V:GetOnFirmwareValidating_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"n_onProgressChanged:(Ljava/lang/String;" +
			"IFFII" +
			")V:GetOnProgressChanged_Ljava_lang_String_IFFIIHandler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, NordicDfuAndroid\n" +
			"";
		// This runs in the static initializer, so the table is registered before any constructor
		// or callback on this class can run.
		mono.android.Runtime.register ("NO.Nordicsemi.Android.Dfu.IDfuProgressListenerImplementor, NordicDfuAndroid", DfuProgressListenerImplementor.class, __md_methods);
	}

	public DfuProgressListenerImplementor ()
	{
		super ();
		// A subclass instance fails this exact-class test, so activation here happens only for
		// instances of this class itself.
		if (getClass () == DfuProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("NO.Nordicsemi.Android.Dfu.IDfuProgressListenerImplementor, NordicDfuAndroid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Each callback below follows the same pattern: the public listener method forwards to a
	 * private native method of the same name with an n_ prefix.
	 */
	public void onDeviceConnected (java.lang.String deviceAddress)
	{
		n_onDeviceConnected (deviceAddress);
	}

	private native void n_onDeviceConnected (java.lang.String deviceAddress);


	public void onDeviceConnecting (java.lang.String deviceAddress)
	{
		n_onDeviceConnecting (deviceAddress);
	}

	private native void n_onDeviceConnecting (java.lang.String deviceAddress);


	public void onDeviceDisconnected (java.lang.String deviceAddress)
	{
		n_onDeviceDisconnected (deviceAddress);
	}

	private native void n_onDeviceDisconnected (java.lang.String deviceAddress);


	public void onDeviceDisconnecting (java.lang.String deviceAddress)
	{
		n_onDeviceDisconnecting (deviceAddress);
	}

	private native void n_onDeviceDisconnecting (java.lang.String deviceAddress);


	public void onDfuAborted (java.lang.String deviceAddress)
	{
		n_onDfuAborted (deviceAddress);
	}

	private native void n_onDfuAborted (java.lang.String deviceAddress);


	public void onDfuCompleted (java.lang.String deviceAddress)
	{
		n_onDfuCompleted (deviceAddress);
	}

	private native void n_onDfuCompleted (java.lang.String deviceAddress);


	public void onDfuProcessStarted (java.lang.String deviceAddress)
	{
		n_onDfuProcessStarted (deviceAddress);
	}

	private native void n_onDfuProcessStarted (java.lang.String deviceAddress);


	public void onDfuProcessStarting (java.lang.String deviceAddress)
	{
		n_onDfuProcessStarting (deviceAddress);
	}

	private native void n_onDfuProcessStarting (java.lang.String deviceAddress);


	public void onEnablingDfuMode (java.lang.String deviceAddress)
	{
		n_onEnablingDfuMode (deviceAddress);
	}

	private native void n_onEnablingDfuMode (java.lang.String deviceAddress);


	/**
	 * Both ints go through unchanged, and message may be whatever the caller supplied, including
	 * null.
	 */
	public void onError (java.lang.String deviceAddress, int error, int errorType, java.lang.String message)
	{
		n_onError (deviceAddress, error, errorType, message);
	}

	private native void n_onError (java.lang.String deviceAddress, int error, int errorType, java.lang.String message);


	public void onFirmwareValidating (java.lang.String deviceAddress)
	{
		n_onFirmwareValidating (deviceAddress);
	}

	private native void n_onFirmwareValidating (java.lang.String deviceAddress);


	/**
	 * The percent, speed and part values are forwarded as given, with no range or ordering checks
	 * here, so any limits on them come from the caller.
	 */
	public void onProgressChanged (java.lang.String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal)
	{
		n_onProgressChanged (deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
	}

	private native void n_onProgressChanged (java.lang.String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

	private java.util.ArrayList refList;
	/**
	 * Added objects stay strongly reachable from Java while they are in this list.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list stays null until the first add.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps the instance, so later adds reuse it. Before any add,
	 * the null check makes this call do nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

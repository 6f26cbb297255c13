/*
 * Implements the Bluetooth SDK's callback interface in Java and hands every callback to a managed
 * Mono peer object. Each public interface method passes its arguments unchanged to a private
 * native counterpart and returns that counterpart's result. The static initializer binds those
 * natives to the managed type when the class loads. The constructor activates the managed peer,
 * and the reference list keeps Java objects reachable for the managed side.
 */
package rallarel;

public class BluetoothModuleDeviceService
	implements
		com.draterio.bluetoothmodule.sdk.BluetoothModuleAPICallbacks,
		mono.android.IGCUserPeer
{
	/**
	 * Newline-separated registration table. Each entry holds four colon-separated fields: the
	 * native method name, its JNI signature, the managed handler getter, and the invoker type with
	 * its assembly. The trailing empty string ends the concatenation, so every entry, the last one
	 * included, ends with a newline.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_isNetworkUp:()Z:GetIsNetworkUpHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_connectToGateway:(Ljava/lang/String;I)V:GetConnectToGateway_Ljava_lang_String_IHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_disconnectFromGateway:()V:GetDisconnectFromGatewayHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_logDebug:(Ljava/lang/String;Ljava/lang/String;)V:GetLogDebug_Ljava_lang_String_Ljava_lang_String_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_logError:(Ljava/lang/String;Ljava/lang/String;)V:GetLogError_Ljava_lang_String_Ljava_lang_String_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_logInfo:(Ljava/lang/String;Ljava/lang/String;)V:GetLogInfo_Ljava_lang_String_Ljava_lang_String_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onDeviceConnected:(Lcom/draterio/bluetoothmodule/sdk/operation/Device;)V:GetOnDeviceConnected_Lcom_draterio_bluetoothmodule_sdk_operation_Device_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onDeviceDisconnected:(Lcom/draterio/bluetoothmodule/sdk/operation/Device;)V:GetOnDeviceDisconnected_Lcom_draterio_bluetoothmodule_sdk_operation_Device_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onDeviceDiscovered:(Lcom/draterio/bluetoothmodule/sdk/operation/Device;)V:GetOnDeviceDiscovered_Lcom_draterio_bluetoothmodule_sdk_operation_Device_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onDeviceNotFound:(Ljava/util/List;)V:GetOnDeviceNotFound_Ljava_util_List_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onError:(Lcom/draterio/bluetoothmodule/sdk/model/Error;)V:GetOnError_Lcom_draterio_bluetoothmodule_sdk_model_Error_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onStartedScan:()V:GetOnStartedScanHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onStateChanged:(Lcom/draterio/bluetoothmodule/sdk/model/TransmissionState;)V:GetOnStateChanged_Lcom_draterio_bluetoothmodule_sdk_model_TransmissionState_Handler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onStoppedScan:()V:GetOnStoppedScanHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_onTotalRequestSizeChanged:(I)V:GetOnTotalRequestSizeChanged_IHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"n_sendRequest:([B)V:GetSendRequest_arrayBHandler:Com.Draterio.Bluetoothmodule.Sdk.IBluetoothModuleAPICallbacksInvoker, BluetoothModuleSDKAndroid\n" +
			"";
		// Binds the n_ natives listed in __md_methods to the named managed type. This runs once,
		// during class initialization, so it always completes before any instance method can reach
		// a native.
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BluetoothModuleDeviceService, Droid.ParivedaFramework", BluetoothModuleDeviceService.class, __md_methods);
	}


	public BluetoothModuleDeviceService ()
	{
		super ();
		// The exact-class check means a subclass instance skips this activation. The empty
		// signature string and empty argument array match the parameterless constructor.
		if (getClass () == BluetoothModuleDeviceService.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BluetoothModuleDeviceService, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The result comes straight from the managed handler on every call and is never cached, so two
	 * calls may return different values.
	 */
	public boolean isNetworkUp ()
	{
		return n_isNetworkUp ();
	}

	private native boolean n_isNetworkUp ();


	/**
	 * Neither the string nor the int is validated here. A null string or an out-of-range number
	 * reaches the managed handler as-is.
	 */
	public void connectToGateway (java.lang.String p0, int p1)
	{
		n_connectToGateway (p0, p1);
	}

	private native void n_connectToGateway (java.lang.String p0, int p1);


	public void disconnectFromGateway ()
	{
		n_disconnectFromGateway ();
	}

	private native void n_disconnectFromGateway ();


	/**
	 * The two strings are forwarded as a pair. Whether and where anything is written is decided
	 * entirely by the managed handler, and the same holds for logError and logInfo.
	 */
	public void logDebug (java.lang.String p0, java.lang.String p1)
	{
		n_logDebug (p0, p1);
	}

	private native void n_logDebug (java.lang.String p0, java.lang.String p1);


	public void logError (java.lang.String p0, java.lang.String p1)
	{
		n_logError (p0, p1);
	}

	private native void n_logError (java.lang.String p0, java.lang.String p1);


	public void logInfo (java.lang.String p0, java.lang.String p1)
	{
		n_logInfo (p0, p1);
	}

	private native void n_logInfo (java.lang.String p0, java.lang.String p1);


	/**
	 * The Device object is passed by reference to the managed handler. onDeviceDisconnected and
	 * onDeviceDiscovered forward their Device the same way.
	 */
	public void onDeviceConnected (com.draterio.bluetoothmodule.sdk.operation.Device p0)
	{
		n_onDeviceConnected (p0);
	}

	private native void n_onDeviceConnected (com.draterio.bluetoothmodule.sdk.operation.Device p0);


	public void onDeviceDisconnected (com.draterio.bluetoothmodule.sdk.operation.Device p0)
	{
		n_onDeviceDisconnected (p0);
	}

	private native void n_onDeviceDisconnected (com.draterio.bluetoothmodule.sdk.operation.Device p0);


	public void onDeviceDiscovered (com.draterio.bluetoothmodule.sdk.operation.Device p0)
	{
		n_onDeviceDiscovered (p0);
	}

	private native void n_onDeviceDiscovered (com.draterio.bluetoothmodule.sdk.operation.Device p0);


	/**
	 * The raw List goes through untouched, whether it is empty, null or holds any element type.
	 * Interpreting its contents is left to the managed side.
	 */
	public void onDeviceNotFound (java.util.List p0)
	{
		n_onDeviceNotFound (p0);
	}

	private native void n_onDeviceNotFound (java.util.List p0);


	/**
	 * The error object is forwarded as-is, and no exception is raised on the Java side.
	 */
	public void onError (com.draterio.bluetoothmodule.sdk.model.Error p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.draterio.bluetoothmodule.sdk.model.Error p0);


	public void onStartedScan ()
	{
		n_onStartedScan ();
	}

	private native void n_onStartedScan ();


	/**
	 * Each state change is forwarded immediately, with no filtering of repeated values.
	 */
	public void onStateChanged (com.draterio.bluetoothmodule.sdk.model.TransmissionState p0)
	{
		n_onStateChanged (p0);
	}

	private native void n_onStateChanged (com.draterio.bluetoothmodule.sdk.model.TransmissionState p0);


	public void onStoppedScan ()
	{
		n_onStoppedScan ();
	}

	private native void n_onStoppedScan ();


	/**
	 * The int is passed through without a range check, so zero and negative values reach the
	 * managed handler too.
	 */
	public void onTotalRequestSizeChanged (int p0)
	{
		n_onTotalRequestSizeChanged (p0);
	}

	private native void n_onTotalRequestSizeChanged (int p0);


	/**
	 * The array reference is handed over without copying. A change the managed side makes to its
	 * contents is visible to the caller, and the reverse also holds.
	 */
	public void sendRequest (byte[] p0)
	{
		n_sendRequest (p0);
	}

	private native void n_sendRequest (byte[] p0);

	/**
	 * Created lazily on the first add and left null until then. Its strong references keep the
	 * added objects from being garbage-collected while they are held.
	 */
	private java.util.ArrayList refList;
	/**
	 * Every call appends, so adding the same object twice stores it twice.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Emptying the list releases the held references but keeps the list instance. Calling this
	 * before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

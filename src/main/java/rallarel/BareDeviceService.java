/*
 * Lets the Bare SDK deliver its device, test, firmware and logging callbacks into a managed .NET
 * type, by serving as the Java object the SDK calls. The static initializer registers the managed
 * type name and a table of native methods with mono.android.Runtime. The constructor creates the
 * matching managed instance. Each public callback passes its arguments unchanged to a private
 * native method whose body lives in that managed instance. The reference list at the end keeps
 * Java objects reachable for as long as this object is.
 */
package rallarel;


public class BareDeviceService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.bare.sdk.BareAPICallbacks
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature, a handler
		// getter name, then the invoker type and assembly. For example, the progress entry's
		// signature (Ljava/lang/String;IFFII)V means a String, an int, two floats and two ints,
		// returning void, which matches n_onFirmwareUpdateProgressChanged. Any change to a
		// callback's parameters must be made both here and in the native declaration. The trailing
		// empty string only closes the concatenation.
		__md_methods = 
			"n_onActivated:(Ljava/util/List;Ljava/util/List;)V:GetOnActivated_Ljava_util_List_Ljava_util_List_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onBatteryLevelUpdated:(I)V:GetOnBatteryLevelUpdated_IHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onConfigured:(Ljava/util/List;Ljava/util/List;)V:GetOnConfigured_Ljava_util_List_Ljava_util_List_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onConnectedToDevice:(Lcom/draterio/bare/sdk/operation/Device;)V:GetOnConnectedToDevice_Lcom_draterio_bare_sdk_operation_Device_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onDeactivated:()V:GetOnDeactivatedHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onDebugCallback:(Ljava/lang/String;)V:GetOnDebugCallback_Ljava_lang_String_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onDeviceReady:()V:GetOnDeviceReadyHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onDisconnectedFromDevice:(Lcom/draterio/bare/sdk/operation/Device;)V:GetOnDisconnectedFromDevice_Lcom_draterio_bare_sdk_operation_Device_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onDiscoveredDevice:(Lcom/draterio/bare/sdk/operation/Device;)V:GetOnDiscoveredDevice_Lcom_draterio_bare_sdk_operation_Device_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onEncounteredError:(Lcom/draterio/bare/sdk/model/BareError;)V:GetOnEncounteredError_Lcom_draterio_bare_sdk_model_BareError_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onFirmwareUpdateCompleted:(Z)V:GetOnFirmwareUpdateCompleted_ZHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onFirmwareUpdateError:(IILjava/lang/String;)V:GetOnFirmwareUpdateError_IILjava_lang_String_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onFirmwareUpdateProgressChanged:(Ljava/lang/String;IFFII)V:GetOnFirmwareUpdateProgressChanged_Ljava_lang_String_IFFIIHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onFirmwareUpdateStatusChanged:(Lcom/draterio/bare/sdk/update/FirmwareUpdateStatus;)V:GetOnFirmwareUpdateStatusChanged_Lcom_draterio_bare_sdk_update_FirmwareUpdateStatus_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onLogReceived:(Lcom/draterio/bare/sdk/model/SmrLog;)V:GetOnLogReceived_Lcom_draterio_bare_sdk_model_SmrLog_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onReboot:()V:GetOnRebootHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onReset:()V:GetOnResetHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onScanning:(Z)V:GetOnScanning_ZHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestCanceled:()V:GetOnTestCanceledHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestPreparing:()V:GetOnTestPreparingHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestReady:()V:GetOnTestReadyHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestResultReady:(Lcom/draterio/bare/sdk/model/BrACTestResult;)V:GetOnTestResultReady_Lcom_draterio_bare_sdk_model_BrACTestResult_Handler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestSampleCollected:()V:GetOnTestSampleCollectedHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTestSampleDetected:()V:GetOnTestSampleDetectedHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"n_onTransmitted:()V:GetOnTransmittedHandler:Com.Draterio.Bare.Sdk.IBareAPICallbacksInvoker, BareSDKAndroid\n" +
			"";
		// This runs once, at class initialization, so the native methods are bound before any
		// instance method can reach them. The first argument names the managed type and assembly
		// that hold the listed handlers.
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService, Droid.ParivedaFramework", BareDeviceService.class, __md_methods);
	}

	/**
	 * Only when exactly this class is instantiated does TypeManager create the managed peer, using
	 * its parameterless constructor as given by the empty signature and empty argument array. A
	 * Java subclass skips this step here.
	 */
	public BareDeviceService ()
	{
		super ();
		if (getClass () == BareDeviceService.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Forwards both lists to the managed handler without checking or copying them, and returns
	 * once that handler returns. Every public callback below follows the same pattern.
	 */
	public void onActivated (java.util.List p0, java.util.List p1)
	{
		n_onActivated (p0, p1);
	}

	/**
	 * Declared native with no Java body; its implementation is the managed handler bound by the
	 * static registration.
	 */
	private native void n_onActivated (java.util.List p0, java.util.List p1);


	public void onBatteryLevelUpdated (int p0)
	{
		n_onBatteryLevelUpdated (p0);
	}

	private native void n_onBatteryLevelUpdated (int p0);


	public void onConfigured (java.util.List p0, java.util.List p1)
	{
		n_onConfigured (p0, p1);
	}

	private native void n_onConfigured (java.util.List p0, java.util.List p1);


	public void onConnectedToDevice (com.draterio.bare.sdk.operation.Device p0)
	{
		n_onConnectedToDevice (p0);
	}

	private native void n_onConnectedToDevice (com.draterio.bare.sdk.operation.Device p0);


	public void onDeactivated ()
	{
		n_onDeactivated ();
	}

	private native void n_onDeactivated ();


	public void onDebugCallback (java.lang.String p0)
	{
		n_onDebugCallback (p0);
	}

	private native void n_onDebugCallback (java.lang.String p0);


	public void onDeviceReady ()
	{
		n_onDeviceReady ();
	}

	private native void n_onDeviceReady ();


	public void onDisconnectedFromDevice (com.draterio.bare.sdk.operation.Device p0)
	{
		n_onDisconnectedFromDevice (p0);
	}

	private native void n_onDisconnectedFromDevice (com.draterio.bare.sdk.operation.Device p0);


	public void onDiscoveredDevice (com.draterio.bare.sdk.operation.Device p0)
	{
		n_onDiscoveredDevice (p0);
	}

	private native void n_onDiscoveredDevice (com.draterio.bare.sdk.operation.Device p0);


	public void onEncounteredError (com.draterio.bare.sdk.model.BareError p0)
	{
		n_onEncounteredError (p0);
	}

	private native void n_onEncounteredError (com.draterio.bare.sdk.model.BareError p0);


	public void onFirmwareUpdateCompleted (boolean p0)
	{
		n_onFirmwareUpdateCompleted (p0);
	}

	private native void n_onFirmwareUpdateCompleted (boolean p0);


	public void onFirmwareUpdateError (int p0, int p1, java.lang.String p2)
	{
		n_onFirmwareUpdateError (p0, p1, p2);
	}

	private native void n_onFirmwareUpdateError (int p0, int p1, java.lang.String p2);


	/**
	 * The six arguments reach the managed side in SDK order, with no conversion of the floats or
	 * ints.
	 */
	public void onFirmwareUpdateProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5)
	{
		n_onFirmwareUpdateProgressChanged (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onFirmwareUpdateProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5);


	public void onFirmwareUpdateStatusChanged (com.draterio.bare.sdk.update.FirmwareUpdateStatus p0)
	{
		n_onFirmwareUpdateStatusChanged (p0);
	}

	private native void n_onFirmwareUpdateStatusChanged (com.draterio.bare.sdk.update.FirmwareUpdateStatus p0);


	public void onLogReceived (com.draterio.bare.sdk.model.SmrLog p0)
	{
		n_onLogReceived (p0);
	}

	private native void n_onLogReceived (com.draterio.bare.sdk.model.SmrLog p0);


	public void onReboot ()
	{
		n_onReboot ();
	}

	private native void n_onReboot ();


	public void onReset ()
	{
		n_onReset ();
	}

	private native void n_onReset ();


	public void onScanning (boolean p0)
	{
		n_onScanning (p0);
	}

	private native void n_onScanning (boolean p0);


	public void onTestCanceled ()
	{
		n_onTestCanceled ();
	}

	private native void n_onTestCanceled ();


	public void onTestPreparing ()
	{
		n_onTestPreparing ();
	}

	private native void n_onTestPreparing ();


	public void onTestReady ()
	{
		n_onTestReady ();
	}

	private native void n_onTestReady ();


	public void onTestResultReady (com.draterio.bare.sdk.model.BrACTestResult p0)
	{
		n_onTestResultReady (p0);
	}

	private native void n_onTestResultReady (com.draterio.bare.sdk.model.BrACTestResult p0);


	public void onTestSampleCollected ()
	{
		n_onTestSampleCollected ();
	}

	private native void n_onTestSampleCollected ();


	public void onTestSampleDetected ()
	{
		n_onTestSampleDetected ();
	}

	private native void n_onTestSampleDetected ();


	public void onTransmitted ()
	{
		n_onTransmitted ();
	}

	private native void n_onTransmitted ();

	/**
	 * Created lazily on the first added reference, so an instance that never receives one holds no
	 * list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Keeps obj strongly reachable from this object. Duplicates are added again rather than
	 * skipped, and a null obj is stored like any other entry.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference but keeps the emptied list. Calling it before any add does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

/*
 * Bridges an SDK callback interface into managed .NET code running under the Mono for Android
 * runtime. Each interface method is a thin Java stub that passes its arguments unchanged to a
 * private native method. The runtime binds that native method to a managed handler using the table
 * in __md_methods. The static block registers that table when the class loads, so the binding
 * exists before any instance can receive a callback. The constructor pairs each new instance with
 * a managed peer object, and refList keeps objects handed over by the runtime reachable from this
 * instance.
 */
package rallarel;


public class BreathCheckDeviceService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.breathcheck.BreathCheckAPICallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has four colon-separated parts: the native method name,
		// its JNI signature, the managed handler getter, and the invoker type with its assembly.
		// The name and signature must match a native declaration below exactly, or that callback
		// cannot be bound.
		__md_methods = 
			"n_onBatteryLevelUpdated:(I)V:GetOnBatteryLevelUpdated_IHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onConnectedToDevice:(Lcom/draterio/breathcheck/operation/BreathCheckDevice;)V:GetOnConnectedToDevice_Lcom_draterio_breathcheck_operation_BreathCheckDevice_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onDeviceReady:()V:GetOnDeviceReadyHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onDisconnectedFromDevice:(Lcom/draterio/breathcheck/operation/BreathCheckDevice;)V:GetOnDisconnectedFromDevice_Lcom_draterio_breathcheck_operation_BreathCheckDevice_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onDiscoveredDevice:(Lcom/draterio/breathcheck/operation/BreathCheckDevice;)V:GetOnDiscoveredDevice_Lcom_draterio_breathcheck_operation_BreathCheckDevice_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onEncounteredError:(Lcom/draterio/breathcheck/model/BrACError;)V:GetOnEncounteredError_Lcom_draterio_breathcheck_model_BrACError_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onFirmwareUpdateCompleted:(Z)V:GetOnFirmwareUpdateCompleted_ZHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onFirmwareUpdateError:(IILjava/lang/String;)V:GetOnFirmwareUpdateError_IILjava_lang_String_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onFirmwareUpdateProgressChanged:(Ljava/lang/String;IFFII)V:GetOnFirmwareUpdateProgressChanged_Ljava_lang_String_IFFIIHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onFirmwareUpdateStatusChanged:(Lcom/draterio/breathcheck/update/FirmwareUpdateStatus;)V:GetOnFirmwareUpdateStatusChanged_Lcom_draterio_breathcheck_update_FirmwareUpdateStatus_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onLogMessageReceived:(Ljava/lang/String;Lcom/draterio/breathcheck/logging/LogLevel;)V:GetOnLogMessageReceived_Ljava_lang_String_Lcom_draterio_breathcheck_logging_LogLevel_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onScanning:(Z)V:GetOnScanning_ZHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestCanceled:()V:GetOnTestCanceledHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestPreparing:()V:GetOnTestPreparingHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestReady:()V:GetOnTestReadyHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestResultReady:(Lcom/draterio/breathcheck/model/BrACTestResult;)V:GetOnTestResultReady_Lcom_draterio_breathcheck_model_BrACTestResult_Handler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestSampleCollected:()V:GetOnTestSampleCollectedHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onTestSampleDetected:()V:GetOnTestSampleDetectedHandler:Com.Draterio.Breathcheck.IBreathCheckAPICallbackInvoker, BreathCheckSDKAndroid\n";
		// This runs in the static initializer, so it completes before any constructor or callback
		// runs on this class; the first argument names the managed type and assembly that supply
		// the native bodies.
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService, Droid.ParivedaFramework", BreathCheckDeviceService.class, __md_methods);
	}


	public BreathCheckDeviceService ()
	{
		super ();
		// Only an exact instance of this class activates the managed type here; a subclass skips
		// this step, so it is not paired with this class's managed type. The empty string and
		// empty array request activation with no constructor arguments.
		if (getClass () == BreathCheckDeviceService.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Every callback below follows the same pattern: the public interface method adds no logic and
	 * only calls its native counterpart. Any filtering, threading or error handling therefore
	 * happens in the managed handler.
	 */
	public void onBatteryLevelUpdated (int p0)
	{
		n_onBatteryLevelUpdated (p0);
	}

	/**
	 * The body of this method is supplied at runtime through the registration above, matched by
	 * name and by the "(I)V" signature in the table.
	 */
	private native void n_onBatteryLevelUpdated (int p0);


	public void onConnectedToDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0)
	{
		n_onConnectedToDevice (p0);
	}

	private native void n_onConnectedToDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0);


	public void onDeviceReady ()
	{
		n_onDeviceReady ();
	}

	private native void n_onDeviceReady ();


	public void onDisconnectedFromDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0)
	{
		n_onDisconnectedFromDevice (p0);
	}

	private native void n_onDisconnectedFromDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0);


	public void onDiscoveredDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0)
	{
		n_onDiscoveredDevice (p0);
	}

	private native void n_onDiscoveredDevice (com.draterio.breathcheck.operation.BreathCheckDevice p0);


	public void onEncounteredError (com.draterio.breathcheck.model.BrACError p0)
	{
		n_onEncounteredError (p0);
	}

	private native void n_onEncounteredError (com.draterio.breathcheck.model.BrACError p0);


	public void onFirmwareUpdateCompleted (boolean p0)
	{
		n_onFirmwareUpdateCompleted (p0);
	}

	private native void n_onFirmwareUpdateCompleted (boolean p0);


	/**
	 * Both ints and the string reach the managed side in the same order as they arrive, matching
	 * the "(IILjava/lang/String;)V" entry.
	 */
	public void onFirmwareUpdateError (int p0, int p1, java.lang.String p2)
	{
		n_onFirmwareUpdateError (p0, p1, p2);
	}

	private native void n_onFirmwareUpdateError (int p0, int p1, java.lang.String p2);


	/**
	 * All six arguments are forwarded in their original order, which must stay consistent with the
	 * "(Ljava/lang/String;IFFII)V" signature registered for this method.
	 */
	public void onFirmwareUpdateProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5)
	{
		n_onFirmwareUpdateProgressChanged (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onFirmwareUpdateProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5);


	public void onFirmwareUpdateStatusChanged (com.draterio.breathcheck.update.FirmwareUpdateStatus p0)
	{
		n_onFirmwareUpdateStatusChanged (p0);
	}

	private native void n_onFirmwareUpdateStatusChanged (com.draterio.breathcheck.update.FirmwareUpdateStatus p0);


	public void onLogMessageReceived (java.lang.String p0, com.draterio.breathcheck.logging.LogLevel p1)
	{
		n_onLogMessageReceived (p0, p1);
	}

	private native void n_onLogMessageReceived (java.lang.String p0, com.draterio.breathcheck.logging.LogLevel p1);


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


	/**
	 * The result object is forwarded as received, with no copying or null check on the Java side.
	 */
	public void onTestResultReady (com.draterio.breathcheck.model.BrACTestResult p0)
	{
		n_onTestResultReady (p0);
	}

	private native void n_onTestResultReady (com.draterio.breathcheck.model.BrACTestResult p0);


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

	/**
	 * Created on the first added reference, so an instance that never receives one allocates no
	 * list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Repeated calls append each object again, so duplicates are kept. Every object stays strongly
	 * reachable from this peer until the list is cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if no reference was ever added. Otherwise it empties the list but keeps it for
	 * later additions.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

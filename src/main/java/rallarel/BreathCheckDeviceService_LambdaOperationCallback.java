/*
 * Implements the SDK's operation callback for managed code, with one path for success and one for
 * failure. Each method passes its argument unchanged to a private native method. The static block
 * binds those native methods to managed handlers when the class loads. The constructor pairs each
 * exact instance with its managed peer, and refList holds objects added by the runtime.
 */
package rallarel;


public class BreathCheckDeviceService_LambdaOperationCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.breathcheck.operation.OperationCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are two entries, one for each native method below. The success entry declares an
		// Object parameter, so any result type can pass through this single method.
		__md_methods = 
			"n_onFailure:(Lcom/draterio/breathcheck/operation/OperationError;)V:GetOnFailure_Lcom_draterio_breathcheck_operation_OperationError_Handler:Com.Draterio.Breathcheck.Operation.IOperationCallbackInvoker, BreathCheckSDKAndroid\n" +
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Com.Draterio.Breathcheck.Operation.IOperationCallbackInvoker, BreathCheckSDKAndroid\n";
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService+LambdaOperationCallback, Droid.ParivedaFramework", BreathCheckDeviceService_LambdaOperationCallback.class, __md_methods);
	}


	public BreathCheckDeviceService_LambdaOperationCallback ()
	{
		super ();
		if (getClass () == BreathCheckDeviceService_LambdaOperationCallback.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService+LambdaOperationCallback, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The error object is forwarded untouched; this class does not inspect it or choose between
	 * the two paths.
	 */
	public void onFailure (com.draterio.breathcheck.operation.OperationError p0)
	{
		n_onFailure (p0);
	}

	private native void n_onFailure (com.draterio.breathcheck.operation.OperationError p0);


	/**
	 * The result arrives as a plain Object; converting it to a specific type is left to the
	 * managed handler.
	 */
	public void onSuccess (java.lang.Object p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (java.lang.Object p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing does not drop the list itself, so later additions reuse it; this is a no-op if
	 * nothing was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

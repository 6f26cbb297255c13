/*
 * Lets the Bare SDK report an operation's outcome into a managed .NET type, with one registered
 * native method for success and one for failure. The constructor creates the managed peer, and the
 * reference list keeps objects reachable on that peer's behalf.
 */
package rallarel;


public class BareDeviceService_LambdaOperationCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.bare.sdk.operation.OperationCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onFailure:(Lcom/draterio/bare/sdk/operation/OperationError;)V:GetOnFailure_Lcom_draterio_bare_sdk_operation_OperationError_Handler:Com.Draterio.Bare.Sdk.Operation.IOperationCallbackInvoker, BareSDKAndroid\n" +
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Com.Draterio.Bare.Sdk.Operation.IOperationCallbackInvoker, BareSDKAndroid\n" +
			"";
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService+LambdaOperationCallback, Droid.ParivedaFramework", BareDeviceService_LambdaOperationCallback.class, __md_methods);
	}

	public BareDeviceService_LambdaOperationCallback ()
	{
		super ();
		if (getClass () == BareDeviceService_LambdaOperationCallback.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService+LambdaOperationCallback, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The error object reaches the managed handler unchanged.
	 */
	public void onFailure (com.draterio.bare.sdk.operation.OperationError p0)
	{
		n_onFailure (p0);
	}

	private native void n_onFailure (com.draterio.bare.sdk.operation.OperationError p0);


	/**
	 * The result is declared as Object, (Ljava/lang/Object;)V in the table, so no cast happens on
	 * the Java side before the managed handler receives it.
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

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

/*
 * Lets the Bare SDK report observe-state changes into a managed .NET type. The static initializer
 * registers one native method, the constructor creates the managed peer, and the callback forwards
 * its flag to that peer.
 */
package rallarel;


public class BareDeviceService_LambdaObserveOperationCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.bare.sdk.operation.ObserveOperationCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onObserveStateChanged:(Z)V:GetOnObserveStateChanged_ZHandler:Com.Draterio.Bare.Sdk.Operation.IObserveOperationCallbackInvoker, BareSDKAndroid\n" +
			"";
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService+LambdaObserveOperationCallback, Droid.ParivedaFramework", BareDeviceService_LambdaObserveOperationCallback.class, __md_methods);
	}

	public BareDeviceService_LambdaObserveOperationCallback ()
	{
		super ();
		if (getClass () == BareDeviceService_LambdaObserveOperationCallback.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BareDeviceService+LambdaObserveOperationCallback, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The boolean passes unchanged to the managed handler named in the single registered entry,
	 * whose signature (Z)V takes one boolean and returns void.
	 */
	public void onObserveStateChanged (boolean p0)
	{
		n_onObserveStateChanged (p0);
	}

	private native void n_onObserveStateChanged (boolean p0);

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

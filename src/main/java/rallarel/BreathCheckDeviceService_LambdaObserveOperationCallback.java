/*
 * Implements the SDK's observe-operation callback for managed code. The single callback method
 * passes its boolean unchanged to a native method, which the static block binds to a managed
 * handler when the class loads. The constructor pairs each exact instance with its managed peer,
 * and refList keeps objects added by the runtime reachable.
 */
package rallarel;


public class BreathCheckDeviceService_LambdaObserveOperationCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.draterio.breathcheck.operation.ObserveOperationCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Has one entry, and its "(Z)V" signature must match the native declaration below.
		__md_methods = 
			"n_onObserveStateChanged:(Z)V:GetOnObserveStateChanged_ZHandler:Com.Draterio.Breathcheck.Operation.IObserveOperationCallbackInvoker, BreathCheckSDKAndroid\n";
		mono.android.Runtime.register ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService+LambdaObserveOperationCallback, Droid.ParivedaFramework", BreathCheckDeviceService_LambdaObserveOperationCallback.class, __md_methods);
	}


	public BreathCheckDeviceService_LambdaObserveOperationCallback ()
	{
		super ();
		// A subclass skips activation, so only a direct instance is paired here with the managed
		// nested callback type.
		if (getClass () == BreathCheckDeviceService_LambdaObserveOperationCallback.class)
			mono.android.TypeManager.Activate ("Droid.ParivedaFramework.DeviceIntegration.BreathCheckDeviceService+LambdaObserveOperationCallback, Droid.ParivedaFramework", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The flag is forwarded as received; all handling of the state change happens in the managed
	 * handler.
	 */
	public void onObserveStateChanged (boolean p0)
	{
		n_onObserveStateChanged (p0);
	}

	private native void n_onObserveStateChanged (boolean p0);

	private java.util.ArrayList refList;
	/**
	 * Lazily creates the list and keeps each added object, duplicates included, reachable until it
	 * is cleared.
	 */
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

/*
 * Java peer for a managed activity type that overrides nothing itself, so onCreate and
 * onBackPressed come from LROMBaseActivity_2. Loading the class registers it, each constructor
 * activates the managed object, and refList keeps added objects reachable from this peer.
 */
package evtenex;

public class BluetoothConnectActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, so no method of this class is bound to a native handler.
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.BluetoothConnectActivity, Droid.App", BluetoothConnectActivity.class, __md_methods);
	}


	public BluetoothConnectActivity ()
	{
		super ();
		// True only for an instance of exactly this class; for a subclass instance this activation
		// is skipped.
		if (getClass () == BluetoothConnectActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.BluetoothConnectActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public BluetoothConnectActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == BluetoothConnectActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.BluetoothConnectActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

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

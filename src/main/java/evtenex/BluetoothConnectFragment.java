/*
 * Java peer for a managed fragment type built on TestWindowTimerBaseFragment_1, adding no Java
 * overrides of its own. The static block registers the class when it loads, and either constructor
 * then activates the managed object, passing the layout id when one is given; refList holds
 * references added for this peer.
 */
package evtenex;

public class BluetoothConnectFragment
	extends TestWindowTimerBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.BluetoothConnectFragment, Droid.App", BluetoothConnectFragment.class, __md_methods);
	}


	public BluetoothConnectFragment ()
	{
		super ();
		if (getClass () == BluetoothConnectFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.BluetoothConnectFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public BluetoothConnectFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The layout id reaches both the superclass and the managed constructor, which the
		// System.Int32 signature string selects.
		if (getClass () == BluetoothConnectFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.BluetoothConnectFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

/*
 * Abstract Java peer for a generic managed fragment base that CheckinFragment and
 * CheckInCompleteFragment extend. It registers no methods of its own, and its constructors pass
 * through to BaseFragment and activate only when the runtime class matches exactly.
 */
package evtenex;

public abstract class LROMBaseFragment_1
	extends crc649210b61a9a2efa76.BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.LROMBaseFragment`1, Droid.App", LROMBaseFragment_1.class, __md_methods);
	}


	public LROMBaseFragment_1 ()
	{
		super ();
		if (getClass () == LROMBaseFragment_1.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMBaseFragment`1, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public LROMBaseFragment_1 (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LROMBaseFragment_1.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMBaseFragment`1, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use, so peers that never hold references allocate no list.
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

/*
 * Java peer for a managed fragment type on TestWindowTimerBaseFragment_1 with no methods
 * registered for it. Either constructor runs the superclass first, then activates the managed
 * object if this exact class is being built; refList holds objects added for this peer.
 */
package evtenex;

public class LROMSplashScreenFragment
	extends TestWindowTimerBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.LROMSplashScreenFragment, Droid.App", LROMSplashScreenFragment.class, __md_methods);
	}


	public LROMSplashScreenFragment ()
	{
		super ();
		if (getClass () == LROMSplashScreenFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMSplashScreenFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public LROMSplashScreenFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LROMSplashScreenFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMSplashScreenFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
		// Only empties the list; for a peer that never received a reference refList is still null
		// and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}

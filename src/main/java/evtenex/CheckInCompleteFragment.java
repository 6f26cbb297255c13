/*
 * Java peer for a managed fragment type on LROMBaseFragment_1 with no Java overrides. Class
 * loading registers it with an empty method list, the constructors activate the managed object
 * with matching signature strings, and monodroidAddReference and monodroidClearReferences manage a
 * lazily created list of held references.
 */
package evtenex;

public class CheckInCompleteFragment
	extends LROMBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckInCompleteFragment, Droid.App", CheckInCompleteFragment.class, __md_methods);
	}


	public CheckInCompleteFragment ()
	{
		super ();
		// A subclass instance fails this test and skips activation here.
		if (getClass () == CheckInCompleteFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckInCompleteFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckInCompleteFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CheckInCompleteFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckInCompleteFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

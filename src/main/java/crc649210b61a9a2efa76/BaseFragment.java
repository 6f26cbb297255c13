/*
 * Links an androidx Fragment base to its managed counterpart and activates the managed object when
 * the Java side constructs it.
 */
package crc649210b61a9a2efa76;

/**
 * Peer of managed BaseFragment, the base of the LROM and registration fragments.
 */
public class BaseFragment
	extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, so the class is registered with no methods listed.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Droid.App.Activities.BaseFragment, Droid.App", BaseFragment.class, __md_methods);
	}


	public BaseFragment ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, with an empty signature
		// for the no-argument constructor.
		if (getClass () == BaseFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.BaseFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public BaseFragment (int contentLayoutId)
	{
		// Fragment's default onCreateView inflates this layout id; System.Int32 names its managed
		// type.
		super (contentLayoutId);
		if (getClass () == BaseFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.BaseFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Created on first add; it keeps added objects reachable until monodroidClearReferences
	 * empties it.
	 */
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

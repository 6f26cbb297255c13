/*
 * Java peer for a managed activity type extending LROMBaseActivity_2 without overrides of its own.
 * The static block registers it, constructors activate the managed object, and refList keeps added
 * objects referenced from this peer.
 */
package evtenex;

public class CheckinActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckinActivity, Droid.App", CheckinActivity.class, __md_methods);
	}


	public CheckinActivity ()
	{
		super ();
		if (getClass () == CheckinActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckinActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The argument array must match the signature string: one System.Int32 for
		// contentLayoutId.
		if (getClass () == CheckinActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept; the list grows by one entry with each call.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

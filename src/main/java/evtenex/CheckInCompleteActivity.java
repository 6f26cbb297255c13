/*
 * Java peer for a managed activity type that inherits onCreate and onBackPressed forwarding from
 * LROMBaseActivity_2 and overrides nothing itself. Registration happens once at class load, and
 * each constructor activates the managed object only when this exact class is being built.
 */
package evtenex;

public class CheckInCompleteActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckInCompleteActivity, Droid.App", CheckInCompleteActivity.class, __md_methods);
	}


	public CheckInCompleteActivity ()
	{
		super ();
		if (getClass () == CheckInCompleteActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckInCompleteActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckInCompleteActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CheckInCompleteActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckInCompleteActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Null until the first monodroidAddReference call; clearing empties it without dropping the
	 * list.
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

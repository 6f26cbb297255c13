/*
 * Java peer for a managed activity type that relies on LROMBaseActivity_2 for onCreate and
 * onBackPressed forwarding and adds nothing else. The static block registers it, and the
 * constructors activate the managed object with either no arguments or the layout id.
 */
package evtenex;

public class LROMSplashScreenActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.LROMSplashScreenActivity, Droid.App", LROMSplashScreenActivity.class, __md_methods);
	}


	public LROMSplashScreenActivity ()
	{
		super ();
		// Keeps a subclass instance from being activated here under this class's managed type
		// name.
		if (getClass () == LROMSplashScreenActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMSplashScreenActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public LROMSplashScreenActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LROMSplashScreenActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMSplashScreenActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

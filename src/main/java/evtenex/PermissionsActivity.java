/*
 * Java peer for a managed activity type extending LROMBaseActivity_2, so onCreate and
 * onBackPressed reach managed code through the base class while this class registers no methods
 * itself. Constructors activate the managed object for this exact class, and refList retains
 * objects passed to monodroidAddReference.
 */
package evtenex;

public class PermissionsActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.PermissionsActivity, Droid.App", PermissionsActivity.class, __md_methods);
	}


	public PermissionsActivity ()
	{
		super ();
		// getClass() gives the runtime type, so this test fails for any subclass instance.
		if (getClass () == PermissionsActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.PermissionsActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public PermissionsActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == PermissionsActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.PermissionsActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

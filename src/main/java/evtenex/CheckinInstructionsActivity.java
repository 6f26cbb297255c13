/*
 * Java peer for a managed activity type that takes its onCreate and onBackPressed forwarding from
 * LROMBaseActivity_2. Loading the class registers it with no methods of its own; the no-argument
 * and layout-id constructors each activate the managed object, and refList retains objects handed
 * to monodroidAddReference.
 */
package evtenex;

public class CheckinInstructionsActivity
	extends LROMBaseActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckinInstructionsActivity, Droid.App", CheckinInstructionsActivity.class, __md_methods);
	}


	public CheckinInstructionsActivity ()
	{
		super ();
		// An empty signature string and an empty argument array select the managed parameterless
		// constructor.
		if (getClass () == CheckinInstructionsActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinInstructionsActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckinInstructionsActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CheckinInstructionsActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinInstructionsActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

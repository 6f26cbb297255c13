/*
 * Java peer for a managed fragment type built on TestWindowTimerBaseFragment_1 that adds no Java
 * overrides. Class loading registers it, each constructor activates the managed object when this
 * exact class is instantiated, and the reference list keeps objects added through
 * monodroidAddReference until monodroidClearReferences empties it.
 */
package evtenex;

public class CheckinInstructionsFragment
	extends TestWindowTimerBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckinInstructionsFragment, Droid.App", CheckinInstructionsFragment.class, __md_methods);
	}


	public CheckinInstructionsFragment ()
	{
		super ();
		if (getClass () == CheckinInstructionsFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinInstructionsFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckinInstructionsFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// super runs first, so the superclass constructor completes before the managed object is
		// activated.
		if (getClass () == CheckinInstructionsFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinInstructionsFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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

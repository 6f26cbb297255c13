/*
 * Links a fragment base built on LROMBaseFragment_1 to its managed counterpart and activates the
 * managed object when the Java side constructs it.
 */
package evtenex;

/**
 * Abstract peer of managed TestWindowTimerBaseFragment`1; BluetoothConnectFragment,
 * CheckinInstructionsFragment and LROMSplashScreenFragment extend it.
 */
public abstract class TestWindowTimerBaseFragment_1
	extends LROMBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, so the class is registered with no methods listed.
		__md_methods = 
			"";
		// Runs once when the class loads, before any constructor.
		mono.android.Runtime.register ("Droid.App.Activities.LROM.TestWindowTimerBaseFragment`1, Droid.App", TestWindowTimerBaseFragment_1.class, __md_methods);
	}


	public TestWindowTimerBaseFragment_1 ()
	{
		super ();
		// The LROMBaseFragment_1 constructor runs first; activation here happens only when the
		// runtime class is exactly this one.
		if (getClass () == TestWindowTimerBaseFragment_1.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.TestWindowTimerBaseFragment`1, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public TestWindowTimerBaseFragment_1 (int contentLayoutId)
	{
		// Passes the layout id up to LROMBaseFragment_1; the System.Int32 signature selects the
		// managed constructor taking the id.
		super (contentLayoutId);
		if (getClass () == TestWindowTimerBaseFragment_1.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.TestWindowTimerBaseFragment`1, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Created on first add; it keeps added objects reachable until monodroidClearReferences
	 * empties it, leaving the list allocated.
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

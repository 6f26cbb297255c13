/*
 * Links an AppCompatActivity base to its managed counterpart and activates the managed object when
 * the Java side constructs it.
 */
package crc649043aea0a7f66663;

/**
 * Abstract peer of managed BaseToolbarActivity`2, the base of the LROM and registration activities.
 */
public abstract class BaseToolbarActivity_2
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, so the class is registered with no methods listed.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Droid.App.Activities.BaseToolbarActivity`2, Droid.App", BaseToolbarActivity_2.class, __md_methods);
	}


	public BaseToolbarActivity_2 ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one; the empty signature
		// string matches the no-argument constructor.
		if (getClass () == BaseToolbarActivity_2.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.BaseToolbarActivity`2, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public BaseToolbarActivity_2 (int contentLayoutId)
	{
		// AppCompatActivity sets this layout resource as the content view; System.Int32 names the
		// managed type of the id.
		super (contentLayoutId);
		if (getClass () == BaseToolbarActivity_2.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.BaseToolbarActivity`2, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Created on first add; it keeps each added object reachable until monodroidClearReferences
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

/*
 * Fragment peer registered with an empty method table, so no lifecycle callback here crosses into
 * managed code and the base fragment's behaviour applies. Its constructors call the base fragment
 * and then activate the managed type, using an Int32 signature when a layout id is given.
 */
package tallevel;

public class RegisterNewCustomerFragment
	extends crc649210b61a9a2efa76.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterNewCustomerFragment, Droid.App", RegisterNewCustomerFragment.class, __md_methods);
	}


	public RegisterNewCustomerFragment ()
	{
		super ();
		if (getClass () == RegisterNewCustomerFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterNewCustomerFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterNewCustomerFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == RegisterNewCustomerFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterNewCustomerFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list grows with each add, duplicates included, until cleared.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

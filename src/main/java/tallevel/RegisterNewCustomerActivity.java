/*
 * Activity peer for a managed registration screen: the static block registers one method-table
 * entry for n_onCreate, onCreate forwards to it, and both constructors activate the managed object
 * after the toolbar base is built.
 */
package tallevel;

public class RegisterNewCustomerActivity
	extends crc649043aea0a7f66663.BaseToolbarActivity_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterNewCustomerActivity, Droid.App", RegisterNewCustomerActivity.class, __md_methods);
	}


	public RegisterNewCustomerActivity ()
	{
		super ();
		// An empty signature string selects the managed parameterless constructor.
		if (getClass () == RegisterNewCustomerActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterNewCustomerActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterNewCustomerActivity (int layoutId)
	{
		super (layoutId);
		if (getClass () == RegisterNewCustomerActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterNewCustomerActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		// All creation work happens behind this native call.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Every added object is kept, duplicates included, until monodroidClearReferences runs.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

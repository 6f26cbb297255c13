/*
 * Activity peer for a managed registration screen: one method-table entry routes onCreate through
 * the native n_onCreate into managed code, and registration happens once at class load.
 */
package tallevel;

public class RegisterCustomerWithoutDeviceActivity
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
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceActivity, Droid.App", RegisterCustomerWithoutDeviceActivity.class, __md_methods);
	}


	public RegisterCustomerWithoutDeviceActivity ()
	{
		super ();
		// The exact-class test keeps a subclass from being activated as this managed type.
		if (getClass () == RegisterCustomerWithoutDeviceActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterCustomerWithoutDeviceActivity (int layoutId)
	{
		super (layoutId);
		// Same pattern as the default constructor, but layoutId is forwarded both to the base
		// class and, boxed, to activation.
		if (getClass () == RegisterCustomerWithoutDeviceActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		// The bundle is null on a fresh launch; it is passed on as given.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);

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

/*
 * Activity whose creation logic lives in managed code: the static block registers a one-entry
 * method table tying the native n_onCreate to its managed handler, and onCreate forwards straight
 * to it. Both constructors call the toolbar base first, then activate the managed object with
 * matching argument types.
 */
package tallevel;

public class RegisterCustomerWithDeviceActivity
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
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceActivity, Droid.App", RegisterCustomerWithDeviceActivity.class, __md_methods);
	}


	public RegisterCustomerWithDeviceActivity ()
	{
		super ();
		if (getClass () == RegisterCustomerWithDeviceActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceActivity, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterCustomerWithDeviceActivity (int layoutId)
	{
		super (layoutId);
		// Activation passes layoutId boxed as an object, described to the runtime as a 32-bit
		// integer.
		if (getClass () == RegisterCustomerWithDeviceActivity.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceActivity, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		// The Java side makes no super.onCreate call; the whole body is the native call.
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

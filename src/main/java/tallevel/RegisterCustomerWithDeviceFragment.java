/*
 * Fragment whose onCreate and onCreateView run in managed code: registration lists two
 * method-table entries, each linking a private native method to a handler, and each public
 * override just forwards its arguments. Constructors build the base fragment first, then activate
 * the managed object only for this exact class.
 */
package tallevel;

public class RegisterCustomerWithDeviceFragment
	extends crc649210b61a9a2efa76.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is name, JNI signature and handler getter separated by colons and ended by a
		// newline; the list closes with an empty string.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceFragment, Droid.App", RegisterCustomerWithDeviceFragment.class, __md_methods);
	}


	public RegisterCustomerWithDeviceFragment ()
	{
		super ();
		if (getClass () == RegisterCustomerWithDeviceFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterCustomerWithDeviceFragment (int layoutId)
	{
		super (layoutId);
		// The int overload activates with an Int32 signature so the managed constructor taking a
		// layout id is chosen.
		if (getClass () == RegisterCustomerWithDeviceFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithDeviceFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle)
	{
		// The returned view is whatever the managed handler produces, passed back unchanged to the
		// caller.
		return n_onCreateView (inflater, container, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle);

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

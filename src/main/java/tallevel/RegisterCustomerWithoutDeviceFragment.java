/*
 * Fragment peer that delegates its two lifecycle callbacks to managed code: onCreate and
 * onCreateView each call a private native method registered in the static method table.
 * Registration runs once when the class loads, and each constructor activates the managed object
 * only after the base fragment constructor returns.
 */
package tallevel;

public class RegisterCustomerWithoutDeviceFragment
	extends crc649210b61a9a2efa76.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The onCreateView entry's signature encodes inflater, container and bundle parameters
		// returning a View, matching the native declaration below.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceFragment, Droid.App", RegisterCustomerWithoutDeviceFragment.class, __md_methods);
	}


	public RegisterCustomerWithoutDeviceFragment ()
	{
		super ();
		if (getClass () == RegisterCustomerWithoutDeviceFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}

	public RegisterCustomerWithoutDeviceFragment (int layoutId)
	{
		super (layoutId);
		// Activation is skipped for subclasses so they are not bound to this managed type.
		if (getClass () == RegisterCustomerWithoutDeviceFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Registration.RegisterCustomerWithoutDeviceFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle)
	{
		// Container may be null when the fragment has no parent view; all three arguments go
		// through untouched.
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

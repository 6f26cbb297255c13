/*
 * Java peer of a managed dashboard view holder, registered with the Mono runtime with no
 * overridden methods listed.
 */
package pelrevan;

public class DashboardAddAccountViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"";
	/** @hide */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("Droid.App.Activities.Dashboard.ViewHolders.DashboardAddAccountViewHolder, Droid.App", DashboardAddAccountViewHolder.class, "");
	}


	public DashboardAddAccountViewHolder (android.view.View view)
	{
		super (view);
		// Activation runs only when the object is exactly this class; a subclass instance skips it
		// here.
		if (this.getClass () == DashboardAddAccountViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Dashboard.ViewHolders.DashboardAddAccountViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means instances that never receive a reference allocate no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/** @hide */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

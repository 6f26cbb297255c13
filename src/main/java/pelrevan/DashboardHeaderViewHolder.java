/*
 * Binds the Java view holder to its managed type through the Mono runtime; the empty method string
 * means no callbacks are routed to managed code, and the constructor only passes the view along
 * and activates the managed object.
 */
package pelrevan;

public class DashboardHeaderViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"";
	/** @hide */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("Droid.App.Activities.Dashboard.ViewHolders.DashboardHeaderViewHolder, Droid.App", DashboardHeaderViewHolder.class, "");
	}


	public DashboardHeaderViewHolder (android.view.View view)
	{
		super (view);
		if (this.getClass () == DashboardHeaderViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Dashboard.ViewHolders.DashboardHeaderViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Held references stay strongly reachable from Java until cleared.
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

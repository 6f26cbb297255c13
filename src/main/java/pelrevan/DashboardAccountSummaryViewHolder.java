/*
 * Registers this view holder with the Mono runtime under its managed type name with an empty
 * method table, so no Java method here forwards into managed code. Construction hands the view to
 * the base holder, then activates the managed counterpart with that same view.
 */
package pelrevan;

public class DashboardAccountSummaryViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"";
	/** @hide */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("Droid.App.Activities.Dashboard.ViewHolders.DashboardAccountSummaryViewHolder, Droid.App", DashboardAccountSummaryViewHolder.class, "");
	}


	public DashboardAccountSummaryViewHolder (android.view.View view)
	{
		super (view);
		if (this.getClass () == DashboardAccountSummaryViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Dashboard.ViewHolders.DashboardAccountSummaryViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use; clearing before any add does nothing because of the
		// null check there.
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

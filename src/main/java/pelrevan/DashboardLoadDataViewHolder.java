/*
 * Pairs this view holder with a managed type of the same name; the static block runs registration
 * once when the class loads, before any constructor.
 */
package pelrevan;

public class DashboardLoadDataViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"";
	/** @hide */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("Droid.App.Activities.Dashboard.ViewHolders.DashboardLoadDataViewHolder, Droid.App", DashboardLoadDataViewHolder.class, "");
	}


	public DashboardLoadDataViewHolder (android.view.View view)
	{
		super (view);
		// The argument type string tells the runtime which managed constructor receives the view.
		if (this.getClass () == DashboardLoadDataViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Dashboard.ViewHolders.DashboardLoadDataViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/** @hide */
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list for reuse instead of dropping it.
		if (refList != null)
			refList.clear ();
	}
}

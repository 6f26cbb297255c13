/*
 * Java peer for a managed view holder built on BaseViewHolder that registers no methods. Its
 * single constructor takes a View, passes it to the superclass and activates the managed object
 * with it; refList keeps added objects referenced.
 */
package quanoro;

public class LineSubItemViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.Payment.ViewHolders.LineSubItemViewHolder, Droid.App", LineSubItemViewHolder.class, __md_methods);
	}


	public LineSubItemViewHolder (android.view.View view)
	{
		super (view);
		if (getClass () == LineSubItemViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Payment.ViewHolders.LineSubItemViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation leaves refList null for peers that never receive a reference.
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

/*
 * Java peer for a managed view holder on BaseViewHolder with no Java overrides. Its one
 * constructor hands the View to the superclass and then activates the managed object with that
 * same View.
 */
package quanoro;

public class LineItemViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.Payment.ViewHolders.LineItemViewHolder, Droid.App", LineItemViewHolder.class, __md_methods);
	}


	public LineItemViewHolder (android.view.View view)
	{
		super (view);
		// The argument array carries the View to match the Android.Views.View signature string.
		if (getClass () == LineItemViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Payment.ViewHolders.LineItemViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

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

/*
 * Links a RecyclerView view holder to its managed counterpart and activates the managed object
 * when the Java side constructs it.
 */
package crc6486c105dc0ace07d8;

/**
 * Peer of managed BaseViewHolder, the base of the dashboard and payment view holders.
 */
public class BaseViewHolder
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, so the class is registered with no methods listed.
		__md_methods = 
			"";
		// Runs once when the class loads, before any constructor.
		mono.android.Runtime.register ("Droid.App.Activities.BaseViewHolder, Droid.App", BaseViewHolder.class, __md_methods);
	}


	public BaseViewHolder (android.view.View view)
	{
		super (view);
		// Activation runs only when the runtime class is exactly this one; the signature string
		// names the managed type of the single view argument.
		if (getClass () == BaseViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.BaseViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	/**
	 * Created on first add; it keeps each added object reachable from this Java object until
	 * monodroidClearReferences empties it.
	 */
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

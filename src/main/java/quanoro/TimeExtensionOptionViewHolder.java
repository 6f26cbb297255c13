/*
 * Java peer for a managed view holder on BaseViewHolder with an empty registered method list. The
 * View given to the only constructor goes first to the superclass, then to the managed constructor
 * named by the Android.Views.View signature, and refList keeps objects added through
 * monodroidAddReference.
 */
package quanoro;

public class TimeExtensionOptionViewHolder
	extends crc6486c105dc0ace07d8.BaseViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.Payment.ViewHolders.TimeExtensionOptionViewHolder, Droid.App", TimeExtensionOptionViewHolder.class, __md_methods);
	}


	public TimeExtensionOptionViewHolder (android.view.View view)
	{
		super (view);
		// A subclass instance skips this activation.
		if (getClass () == TimeExtensionOptionViewHolder.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.Payment.ViewHolders.TimeExtensionOptionViewHolder, Droid.App", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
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

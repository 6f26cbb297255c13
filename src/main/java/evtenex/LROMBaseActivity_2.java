/*
 * Abstract Java peer for a generic managed activity base that the activities in this package
 * extend. Its method list routes onCreate and onBackPressed to native methods, so subclasses
 * registering empty lists still send both events to managed code; activation is left to each
 * concrete subclass's own class check.
 */
package evtenex;

public abstract class LROMBaseActivity_2
	extends crc649043aea0a7f66663.BaseToolbarActivity_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The n_onCreate signature (Landroid/os/Bundle;)V takes one Bundle and returns void.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.LROMBaseActivity`2, Droid.App", LROMBaseActivity_2.class, __md_methods);
	}


	public LROMBaseActivity_2 ()
	{
		super ();
		if (getClass () == LROMBaseActivity_2.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMBaseActivity`2, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public LROMBaseActivity_2 (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LROMBaseActivity_2.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.LROMBaseActivity`2, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// The Bundle, null on a first launch, is passed unchanged to the managed override.
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();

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

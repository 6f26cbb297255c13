/*
 * Java peer for a managed fragment type on LROMBaseFragment_1 whose resume and pause events run in
 * managed code. The registered method list maps n_onResume and n_onPause to their handlers,
 * onResume and onPause call those native methods, and the constructors activate the managed object
 * for this exact class.
 */
package evtenex;

public class CheckinFragment
	extends LROMBaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry is native name, JNI signature (()V takes nothing and returns void) and
		// handler getter, separated by newlines.
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		// Binds this Java peer class to its managed counterpart
		mono.android.Runtime.register ("Droid.App.Activities.LROM.CheckinFragment, Droid.App", CheckinFragment.class, __md_methods);
	}


	public CheckinFragment ()
	{
		super ();
		if (getClass () == CheckinFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinFragment, Droid.App", "", this, new java.lang.Object[] {  });
	}


	public CheckinFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CheckinFragment.class)
			mono.android.TypeManager.Activate ("Droid.App.Activities.LROM.CheckinFragment, Droid.App", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onPause ()
	{
		// Hands the pause event to the managed override registered under GetOnPauseHandler;
		// nothing else runs on the Java side.
		n_onPause ();
	}

	private native void n_onPause ();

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

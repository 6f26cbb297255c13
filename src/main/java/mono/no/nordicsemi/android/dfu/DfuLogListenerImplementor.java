/*
 * Java peer for the DFU log listener: the static block registers its native method table with the
 * Mono runtime, onLogEvent hands each log callback unchanged to native n_onLogEvent, and a
 * reference list keeps added objects reachable from Java until cleared.
 */
package mono.no.nordicsemi.android.dfu;

public class DfuLogListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		no.nordicsemi.android.dfu.DfuLogListener
{
	public static final String __md_methods;
	static {
		// Entry format: native method name, JNI signature (String, int, String returning void),
		// handler getter, and the managed type that binds it, ending in a newline.
		__md_methods = 
			"n_onLogEvent:(Ljava/lang/String;" +
			"ILjava/lang/String;" +
			")V:GetOnLogEvent_Ljava_lang_String_ILjava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuLogListenerInvoker, NordicDfuAndroid\n" +
			"";
		mono.android.Runtime.register ("NO.Nordicsemi.Android.Dfu.IDfuLogListenerImplementor, NordicDfuAndroid", DfuLogListenerImplementor.class, __md_methods);
	}

	public DfuLogListenerImplementor ()
	{
		super ();
		// A subclass instance fails this test and skips activation here.
		if (getClass () == DfuLogListenerImplementor.class)
			mono.android.TypeManager.Activate ("NO.Nordicsemi.Android.Dfu.IDfuLogListenerImplementor, NordicDfuAndroid", "", this, new java.lang.Object[] {  });
	}


	public void onLogEvent (java.lang.String deviceAddress, int level, java.lang.String message)
	{
		n_onLogEvent (deviceAddress, level, message);
	}

	private native void n_onLogEvent (java.lang.String deviceAddress, int level, java.lang.String message);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first add, so clearing before any add does nothing.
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

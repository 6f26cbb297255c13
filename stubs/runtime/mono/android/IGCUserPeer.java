/*
 * Stand-in for the Xamarin.Android runtime's Java side (Mono.Android), which is a host that is not
 * part of this project. Only the members that the generated peers use are here.
 */
package mono.android;

/** What every Java peer of a managed object implements, so the runtime can keep references alive. */
public interface IGCUserPeer {
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}

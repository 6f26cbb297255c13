/*
 * Stand-in for the Xamarin.Android runtime's Java side (Mono.Android), which is a host that is not
 * part of this project. It binds nothing: it keeps what each peer registered so it can be read
 * back, and a peer's n_ methods still have no managed code behind them.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

	/** What one peer class registered: its managed type and its method table. */
	public static final class Registration {
		public final String managedType;
		public final Class<?> javaClass;
		public final String methods;

		Registration (String managedType, Class<?> javaClass, String methods)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	private static final Map<Class<?>, Registration> registrations = new ConcurrentHashMap<> ();

	private Runtime ()
	{
	}

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		registrations.put (javaClass, new Registration (managedType, javaClass, methods));
	}

	/** The registration a peer class made in its static initializer, or null. */
	public static Registration registration (Class<?> javaClass)
	{
		return registrations.get (javaClass);
	}
}

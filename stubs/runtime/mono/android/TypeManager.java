/*
 * Stand-in for the Xamarin.Android runtime's Java side (Mono.Android), which is a host that is not
 * part of this project. It creates no managed object: it keeps what each peer instance asked to
 * activate so it can be read back.
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public final class TypeManager {

	/** One activation request: the managed type, the constructor signature and its arguments. */
	public static final class Activation {
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] arguments;

		Activation (String typeName, String signature, Object instance, Object[] arguments)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.arguments = arguments;
		}
	}

	private static final List<Activation> activations = new ArrayList<> ();

	private TypeManager ()
	{
	}

	public static void Activate (String typeName, String signature, Object instance, Object[] arguments)
	{
		synchronized (activations) {
			activations.add (new Activation (typeName, signature, instance, arguments));
		}
	}

	/** The activations that this very instance asked for, oldest first. */
	public static List<Activation> activationsOf (Object instance)
	{
		List<Activation> found = new ArrayList<> ();
		synchronized (activations) {
			for (Activation activation : activations)
				if (activation.instance == instance)
					found.add (activation);
		}
		return found;
	}
}

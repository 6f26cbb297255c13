/*
 * Finds every top-level class in the listed package directories that implements IGCUserPeer and
 * checks it against what Runtime.registration records for it. The registered method table must
 * list exactly the class's declared native methods, both compared as sets of name plus JNI
 * descriptor. Each concrete class is then instantiated, activities through Robolectric and others
 * through each public constructor, and TypeManager must have recorded exactly one activation
 * naming the registered managed type, the constructor's managed signature and the same arguments.
 */
package peers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every Java peer registers a method table that matches its natives and activates its own managed type. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    /**
     * Directory paths under the classes root; slashes become dots when forming class names, and a
     * missing directory is skipped.
     */
    private static final String[] PACKAGES = {
        "evtenex", "tallevel", "pelrevan", "quanoro", "rallarel", "mono/no/nordicsemi/android/dfu",
        "crc649043aea0a7f66663", "crc649210b61a9a2efa76", "crc6486c105dc0ace07d8",
    };

    /**
     * JNI descriptor letters for each primitive type and void.
     */
    private static final Map<Class<?>, String> PRIMITIVES = Map.of(boolean.class, "Z", byte.class, "B",
            char.class, "C", short.class, "S", int.class, "I", long.class, "J", float.class, "F", double.class, "D",
            void.class, "V");

    @Test
    public void eachPeerRegistersItsNativesAndActivatesItsManagedType() throws Exception {
        List<Class<?>> peers = peerClasses();
        // The exact count catches a peer that goes missing or appears; it must change whenever
        // peers are added or removed.
        assertEquals(39, peers.size());
        for (Class<?> peer : peers) {
            Runtime.Registration registration = Runtime.registration(peer);
            assertNotNull(peer.getName(), registration);
            assertEquals(peer.getName(), nativeMethods(peer), methodTable(registration.methods));
            // Abstract peers only have their method table checked, since they cannot be
            // instantiated.
            if (Modifier.isAbstract(peer.getModifiers())) {
                continue;
            }
            if (Activity.class.isAssignableFrom(peer)) {
                Activity activity = Robolectric.buildActivity(peer.asSubclass(Activity.class)).get();
                // An activity is expected to be activated with an empty signature and no
                // arguments.
                assertActivated(registration, activity, "", new Object[0]);
                continue;
            }
            for (Constructor<?> constructor : peer.getConstructors()) {
                Object[] arguments = new Object[constructor.getParameterCount()];
                StringBuilder signature = new StringBuilder();
                for (int i = 0; i < arguments.length; i++) {
                    Class<?> type = constructor.getParameterTypes()[i];
                    // Each int parameter gets 7 and the managed name System.Int32, mscorlib; every
                    // other parameter gets a View and the name Android.Views.View, Mono.Android.
                    arguments[i] = type == int.class ? (Object) 7 : new View(RuntimeEnvironment.getApplication());
                    signature.append(type == int.class ? "System.Int32, mscorlib" : "Android.Views.View, Mono.Android");
                }
                assertActivated(registration, constructor.newInstance(arguments), signature.toString(), arguments);
            }
        }
    }

    private static void assertActivated(Runtime.Registration registration, Object instance, String signature,
            Object[] arguments) {
        List<TypeManager.Activation> activations = TypeManager.activationsOf(instance);
        // Exactly one activation must be recorded, so a peer activated twice or not at all fails
        // here.
        assertEquals(registration.javaClass.getName(), 1, activations.size());
        TypeManager.Activation activation = activations.get(0);
        assertEquals(registration.managedType, activation.typeName);
        assertEquals(signature, activation.signature);
        assertArrayEquals(arguments, activation.arguments);
    }

    /** name + JNI signature of each entry of a __md_methods table ("name:signature:handler[:invoker]\n"). */
    private static Set<String> methodTable(String methods) {
        Set<String> table = new TreeSet<>();
        for (String entry : methods.split("\n")) {
            if (!entry.isEmpty()) {
                String[] fields = entry.split(":");
                // Joining the first two fields gives the same form nativeMethods builds, for
                // example onClick plus (Landroid/view/View;)V gives onClick(Landroid/view/View;)V;
                // a repeated entry fails the test.
                assertTrue("duplicate entry " + entry, table.add(fields[0] + fields[1]));
            }
        }
        return table;
    }

    /**
     * Builds name(parameter descriptors)return descriptor for each declared native method, for
     * example a native void onClick(View) becomes onClick(Landroid/view/View;)V.
     */
    private static Set<String> nativeMethods(Class<?> peer) {
        Set<String> natives = new TreeSet<>();
        for (Method method : peer.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers())) {
                StringBuilder signature = new StringBuilder(method.getName()).append('(');
                for (Class<?> type : method.getParameterTypes()) {
                    signature.append(descriptor(type));
                }
                natives.add(signature.append(')').append(descriptor(method.getReturnType())).toString());
            }
        }
        return natives;
    }

    /**
     * Arrays recurse on their component, so int[][] becomes [[I; any other class becomes L, its
     * dotted name with slashes, and a semicolon.
     */
    private static String descriptor(Class<?> type) {
        if (type.isArray()) {
            return "[" + descriptor(type.getComponentType());
        }
        if (type.isPrimitive()) {
            return PRIMITIVES.get(type);
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }

    private static List<Class<?>> peerClasses() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        // Runtime.class sits in mono/android, so three parent steps reach the root holding every
        // package directory.
        File classes = new File(Runtime.class.getResource("Runtime.class").toURI()).getParentFile().getParentFile()
                .getParentFile();
        for (String pkg : PACKAGES) {
            File[] files = new File(classes, pkg).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Names with $ are nested classes and are skipped.
                if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                    names.add(pkg.replace('/', '.') + "." + file.getName().replace(".class", ""));
                }
            }
        }
        List<Class<?>> peers = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name);
            // Only classes implementing IGCUserPeer count as peers.
            if (IGCUserPeer.class.isAssignableFrom(type)) {
                peers.add(type);
            }
        }
        return peers;
    }
}

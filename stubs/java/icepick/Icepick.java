package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Icepick runtime (frankiesardo/icepick, not served): saves and restores the
 * {@code @State} fields through the committed {@code <Class>$$Icepick} injectors.
 */
public final class Icepick {

    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<Object> injector = injectorFor(target.getClass());
        if (injector != null && state != null) {
            injector.save(target, state);
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<Object> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.restore(target, state);
        }
    }

    /**
     * The injector of the class or of its nearest superclass that has one; null when none has.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> type) {
        if (INJECTORS.containsKey(type)) {
            return INJECTORS.get(type);
        }
        Injector.Object<Object> injector = null;
        for (Class<?> c = type; c != null && c != Object.class && injector == null; c = c.getSuperclass()) {
            try {
                injector = (Injector.Object<Object>) Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no injector for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the injector of " + c.getName(), e);
            }
        }
        INJECTORS.put(type, injector);
        return injector;
    }
}

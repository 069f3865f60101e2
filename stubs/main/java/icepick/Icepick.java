// Stand-in for Icepick's entry point: Icepick is not served by any registry. It runs the
// generated <class name>$$Icepick of the target's class, or of its nearest superclass that has
// one.
package icepick;

import android.os.Bundle;

public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) {
            injector.restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(T target) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Class<?> generated = Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader());
                return (Injector.Object<T>) generated.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // No generated class for this one: try its superclass.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}

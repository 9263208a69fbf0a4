/*
 * Privileged action that finds the Unsafe instance by scanning Unsafe's declared fields. It makes
 * each field accessible, reads it statically, and returns the first value that is an Unsafe
 * instance, or null if no field holds one.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeLocator implements PrivilegedExceptionAction {
    @Override
    public final Object run() throws IllegalAccessException {
        Class cls = Unsafe.class;
        Field[] declaredFields = cls.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            Field field = declaredFields[i];
            field.setAccessible(true);
            // get(null) reads only static fields. If the scan reaches an instance field before
            // finding one, that read throws and ends the action.
            Object obj = field.get(null);
            if (cls.isInstance(obj)) {
                return cls.cast(obj);
            }
        }
        return null;
    }
}

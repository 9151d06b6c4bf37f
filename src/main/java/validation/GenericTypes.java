package validation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Each validator is expected to implement its generic interface first, with the target type as
 * second type argument.
 */
public abstract class GenericTypes {

    // Second type argument of the class's first generic interface
    public static Type getSecondTypeArgument(Class<?> clazz) {
        // Throws ArrayIndexOutOfBoundsException if the class implements no interface, and
        // ClassCastException if the first one is raw.
        ParameterizedType type = (ParameterizedType)
            clazz.getGenericInterfaces()[0];
        return type.getActualTypeArguments()[1];
    }
}

/*
 * Chooses which of one constraint's validator classes handles a given target type. The constructor
 * registers each validator under the target type it declares. resolve then tries, in order, an
 * Object catch-all, an exact hit on the boxed type, and a walk up the superclass and interface
 * graph. Any hit is cached under the requested type. Array targets are matched by component type
 * against a separate map filled at registration.
 */
package validation;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValidatorResolver implements ClassResolver {

    /**
     * Maps target type to validator. register seeds it, and resolve adds every type it matches
     * through the hierarchy, so later calls for that type need one lookup. Misses are never
     * stored, because ConcurrentHashMap rejects null values, so they are walked again on each
     * call.
     */
    private final Map<Type, Class<?>> resolvedCache =
        new ConcurrentHashMap<Type,
            Class<?>>();

    /**
     * Maps component type to validator, filled only for validators whose declared target is an
     * array class. For example, a validator declared for Number[] is stored here under Number.
     */
    private final Map<Type, Class<?>> arrayComponentTypes =
        new ConcurrentHashMap<Type, Class<?>>();

    /**
     * Lets an int target match a validator declared for Integer. Only the eight primitive classes
     * appear here, so arrays such as int[] pass through unchanged.
     */
    private final Map<Class<?>, Class<?>> primitiveWrappers =
        new ConcurrentHashMap<Class<?>, Class<?>>() {

            {
                put(byte.class, Byte.class);
                put(short.class, Short.class);
                put(int.class, Integer.class);
                put(long.class, Long.class);
                put(float.class, Float.class);
                put(double.class, Double.class);
                put(char.class, Character.class);
                put(boolean.class, Boolean.class);
            }
        };

    /**
     * Maps a primitive component to its array class; register uses it for generic array
     * declarations.
     */
    private final Map<Class<?>, Class<?>> primitiveArrayTypes =
        new ConcurrentHashMap<Class<?>, Class<?>>() {

            {
                put(byte.class, byte[].class);
                put(short.class, short[].class);
                put(int.class, int[].class);
                put(long.class, long[].class);
                put(float.class, float[].class);
                put(double.class, double[].class);
                put(char.class, char[].class);
                put(boolean.class, boolean[].class);
            }
        };

    /**
     * A later validator that declares the same target type overwrites an earlier one.
     */
    public ValidatorResolver(Class<?>... validators) {
        for (Class<?> validator : validators) {
            register(validator);
        }
    }

    /**
     * Returns the validator keyed by lookupClass itself. Otherwise it searches depth-first, first
     * along the generic superclass chain and then through each directly declared interface in
     * order. Example: with a validator for List, ArrayList misses; its superclass AbstractList<E>
     * is unwrapped to AbstractList, whose interface List<E> hits. The recursion ends when Object
     * or an interface has no superclass left.
     */
    private Class<?> lookupInHierarchy(
        Map<Type, Class<?>>
            map, Class<?> lookupClass) {
        if (map.containsKey(lookupClass)) {
            return map.get(lookupClass);
        }

        Class<?> validatorClass =
            lookupInType(map, lookupClass.getGenericSuperclass());

        if (validatorClass != null) {
            return validatorClass;
        }

        for (Type validator : lookupClass.getGenericInterfaces()) {
            validatorClass = lookupInType(map, validator);
            if (validatorClass != null) {
                return validatorClass;
            }
        }

        return null;
    }

    /**
     * A Class is searched directly and a ParameterizedType by its raw class. Null, type variables,
     * wildcards and generic arrays give null.
     */
    private Class<?> lookupInType(
        Map<Type, Class<?>>
            map, Type lookupType) {
        if (lookupType == null) {
            return null;
        }
        if (lookupType instanceof Class) {
            Class<?> validatorClass =
                lookupInHierarchy(map, (Class<?>)lookupType);

            if (validatorClass != null) {
                return validatorClass;
            }
        }
        if (lookupType instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) lookupType;
            if (!(pType.getRawType() instanceof Class)) {
                return null;
            }
            Class<?> rawType = (Class<?>)pType.getRawType();
            return lookupInHierarchy(map, rawType);
        }

        return null;
    }

    private Class<?> wrapPrimitive(Class<?> clazz) {
        return primitiveWrappers.containsKey(clazz) ? primitiveWrappers.get(clazz) : clazz;
    }

    // Keys the validator by the target type it declares as its second type argument
    private void register(Class<?> validator) {
        Type validatorType = GenericTypes.getSecondTypeArgument(validator);
        Type validatorKey;

        if (validatorType instanceof Class) {
            Class<?> clazz = (Class<?>)validatorType;
            // The array target is also recorded by its component so that arrays of subtypes can
            // match it later.
            if (clazz.isArray()) {
                arrayComponentTypes.put(clazz.getComponentType(), validator);
            }
            validatorKey = validatorType;
        } else if (validatorType instanceof GenericArrayType) {
            // Only generic arrays over a primitive class are kept, keyed for example as int[] for
            // int. Any other component class ends registration without storing anything.
            Class<?> componentType =
                (Class<?>)((GenericArrayType)validatorType).getGenericComponentType();
            if (!primitiveArrayTypes.containsKey(componentType)) {
                return;
            }
            validatorKey = primitiveArrayTypes.get(componentType);
        } else {
            // A target declared as a parameterized type, type variable or wildcard is never
            // registered, so resolve can never return this validator.
            return;
        }

        resolvedCache.put(validatorKey, validator);
    }

    @Override
    public Class<?> resolve(Class<?> targetType) {
        if (targetType == null) {
            return null;
        }
        Class<?> validatorClass;
        Class<?> associatedType = wrapPrimitive(targetType);
        // A validator registered for Object handles every target type
        if (resolvedCache.containsKey(Object.class)) {
            // The Object entry wins even over an exact match, so a catch-all validator hides every
            // more specific one in this resolver.
            validatorClass = resolvedCache.get(Object.class);
        } else if (resolvedCache.containsKey(associatedType)) {
            validatorClass = resolvedCache.get(associatedType);
        } else {
            // Arrays are matched on their component type. With a validator declared for Number[],
            // resolving Integer[] looks up Integer, reaches Number through its superclass, and
            // returns that validator.
            if (associatedType.isArray()) {
                validatorClass =
                    lookupInType(arrayComponentTypes, associatedType.getComponentType());
            } else {
                validatorClass = lookupInType(resolvedCache, associatedType);
            }
            if (validatorClass != null) {
                // The hit is cached under the boxed type, so resolving int after Integer, or the
                // reverse, reuses the same entry.
                resolvedCache.put(associatedType, validatorClass);
            }
        }

        return validatorClass;
    }

}

/*
 * Maps each constraint class to a ValidatorResolver that picks the validator class for a target
 * type, and throws KfsValidationException when none fits. The table is filled once in the static
 * initializer and is only read afterwards.
 */
package validation;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nh.h_2;
import nh.i_2;
import nh.j_2;
import nh.k_2;
import nh.l_2;
import nh.m_2;

import rh.e_2;
import rh.f_2;
import rh.g_2;

public abstract class ConstraintValidators {

    /**
     * Twelve constraint keys, each bound to exactly one resolver.
     */
    private static final Map<Class<?>, ClassResolver> validators =
        new ConcurrentHashMap<Class<?>, ClassResolver>();

    static {
        // Building a ValidatorResolver registers its validators at once by reading each class's
        // second generic type argument. A listed class without a parameterized first interface
        // throws here, during class initialization, and that breaks every later use of
        // ConstraintValidators.
        validators.put(i_2.class, new ValidatorResolver(oh.d_2.class));
        // Twelve candidates share this constraint. Each is keyed by its declared target type, and
        // if two declare the same type, the one later in this list replaces the earlier.
        validators.put(
            h_2.class,
            new ValidatorResolver(qh.a_2.class, qh.b_2.class, qh.c_2.class, rh.a_2.class,
                rh.b_2.class, rh.c_2.class, rh.d_2.class, e_2.class, f_2.class,
                g_2.class, rh.i_2.class, rh.h_2.class));
        validators.put(nh.b_2.class, new ValidatorResolver(ph.d_2.class,
            ph.a_2.class, ph.b_2.class, ph.c_2.class));
        validators.put(j_2.class, new ValidatorResolver(uh.a_2.class,
            uh.b_2.class, uh.c_2.class, vh.a_2.class, vh.b_2.class, vh.c_2.class, vh.d_2.class,
            vh.e_2.class, vh.f_2.class, vh.g_2.class, vh.i_2.class, vh.h_2.class));
        validators.put(nh.g_2.class, new ValidatorResolver(oh.c_2.class));
        validators.put(nh.f_2.class, new ValidatorResolver(th.a_2.class,
            th.b_2.class));
        validators.put(nh.e_2.class, new ValidatorResolver(sh.a_2.class,
            sh.b_2.class));
        validators.put(nh.c_2.class, new ValidatorResolver(oh.a_2.class));
        validators.put(nh.d_2.class, new ValidatorResolver(oh.b_2.class));
        validators.put(l_2.class, new ValidatorResolver(oh.f_2.class));
        validators.put(k_2.class, new ValidatorResolver(oh.e_2.class));
        validators.put(m_2.class, new ValidatorResolver(oh.g_2.class));

    }

    /**
     * Fetches the constraint's resolver, then lets it match targetType exactly, as a boxed
     * primitive, or through its superclasses and interfaces. An unregistered or null constraint
     * throws NullPointerException instead of KfsValidationException. A null targetType resolves to
     * null and then throws NullPointerException while the message below is built.
     */
    public static Class<?> findValidatorClass(
        Class<?> constraint, Class<?> targetType) throws KfsValidationException {
        ClassResolver resolver = validators.get(constraint);
        Class<?> clazz = resolver.resolve(targetType);
        if (clazz == null) {
            throw new KfsValidationException("unsupported target class:" + targetType
                .getSimpleName() + " for constraint:" + constraint.getSimpleName());
        }
        return clazz;
    }
}

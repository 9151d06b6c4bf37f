/*
 * Contract for mapping a target type to a handling class; ValidatorResolver returns null when
 * nothing matches.
 */
package validation;

public interface ClassResolver {

    Class<?> resolve(Class<?> targetType);
}

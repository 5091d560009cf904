/*
 * Wraps one reflected field and reads or writes it on a holder passed in each call, so the same
 * element works on a loaded config and on its defaults. Groups carry their child elements. Values
 * add typed get and set, clamping and restart flags read from the field's annotations. Reflection
 * access failures are rethrown as IllegalStateException.
 */
package org.belnedex.dsurround.lib.config;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/// One element of a config's specification: an option group or an option, read from a field of the config
/// object or of one of its groups.
public abstract class ConfigElement<T> {

    /**
     * Used against whichever holder is passed in; a holder of the wrong class makes Field.get or
     * Field.set throw IllegalArgumentException, which is not caught here.
     */
    protected final Field field;

    protected ConfigElement(final Field field) {
        this.field = field;
    }

    public String fieldName() {
        return this.field.getName();
    }

    public <A extends Annotation> Optional<A> getAnnotation(final Class<A> type) {
        // Empty when the field doesn't carry the annotation.
        return Optional.ofNullable(this.field.getAnnotation(type));
    }

    /// A group of options: a field holding an object whose own fields are options or groups.
    public static final class PropertyGroup extends ConfigElement<Object> {

        private final List<ConfigElement<?>> children;

        PropertyGroup(final Field field, final List<ConfigElement<?>> children) {
            super(field);
            this.children = children;
        }

        public Collection<ConfigElement<?>> getChildren() {
            // Returns the list itself, not a copy.
            return this.children;
        }

        /// The group's object inside the object that holds it.
        public Object getInstance(final Object holder) {
            try {
                return this.field.get(holder);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /// An option: a field holding a value.
    public abstract static class PropertyValue<T> extends ConfigElement<T> {

        protected PropertyValue(final Field field) {
            super(field);
        }

        @SuppressWarnings("unchecked")
        public T getValue(final Object holder) {
            try {
                // The cast is unchecked, so a wrong type fails only where the value is used;
                // Field.get boxes primitive fields, so an int field gives an Integer.
                return (T) this.field.get(holder);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void setValue(final Object holder, final T value) {
            try {
                // For a primitive field the value is unboxed, and passing null throws
                // IllegalArgumentException.
                this.field.set(holder, value);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /// The value brought into the option's range; options without a range take any value.
        public T clamp(final T value) {
            // Booleans, strings and enums keep this unchanged value.
            return value;
        }

        public boolean isClientRestartRequired() {
            // No annotation means neither restart. client true, the default, means only the client
            // restart, and client false means only the world restart, so the two are never both
            // true.
            return getAnnotation(RestartRequired.class).map(RestartRequired::client).orElse(false);
        }

        public boolean isWorldRestartRequired() {
            return getAnnotation(RestartRequired.class).map(restart -> !restart.client()).orElse(false);
        }
    }

    public static final class BooleanValue extends PropertyValue<Boolean> {

        BooleanValue(final Field field) {
            super(field);
        }
    }

    public static final class IntegerValue extends PropertyValue<Integer> {

        IntegerValue(final Field field) {
            super(field);
        }

        @Override
        public Integer clamp(final Integer value) {
            // The double bounds are cast to long, dropping the fraction: a range of 0.5 to 10.9
            // clamps to 0 to 10, and 15 with range 1 to 10 gives 10. Math.clamp throws
            // IllegalArgumentException if min exceeds max.
            return getAnnotation(Range.class).map(range -> (int) Math.clamp(value, (long) range.min(), (long) range.max())).orElse(value);
        }
    }

    public static final class DoubleValue extends PropertyValue<Double> {

        DoubleValue(final Field field) {
            super(field);
        }

        @Override
        public Double clamp(final Double value) {
            // For example, -0.2 with range 0 to 1 gives 0.0.
            return getAnnotation(Range.class).map(range -> Math.clamp(value, range.min(), range.max())).orElse(value);
        }
    }

    public static final class StringValue extends PropertyValue<String> {

        StringValue(final Field field) {
            super(field);
        }
    }

    public static final class EnumValue extends PropertyValue<Enum<?>> {

        EnumValue(final Field field) {
            super(field);
        }

        public Class<?> getEnumClass() {
            // The field's declared type.
            return this.field.getType();
        }
    }
}

package com.raltaria.property;

/**
 * An implementation of Property object used when the type is Float. This allows primitive value types to be
 * stored, avoiding the autoboxing that values of type Float would incur.
 *
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * Final so every boxed write goes through the primitive setValue.
     */
    @Override
    public final void set(T object, Float value) {
        // Unboxing here means a null value throws NullPointerException before setValue is reached.
        setValue(object, value.floatValue());
    }
    
    /**
     * Sets the value on the object as a primitive float.
     * @param object
     * @param value
     */
    public abstract void setValue(T object, float value);
}

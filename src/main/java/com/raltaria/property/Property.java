package com.raltaria.property;

/**
 * A Property object provides a simple interface for getting and setting a named value
 * on objects. A Property is read-only unless {@link #set(Object, Object)} is overridden.
 * 
 * @param <T> The class on which this Property exists
 * @param <V> The type of the Property. This is the type of values that can be set and retrieved
 * using this Property.
 *
 */    
public abstract class Property<T, V> {
    
    /**
     * The name is only read back through getName and in the read-only error below; it is stored as
     * given, including null.
     */
    private final String name;
    
    private final Class<V> type;
    
    
    
    /**
     * Constructor for this Property
     * 
     * @param type The type of this property
     * @param name The name of this property
     */
    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }
    
    /**
     * This method is called when a property is to be set from a {@link Property} object. 
     * @param object
     * @param value
     * @throws UnsupportedOperationException if method not overridden
     */
    public void set(T object, V value) {
        // Every Property is read-only by default. A subclass must override this to allow writes,
        // or callers get this exception with the property name.
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }
    
    /**
     * Returns the name of this {@link Property} object.
     * @return The name of this {@link Property} object. 
     */
    public String getName() {
        return name;
    }
    
    /**
     * This method is called when a value from an object is to be retrieved with {@link Property}.
     * 
     * @param object The object to query for this property
     */
    public abstract V get(T object);

}

/*
 * Declares one method that produces a new T, possibly by reflection.
 */
package app.geo.decoder;

public interface Factory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}

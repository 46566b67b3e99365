/*
 * Factory that builds instances of one fixed class by reflection.
 */
package app.geo.decoder;

import androidx.annotation.NonNull;

public class ClassFactory<T> implements Factory<T> {

    public Class<? extends T> factoryClass;

    public ClassFactory(@NonNull Class<? extends T> factoryClass) {
        this.factoryClass = factoryClass;
    }

    @Override
    public T make() throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor and a concrete class,
        // otherwise it throws one of the declared exceptions.
        return this.factoryClass.newInstance();
    }
}

/*
 * Provider that returns the value given at construction on every get() call.
 */
package app.inject;

import javax.inject.Provider;

public final class InstanceFactory<T> implements Provider
{
    public final T value;
    
    public InstanceFactory(final T value) {
        this.value = value;
    }
    
    @Override
    public T get() {
        return this.value;
    }
}

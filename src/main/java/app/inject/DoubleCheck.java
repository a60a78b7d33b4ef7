/*
 * Wraps a Provider so its value is computed at most once and cached, using double-checked locking
 * on the volatile instance field. get() returns the cached value, or takes the lock, calls the
 * provider, stores the result and drops the provider.
 */
package app.inject;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T>
{
    /**
     * Sentinel distinct from any provider result, null included, meaning not yet computed.
     */
    public static final Object UNINITIALIZED;
    public volatile Object instance;
    public volatile Provider<T> provider;
    
    static {
        UNINITIALIZED = new Object();
    }
    
    public DoubleCheck(final Provider<T> provider) {
        this.instance = DoubleCheck.UNINITIALIZED;
        this.provider = provider;
    }
    
    /**
     * Throws if current was already set, by a recursive get() during the provider call, to a
     * different object; otherwise returns result.
     */
    public static Object resolveScoped(final Object current, final Object result) {
        boolean initialized = false;
        if (current != DoubleCheck.UNINITIALIZED) {
            initialized = true;
        }
        if (initialized && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
        }
        return result;
    }
    
    @Override
    public T get() {
        Object result = this.instance;
        if (result == DoubleCheck.UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == DoubleCheck.UNINITIALIZED) {
                    result = this.provider.get();
                    this.instance = resolveScoped(this.instance, result);
                    // Released once the value is cached, since it is never called again.
                    this.provider = null;
                }
            }
        }
        return (T)result;
    }
}

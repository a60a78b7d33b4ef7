package dynamic;

/** Stand-in for a Google Play services marker interface of wrapped objects (not served). */
public interface WrappedObject {
}

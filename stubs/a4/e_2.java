package a4;

/** Stand-in for Firebase's component container (Firebase is not served). */
public interface e_2 {
}

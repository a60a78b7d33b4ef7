package a4;

/** Stand-in for Firebase's component factory (Firebase is not served). */
public interface g_2 {
    Object a(e_2 container);
}

package a4;

/** Stand-in for Firebase's constant-value factory (Firebase is not served). */
public class c_2 implements g_2 {

    public final Object value;

    public c_2(Object value) {
        this.value = value;
    }

    @Override
    public Object a(e_2 container) {
        return value;
    }
}

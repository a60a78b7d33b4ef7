package w2;

/** Stand-in for Google Mobile Ads' posted callback: 0 and 1 opened, 2 closed, 3 left the app. */
public class l9 implements Runnable {

    public final z6 listener;
    public final int which;

    public l9(z6 listener, int which) {
        this.listener = listener;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 2: listener.k_3.B(); break;
            case 3: listener.k_3.I(); break;
            default: listener.k_3.E();
        }
    }
}

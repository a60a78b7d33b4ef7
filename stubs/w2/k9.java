package w2;

/** Stand-in for Google Mobile Ads' posted banner callback: 0 clicked, 1 and 4 loaded, 2 closed, 3 left the app. */
public class k9 implements Runnable {

    public final z6 listener;
    public final int which;

    public k9(z6 listener, int which) {
        this.listener = listener;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 0: listener.k_3.l(); break;
            case 2: listener.k_3.B(); break;
            case 3: listener.k_3.I(); break;
            default: listener.k_3.J();
        }
    }
}

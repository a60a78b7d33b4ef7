package closedstate;

import presenter.AdPresenter;

/** An interstitial that is on show (state 2) or closed (state 3): it can neither load nor show again. */
public class ClosedPresenter extends AdPresenter {

    public final int state;

    public ClosedPresenter(int state) {
        this.state = state;
    }
}

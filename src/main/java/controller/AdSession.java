package controller;

import android.content.Context;

import app.mraid.AdHandler;
import app.mraid.AdState;
import app.mraid.AdTimer;
import dispatch.ListenerDispatcher;
import presenter.AdPresenter;

/** An interstitial's controller: its handler and state, the presenter of its current state, its listener and its page. */
public class AdSession {

    public final Context context;
    public final AdHandler handler;
    public final AdState state;
    public AdPresenter presenter;
    public final ListenerDispatcher dispatcher;
    /** The loaded ad's page, null until an ad has loaded. */
    public AdTimer view;

    public AdSession(Context context, AdHandler handler, AdState state, AdPresenter presenter, ListenerDispatcher dispatcher,
            boolean testMode, AdTimer view) {
        this.context = context;
        this.handler = handler;
        this.state = state;
        this.presenter = presenter;
        this.dispatcher = dispatcher;
        this.view = view;
        state.loading = testMode;
    }
}

/*
 * Interstitial ad object that builds an AdHandler and an AdSession, then routes work through the
 * session's current presenter. Loading, load results and errors go to that presenter, and handlers
 * swap it: an error from this ad switches to AdErrorPresenter first, a failure while handling a
 * load switches to InterstitialPresenter and reports failure, and destroy switches to
 * ClosedPresenter. The caller's listener is reached through a ListenerDispatcher, and pause and
 * resume do nothing.
 */
package app.mraid;

import android.content.Context;

import ad.support.ErrorReporter;

import closedstate.ClosedPresenter;

import controller.AdSession;

import dispatch.ListenerDispatcher;

import errorstate.AdErrorPresenter;

import presenter.BannerPresenter;
import presenter.InterstitialPresenter;

import ad.errors.AdErrorCode;

import java.util.Objects;

public class InterstitialAd
  implements AdBase, AdListener, AdEventSink
{
  public AdSession adController;
  
  /**
   * A setup failure is only logged and leaves adController null. A null siteId becomes an empty
   * tag, and the session receives the application context instead of the given one.
   */
  public InterstitialAd(Context context, String siteId, AdListener listener, AdRequest request, boolean testMode)
  {
    try
    {
      AdHandler handler = new AdHandler(context, this);
      AdState state = handler.session;
      state.mode = AdHandler.AdState.EDIT;
      state.ready = true;
      state.options = request;
      state.tag = siteId == null ? "" : siteId;
      // The handler's results come back to this ad, which passes them to its presenter.
      state.listener = this;
      ListenerDispatcher dispatcher = new ListenerDispatcher(listener, this);
      BannerPresenter presenter = new BannerPresenter();
      adController = new AdSession(context.getApplicationContext(), handler, handler.session, presenter, dispatcher, testMode, null);
    }
    catch (Exception exception)
    {
      AdLog.error("ADFInterstitial->init: " + exception);
    }
  }
  
  @Override
  public void pause() {}
  
  @Override
  public void destroy()
  {
    try
    {
      ListenerDispatcher dispatcher = adController.dispatcher;
      // A missing dispatcher throws here and is reported by the outer catch, leaving the presenter
      // unchanged.
      Objects.requireNonNull(dispatcher);
      // Tell the listener the ad was closed, then switch to the closed state
      try
      {
        Object listener = dispatcher.listener;
        if (listener != null) {
          ((AdListener) listener).onAdClosed((AdBase) dispatcher.ad);
        }
      }
      catch (Exception exception)
      {
        ErrorReporter.report(exception);
      }
      adController.presenter = new ClosedPresenter(3);
    }
    catch (Exception exception)
    {
      ErrorReporter.report(exception);
    }
  }
  
  @Override
  public void resume() {}

  /** The user closes the shown ad: its page's video stops before the overlay goes. */
  @Override
  public void close()
  {
    if (adController.view != null) {
      adController.view.controller.close();
    }
  }
  
  @Override
  public void loadAd()
  {
    try
    {
      adController.presenter.loadAd(adController, this);
      return;
    }
    catch (Exception exception)
    {
      ErrorReporter.report(exception);
    }
  }
  
  @Override
  public void onAdClosed(AdBase ad) {}
  
  @Override
  public void onAdError(AdBase ad, AdErrorCode errorCode, String message)
  {
    try
    {
      // Only errors from an interstitial swap presenters; others go to whichever presenter is
      // current.
      if ((ad instanceof InterstitialAd)) {
        adController.presenter = new AdErrorPresenter(1);
      }
      adController.presenter.onAdError(adController, this, errorCode, message);
      return;
    }
    catch (Exception exception)
    {
      ErrorReporter.report(exception);
    }
  }
  
  @Override
  public void onAdLoaded(AdBase ad)
  {
    try
    {
      // Load reports for any other kind of ad are ignored.
      if ((ad instanceof InterstitialAd)) {
        try
        {
          AdLog.info("did load Interstitial Ad");
        }
        catch (Exception ignored) {}
        adController.presenter.onAdLoaded(adController, this);
      }
    }
    catch (Exception exception)
    {
      ErrorReporter.report(exception);
      // If the presenter fails while handling the load, fall back to a fresh InterstitialPresenter
      // and tell the listener the ad failed.
      adController.presenter = new InterstitialPresenter();
      adController.dispatcher.notifyAdFailed(ad);
    }
  }
  
  @Override
  public void onAdOpened(AdBase ad) {}
  
  @Override
  public void onAdShow()
  {
    try
    {
      ListenerDispatcher dispatcher = adController.dispatcher;
      if (dispatcher != null) {
        dispatcher.notifyAdShow();
      }
    }
    catch (Exception exception)
    {
      ErrorReporter.report(exception);
    }
  }
}

/*
 * Adapts an AdHandler to the ClickTarget interface, answering clickability, response and context
 * from the handler's session. A click moves the handler to DISPLAY_ACTION_OUT_APP and notifies it
 * while holding the session lock, then posts InvalidateTask on the holder view outside the lock.
 * Clicks are reported as not internal and come with no tracker.
 */
package app.mraid;

import android.content.Context;

import click.ClickTarget;

import ad.model.AdResponse;

import tracking.ClickTracker;

public class ClickHandler
  implements ClickTarget
{
  public final AdHandler controller;
  
  public ClickHandler(AdHandler handler)
  {
    controller = handler;
  }
  
  @Override
  public boolean isClickable()
  {
    AdState session = controller.session;
    // Needs a holder and a response, and refuses clicks in NEW, in EDIT and while already out of
    // the app.
    return (session.holder != null) && (session.response != null) && (controller.getState() != AdHandler.AdState.NEW) && (controller.getState() != AdHandler.AdState.DISPLAY_ACTION_OUT_APP) && (controller.getState() != AdHandler.AdState.EDIT);
  }
  
  @Override
  public boolean isInternal()
  {
    return false;
  }
  
  @Override
  public AdResponse getResponse()
  {
    return controller.session.response;
  }
  
  @Override
  public void onClick()
  {
    synchronized (controller.session)
    {
      controller.setState(AdHandler.AdState.DISPLAY_ACTION_OUT_APP);
      controller.notifyClicked();
    }
    controller.session.holder.post(new InvalidateTask(controller));
  }
  
  @Override
  public ClickTracker getTracker()
  {
    return null;
  }
  
  @Override
  public Context getContext()
  {
    return controller.session.context;
  }
}

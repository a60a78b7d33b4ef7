/*
 * Connects the AdFalcon SDK to a mediation host for banner and interstitial ads. A request turns
 * the host's targeting data and extras into an AdRequest and builds the AdFalcon ad with a
 * MediationEventRelay as its listener. It keeps that ad in bannerView or interstitialAd, which
 * getBannerView, showInterstitial and destroy read later. The relay passes each SDK event to the
 * matching host listener and queues the call through a main-thread handler when it arrives on
 * another thread. AdFalconHelper holds the conversions of sizes, error codes and targeting data;
 * errors caught while building a request reach the host as NO_FILL, while SDK errors are mapped
 * through toAdRequestError.
 */
package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.android.gms.internal.ads.ClientLogger;
import com.google.android.gms.internal.ads.LegacyMediationListener;
import com.google.android.gms.internal.ads.MainThreadHelper;
import com.google.android.gms.internal.ads.PostedBannerEvent;
import com.google.android.gms.internal.ads.PostedScreenEvent;

import ad.errors.AdErrorCode;
import ad.support.ErrorReporter;
import adsize.AdUnitSize;
import app.mraid.AdBase;
import app.mraid.AdListener;
import app.mraid.AdRequest;
import app.mraid.AdViewHolder;
import app.mraid.InterstitialAd;

import controller.AdSession;

import errorstate.AdErrorPresenter;

import presenter.BannerPresenter;
import presenter.LoadedPresenter;


/**
 * MediationAdapter for AdFalcon SDK.
 */
public class AdFalconAdapter implements MediationBannerAdapter<NetworkExtras, MediationServerParameters>,
		MediationInterstitialAdapter<NetworkExtras, MediationServerParameters> {
	
	/**
	 * Replaced by each banner request that gets as far as the AdViewHolder constructor; an earlier
	 * failure leaves the previous view in place.
	 */
	public AdViewHolder bannerView;
	/**
	 * Set only after an InterstitialAd is built, so a request that fails during construction keeps
	 * the previous value; showInterstitial and destroy read it.
	 */
	public InterstitialAd interstitialAd;
	
	@Override
	public void destroy() {
		// Any exception while tearing down is swallowed, so a throw from the banner's destroy also
		// skips the interstitial step below.
		try {
			if (bannerView != null) {
				bannerView.destroy();
			}
			if (interstitialAd != null) {
				// The interstitial is not destroyed; only the listener held by its controller's
				// dispatcher is cleared, and the object stays referenced by interstitialAd.
				interstitialAd.adController.dispatcher.listener = null;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public Class<NetworkExtras> getAdditionalParametersType() {
		return NetworkExtras.class;
	}
	
	@Override
	public View getBannerView() {
		// Null until a banner request reaches the AdViewHolder constructor.
		return bannerView;
	}
	
	@Override
	public Class<MediationServerParameters> getServerParametersType() {
		return MediationServerParameters.class;
	}
	
	@Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity, MediationServerParameters serverParams,
				AdSize adSize, MediationAdRequest mediationParams, NetworkExtras additionalParams) {
		
		// Every exception here reaches the host as NO_FILL. This includes an unsupported size from
		// toAdUnitSize and a null mediationParams, since toRequestParams then returns null and a
		// later field read throws.
		try {
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: " + adSize.size.text);
			
			AdFalconHelper helper = AdFalconHelper.getInstance();
			
			AdRequest requestParams = helper.toRequestParams(mediationParams);
			// The host's settings for this network, such as its server (R_URL), go with the request;
			// a host may give none.
			if (additionalParams != null) requestParams.extras.putAll(additionalParams.extras);
			// Throws for any size outside the five fixed ones and the auto case, so a request for
			// 320x100 ends in the catch block as NO_FILL.
			AdUnitSize adUnitSize = helper.toAdUnitSize(adSize);
			
			// Built with the banner constructor, so only the relay's bannerListener is set.
			MediationEventRelay relay = new MediationEventRelay(this, listener);
			// Assigned before initialize, so getBannerView returns this view even if initialize
			// then throws.
			bannerView = new AdViewHolder(activity);
			bannerView.setTestMode(mediationParams.isTesting);
			bannerView.initialize(serverParams.siteId, adUnitSize, requestParams, relay, false);

		} catch (Exception e) {
			((LegacyMediationListener) listener).onBannerFailed(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
		}
	}
	
	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParams,
				MediationAdRequest mediationParams, NetworkExtras additionalParams) {
		
		// Declared outside the first try so the load step below can use the object built there.
		InterstitialAd interstitial;
		try {
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			
			// Built with the interstitial constructor, so bannerListener stays null, which is how
			// onAdShow picks the interstitial listener.
			MediationEventRelay relay = new MediationEventRelay(this, listener);
			AdRequest requestParams = AdFalconHelper.getInstance().toRequestParams(mediationParams);
			if (additionalParams != null) requestParams.extras.putAll(additionalParams.extras);
			// Loading is started separately below, through the controller's presenter.
			interstitial = new InterstitialAd(activity, serverParams.siteId, relay, requestParams, mediationParams.isTesting);
			interstitialAd = interstitial;
		} catch (Exception e) {
			((LegacyMediationListener) listener).onInterstitialFailed(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
			// Returning here keeps the load step from running on an interstitial that was never
			// built.
			return;
		}
		
		// Start loading; on failure switch a still loading interstitial into the failed state.
		try {
			// Loading is delegated to the controller's current presenter, which is given both the
			// controller and the ad.
			AdSession controller = interstitial.adController;
			controller.presenter.loadAd(controller, interstitial);
		} catch (Exception e) {
			try {
				// A load failure goes to ErrorReporter first; on this path the host listener is
				// called directly only if reporting fails twice.
				ErrorReporter.report(e);
				AdSession controller = interstitial.adController;
				// Only a controller whose state is still the first (BannerPresenter) is moved to the failed state; in any
				// other state the error is reported and nothing else changes.
				if (controller.presenter instanceof BannerPresenter) {
					// The new AdErrorPresenter replaces the controller's presenter before
					// onAdError runs, so the controller is already in the failed state during that
					// call.
					AdErrorPresenter failedState = new AdErrorPresenter(1);
					controller.presenter = failedState;
					failedState.onAdError(controller, interstitial, null, e.getMessage());
				}
			} catch (Exception reportError) {
				try {
					// A failure inside the recovery step is reported in turn; only if this second
					// report also throws does the host get onInterstitialFailed with NO_FILL.
					ErrorReporter.report(reportError);
				} catch (Exception secondReportError) {
					((LegacyMediationListener) listener).onInterstitialFailed(this, ErrorCode.NO_FILL);
					Log.e("AdFalconSDK", secondReportError.getMessage());
				}
			}
		}
	}
	
	@Override
	public void showInterstitial() {
		
		// When there is no interstitial, or its state is not a LoadedPresenter, this call does nothing.
		if (interstitialAd != null && interstitialAd.adController.presenter instanceof LoadedPresenter) {
			try {
				AdSession controller = interstitialAd.adController;
				// Showing is delegated to the loaded presenter, which is given the controller and
				// the ad.
				controller.presenter.show(controller, interstitialAd);
			} catch (Exception e) {
				try {
					// After a show failure is reported, the controller is switched to a new
					// AdErrorPresenter and given the error with a fixed message; the host listener
					// is not called directly here.
					ErrorReporter.report(e);
					AdSession controller = interstitialAd.adController;
					AdErrorPresenter failedState = new AdErrorPresenter(1);
					controller.presenter = failedState;
					failedState.onAdError(controller, interstitialAd, null, "Failed to present this interstitial, load new ad");
				} catch (Exception reportError) {
					// Errors from that recovery step are reported and go no further.
					ErrorReporter.report(reportError);
				}
			}
		}
	}
	
	
	/**
	 * Forwards ad callbacks to the one listener its constructor set; the other stays null.
	 * onAdOpened, onAdClosed and onAdLoaded choose it by whether the ad is a banner (AdViewHolder);
	 * onAdShow, which gets no ad, chooses by whether bannerListener is null.
	 */
	public class MediationEventRelay implements AdListener {
		
		/**
		 * Passed to the host in onAdError as the adapter whose request failed.
		 */
		public AdFalconAdapter adapter;
		/**
		 * Null when the relay was built for a banner.
		 */
		public MediationInterstitialListener interstitialListener;
		/**
		 * Null when the relay was built for an interstitial; onAdShow tests this field to pick its
		 * target listener.
		 */
		public MediationBannerListener bannerListener;
		/**
		 * Set by onAdLoaded and cleared at the end of onAdOpened and in onAdError. So onAdOpened
		 * reports a click only when onAdLoaded came before it with no error in between.
		 */
		public boolean clicked = false;
		
		public MediationEventRelay(AdFalconAdapter adapter, MediationBannerListener listener) {
			super();
			this.adapter = adapter;
			this.bannerListener = listener;
		}
		
		public MediationEventRelay(AdFalconAdapter adapter, MediationInterstitialListener listener) {
			super();
			this.adapter = adapter;
			this.interstitialListener = listener;
		}
		
		@Override
		public void onAdOpened(AdBase ad) {
			// A banner ad goes to bannerListener; any other ad, null included, goes to
			// interstitialListener.
			if (ad instanceof AdViewHolder) {
				LegacyMediationListener listener = (LegacyMediationListener) bannerListener;
				ClientLogger.debug("Adapter called onPresentScreen.");
				// Off the main thread, the call is posted to MainThreadHelper.handler instead of being made directly.
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					// The event is queued on the handler with an integer code, so it reaches the
					// host after this method has returned.
					MainThreadHelper.handler.post(new PostedScreenEvent(listener, 1));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						// On the main thread the host's listener is called directly; a
						// RemoteException from it is only logged.
						listener.hostListener.onAdOpened();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
				// The click is reported after the open event, and only on the banner path; opening
				// an interstitial never reports a click.
				if (clicked) {
					LegacyMediationListener clickListener = (LegacyMediationListener) bannerListener;
					ClientLogger.debug("Adapter called onClick.");
					if (!MainThreadHelper.isMainThread()) {
						ClientLogger.warn("#008 Must be called on the main UI thread.", null);
						MainThreadHelper.handler.post(new PostedBannerEvent(clickListener, 0));
					} else {
						try {
							if (false) {
								throw (RemoteException) null;
							}
							clickListener.hostListener.onAdClicked();
						} catch (RemoteException e) {
							ClientLogger.warn("#007 Could not call remote method.", e);
						}
					}
				}
			} else {
				// The interstitial path sends only the open event, but clicked is still reset
				// below.
				LegacyMediationListener listener = (LegacyMediationListener) interstitialListener;
				ClientLogger.debug("Adapter called onPresentScreen.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedScreenEvent(listener, 0));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdOpened();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			}
			// Reset so that a click is reported at most once for each onAdLoaded.
			clicked = false;
		}
		
		@Override
		public void onAdClosed(AdBase ad) {
			// Uses the same banner-or-interstitial split as onAdOpened; closing neither reads nor
			// changes clicked.
			if (ad instanceof AdViewHolder) {
				LegacyMediationListener listener = (LegacyMediationListener) bannerListener;
				ClientLogger.debug("Adapter called onDismissScreen.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.");
					MainThreadHelper.handler.post(new PostedBannerEvent(listener, 2));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdClosed();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			} else {
				LegacyMediationListener listener = (LegacyMediationListener) interstitialListener;
				ClientLogger.debug("Adapter called onDismissScreen.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedScreenEvent(listener, 2));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdClosed();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void onAdShow() {
			// This event is forwarded to the host as onAdLeftApplication on whichever listener the
			// relay holds.
			if (bannerListener != null) {
				LegacyMediationListener listener = (LegacyMediationListener) bannerListener;
				ClientLogger.debug("Adapter called onLeaveApplication.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedBannerEvent(listener, 3));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdLeftApplication();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			} else {
				LegacyMediationListener listener = (LegacyMediationListener) interstitialListener;
				ClientLogger.debug("Adapter called onLeaveApplication.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedScreenEvent(listener, 3));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdLeftApplication();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void onAdLoaded(AdBase ad) {
			// Set for both banner and interstitial loads, though only the banner path of
			// onAdOpened reads it.
			clicked = true;
			if (ad instanceof AdViewHolder) {
				LegacyMediationListener listener = (LegacyMediationListener) bannerListener;
				ClientLogger.debug("Adapter called onReceivedAd.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedBannerEvent(listener, 4));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdLoaded();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			} else {
				LegacyMediationListener listener = (LegacyMediationListener) interstitialListener;
				ClientLogger.debug("Adapter called onReceivedAd.");
				if (!MainThreadHelper.isMainThread()) {
					ClientLogger.warn("#008 Must be called on the main UI thread.", null);
					MainThreadHelper.handler.post(new PostedBannerEvent(listener, 1));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						listener.hostListener.onAdLoaded();
					} catch (RemoteException e) {
						ClientLogger.warn("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void onAdError(AdBase ad, AdErrorCode errorCode, String message) {
			
			// Clears any pending click so that a later onAdOpened does not report one for a failed load.
			clicked = false;
			// The SDK's error code is mapped by toAdRequestError; for example, NO_AVAILABLE_AD
			// becomes NO_FILL and any unlisted code becomes INTERNAL_ERROR.
			AdFalconHelper helper = AdFalconHelper.getInstance();
			// The listener is picked by ad type as in onAdOpened, and the outer adapter, not the
			// relay, is passed as the failing adapter.
			if (ad instanceof AdViewHolder) {
				((LegacyMediationListener) bannerListener).onBannerFailed(adapter, helper.toAdRequestError(errorCode));
			} else {
				((LegacyMediationListener) interstitialListener).onInterstitialFailed(adapter, helper.toAdRequestError(errorCode));
			}
		}
		
	}
	
	
	public static class AdFalconHelper {
		
		/**
		 * Created lazily by getInstance and shared by all its callers.
		 */
		public static AdFalconHelper instance;
		
		/**
		 * Creates the instance on the first call and returns that same object on every later call.
		 */
		public static AdFalconHelper getInstance() {
			if (instance == null) {
				instance = new AdFalconHelper();
			}
			return instance;
		}
		
		/**
		 * Matches width and height exactly against five fixed sizes, so 300x250 maps to
		 * AD_UNIT_300x250. The auto banner is picked only when both are zero or negative, so 0x50
		 * throws like any other unmatched size.
		 */
		public AdUnitSize toAdUnitSize(AdSize adSize) throws Exception {
			AdUnitSize adUnitSize;
			
			Log.i("AdFalconSDK", "AdSize: " + adSize.size.width + "x" + adSize.size.height);
			
			com.google.android.gms.ads.AdSize size = adSize.size;
			if (size.width == 320 && size.height == 50) {
				adUnitSize = AdUnitSize.AD_UNIT_320x50;
			} else if (size.width == 468 && size.height == 60) {
				adUnitSize = AdUnitSize.AD_UNIT_468x60;
			} else if (size.width == 728 && size.height == 90) {
				adUnitSize = AdUnitSize.AD_UNIT_728x90;
			} else if (size.width == 300 && size.height == 250) {
				adUnitSize = AdUnitSize.AD_UNIT_300x250;
			} else if (size.width == 120 && size.height == 600) {
				adUnitSize = AdUnitSize.AD_UNIT_120x600;
			} else if (size.width <= 0 && size.height <= 0) {
				adUnitSize = AdUnitSize.AD_UNIT_AUTO_BANNER;
			} else {
				throw new Exception("Not supported Ad Unit Size: " + adSize.size.text);
			}
			return adUnitSize;
		}
		
		/**
		 * Compares by identity against six SDK codes: two map to INTERNAL_ERROR explicitly, and
		 * any other value, null included, also falls through to INTERNAL_ERROR.
		 */
		public ErrorCode toAdRequestError(AdErrorCode code) {
			if (code == AdErrorCode.GENERIC_SDK_ERROR) {
				return ErrorCode.INTERNAL_ERROR;
			}
			if (code == AdErrorCode.COMMUNICATION_ERROR) {
				return ErrorCode.NETWORK_ERROR;
			}
			if (code == AdErrorCode.INTERNAL_SERVER_ERROR) {
				return ErrorCode.INTERNAL_ERROR;
			}
			if (code == AdErrorCode.INVALID_PARAM) {
				return ErrorCode.INVALID_REQUEST;
			}
			if (code == AdErrorCode.MISSING_PARAM) {
				return ErrorCode.INVALID_REQUEST;
			}
			if (code == AdErrorCode.NO_AVAILABLE_AD) {
				return ErrorCode.NO_FILL;
			}
			return ErrorCode.INTERNAL_ERROR;
		}
		
		public AdRequest toRequestParams(MediationAdRequest mediationParams) {
			// Returns null when mediationParams is null; each unset field leaves its counterpart
			// on the new AdRequest untouched.
			AdRequest request = null;
			if (mediationParams != null) {
				request = new AdRequest();
				if (null != mediationParams.birthday) {
					request.birthday = mediationParams.birthday;
				}
				if (null != mediationParams.gender) {
					// MALE becomes 1 and any other non-null gender becomes 2, so FEMALE gives 2.
					request.gender = mediationParams.gender == Gender.MALE ? 1 : 2;
				}
				if (null != mediationParams.location) {
					// Only latitude and longitude are taken from the location.
					request.latitude = mediationParams.location.getLatitude();
					request.longitude = mediationParams.location.getLongitude();
				}
				if (null != mediationParams.keywords) {
					// Each keyword is appended to request.keywords in the source's iteration
					// order.
					for (String keyword : mediationParams.keywords) {
						request.keywords.add(keyword);
					}
				}
			}
			return request;
		}
		
	}
	
}

package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationInterstitialAdapter;

import app.mraid.k0_2;
import app.mraid.p0_2;
import app.mraid.u_2;
import app.mraid.v_2;

import i1.d_2;

import n5.c_2;

import w2.fh;
import w2.fw0;
import w2.k9;
import w2.l9;
import w2.m8;
import w2.z6;

import x1.e_2;

import z2.y1_2;

/**
 * MediationAdapter for AdFalcon SDK.
 */
public class AdFalconAdapter implements MediationBannerAdapter<j1.a_2, j1.b_2>,
		MediationInterstitialAdapter<j1.a_2, j1.b_2> {
	
	public p0_2 bannerView;
	public u_2 interstitialAd;
	
	/**
	 * Any exception during teardown is swallowed, so destroy() never throws.
	 */
	@Override
	public void destroy() {
		try {
			if (bannerView != null) {
				bannerView.d();
			}
			if (interstitialAd != null) {
				interstitialAd.j.e.j = null;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public Class<j1.a_2> getAdditionalParametersType() {
		return j1.a_2.class;
	}
	
	@Override
	public View getBannerView() {
		return bannerView;
	}
	
	@Override
	public Class<j1.b_2> getServerParametersType() {
		return j1.b_2.class;
	}
	
	@Override
	public void requestBannerAd(i1.c_2 listener, Activity activity, j1.b_2 serverParams,
				h1.c_2 adSize, i1.a_2 mediationParams, j1.a_2 additionalParams) {
		
		// Any failure here, including an unsupported size from toAdUnitSize, reaches the listener
		// as NO_FILL instead of being thrown.
		try {
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: " + adSize.a.c);
			
			AdFalconHelper helper = AdFalconHelper.getInstance();
			
			k0_2 requestParams = helper.toRequestParams(mediationParams);
			i5.a_2 adUnitSize = helper.toAdUnitSize(adSize);
			
			MediationEventRelay relay = new MediationEventRelay(this, listener);
			bannerView = new p0_2(activity);
			bannerView.setTestMode(mediationParams.d);
			bannerView.h(null, adUnitSize, requestParams, relay, false);

		} catch (Exception e) {
			((z6) listener).H(this, h1.a_2.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
		}
	}
	
	@Override
	public void requestInterstitialAd(d_2 listener, Activity activity, j1.b_2 serverParams,
				i1.a_2 mediationParams, j1.a_2 additionalParams) {
		
		u_2 interstitial;
		// Construction failures report NO_FILL and return, so the load step below never runs on an
		// unset interstitial.
		try {
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			
			MediationEventRelay relay = new MediationEventRelay(this, listener);
			k0_2 requestParams = AdFalconHelper.getInstance().toRequestParams(mediationParams);
			interstitial = new u_2(activity, null, relay, requestParams, mediationParams.d);
			// The field is assigned only after construction succeeds.
			interstitialAd = interstitial;
		} catch (Exception e) {
			((z6) listener).J(this, h1.a_2.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
			return;
		}
		
		// Start loading; on failure switch a still loading interstitial into the failed state.
		try {
			m5.a_2 controller = interstitial.j;
			controller.d.d(controller, interstitial);
		} catch (Exception e) {
			try {
				q5.b_2.a(e);
				m5.a_2 controller = interstitial.j;
				// Only a controller whose state is an n5.a_2 is moved to the failed state; in any
				// other state the error is reported and nothing else changes.
				if (controller.d instanceof n5.a_2) {
					y1_2 failedState = new y1_2(1);
					controller.d = failedState;
					failedState.a(controller, interstitial, null, e.getMessage());
				}
			} catch (Exception reportError) {
				// The listener gets NO_FILL from this path only when reporting the second error
				// also throws.
				try {
					q5.b_2.a(reportError);
				} catch (Exception secondReportError) {
					((z6) listener).J(this, h1.a_2.NO_FILL);
					Log.e("AdFalconSDK", secondReportError.getMessage());
				}
			}
		}
	}
	
	@Override
	public void showInterstitial() {
		
		// When there is no interstitial, or its state is not a c_2, this call does nothing.
		if (interstitialAd != null && interstitialAd.j.d instanceof c_2) {
			try {
				m5.a_2 controller = interstitialAd.j;
				controller.d.c(controller, interstitialAd);
			} catch (Exception e) {
				try {
					q5.b_2.a(e);
					m5.a_2 controller = interstitialAd.j;
					// The controller's state is replaced before the failure callback runs.
					y1_2 failedState = new y1_2(1);
					controller.d = failedState;
					failedState.a(controller, interstitialAd, null, "Failed to present this interstitial, load new ad");
				} catch (Exception reportError) {
					q5.b_2.a(reportError);
				}
			}
		}
	}
	
	
	/**
	 * Forwards ad callbacks to the one listener its constructor set; the other stays null. a, b
	 * and e choose it by whether the ad is a p0_2; c, which gets no ad, chooses by whether
	 * bannerListener is null.
	 */
	public class MediationEventRelay implements v_2 {
		
		public AdFalconAdapter adapter;
		public d_2 interstitialListener;
		public i1.c_2 bannerListener;
		/**
		 * Set by e and cleared at the end of a and in h. So a reports a click only when e came
		 * before it with no error in between.
		 */
		public boolean clicked = false;
		
		public MediationEventRelay(AdFalconAdapter adapter, i1.c_2 listener) {
			super();
			this.adapter = adapter;
			this.bannerListener = listener;
		}
		
		public MediationEventRelay(AdFalconAdapter adapter, d_2 listener) {
			super();
			this.adapter = adapter;
			this.interstitialListener = listener;
		}
		
		@Override
		public void a(g5.c_2 ad) {
			if (ad instanceof p0_2) {
				z6 listener = (z6) bannerListener;
				k.b_2.n("Adapter called onPresentScreen.");
				fh uiHelper = fw0.j.a;
				// Off the main thread, the call is posted to fh.b instead of being made directly.
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new l9(listener, 1));
				} else {
					try {
						// This branch never runs. It lets the call below be wrapped in a catch of
						// the checked RemoteException, which Java rejects when nothing in the try
						// can throw it.
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).E();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
				if (clicked) {
					z6 clickListener = (z6) bannerListener;
					k.b_2.n("Adapter called onClick.");
					fh clickUiHelper = fw0.j.a;
					if (!fh.m()) {
						k.b_2.m("#008 Must be called on the main UI thread.", null);
						fh.b.post(new k9(clickListener, 0));
					} else {
						try {
							if (false) {
								throw (RemoteException) null;
							}
							((m8) clickListener.k_3).l();
						} catch (RemoteException e) {
							k.b_2.m("#007 Could not call remote method.", e);
						}
					}
				}
			} else {
				z6 listener = (z6) interstitialListener;
				k.b_2.n("Adapter called onPresentScreen.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new l9(listener, 0));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).E();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			}
			// Reset so that a click is reported at most once for each e.
			clicked = false;
		}
		
		@Override
		public void b(g5.c_2 ad) {
			if (ad instanceof p0_2) {
				z6 listener = (z6) bannerListener;
				k.b_2.n("Adapter called onDismissScreen.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.s("#008 Must be called on the main UI thread.");
					fh.b.post(new k9(listener, 2));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).B();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			} else {
				z6 listener = (z6) interstitialListener;
				k.b_2.n("Adapter called onDismissScreen.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new l9(listener, 2));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).B();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void c() {
			if (bannerListener != null) {
				z6 listener = (z6) bannerListener;
				k.b_2.n("Adapter called onLeaveApplication.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new k9(listener, 3));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).I();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			} else {
				z6 listener = (z6) interstitialListener;
				k.b_2.n("Adapter called onLeaveApplication.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new l9(listener, 3));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).I();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void e(g5.c_2 ad) {
			clicked = true;
			if (ad instanceof p0_2) {
				z6 listener = (z6) bannerListener;
				k.b_2.n("Adapter called onReceivedAd.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new k9(listener, 4));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).J();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			} else {
				z6 listener = (z6) interstitialListener;
				k.b_2.n("Adapter called onReceivedAd.");
				fh uiHelper = fw0.j.a;
				if (!fh.m()) {
					k.b_2.m("#008 Must be called on the main UI thread.", null);
					fh.b.post(new k9(listener, 1));
				} else {
					try {
						if (false) {
							throw (RemoteException) null;
						}
						((m8) listener.k_3).J();
					} catch (RemoteException e) {
						k.b_2.m("#007 Could not call remote method.", e);
					}
				}
			}
		}
		
		@Override
		public void h(g5.c_2 ad, i5.b_2 errorCode, String message) {
			
			// Clears any pending click so that a later a does not report one for a failed load.
			clicked = false;
			AdFalconHelper helper = AdFalconHelper.getInstance();
			if (ad instanceof p0_2) {
				((z6) bannerListener).H(adapter, helper.toAdRequestError(errorCode));
			} else {
				((z6) interstitialListener).J(adapter, helper.toAdRequestError(errorCode));
			}
		}
		
	}
	
	
	/**
	 * Lazy singleton with no locking. It has no instance fields, so an extra instance from
	 * concurrent first calls behaves the same.
	 */
	public static class AdFalconHelper {
		
		public static AdFalconHelper instance;
		
		public static AdFalconHelper getInstance() {
			if (instance == null) {
				instance = new AdFalconHelper();
			}
			return instance;
		}
		
		public i5.a_2 toAdUnitSize(h1.c_2 adSize) throws Exception {
			i5.a_2 adUnitSize;
			
			Log.i("AdFalconSDK", "AdSize: " + adSize.a.a + "x" + adSize.a.b_4);
			
			e_2 size = adSize.a;
			// Only these five exact sizes match; 320x100, for example, throws.
			if (size.a == 320 && size.b_4 == 50) {
				adUnitSize = i5.a_2.AD_UNIT_320x50;
			} else if (size.a == 468 && size.b_4 == 60) {
				adUnitSize = i5.a_2.AD_UNIT_468x60;
			} else if (size.a == 728 && size.b_4 == 90) {
				adUnitSize = i5.a_2.AD_UNIT_728x90;
			} else if (size.a == 300 && size.b_4 == 250) {
				adUnitSize = i5.a_2.AD_UNIT_300x250;
			} else if (size.a == 120 && size.b_4 == 600) {
				adUnitSize = i5.a_2.AD_UNIT_120x600;
			} else if (size.a <= 0 && size.b_4 <= 0) {
				adUnitSize = i5.a_2.AD_UNIT_AUTO_BANNER;
			} else {
				throw new Exception("Not supported Ad Unit Size: " + adSize.a.c);
			}
			return adUnitSize;
		}
		
		/**
		 * Codes not listed, including null, map to INTERNAL_ERROR.
		 */
		public h1.a_2 toAdRequestError(i5.b_2 code) {
			if (code == i5.b_2.GENERIC_SDK_ERROR) {
				return h1.a_2.INTERNAL_ERROR;
			}
			if (code == i5.b_2.COMMUNICATION_ERROR) {
				return h1.a_2.NETWORK_ERROR;
			}
			if (code == i5.b_2.INTERNAL_SERVER_ERROR) {
				return h1.a_2.INTERNAL_ERROR;
			}
			if (code == i5.b_2.INVALID_PARAM) {
				return h1.a_2.INVALID_REQUEST;
			}
			if (code == i5.b_2.MISSING_PARAM) {
				return h1.a_2.INVALID_REQUEST;
			}
			if (code == i5.b_2.NO_AVAILABLE_AD) {
				return h1.a_2.NO_FILL;
			}
			return h1.a_2.INTERNAL_ERROR;
		}
		
		public k0_2 toRequestParams(i1.a_2 mediationParams) {
			// Returns null when mediationParams is null; each unset field leaves its counterpart
			// on the new k0_2 untouched.
			k0_2 request = null;
			if (mediationParams != null) {
				request = new k0_2();
				if (null != mediationParams.a) {
					request.d = mediationParams.a;
				}
				if (null != mediationParams.b) {
					// MALE is sent as 1 and any other non-null value as 2.
					request.c = mediationParams.b == h1.b_2.MALE ? 1 : 2;
				}
				if (null != mediationParams.e) {
					request.e = mediationParams.e.getLatitude();
					request.f = mediationParams.e.getLongitude();
				}
				if (null != mediationParams.c) {
					for (String keyword : mediationParams.c) {
						request.b.add(keyword);
					}
				}
			}
			return request;
		}
		
	}
	
}

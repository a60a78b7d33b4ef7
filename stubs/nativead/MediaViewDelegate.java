package nativead;

import android.os.RemoteException;

/** Stand-in for the Google Mobile Ads native media view's remote delegate (the SDK is not served). */
public interface MediaViewDelegate {
    /** Takes the wrapped image scale type. */
    void setImageScaleType(Object wrappedScaleType) throws RemoteException;
}

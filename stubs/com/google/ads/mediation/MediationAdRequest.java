package com.google.ads.mediation;

import android.location.Location;

import com.google.ads.AdRequest;

import java.util.Date;
import java.util.Set;

/** Stand-in for Google Mobile Ads' mediation ad request: birthday, gender, keywords, test flag, location. */
public class MediationAdRequest {
    public Date birthday;
    public AdRequest.Gender gender;
    public Set<String> keywords;
    public boolean isTesting;
    public Location location;
}

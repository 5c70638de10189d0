/*
 * Turns coordinates into a readable place name through the platform Geocoder. getLocation calls
 * lookupAddress for the first match and picks the first usable text from it. Both methods log
 * exceptions and return null instead of throwing, so callers only need a null check.
 */
package com.evernote.ui.gallery;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.evernote.android.arch.log.compat.Logger;

import java.util.List;

public class GalleryUtils {
    public static final Logger LOGGER = Logger.getLogger(GalleryUtils.class);
    public static final boolean DEBUG = false;

    public static String getLocation(double latitude, double longitude, Context context) {
        // Exactly 0,0 is treated as no location and skips the lookup.
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        String addressName = null;
        try {
            Address address = lookupAddress(latitude, longitude, context);
            if (address != null) {
                addressName = address.getAddressLine(0);
                if (addressName == null || "null".equals(addressName)) {
                    addressName = address.getThoroughfare();
                    if (addressName == null || "null".equals(addressName)) {
                        addressName = address.getFeatureName();
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex.toString(), ex);
            return null;
        }
        return addressName;
    }

    public static Address lookupAddress(double latitude, double longitude, Context context) {
        try {
            Geocoder 				geocoder = new Geocoder(context);
            List<Address> 			addresses = null;

            // Without a geocoder backend, addresses stays null and the method returns null. The
            // request asks for at most one result.
            if(Geocoder.isPresent()){
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            }
            if(addresses != null) {
                boolean empty = addresses.isEmpty();
                return (empty)?(null):(addresses.get(0));
            }
        }catch(Exception ex){
            LOGGER.error(ex.toString(),ex);
        }
        return null;
    }
}

package com.elravo.api.delegate;

/**
 * Marker for the video callback an app hands to a native ad; the adapters keep it and pass it on
 * to the ad network, whose player calls it.
 */
public interface IVideoLifeCallback {
}

/* Stand-in for the AMap search SDK's GeocodeResult: the answer to a forward-geocoding request; the app never asks one. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

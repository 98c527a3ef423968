/*
 * City model holding a northeast/southwest coordinate box, a cost range with currency code, a
 * slug, and lists of surveys, verticals and photo strings. The four corner floats feed
 * getLocationBounds, which both inCityBounds overloads use to test whether a device Location or a
 * LatLng falls inside the city. clone copies the state through the setters into a new instance.
 */
package com.google.android.zagat.model;

import android.location.Location;

import com.lorretor.android.util.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityObject extends ZagatObject implements Cloneable {
    private float lat_ne;
    private float lng_ne;
    ArrayList<ZagatSurvey> surveys;
    private float lat_sw;
    private float lng_sw;
    private String slug;
    private String photo;
    private String currency_code;
    private int cost_bound_high;
    private int cost_bound_low;

    ArrayList<String> photos;
    ArrayList<VerticalObject> verticals;

    public CityObject(JSONObject jsonObject) {
        super(jsonObject);
    }

    public CityObject()
    {
        super();
    }

    public float getLngNE() {
        return lng_ne;
    }

    public void setLngNE(float ne_lng) {
        this.lng_ne = ne_lng;
    }

    public float getLatNE() {
        return lat_ne;
    }

    public void setLatNE(float ne_lat) {
        this.lat_ne = ne_lat;
    }

    public float getLatSW() {
        return lat_sw;
    }

    public void setLatSW(float sw_lat) {
        this.lat_sw = sw_lat;
    }

    public float getLngSW() {
        return lng_sw;
    }

    public void setLngSW(float sw_lng) {
        this.lng_sw = sw_lng;
    }

    public ArrayList<VerticalObject> getVerticals() {
        return verticals;
    }

    public void setVerticals(ArrayList<VerticalObject> inVerticals) {
        verticals = inVerticals;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currency_code = currencyCode;
    }

    public int getCostBoundHigh() {
        return cost_bound_high;
    }

    public void setCostBoundHigh(int costBoundHigh) {
        this.cost_bound_high = costBoundHigh;
    }

    public int getCostBoundLow() {
        return cost_bound_low;
    }

    public void setCostBoundLow(int costBoundLow) {
        this.cost_bound_low = costBoundLow;
    }

    public ArrayList<ZagatSurvey> getSurveys() {
        return surveys;
    }

    public void setSurveys(ArrayList<ZagatSurvey> surveys) {
        this.surveys = surveys;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Builds a new instance through setters instead of super.clone. The verticals, surveys and
     * photos lists are handed over by reference, so a change to one of these lists shows in both
     * objects. Of the inherited state, only title and id are set here.
     */
    @Override
    public CityObject clone() {

        CityObject temp = new CityObject();
        temp.setTitle(this.getTitle());
        temp.setLatNE(this.getLatNE());
        temp.setLatSW(this.getLatSW());
        temp.setLngNE(this.getLngNE());
        temp.setLngSW(this.getLngSW());
        temp.setCostBoundHigh(this.getCostBoundHigh());
        temp.setCostBoundLow(this.getCostBoundLow());
        temp.setCurrencyCode(this.getCurrencyCode());
        temp.setId(this.getId());
        temp.setSlug(this.getSlug());
        temp.setVerticals(this.getVerticals());
        temp.setSurveys(this.getSurveys());
        temp.setPhotos(this.getPhotos());
        return temp;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    /**
     * Picks the first entry of photos. A null or empty list, or a null or empty first entry,
     * yields null rather than an empty string.
     */
    public String getPhoto()
    {
    	return 
    		photos != null && photos.size() > 0 && StringUtils.stringNotNullOrEmpty(photos.get(0)) 
    		? photos.get(0) 
			: null;
    }

    /**
     * Rebuilt on every call from the four corner floats, and the builder returns the smallest box
     * holding both points. While the fields are still at 0, both corners are (0, 0) and the box
     * holds only that point.
     */
    public LatLngBounds getLocationBounds()
    {
        LatLng northEast = new LatLng(getLatNE(), getLngNE());
        LatLng southWest = new LatLng(getLatSW(), getLngSW());

        return LatLngBounds.builder()
                .include(northEast)
                .include(southWest)
                .build();
    }

    /**
     * A null location gives false instead of an exception. Otherwise its latitude and longitude
     * become a LatLng that the other overload checks.
     */
    public boolean inCityBounds(Location location)
    {
        boolean retVal = false;

        if (location != null)
        {
            LatLng crntLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            retVal = inCityBounds(crntLatLng);
        }

        return retVal;
    }

    /**
     * Uses a freshly built box, so any setter change to the corners takes effect on the next
     * check.
     */
    public boolean inCityBounds(LatLng location)
    {
        return getLocationBounds().contains(location);
    }
}

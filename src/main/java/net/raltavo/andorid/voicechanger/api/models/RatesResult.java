/*
 * Holds a rate for one country with a second country-name field. It has no @SerializedName or
 * @Keep annotations, so any JSON mapping relies on the field names as written, country_ru
 * included.
 */
package net.raltavo.andorid.voicechanger.api.models;

public class RatesResult {

    private String country;
    private String country_ru;
    private int rate;

    public String getCountry() {
        return country;
    }

    public String getCountry_ru() {
        return country_ru;
    }

    public int getRate() {
        return rate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_ru(String country_ru) {
        this.country_ru = country_ru;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}

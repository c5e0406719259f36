/*
 * Gson model pairing a country code with its map of keys to domains.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CountryInfo {

    //地区代号
    @SerializedName("countryCode")
    public String countryCode;

    //地区对应的域名
    @SerializedName("countryDomainMapping")
    public Map<String, String> countryDomainMapping;
}

/*
 * Maps country codes to domains from a key-to-domain map, usually parsed from JSON. getDomain
 * returns the value of the first key that contains the country code, compared case-insensitively,
 * and otherwise the value stored under the key "default".
 */
package app.net.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountryDomainMapper {

    public Map<String, String> domainMappings;

    public CountryDomainMapper() {
        domainMappings = new ConcurrentHashMap<>();
    }

    private String findDomain(String countryCode, String defaultDomain) {
        // ConcurrentHashMap iteration order is not fixed, so when several keys contain the code
        // (e.g. "in" is found in both "IN" and "MIN"), which domain is returned is not fixed
        // either.
        for (Map.Entry<String, String> entry : domainMappings.entrySet()) {
            String key = entry.getKey();
            // countryCode must not be null; an empty code is found in every key, so the first
            // entry visited is returned.
            if (key.toUpperCase(Locale.ROOT).contains(countryCode.toUpperCase(Locale.ROOT))) {
                return entry.getValue();
            }
        }
        // Null when no key matches and there is no "default" entry.
        return domainMappings.get(defaultDomain);
    }

    public static CountryDomainMapper fromJson(String mappingJson) {
        CountryDomainMapper mapper = new CountryDomainMapper();
        // Null or empty JSON gives a mapper with no entries, whose getDomain then returns null.
        if (TextUtils.isEmpty(mappingJson)) {
            return mapper;
        }
        Gson gson = new Gson();
        TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {};
        Map<String, String> map = gson.fromJson(mappingJson, typeToken.getType());
        mapper.addMappings(map);
        return mapper;
    }

    public static String toJson(Map<String, String> domainMappings) {
        Gson gson = new Gson();
        return gson.toJson(domainMappings);
    }

    public String getDomain(String countryCode) {
        return findDomain(countryCode, "default");
    }

    public void addMappings(Map<String, String> domainMapping) {
        // ConcurrentHashMap accepts no null keys or values, so a mapping with a null value makes
        // putAll throw.
        domainMappings.putAll(domainMapping);
    }
}

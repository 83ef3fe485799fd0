/*
 * Splits the query part of a URL string into a map from each key to its values in order of
 * appearance, and answers lookups on that map. Values are kept exactly as written, with no
 * percent-decoding.
 */
package com.bratetix.sdk.media.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BratetixUri {
    private static final String TAG = BratetixUri.class.getSimpleName();

    /**
     * Every key present maps to a list with at least one value.
     */
    Map<String, List<String>> mQueryMaps;

    static public BratetixUri parse(String url) {
        BratetixUri uri = new BratetixUri();

        uri.mQueryMaps = new HashMap<String, List<String>>();

        // With no '?', or one at index 0, the map stays empty. For example, "a?x=1&x=2&y" gives x
        // to [1, 2] and y to [""].
        if (url.indexOf('?') > 0) {
            String[] queries = url.substring(url.indexOf('?') + 1).split("&");

            for (String query : queries) {
                String key, value;
                // Splits at the first '=', so "k=a=b" gives value "a=b". A pair starting with '='
                // has its '=' at index 0, so the whole text, such as "=v", becomes the key with an
                // empty value.
                if (query.indexOf('=') > 0) {
                    key = query.substring(0, query.indexOf('='));
                    value = query.substring(query.indexOf('=')+1);
                } else {
                    key = query;
                    value = "";
                }

                if (!uri.mQueryMaps.containsKey(key)) {
                    uri.mQueryMaps.put(key, new ArrayList<String>());
                }

                Log.d(TAG, String.format("parse '%s' --> '%s'", key, value));
                uri.mQueryMaps.get(key).add(value);
            }
        }

        return uri;
    }

    public Set<String> getQueryParameterNames() {
        Set<String> parameters = new HashSet<String>();
        // Returns a copy, so callers cannot change the parsed keys.
        parameters.addAll(mQueryMaps.keySet());
        return parameters;
    }

    public String getQueryParameter(String key) {
        if (mQueryMaps.containsKey(key)) {
            // Only the first value of a repeated key is returned.
            return mQueryMaps.get(key).get(0);
        }

        return null;
    }

    public List<String> getQueryParameters(String key) {
        List<String> values = new ArrayList<String>();
        if (mQueryMaps.containsKey(key)) {
            // Copies the values; an unknown key gives an empty list rather than null.
            values.addAll(mQueryMaps.get(key));
        }

        return values;
    }
}

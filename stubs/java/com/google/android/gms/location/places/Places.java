// Stand-in for Google Places (Places needs Google's servers and the Play services app): looks places up with the Places Details web call on the server setting (the system property base_server_url).
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Places {

    private Places() {
    }

    /**
     * The options are not used here; the app passes null.
     */
    public static GeoDataClient getGeoDataClient(Context context, Object options) {
        return new GeoDataClient();
    }

    /**
     * Null when the server knows no such place or cannot be reached.
     */
    static Place find(String placeId) {
        try (Reader in = new InputStreamReader(new URL(System.getProperty("base_server_url")
                + "/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8")).openStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
            if (!reply.has("result")) {
                return null;
            }
            final JsonObject result = reply.getAsJsonObject("result");
            return new Place() {
                @Override
                public CharSequence getName() {
                    return result.get("name").getAsString();
                }

                @Override
                public CharSequence getPhoneNumber() {
                    return result.has("formatted_phone_number") ? result.get("formatted_phone_number").getAsString() : "";
                }
            };
        } catch (IOException e) {
            return null;
        }
    }
}

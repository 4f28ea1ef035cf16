package com.peltatra.pro.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the nearby places search. The field names are the reply's JSON keys.
 */
public class Place {

    private List<Result> results = new ArrayList<>();

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private String name;
        private String vicinity;
        private String place_id;
        private Geometry geometry;
        /**
         * Metres from the user, worked out on the device; not part of the reply.
         */
        private transient float distance;

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getPlace_id() {
            return place_id;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}

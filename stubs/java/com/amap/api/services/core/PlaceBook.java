// Stand-in helper (no SDK class): the small place list that reverse geocoding, POI search and fix
// addresses answer from. Read from the system property "amap.places" if set, else from
// stubs/amap-places.tsv under the working directory. Tab separated: name, province, city, district,
// township, address, latitude, longitude; blank lines and lines starting with # are skipped.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PlaceBook {
    private static final String PATH_PROPERTY = "amap.places";
    private static final String DEFAULT_PATH = "stubs/amap-places.tsv";

    private PlaceBook() {
    }

    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            township = f[4];
            address = f[5];
            latitude = Double.parseDouble(f[6]);
            longitude = Double.parseDouble(f[7]);
        }

        // Full address from the province down to the street line.
        public String formatAddress() {
            return province + city + district + township + address;
        }
    }

    public static List<Place> load() throws IOException {
        String path = System.getProperty(PATH_PROPERTY, DEFAULT_PATH);
        List<Place> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t", -1);
                try {
                    if (fields.length != 8) {
                        throw new NumberFormatException();
                    }
                    places.add(new Place(fields));
                } catch (NumberFormatException e) {
                    throw new IOException(path + ":" + number + ": expected 8 tab-separated fields ending in latitude, longitude");
                }
            }
        }
        return places;
    }

    // The place closest to the point (equirectangular distance, enough to rank nearby places).
    public static Place nearest(List<Place> places, double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        double cosLat = Math.cos(Math.toRadians(latitude));
        for (Place place : places) {
            double dy = place.latitude - latitude;
            double dx = (place.longitude - longitude) * cosLat;
            double d = dx * dx + dy * dy;
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }
}

/*
 * Holds a named point with a day and a time as text and its longitude, latitude and altitude as
 * doubles, and stores it in or loads it from a text file of one value per line. write and read
 * must keep the same line order: name, day, time, longitude, latitude, altitude.
 */
package geo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A named point, kept in a text file of six lines: name, day, time, longitude, latitude, altitude.
 */
public class Waypoint {
    final String name, day, time;
    final double lon, lat, alt;

    public Waypoint(String name, String day, String time, double lon, double lat, double alt) {
        this.name = name;
        this.day = day;
        this.time = time;
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
    }

    public void write(File file) {
        try (FileWriter out = new FileWriter(file)) {
            // The doubles go out through string concatenation, which uses Double.toString, and
            // read gets the same values back with Double.parseDouble.
            out.write(name + "\n" + day + "\n" + time + "\n" + lon + "\n" + lat + "\n" + alt + "\n");
        } catch (IOException e) {
        }
    }

    public static Waypoint read(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String name = in.readLine(), day = in.readLine(), time = in.readLine();
            // The arguments run left to right, so the three parses take longitude, latitude and
            // altitude in file order. A short file makes readLine return null, parseDouble then
            // throws, and read returns null.
            return new Waypoint(name, day, time, Double.parseDouble(in.readLine()),
                    Double.parseDouble(in.readLine()), Double.parseDouble(in.readLine()));
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() { return name; }
    public double getLongitude() { return lon; }
    public double getLatitude() { return lat; }
    public double getAltitude() { return alt; }
}

/*
 * Province entry holding its cities, each city holding its district names as strings. Both classes
 * return their name from toString, so they show as that name wherever they are turned into text.
 */
package com.caltatia.ttx.models;

import java.util.ArrayList;

/**
 * assets/ssq.json 中的省及其下的市和区
 */
public class Province {
    public String name;

    public ArrayList<City> city;

    public String getName() {
        return name;
    }

    public ArrayList<City> getCity() {
        return city;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class City {
        public String name;

        public ArrayList<String> area;

        public String getName() {
            return name;
        }

        public ArrayList<String> getArea() {
            return area;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

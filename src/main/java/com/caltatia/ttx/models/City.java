/*
 * Plain holder of a city's full and short names and their pinyin.
 */
package com.caltatia.ttx.models;

/**
 * assets/cities.json 中的城市
 */
public class City {
    public String city_pinyin;

    public String city_name;

    public String short_pinyin;

    public String short_name;
}

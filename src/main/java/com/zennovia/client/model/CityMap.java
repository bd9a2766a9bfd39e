/*
 * Wraps a three-level map of string keys to string lists. toString prints it through Map's own
 * toString, giving "CityMap{arr=null}" when nothing was set.
 */
package com.zennovia.client.model;

import java.util.List;
import java.util.Map;

public class CityMap extends BaseInfo{
    private Map<String,Map<String,List<String>>> arr;

    public Map<String, Map<String, List<String>>> getArr() {
        return arr;
    }

    public void setArr(Map<String, Map<String, List<String>>> arr) {
        this.arr = arr;
    }

    @Override
    public String toString() {
        return "CityMap{" +
                "arr=" + arr +
                '}';
    }
}

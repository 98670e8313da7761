/*
 * Parses JSON array replies made of {"id","name"} objects into lists of Country, City2 or
 * StateModel, one list item per object. Every public method runs the same loop, so they share the
 * same rules. Items that are not objects are skipped, and a missing id or name becomes an empty
 * string.
 */
package com.talvabex.network;

import com.talvabex.models.City2;
import com.talvabex.models.Country;
import com.talvabex.models.StateModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the server's JSON replies into the app's models. Lists are arrays of {"id", "name"}
 * objects; a reply that does not parse gives an empty list.
 */
public class ResponseParser {
    /**
     * Catches the parse error, so a malformed reply gives an empty array and every caller gets an
     * empty list instead of an exception.
     */
    private static JSONArray array(String response) {
        try {
            return new JSONArray(response);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static ArrayList<Country> parseCountries(String response) {
        JSONArray array = array(response);
        ArrayList<Country> countries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) countries.add(new Country(item.optString("id"), item.optString("name")));
        }
        return countries;
    }

    /**
     * Public so that a city array nested inside a larger reply can be parsed without turning it
     * back into a string first.
     */
    public static ArrayList<City2> parseCityArray(JSONArray array) {
        ArrayList<City2> cities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) cities.add(new City2(item.optString("id"), item.optString("name")));
        }
        return cities;
    }

    public static ArrayList<City2> parseCities(String response) {
        return parseCityArray(array(response));
    }

    public static ArrayList<StateModel> parseStates(String response) {
        JSONArray array = array(response);
        ArrayList<StateModel> states = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) states.add(new StateModel(item.optString("id"), item.optString("name")));
        }
        return states;
    }
}

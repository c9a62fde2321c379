/*
 * Top-level Gson target: the JSON "results" array becomes a list of CityParse, left null if the
 * key is absent.
 */
package jmg.comcom.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GsonParse {

    @SerializedName("results")
    private ArrayList<CityParse> results;

    public ArrayList<CityParse> getResults() {
        return results;
    }

    public void setResults(ArrayList<CityParse> results) {
        this.results = results;
    }
}

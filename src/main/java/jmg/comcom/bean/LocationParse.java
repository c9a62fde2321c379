/*
 * Gson fills name from the JSON key "name"; the class has no setter.
 */
package jmg.comcom.bean;

import com.google.gson.annotations.SerializedName;

public class LocationParse {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}

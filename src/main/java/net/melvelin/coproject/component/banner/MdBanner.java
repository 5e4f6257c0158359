package net.melvelin.coproject.component.banner;

import com.google.gson.JsonObject;

/**
 * One home banner. Type 2 opens the class named by target, with params as intent extras.
 */
public class MdBanner {

    private String image;
    private int type;
    private String target;
    private JsonObject params;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public JsonObject getParams() {
        return params;
    }
}

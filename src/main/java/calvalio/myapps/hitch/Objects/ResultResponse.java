/*
 * Gson model that holds the JSON array under the key "badges" as a list of BadgeResponse objects.
 */
package calvalio.myapps.hitch.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Special class for come back answer in some method
 */

public class ResultResponse {

    /**
     * The field stays null when the JSON has no "badges" key, so callers must check it before
     * iterating.
     */
    @SerializedName("badges")
    @Expose
    private ArrayList<BadgeResponse> badges = null;

    public ArrayList<BadgeResponse> getBadges() {
        return badges;
    }

    public void setBadges(ArrayList<BadgeResponse> badges) {
        this.badges = badges;
    }
}

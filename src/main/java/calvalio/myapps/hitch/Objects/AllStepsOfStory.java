/*
 * Gson model that holds the JSON array under the key "hitch" as a list of CurrentStepOfStory
 * objects, read back through getHitches.
 */
package calvalio.myapps.hitch.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllStepsOfStory {

    /**
     * The field stays null when the JSON has no "hitch" key, so callers must check it first.
     */
    @SerializedName("hitch")
    @Expose
    private ArrayList<CurrentStepOfStory> allStepsOfStory = null;

    public ArrayList<CurrentStepOfStory> getHitches() {
        return allStepsOfStory;
    }

    public void setAllStepsOfStory(ArrayList<CurrentStepOfStory> allStepsOfStory) {
        this.allStepsOfStory = allStepsOfStory;
    }
}

package calvalio.myapps.hitch.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One step of the story from hitchNew.json.
 */
public class CurrentStepOfStory {

    /**
     * Kept as a string, as in the JSON; callers parse it.
     */
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Name of the step's background drawable.
     */
    @SerializedName("image_name")
    @Expose
    private String imageName;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("text")
    @Expose
    private String text;

    /**
     * Null on a final step.
     */
    @SerializedName("actions")
    @Expose
    private ArrayList<ActionInHitch> actions = null;

    /**
     * Id of the badge that a final step rewards.
     */
    @SerializedName("badge")
    @Expose
    private int badge;

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public ArrayList<ActionInHitch> getActions() {
        return actions;
    }

    public int getBadge() {
        return badge;
    }
}

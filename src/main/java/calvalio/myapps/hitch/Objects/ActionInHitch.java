package calvalio.myapps.hitch.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice on a story step: the button's text and the id of the step it leads to.
 */
public class ActionInHitch {

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("ref")
    @Expose
    private int ref;

    public String getText() {
        return text;
    }

    public int getRef() {
        return ref;
    }
}

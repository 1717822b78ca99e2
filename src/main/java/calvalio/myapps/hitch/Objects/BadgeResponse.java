package calvalio.myapps.hitch.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One badge from badgesNew.json. Serializable, because the badge list travels in Intent extras.
 */
public class BadgeResponse implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Name of the badge's drawable.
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
     * Text posted when the badge is shared.
     */
    @SerializedName("share")
    @Expose
    private String share;

    public int getId() {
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

    public String getShare() {
        return share;
    }
}

/*
 * Holds one map area record for JsonMapper: identifier, name, retail map and SVG references,
 * version, categories, and the position, size and angle of a text rectangle. Building an area from
 * a JSONObject runs parseFromJSON from JsonableBase, which sets each annotated field from the key
 * in its annotation. For example, {"id":"7","text_rect_x":12.5} sets identifier to "7" and
 * textRectX to 12.5f. The other members are plain getters and setters that do no checking.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonableBase;

import java.util.List;

import org.json.JSONObject;

public class Area extends JsonableBase {
    public static final String MAPPING_OBJECT = "area";
    /**
     * Derived from MAPPING_OBJECT, so it is "areas".
     */
    public static final String MAPPING_COLLECTION = MAPPING_OBJECT + "s";
    public static final String ID_COLUMN = "area_id";
    public static final String NAME_COLUMN = "name";
    public static final String VERSION_COLUMN = "version";

    private static final long serialVersionUID = -4713976452999546654L;

    @JsonField(key = "id")
    private String identifier;
    @JsonField(key = "name")
    private String name;
    @JsonField(key = "retail_map_id")
    private String retailMapId;
    /**
     * Float fields are read with getDouble and then narrowed. A missing key throws
     * InvalidMappingException only when the annotation's required() is true; otherwise a fresh
     * instance keeps 0.
     */
    @JsonField(key = "text_rect_x")
    private float textRectX;
    @JsonField(key = "text_rect_y")
    private float textRectY;
    @JsonField(key = "text_rect_height")
    private float textRectHeight;
    @JsonField(key = "text_rect_width")
    private float textRectWidth;
    @JsonField(key = "text_rect_angle")
    private float textRectAngle;
    @JsonField(key = "svg_id")
    private String svgId;
    @JsonField(key = "version")
    private long version;
    /**
     * fromJson takes the element class from this generic type argument, so each entry is a
     * Category built by its no-argument constructor, and Category must be Jsonable. If that fails,
     * the field stays null.
     */
    @JsonField(key = "categories")
    private List<Category> categories;

    public Area() {
    }

    /**
     * Fails with InvalidMappingException only when a field marked required is missing or has the
     * wrong JSON type; other mapping failures leave the field unset.
     */
    public Area(JSONObject json) throws InvalidMappingException {
        parseFromJSON(json);
    }

    /**
     * Returns the stored reference without copying, so changes to the list change this area.
     */
    public List getCategories() {
        return categories;
    }

    public String getId() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getRetailMapId() {
        return retailMapId;
    }

    public String getSvgId() {
        return svgId;
    }

    public float getTextRectAngle() {
        return textRectAngle;
    }

    public float getTextRectHeight() {
        return textRectHeight;
    }

    public float getTextRectWidth() {
        return textRectWidth;
    }

    public float getTextRectX() {
        return textRectX;
    }

    public float getTextRectY() {
        return textRectY;
    }

    public long getVersion() {
        return version;
    }

    public void setCategories(List categories) {
        this.categories = categories;
    }

    public void setId(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRetailMapId(String retailMapId) {
        this.retailMapId = retailMapId;
    }

    public void setSvgId(String svgId) {
        this.svgId = svgId;
    }

    public void setTextRectAngle(float textRectAngle) {
        this.textRectAngle = textRectAngle;
    }

    public void setTextRectHeight(float textRectHeight) {
        this.textRectHeight = textRectHeight;
    }

    public void setTextRectWidth(float textRectWidth) {
        this.textRectWidth = textRectWidth;
    }

    public void setTextRectX(float textRectX) {
        this.textRectX = textRectX;
    }

    public void setTextRectY(float textRectY) {
        this.textRectY = textRectY;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}

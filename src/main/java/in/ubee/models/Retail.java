/*
 * Models a retail business: an identifier, a version, address parts, coordinates, image urls,
 * contact data and a store count, all mapped to JSON through JsonField keys. The static helpers
 * pass lists to JsonMapper either as a bare JSONArray or wrapped under the "retails" key. The
 * JSONObject constructor fills a single instance through the inherited parseFromJSON. Equality and
 * hashing use only the identifier, and getCompletedAddress joins the non-empty address parts into
 * one line.
 */
package in.ubee.models;

import android.text.TextUtils;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonableBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>A retail partner business (or simply "Retail").</p>
 */
public class Retail extends JsonableBase {
    
    /**
     * Each value goes through its setter, so the id lands in identifier through setId. The setters
     * run in a different order from the arguments, which has no effect because each one sets only
     * its own field.
     */
    public Retail(String id, String name, String street, String city, String state) {
        setId(id);
        setName(name);
        setCity(city);
        setStreet(street);
        setState(state);
    }
    
    /**
     * Retail.
     * 
     * @param id
     *            id
     * @param version
     *            version
     * @param name
     *            name
     */
    public Retail(String id, long version, String name) {
        setId(id);
        setVersion(version);
        setName(name);
    }
    
    /**
     * Retail.
     */
    public Retail() {
    }
    
    /**
     * Retail.
     * 
     * @param json
     * @throws InvalidMappingException
     */
    public Retail(JSONObject json) throws InvalidMappingException {
        // An InvalidMappingException from parseFromJSON propagates, so bad JSON produces no
        // Retail.
        parseFromJSON(json);
    }
    
    /**
     * Properties
     */
    @JsonField(key = "id")
    private String identifier;
    
    @JsonField(key = "version")
    private long version;
    
    @JsonField(key = "name")
    private String name;
    
    @JsonField(key = "street")
    private String street;
    
    @JsonField(key = "number")
    private String number;
    
    @JsonField(key = "neighbourhood")
    private String neighbourhood;
    
    @JsonField(key = "city")
    private String city;
    
    @JsonField(key = "state")
    private String state;
    
    @JsonField(key = "country")
    private String country;
    
    @JsonField(key = "lat")
    private double lat;
    
    @JsonField(key = "lng")
    private double lng;
    
    @JsonField(key = "img_url")
    private String imageUrl;
    
    @JsonField(key = "img_thumb_url")
    private String thumbnailUrl;
    
    @JsonField(key = "desc")
    private String description;
    
    @JsonField(key = "phone")
    private String phone;
    
    @JsonField(key = "website")
    private String website;
    
    /**
     * This field is filled from the "store_count" key and is read and written through
     * getAreasAmmount and setAreasAmmount.
     */
    @JsonField(key = "store_count")
    private int areasAmmount;
    /**
     * isLoaded has no JsonField key, unlike the properties above, and it changes only through
     * setLoaded.
     */
    private boolean isLoaded;
    
    private static final long serialVersionUID = 2342105754399677354L;
    public static final String ID_COLUMN = "retail_id";
    
    protected static final String MAPPING_RETAIL = "retail";
    protected static final String MAPPING_RETAILS = "retails";
    
    /**
     * A component is appended only when TextUtils.isEmpty is false, that is, when it is neither
     * null nor empty. The separator is written only if the buffer already holds text, so the first
     * part written never has a leading separator.
     */
    private void appendAddressComponent(StringBuffer buffer, String separator, String component) {
        if (!TextUtils.isEmpty(component)) {
            if (buffer.length() > 0) {
                buffer.append(separator);
            }
            buffer.append(component);
        }
    }
    
    /**
     * Returns a new instance built by the no-argument constructor, with every field at its
     * default.
     */
    protected static Retail getInstance() {
        return new Retail();
    }
    
    /**
     * Get List of Retails from a Json Object.
     * 
     * @param collection
     *            JSONObject
     * @return ArrayList
     * @throws InvalidMappingException
     */
    public static List parseListFromJSON(JSONObject collection) throws InvalidMappingException {
        // Reads the list stored under the "retails" key. parseListToJSON writes with the same key,
        // while the JSONArray variants work on a bare array.
        return (List) JsonMapper.readCollection(collection, Retail.class, MAPPING_RETAILS, new ArrayList());
    }
    
    public static List parseListFromJSONArray(JSONArray array) throws InvalidMappingException {
        return (List) JsonMapper.readObjects(array, Retail.class, new ArrayList());
    }
    
    public static JSONObject parseListToJSON(List retails) throws InvalidMappingException {
        return JsonMapper.toJsonWithKey(retails, MAPPING_RETAILS);
    }
    
    public static JSONArray parseListToJSONArray(List retails) throws InvalidMappingException {
        return JsonMapper.toJsonArray(retails);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only identifiers are compared. Two Retails with the same id but different names or
        // addresses are equal, and two with null ids are also equal.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Retail other = (Retail) obj;
        if (identifier == null) {
            if (other.identifier != null) return false;
        } else if (!identifier.equals(other.identifier)) return false;
        return true;
    }
    
    public int getAreasAmmount() {
        return areasAmmount;
    }
    
    public String getCity() {
        return city;
    }
    
    public String getCompletedAddress() {
        StringBuffer buffer = new StringBuffer();
        
        // Example: street "Main St", number empty, neighbourhood "Centre", city "Town", state
        // empty and country "Land" give "Main St, Centre, Town - Land". If street is empty, the
        // next non-empty part starts the string with no comma.
        appendAddressComponent(buffer, "", street);
        appendAddressComponent(buffer, ", ", number);
        appendAddressComponent(buffer, ", ", neighbourhood);
        appendAddressComponent(buffer, ", ", city);
        appendAddressComponent(buffer, ", ", state);
        // Only the country uses " - " instead of ", ", so it reads as a suffix after the other
        // parts.
        appendAddressComponent(buffer, " - ", country);
        
        return buffer.toString();
    }
    
    public String getCountry() {
        return country;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getId() {
        return identifier;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public double getLatitude() {
        return lat;
    }
    
    public double getLongitude() {
        return lng;
    }
    
    public String getName() {
        return name;
    }
    
    public String getNeighbourhood() {
        return neighbourhood;
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public String getState() {
        return state;
    }
    
    public String getStreet() {
        return street;
    }
    
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public long getVersion() {
        return version;
    }
    
    public String getWebsite() {
        return website;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on the identifier, consistent with equals. A null identifier
        // hashes to 31.
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }
    
    public boolean isLoaded() {
        return isLoaded;
    }
    
    public void setAreasAmmount(int areasAmmount) {
        this.areasAmmount = areasAmmount;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setId(String id) {
        this.identifier = id;
    }
    
    public void setImageUrl(String imageLink) {
        this.imageUrl = imageLink;
    }
    
    public void setLatitude(double latitude) {
        this.lat = latitude;
    }
    
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
    
    public void setLongitude(double longitude) {
        this.lng = longitude;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setNeighbourhood(String neighbourhood) {
        this.neighbourhood = neighbourhood;
    }
    
    public void setNumber(String number) {
        this.number = number;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    public void setStreet(String street) {
        this.street = street;
    }
    
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    
    public void setVersion(long version) {
        this.version = version;
    }
    
    public void setWebsite(String website) {
        this.website = website;
    }
    
    @Override
    public String toString() {
        // String concatenation turns null values into the text "null", so a Retail without id or
        // name prints "null:null". With id "r1" and name "Shop" it prints "r1:Shop".
        return (this.identifier + ":" + this.getName());
    }
    
}

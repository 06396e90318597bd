/*
 * Models a retail map record: an identifier, a version, a name, a floor number and an image url,
 * mapped to JSON through JsonField keys. Lists are read and written through JsonMapper, either as
 * a bare array or under the "retail_maps" key. Static helpers sort maps by floor and find the map
 * for a given floor, and hasNewerVersion compares versions. Equality and hashing depend only on
 * the identifier.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonableBase;
import in.ubee.private_.DebugFlags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>A Retail Map (or simply "Retail Map").</p>
 */
public class RetailMap extends JsonableBase {
    
    /**
     * RetailMap.
     */
    public RetailMap() {
    }
    
    /**
     * RetailMap.
     * 
     * @param json
     */
    public RetailMap(JSONObject json) {
        // Unlike the Retail JSON constructor, this one catches InvalidMappingException and does
        // not rethrow it, so construction succeeds even on bad JSON. The stack trace is printed
        // only when DebugFlags.isDebug() is true.
        try {
            parseFromJSON(json);
        } catch (InvalidMappingException e) {
            if (DebugFlags.isDebug()) e.printStackTrace();
        }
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
    
    @JsonField(key = "floor")
    private int floor;
    
    @JsonField(key = "img_url")
    private String imageUrl;
    /**
     * loaded has no JsonField key and is changed only through setLoaded.
     */
    private boolean loaded;
    private static final long serialVersionUID = -3278490226897002853L;
    protected static final String MAPPING_RETAIL_MAPS = "retail_maps";
    
    public static Comparator getComparatorByFloor() {
        return new Comparator() {
            
            public int compareByFloor(RetailMap area1, RetailMap area2) {
                // The boxed floor values are compared with Integer.compareTo rather than by
                // subtraction, so floors near the int limits cannot overflow. Floors -1, 2 and 0
                // sort to -1, 0, 2.
                return Integer.valueOf(area1.getFloor()).compareTo(Integer.valueOf(area2.getFloor()));
            }
            
            public int compare(Object lhs, Object rhs) {
                return compareByFloor((RetailMap) lhs, (RetailMap) rhs);
            }
        };
    }
    
    /**
     * A linear scan that returns the first map whose floor matches. With duplicate floors, the one
     * earlier in list order wins, and an empty list or no match returns null. Every element must
     * be a RetailMap, or the cast throws.
     */
    public static RetailMap getRetailMapByFloor(List maps, int floor) {
        Iterator it = maps.iterator();
        
        while (it.hasNext()) {
            RetailMap map = (RetailMap) it.next();
            
            if (map.getFloor() == floor) return map;
        }
        
        return null;
    }
    
    public static List parseListFromJSON(Class clazz, JSONObject collection) throws InvalidMappingException {
        // Reads the list stored under the "retail_maps" key as RetailMap objects. The one-argument
        // overload delegates here.
        return (List) JsonMapper.readCollection(collection, RetailMap.class, MAPPING_RETAIL_MAPS, new ArrayList());
    }
    
    public static List parseListFromJSON(JSONObject collection) throws InvalidMappingException {
        return parseListFromJSON(RetailMap.class, collection);
    }
    
    public static List parseListFromJSONArray(JSONArray array) throws InvalidMappingException {
        return (List) JsonMapper.readObjects(array, RetailMap.class, new ArrayList());
    }
    
    public static JSONArray parseListToJSONArray(List retailMaps) throws InvalidMappingException {
        return JsonMapper.toJsonArray(retailMaps);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        RetailMap other = (RetailMap) obj;
        if (identifier == null) {
            if (other.identifier != null) return false;
        } else if (!identifier.equals(other.identifier)) return false;
        return true;
    }
    
    public int getFloor() {
        return floor;
    }
    
    public String getId() {
        return identifier;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public String getName() {
        return name;
    }
    
    public long getVersion() {
        return version;
    }
    
    public boolean hasNewerVersion(RetailMap old) {
        // The comparison is strict, so equal versions give false, while version 5 against an old
        // map at 4 gives true. old must not be null.
        return version > old.version;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        return result;
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public void setFloor(int floor) {
        this.floor = floor;
    }
    
    public void setId(String id) {
        this.identifier = id;
    }
    
    public void setImageUrl(String imageLink) {
        this.imageUrl = imageLink;
    }
    
    public void setLoaded(boolean isLoaded) {
        this.loaded = isLoaded;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setVersion(long version) {
        this.version = version;
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
}

/*
 * Models a store category that holds an id and a name, read from and written to JSON through
 * JsonField keys and JsonMapper helpers. Identity is by id alone: equals and hashCode ignore the
 * name, so two categories with the same id count as one element in a HashSet such as the one
 * parseSetFromJSON fills. The comparator orders categories by name but moves the category whose id
 * is "other" to the end.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonableBase;
import in.ubee.private_.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Store category model (or simply "Category")</p>
 *
 */
@SuppressWarnings("rawtypes")
public class Category extends JsonableBase {
    
    /**
     * Category.
     * 
     * @param id
     *            id
     * @param name
     *            name
     */
    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    /**
     * Category.
     */
    public Category() {
    }
    
    /**
     * Properties
     */
    @JsonField(key = "id")
    private String id;
    
    @JsonField(key = "name")
    private String name;
    private static final long serialVersionUID = -1858487642117862196L;
    private static final String OTHER_CATEGORY = "other";
    
    /**
     * Get comparator by name, with the "other" category last.
     */
    public static Comparator getComparator() {
        // This is a raw Comparator, so compare takes Objects and casts them, and anything but a
        // Category throws ClassCastException. Every id must be non-null, because getId().equals is
        // called on both sides.
        return new Comparator() {
            
            public int compareByName(Category c1, Category c2) {
                // Example: ids "other" and "food" give 1, which places "other" after "food". Two
                // "other" ids give 0. Names are compared only when neither id is "other".
                if (c1.getId().equals(OTHER_CATEGORY)) {
                    return c2.getId().equals(OTHER_CATEGORY) ? 0 : 1;
                } else if (c2.getId().equals(OTHER_CATEGORY)) {
                    return -1;
                } else {
                    // Both names are passed through StringUtils.stripAccents first, and the
                    // results are compared with String.compareTo.
                    return StringUtils.stripAccents(c1.getName()).compareTo(StringUtils.stripAccents(c2.getName()));
                }
            }
            
            public int compare(Object lhs, Object rhs) {
                return compareByName((Category) lhs, (Category) rhs);
            }
        };
    }
    
    public static List parseListFromJSONArray(JSONArray array) throws InvalidMappingException {
        return (List) JsonMapper.readObjects(array, Category.class, new ArrayList());
    }
    
    public static JSONArray parseListToJSONArray(List categories) throws InvalidMappingException {
        return JsonMapper.toJsonArray(categories);
    }
    
    public static Set parseSetFromJSON(JSONObject json) throws InvalidMappingException {
        // Reads the collection stored under the "categories" key, which is the same key
        // parseSetToJSON writes with.
        return (Set) JsonMapper.readCollection(json, Category.class, "categories", new HashSet());
    }
    
    public static JSONObject parseSetToJSON(Set categories) throws InvalidMappingException {
        return JsonMapper.toJsonWithKey(categories, "categories");
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Category other = (Category) obj;
        if (id == null) {
            if (other.id != null) return false;
        } else if (!id.equals(other.id)) return false;
        return true;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 1;
        // Only the id feeds the hash, which matches equals. A null id gives 31 * 1 + 0 = 31.
        hash = prime * hash + ((id == null) ? 0 : id.hashCode());
        return hash;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return getName();
    }
}

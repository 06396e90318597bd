/*
 * Models a store as an Area read from JSON, adding list parsing from the "areas" key or from a
 * bare array, and a PointF built from the inherited text rectangle coordinates.
 */
package in.ubee.models;

import android.graphics.PointF;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>A Store (or simply "Store").</p>
 */
public class Store extends Area {
    
    /**
     * The Area part is constructed before parseFromJSON fills the fields, and mapping errors
     * propagate as InvalidMappingException.
     */
    public Store(JSONObject json) throws InvalidMappingException {
        super();
        parseFromJSON(json);
    }
    
    /**
     * Store.
     */
    public Store() {
    }
    private static final long serialVersionUID = -5813347494652132914L;
    
    public static List parseListFromJSON(JSONObject collection) throws InvalidMappingException {
        return (List) JsonMapper.readCollection(collection, Store.class, "areas", new ArrayList());
        
    }
    
    public static List parseListFromJSONArray(JSONArray array) throws InvalidMappingException {
        return (List) JsonMapper.readObjects(array, Store.class, new ArrayList());
    }
    
    public static JSONArray parseListToJSONArray(List stores) throws InvalidMappingException {
        return JsonMapper.toJsonArray(stores);
    }
    
    public PointF getPoint() {
        // A new PointF is created on every call, so changing the returned point does not affect
        // the store.
        return new PointF(getTextRectX(), getTextRectY());
    }
    
    @Override
    public String toString() {
        return super.getName();
    }
    
}

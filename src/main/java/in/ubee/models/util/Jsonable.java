/*
 * The contract for models that map both ways to org.json objects. Because the interface also
 * extends Serializable, every implementer can be stored with Java serialization too.
 */
package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A model that reads itself from and writes itself to JSON.
 */
public interface Jsonable extends Serializable {

    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON() throws InvalidMappingException;
}

/*
 * Gives models JSON mapping through JsonMapper. parseFromJSON fills this object's annotated
 * fields, and parseToJSON writes them out. The JSONObject constructor parses before subclass field
 * initializers run, so those initializers would overwrite the parsed values.
 */
package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

public abstract class JsonableBase implements Jsonable {
    private static final long serialVersionUID = -785077552829875330L;

    public JsonableBase() {
    }

    public JsonableBase(JSONObject json) throws InvalidMappingException {
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        JsonMapper.fromJson(json, this);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return JsonMapper.toJson(this);
    }
}

package in.ubee.api.models;

import android.graphics.PointF;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonableBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The present object is a representation of a Location. Needed for indoor
 * location.
 */

public class Location extends JsonableBase {
	private static final long serialVersionUID = -552705204095270197L;
	/**
	 * Is the position in x axis.
	 */
	@JsonField(key = "x")
	private Float x;
	/**
	 * Is the position in y axis.
	 */
	@JsonField(key = "y")
	private Float y;
	/**
	 * The floor (level) of the mall/building.
	 */
	@JsonField(key = "z")
	private Integer floor;
	/**
	 * The angle.
	 */
	@JsonField(key = "ang")
	private Float angle;
	/**
	 * One measure of the precision of the location.
	 */
	@JsonField(key = "precision")
	private Double precision;

	/**
	 * The identifier of the mall/building.
	 */
	@JsonField(key = "retail_id")
	private String retailId;
	/**
	 * The latitude.
	 */
	@JsonField(key = "lat")
	private Double latitude;
	/**
	 * The longitude.
	 */
	@JsonField(key = "lng")
	private Double longitude;

	/**
	 * Leaves every field null, so distanceTo and getPoint fail on an instance built this way until
	 * x and y are set.
	 */
	public Location() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            {@link Float}
	 *            <p>
	 *            Is the position in x axis.
	 *            </p>
	 * @param y
	 *            {@link Float}
	 *            <p>
	 *            Is the position in y axis.
	 *            </p>
	 * @param floor
	 *            {@link Integer}
	 *            <p>
	 *            The floor (level) of the mall/building.
	 *            </p>
	 * @param angle
	 *            {@link Float}
	 *            <p>
	 *            The angle.
	 *            </p>
	 * @param precision
	 *            {@link Double}
	 *            <p>
	 *            One measure of the precision of the location.
	 *            </p>
	 * @param retailId
	 *            {@link String}
	 *            <p>
	 *            The identifier of the mall/building.
	 *            </p>
	 * @param latitude
	 *            {@link Double}
	 *            <p>
	 *            The latitude.
	 *            </p>
	 * @param longitude
	 *            {@link Double}
	 *            <p>
	 *            The longitude.
	 *            </p>
	 */
	public Location(float x, float y, int floor, Float angle, double precision, String retailId, Double latitude,
			Double longitude) {
		// x, y, floor and precision come in as primitives and are boxed, so they are never null
		// after this constructor. angle, latitude and longitude may be null.
		super();
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.angle = angle;
		this.precision = precision;
		this.retailId = retailId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * This constructor create a {@link Location} which x,y,z, precision and
	 * retailId are mapped with the same name in the {@link AdTargeting}
	 * values.
	 * 
	 * 
	 * @param adTargeting
	 */
	public Location(AdTargeting adTargeting) {
		// adTargeting must not be null, because its getters are called before this constructor
		// runs.
		this(adTargeting.getX(), adTargeting.getY(), adTargeting.getFloor(), adTargeting.getAngle(),
				adTargeting.getPrecision(), adTargeting.getRetailId(), adTargeting.getLatitude(),
				adTargeting.getLongitude());
	}

	/**
	 * Parse from the JSONObject informed the collection representation of
	 * {@link Location}.
	 * 
	 * @param json
	 *            Represents the JSON object.
	 * @return List (ArrayList) of locations
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	public static List parseListFromJSON(JSONObject json) throws InvalidMappingException {
		// Reads from the "locations" key, the same key parseListToJSON writes. A list written
		// there can be read back with this method.
		return (List) JsonMapper.readCollection(json, Location.class, "locations", new ArrayList());

	}

	/**
	 * Parse the collection informed in a collection representation,
	 * represented by the JSONObject.
	 * 
	 * @param location
	 *            Represents the Collection of Locations.
	 * @return JSONObject The new object.
	 * @throws InvalidMappingException
	 *             Cannot parse object
	 */
	public static JSONObject parseListToJSON(List location) throws InvalidMappingException {
		return JsonMapper.toJsonWithKey(location, "locations");
	}

	/**
	 * Return the distance between 2 {@link Location}.<br>
	 * There is no verification that both belong to the same floor (level) of
	 * the mall/building.
	 * 
	 * 
	 * @param location
	 *            The other position.
	 * @return the distance.
	 */
	public double distanceTo(Location location) {
		// Constants Definition.
		final float dx = (location.x - this.x);
		// Planar Euclidean distance using x and y only; floor, angle and latitude/longitude are
		// ignored. For example, (0,0) to (3,4) gives 5. A null x or y on either location throws
		// NullPointerException on unboxing. The math runs in float and the result is widened to
		// double.
		final float dy = (location.y - this.y);
		// Definition of the variables.
		final double distance;

		// Distance calculation.
		distance = Math.sqrt(dx * dx + dy * dy);

		return distance;
	}

	/**
	 * Return the angle.
	 * 
	 * @return the angle
	 */
	public Float getAngle() {
		return this.angle;
	}

	/**
	 * Return the floor (level) of the mall/building.
	 * 
	 * @return the floor
	 */
	public Integer getFloor() {
		return this.floor;
	}

	/**
	 * Return the latitude.
	 * 
	 * @return the latitude
	 */
	public Double getLatitude() {
		return this.latitude;
	}

	/**
	 * Return the longitude
	 * 
	 * @return the longitude
	 */
	public Double getLongitude() {
		return this.longitude;
	}

	/**
	 * Return a position represented by the {@link PointF} class.
	 * 
	 * @return the position
	 */
	public PointF getPoint() {
		// Unboxes x and y, so this throws NullPointerException if either is null.
		return new PointF(x, y);
	}

	/**
	 * Return one measure of the precision of the location.
	 * 
	 * @return the precision
	 */
	public Double getPrecision() {
		return this.precision;
	}

	/**
	 * Return the identifier of the mall/building.
	 * 
	 * @return the identifier of the mall/building
	 */
	public String getRetailId() {
		return this.retailId;
	}

	/**
	 * Return the position in x axis.
	 * 
	 * @return the x
	 */
	public Float getX() {
		return this.x;
	}

	/**
	 * Return the position in y axis.
	 * 
	 * @return the y
	 */
	public Float getY() {
		return this.y;
	}

}

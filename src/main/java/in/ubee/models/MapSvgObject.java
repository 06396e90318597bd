package in.ubee.models;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.private_.AdsRuntimeException;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.MapDrawable;
import in.ubee.private_.Shape;
import in.ubee.private_.StreamUtils;
import in.ubee.private_.SvgElement;
import in.ubee.private_.SvgParser;
import in.ubee.private_.XmlTreeParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Map image read from an SVG document. The root node holds the overall width and height. The first
 * node whose name matches "floor." plus digits holds the floor offset (m_x, m_y) and size (m_w,
 * m_h).
 */
public class MapSvgObject implements MapDrawable {
	private static final Pattern FLOOR_PATTERN = Pattern.compile("floor\\.\\d+");
	private static final Pattern STORE_PATTERN = Pattern.compile("store.*");
	private static final Pattern HALL_PATTERN = Pattern.compile("hall");

	private float width;
	private float height;
	private PictureDrawable drawable;
	private float translateX;
	private float translateY;
	private float floorWidth;
	private float floorHeight;

	private SvgElement rootNode;
	private SvgElement floorNode;
	private Shape locator;

	public MapSvgObject() {
	}

	/**
	 * Parses the document once. After a normal return, floorNode is set and the drawable is built.
	 * Parser and I/O errors are wrapped in MapInvalidImageException.
	 */
	public MapSvgObject(InputStream stream) throws MapInvalidImageException {
		try {
			floorHeight = 0;
			floorWidth = 0;

			// Parses image as xml
			rootNode = XmlTreeParser.parse(stream);
			// Finds the floor node
			floorNode = rootNode.findByPattern(FLOOR_PATTERN);

			// Runs before Shape.create so that a document with no floor node is rejected before
			// floorNode is used.
			validateAttributes();

			locator = Shape.create(floorNode);

			// Builds the picture right away, so later getDrawable(false) calls reuse it.
			getDrawable(true);

		} catch (XmlPullParserException | IOException e) {
			throw new MapInvalidImageException("The InputStream could not be parsed into a MapSvgObject", e);
		}
	}

	public MapSvgObject(byte[] byteArray) throws MapInvalidImageException {
		this(StreamUtils.toStream(byteArray));
	}

	private void validateAttributes() throws MapInvalidImageException {
		if (!(floorNode != null)) {
			throw new MapInvalidImageException("The image does not have the floor attribute");
		}
		if (!rootNode.getAttributes().containsKey("width")) {
			throw new MapInvalidImageException("The image does not have the width attribute");
		}

		if (!rootNode.getAttributes().containsKey("height")) {
			throw new MapInvalidImageException("The image does not have the height attribute");
		}

		if (!floorNode.getAttributes().containsKey("m_x")) {
			throw new MapInvalidImageException("The image does not have the floor translation X attribute");
		}

		if (!floorNode.getAttributes().containsKey("m_y")) {
			throw new MapInvalidImageException("The image does not have the floor translation Y attribute");
		}

		if (!floorNode.getAttributes().containsKey("m_w")) {
			throw new MapInvalidImageException("The image does not have the floor width attribute");
		}

		if (!floorNode.getAttributes().containsKey("m_h")) {
			throw new MapInvalidImageException("The image does not have the floor height attribute");
		}
	}

	/**
	 * 
	 * @return image width in pixeis
	 */
	public float getWidth() {
		// Zero means not read yet, so a width that parses to 0 is read again on every call.
		if (width == 0) {
			if (rootNode.getAttributes().containsKey("width")) {
				String tempString = (String) rootNode.getAttributes().get("width");
				// Drops the last two characters as a unit suffix, e.g. "1024px" gives 1024.
				width = Float.valueOf(tempString.substring(0, tempString.length() - 2));
			}
		}

		return width;
	}

	/**
	 * With redraw set, the picture is rebuilt from rootNode; otherwise the cached one is returned.
	 * On IOException the previous drawable, which may be null, is returned.
	 */
	public PictureDrawable getDrawable(boolean redraw) {
		try {
			if (redraw || drawable == null) {
				drawable = new SvgParser().parse(rootNode.getContent()).build().getDrawable();
			}

		} catch (IOException e) {
			if (DebugFlags.isErrorLogEnabled()) {
				Log.e("MapSvgObjectManager", "Error to generate SVG image: " + e.getMessage());
			}
		}
		return drawable;
	}

	/**
	 * Finds an element of the floor by its id
	 * 
	 * @param floorName
	 *            the element's id
	 * @return the element as SvgElement object
	 */
	public SvgElement getFloor(final String floorName) {
		return floorNode.findById(floorName);
	}

	/**
	 * Verify the store's name in touch point coordinates
	 * 
	 * @param point
	 *            PointF of touch coordinates
	 * @return the name of the store at what coordinates
	 */
	public String getLocationName(PointF point) {
		// STORE_PATTERN accepts any text after "store"; HALL_PATTERN is the literal "hall".
		return locator.hitTestId(point, STORE_PATTERN, HALL_PATTERN);
	}

	/**
	 * 
	 * @return image height in pixeis
	 */
	public float getHeight() {
		if (height == 0) {
			if (rootNode.getAttributes().containsKey("height")) {
				String tempString = (String) rootNode.getAttributes().get("height");
				height = Float.valueOf(tempString.substring(0, tempString.length() - 2));
			}
		}
		return height;
	}

	/**
	 * Generate a SVG image as PictureDrawable from an element
	 * 
	 * @param floorName
	 *            the element's id
	 * @return the PictureDrawable of the element, or null on failure
	 */

	public PictureDrawable getFloorDrawable(final String floorName) {
		PictureDrawable pictureDrawable = null;
		try {
			// An AdsRuntimeException or IOException is printed and leaves the result null.
			pictureDrawable = new SvgParser().parse(rootNode.getContentOf(floorName)).build().getDrawable();

		} catch (AdsRuntimeException | IOException e) {
			e.printStackTrace();
		}

		return pictureDrawable;
	}

	/**
	 * 
	 * @return the element at the given point
	 */
	public SvgElement getFloorAt(PointF point) {
		return getFloor(getLocationName(point));
	}

	/**
	 * Helper for the current floor's width
	 * 
	 * @return float floor width
	 */
	public float getFloorWidth() {
		// Uses the same zero-means-unread cache as getWidth. The floor node is looked up again if
		// it is null.
		if (floorWidth == 0) {
			if (floorNode == null) {
				floorNode = rootNode.findByPattern(FLOOR_PATTERN);
			}

			if ((floorNode != null) && (floorNode.getAttributes().containsKey("m_w"))) {

				String strValue = (String) floorNode.getAttributes().get("m_w");
				// Unlike width and height, m_w has no unit suffix, so the whole string is parsed.
				floorWidth = Float.valueOf(strValue);
			}
		}

		return floorWidth;
	}

	/**
	 * Helper for the current floor's height
	 * 
	 * @return float floor height
	 */
	public float getFloorHeight() {
		if (floorHeight == 0) {
			if (floorNode == null) {
				floorNode = rootNode.findByPattern(FLOOR_PATTERN);
			}

			if ((floorNode != null) && (floorNode.getAttributes().containsKey("m_h"))) {
				String strValue = (String) floorNode.getAttributes().get("m_h");
				floorHeight = Float.valueOf(strValue);
			}
		}

		return floorHeight;
	}

	/**
	 * 
	 * Helper for the current floor's offset horizontal position
	 * 
	 * @return float offset horizontal position
	 */
	public float getTranslateX() {

		if (translateX == 0) {
			if (floorNode == null) {
				floorNode = rootNode.findByPattern(FLOOR_PATTERN);
			}

			if ((floorNode != null) && (floorNode.getAttributes().containsKey("m_x"))) {

				String strValue = (String) floorNode.getAttributes().get("m_x");
				translateX = Float.valueOf(strValue);
			}

		}

		return translateX;
	}

	/**
	 * 
	 * Helper for the current floor's offset vertical position
	 * 
	 * @return float offset vertical position
	 */
	public float getTranslateY() {
		if (translateY == 0) {
			if (floorNode == null)
				floorNode = rootNode.findByPattern(FLOOR_PATTERN);
			if ((floorNode != null) && (floorNode.getAttributes().containsKey("m_y"))) {
				String strValue = (String) floorNode.getAttributes().get("m_y");
				translateY = Float.valueOf(strValue);
			}

		}
		return translateY;
	}

	/**
	 * Find all store shape
	 * 
	 * @return the children of the "stores" element
	 */
	public List getStores() {
		return floorNode.findById("stores").getChildren();
	}

	/**
	 * Find the hall shape
	 * 
	 * @return the hall element
	 */
	public SvgElement getHall() {
		return getFloor("hall");
	}

	/**
	 * @return the SVG root node
	 */
	public SvgElement getRootNode() {
		return rootNode;
	}
}

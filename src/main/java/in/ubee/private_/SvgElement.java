/*
 * Mutable tree node for SVG. A parser fills in name, attributes and children, and the tree is then
 * searched by id, either exactly or by regex, depth-first in document order. prepare trims it for
 * flat colouring, and the id decides hall or store. getContent, getContentOf and openStream write
 * it back as markup, recursing through write and openTag and escaping attribute values. Element
 * text is not stored, so it is never written. Attributes live in a HashMap, so their order in the
 * output is unspecified.
 */
package in.ubee.private_;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One element of an SVG document read by XmlTreeParser: its name, attributes and child elements.
 * The tree can be written back as SVG text for SvgParser.
 */
public class SvgElement {

    /**
     * Both must match the whole id. The hall is exactly hall, and a store is store followed by at
     * least one character, such as store12 but not store alone.
     */
    private static final Pattern HALL_PATTERN = Pattern.compile("hall");
    private static final Pattern STORE_PATTERN = Pattern.compile("store.+");

    private String name;
    /**
     * setAttributes replaces this map wholesale. getAttributes returns the live map, not a copy,
     * so changes made through it affect this element.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private final List<SvgElement> children = new ArrayList<SvgElement>();

    public SvgElement() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        // A null argument becomes an empty map, so getId and openTag never see null. A non-null
        // map is kept as given, so the caller's later changes show here.
        this.attributes = attributes != null ? attributes : new HashMap<String, String>();
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public List<SvgElement> getChildren() {
        return children;
    }

    public String getId() {
        return attributes.get("id");
    }

    /**
     * @return whether the element names a part of the map: it has a name and an id
     */
    public boolean isValid() {
        return name != null && getId() != null;
    }

    /**
     * @return this element or the first descendant, in document order, whose id matches
     */
    public SvgElement findByPattern(Pattern pattern) {
        // A node without an id is skipped, but its children are still searched; the first match in
        // document order wins.
        if (getId() != null && pattern.matcher(getId()).matches()) {
            return this;
        }
        for (SvgElement child : children) {
            SvgElement found = child.findByPattern(pattern);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return this element or the first descendant, in document order, with the given id
     */
    public SvgElement findById(String id) {
        // A null id returns null at once. If ids repeat, the first in document order wins.
        if (id == null) {
            return null;
        }
        if (id.equals(getId())) {
            return this;
        }
        for (SvgElement child : children) {
            SvgElement found = child.findById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return this element and its descendants as SVG text
     */
    public String getContent() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    /**
     * Writes the element with the given id as SVG text inside this element and the groups between
     * them, so it keeps the document's size and the transforms and styles it inherits.
     *
     * @throws AdsRuntimeException if no element has the id
     */
    public String getContentOf(String id) {
        // path receives the chain from this node down to the target, root first; for a rect inside
        // one group under svg it is svg, g, rect.
        List<SvgElement> path = new ArrayList<SvgElement>();
        if (!findPath(id, path)) {
            throw new AdsRuntimeException("The image has no element with id " + id);
        }
        StringBuilder out = new StringBuilder();
        // Ancestors are opened with their attributes but without their other children, the target
        // is written whole, and the ancestors are then closed in reverse order. Siblings along the
        // chain are left out.
        for (int i = 0; i < path.size() - 1; i++) {
            path.get(i).openTag(out);
            out.append('>');
        }
        path.get(path.size() - 1).write(out);
        for (int i = path.size() - 2; i >= 0; i--) {
            out.append("</").append(path.get(i).name).append('>');
        }
        return out.toString();
    }

    /**
     * Depth-first backtracking: each node is appended on entry and removed again if neither it nor
     * any descendant has the id. On true the list therefore holds exactly the chain to the target.
     * A null id never matches, leaving the list empty.
     */
    private boolean findPath(String id, List<SvgElement> path) {
        path.add(this);
        if (id != null && id.equals(getId())) {
            return true;
        }
        for (SvgElement child : children) {
            if (child.findPath(id, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    private void openTag(StringBuilder out) {
        out.append('<').append(name);
        // Values go through escape and names are written as stored. The tag is left open, and
        // callers add the closing > or />.
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
    }

    private void write(StringBuilder out) {
        openTag(out);
        // Childless elements become self-closing.
        if (children.isEmpty()) {
            out.append("/>");
        } else {
            out.append('>');
            for (SvgElement child : children) {
                child.write(out);
            }
            out.append("</").append(name).append('>');
        }
    }

    private static String escape(String value) {
        // The ampersand is replaced first, so entities added afterwards are not escaped twice; a<b
        // becomes a&lt;b, not a&amp;lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Readies the tree for flat colouring: drops the styles, strokes, opacities and texts, so each
     * element paints only its fill.
     */
    public void prepare() {
        // Only these four attributes are removed, fill and the rest stay, and the removal repeats
        // down the tree.
        attributes.remove("style");
        attributes.remove("stroke");
        attributes.remove("opacity");
        attributes.remove("fill-opacity");
        // An explicit Iterator is used because removing from children inside a for-each loop would
        // throw ConcurrentModificationException. A text child is dropped along with its whole
        // subtree.
        for (Iterator<SvgElement> iterator = children.iterator(); iterator.hasNext(); ) {
            SvgElement child = iterator.next();
            if ("text".equals(child.name)) {
                iterator.remove();
            } else {
                child.prepare();
            }
        }
    }

    /**
     * @return whether the element is the hall, which all walkable parts share
     */
    public boolean needsDefaultColor() {
        return getId() != null && HALL_PATTERN.matcher(getId()).matches();
    }

    /**
     * @return whether the element is a store, which has a region of its own
     */
    public boolean needsNewColor() {
        return getId() != null && STORE_PATTERN.matcher(getId()).matches();
    }

    /**
     * @return the tree as SVG text in UTF-8
     */
    public InputStream openStream() {
        // The whole tree is serialised again on every call, and the stream reads from an in-memory
        // byte array.
        return new ByteArrayInputStream(getContent().getBytes(StandardCharsets.UTF_8));
    }
}

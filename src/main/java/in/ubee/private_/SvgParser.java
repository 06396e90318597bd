/*
 * Draws SVG text into an Android Picture by streaming it through a SAX reader. For each drawn
 * element, SvgParserHandler pushes an inherited Style and saves the canvas when the element opens,
 * and pops and restores both when it closes. Static helpers do the parsing: parseNumbers pulls
 * numbers from any text, parsePoints and parsePath build Paths, arcTo flattens arcs into lines,
 * and parseColor reads colours. Only the first svg element is drawn; recording ends when it
 * closes. Every parse failure, and a missing svg element, surfaces as IOException.
 */
package in.ubee.private_;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Draws an SVG document into a Picture: shapes (rect, circle, ellipse, line, polyline, polygon,
 * path), text, groups with transforms, and fill, stroke, opacity and font attributes or styles.
 * Either call {@link #parse(InputSource, SvgParserHandler)}, or build one from text with
 * {@code new SvgParser().parse(text).build()}.
 */
public class SvgParser {

    /**
     * An optional sign, then digits with an optional point and fraction, or a point and fraction,
     * then an optional exponent. In 10-2.5e1.5 it finds 10, -2.5e1 and .5.
     */
    private static final String NUMBER = "[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?";
    private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
    /**
     * A token is either a path command letter or a number; find() skips commas, spaces and
     * anything else.
     */
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|" + NUMBER);

    /**
     * Set by parse(String); build throws IOException while it is still null.
     */
    private String content;

    /**
     * Keeps the SVG text for {@link #build()}.
     */
    public SvgParser parse(String content) {
        this.content = content;
        return this;
    }

    public PictureHolder build() throws IOException {
        if (content == null) {
            throw new IOException("There is no SVG text to parse");
        }
        // Each build uses a new handler, so build can run again on the same text.
        return parse(new InputSource(new StringReader(content)), new SvgParserHandler());
    }

    public static PictureHolder parse(InputSource source, SvgParserHandler handler) throws IOException {
        try {
            // An IOException raised while reading the source passes straight through; parser setup
            // and SAX errors are wrapped with their message.
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("The SVG could not be parsed: " + e.getMessage(), e);
        }
        // A document without an svg element parses without error but leaves picture null, so that
        // case is caught here.
        if (handler.picture == null) {
            throw new IOException("The document has no svg element");
        }
        return new PictureHolder(handler.picture, handler.bounds);
    }

    /**
     * @return the numbers written in the text, in order, whatever separates them
     */
    static float[] parseNumbers(String text) {
        // Because numbers are found by regex, any separators work, even none before a sign: 1,2-3
        // gives 1, 2, -3. Text without numbers gives an empty array.
        List<String> found = new ArrayList<String>();
        Matcher matcher = NUMBER_PATTERN.matcher(text);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        float[] numbers = new float[found.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Float.parseFloat(found.get(i));
        }
        return numbers;
    }

    private static float length(String value) {
        // Takes the first number and ignores units, so 12px and 12% both give 12. Null or text
        // without a number gives 0.
        float[] numbers = value == null ? new float[0] : parseNumbers(value);
        return numbers.length > 0 ? numbers[0] : 0;
    }

    static Path parsePoints(String points, boolean close) {
        Path path = new Path();
        float[] v = parseNumbers(points == null ? "" : points);
        // Numbers are read in pairs; the first pair is a move and the rest are lines. An odd
        // trailing number is ignored, so 0,0 10,0 10 gives one line to (10,0).
        for (int i = 0; i + 1 < v.length; i += 2) {
            if (i == 0) {
                path.moveTo(v[i], v[i + 1]);
            } else {
                path.lineTo(v[i], v[i + 1]);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    /**
     * Reads SVG path data (M, L, H, V, C, S, Q, T, A, Z, absolute and relative) into a Path.
     */
    static Path parsePath(String data) {
        Path path = new Path();
        List<String> tokens = new ArrayList<String>();
        Matcher matcher = PATH_TOKEN.matcher(data == null ? "" : data);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        // Running state: the current point, the start of the current subpath for Z, and the last
        // control point for S and T reflection.
        float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
        char command = ' ';
        char previous = ' ';
        int i = 0;
        while (i < tokens.size()) {
            // A number with no letter before it repeats the last command, as SVG allows, so L 1 1
            // 2 2 draws two lines.
            if (Character.isLetter(tokens.get(i).charAt(0))) {
                command = tokens.get(i++).charAt(0);
                // Z takes no numbers and returns the current point to the start of the subpath.
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    previous = command;
                    continue;
                }
            }
            // Numbers each command consumes: 2 for M, L and T; 1 for H and V; 4 for S and Q; 6 for
            // C; 7 for A. A count of 0 means no command yet, or an unknown letter.
            int count = "MLTmlt".indexOf(command) >= 0 ? 2 : "HVhv".indexOf(command) >= 0 ? 1
                    : "SQsq".indexOf(command) >= 0 ? 4 : "Cc".indexOf(command) >= 0 ? 6 : "Aa".indexOf(command) >= 0 ? 7 : 0;
            // Stops at the first malformed or short command and keeps what was built; an L with
            // only one number left ends the path there.
            if (count == 0 || i + count > tokens.size()) {
                break;
            }
            float[] v = new float[count];
            for (int k = 0; k < count; k++) {
                v[k] = Float.parseFloat(tokens.get(i + k));
            }
            i += count;
            // Lowercase commands are relative, so their offsets ox and oy are the current point;
            // for uppercase commands they are 0.
            boolean relative = Character.isLowerCase(command);
            float ox = relative ? x : 0;
            float oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
            case 'M':
                x = ox + v[0];
                y = oy + v[1];
                path.moveTo(x, y);
                startX = x;
                startY = y;
                // Further pairs after a move are lines.
                command = relative ? 'l' : 'L';
                break;
            case 'L':
                x = ox + v[0];
                y = oy + v[1];
                path.lineTo(x, y);
                break;
            case 'H':
                x = ox + v[0];
                path.lineTo(x, y);
                break;
            case 'V':
                y = oy + v[0];
                path.lineTo(x, y);
                break;
            case 'C':
                path.cubicTo(ox + v[0], oy + v[1], ox + v[2], oy + v[3], ox + v[4], oy + v[5]);
                controlX = ox + v[2];
                controlY = oy + v[3];
                x = ox + v[4];
                y = oy + v[5];
                break;
            case 'S': {
                // The first control point is reflected only after a cubic command; otherwise it is
                // the current point. With current point (10,10) and last control (8,6), the
                // reflection is (12,14).
                boolean smooth = "CcSs".indexOf(previous) >= 0;
                float x1 = smooth ? 2 * x - controlX : x;
                float y1 = smooth ? 2 * y - controlY : y;
                path.cubicTo(x1, y1, ox + v[0], oy + v[1], ox + v[2], oy + v[3]);
                controlX = ox + v[0];
                controlY = oy + v[1];
                x = ox + v[2];
                y = oy + v[3];
                break;
            }
            case 'Q':
                path.quadTo(ox + v[0], oy + v[1], ox + v[2], oy + v[3]);
                controlX = ox + v[0];
                controlY = oy + v[1];
                x = ox + v[2];
                y = oy + v[3];
                break;
            case 'T': {
                // The same reflection for quadratics. The reflected point is stored as the
                // control, so a following T reflects it again.
                boolean smooth = "QqTt".indexOf(previous) >= 0;
                controlX = smooth ? 2 * x - controlX : x;
                controlY = smooth ? 2 * y - controlY : y;
                x = ox + v[0];
                y = oy + v[1];
                path.quadTo(controlX, controlY, x, y);
                break;
            }
            default:
                // The seven numbers are rx, ry, x-axis rotation in degrees, the large-arc flag,
                // the sweep flag and the end point; each flag is true when non-zero.
                arcTo(path, x, y, v[0], v[1], v[2], v[3] != 0, v[4] != 0, ox + v[5], oy + v[6]);
                x = ox + v[5];
                y = oy + v[6];
                break;
            }
            // After an M this records L because of the switch above; S and T test this value.
            previous = command;
        }
        return path;
    }

    /**
     * Adds an elliptical arc from (x0, y0) to (x, y) as short lines, found from its centre as the
     * SVG specification describes.
     */
    private static void arcTo(Path path, float x0, float y0, float rx, float ry, float angle,
            boolean largeArc, boolean sweep, float x, float y) {
        // A zero radius gives a straight line to the end point.
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        // (x1, y1) is half the chord, rotated by minus the angle into the ellipse's own axes.
        double dx = (x0 - x) / 2.0;
        double dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy;
        double y1 = -sin * dx + cos * dy;
        double a = Math.abs(rx);
        double b = Math.abs(ry);
        // lambda over 1 means the radii cannot reach the end point, so both grow by sqrt(lambda)
        // until the ellipse just fits. With rx = ry = 1 and an end point 4 away along x, lambda is
        // 4 and both radii become 2.
        double lambda = x1 * x1 / (a * a) + y1 * y1 / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double numerator = a * a * b * b - a * a * y1 * y1 - b * b * x1 * x1;
        double denominator = a * a * y1 * y1 + b * b * x1 * x1;
        // The flags choose which of the two possible centres is used. max(0, ...) keeps rounding
        // from taking the root of a tiny negative number.
        double coefficient = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, numerator / denominator));
        double cx1 = coefficient * a * y1 / b;
        double cy1 = -coefficient * b * x1 / a;
        // The centre is rotated back to page axes and shifted to the chord's midpoint.
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0;
        double cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
        // Angles are taken on the ellipse scaled to a unit circle. delta is then wrapped so its
        // sign follows the sweep flag; for example -90 degrees with sweep set becomes 270.
        double start = Math.atan2((y1 - cy1) / b, (x1 - cx1) / a);
        double delta = Math.atan2((-y1 - cy1) / b, (-x1 - cx1) / a) - start;
        if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        } else if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        }
        // One line per 10 degrees of arc, with at least 4; a 95-degree arc gets 10 lines.
        int steps = Math.max(4, (int) Math.ceil(Math.abs(Math.toDegrees(delta)) / 10));
        for (int k = 1; k <= steps; k++) {
            double t = start + delta * k / steps;
            double px = a * Math.cos(t);
            double py = b * Math.sin(t);
            path.lineTo((float) (cx + cos * px - sin * py), (float) (cy + sin * px + cos * py));
        }
    }

    /**
     * @return the colour as ARGB, or null when it is not one this parser knows
     */
    static Integer parseColor(String value) {
        // Callers pass non-null text, which is trimmed and lowercased first, and every colour
        // returned is fully opaque.
        String color = value.trim().toLowerCase(Locale.US);
        try {
            if (color.startsWith("#")) {
                String hex = color.substring(1);
                // The three-digit form doubles each digit, so #f80 becomes ff8800. Any length
                // other than 3 or 6 gives null.
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                return hex.length() == 6 ? 0xFF000000 | Integer.parseInt(hex, 16) : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (color.startsWith("rgb(")) {
            float[] v = parseNumbers(color);
            // Percent values are multiplied by 2.55, so 50% gives round(127.5) = 128. The whole
            // string is checked for a percent sign, and exactly three numbers are required.
            float factor = color.contains("%") ? 2.55f : 1;
            return v.length == 3 ? 0xFF000000 | Math.round(v[0] * factor) << 16 | Math.round(v[1] * factor) << 8 | Math.round(v[2] * factor) : null;
        }
        // Anything else is looked up as a colour name.
        Integer named = NamedColors.getColor(color);
        return named == null ? null : 0xFF000000 | named;
    }

    /**
     * Paint properties of an element, inherited from its parent.
     */
    private static final class Style implements Cloneable {
        /**
         * Root defaults: black fill, no stroke, stroke width 1, full opacities, text size 16,
         * start anchor.
         */
        Integer fill = 0xFF000000;
        Integer stroke;
        float strokeWidth = 1;
        float opacity = 1;
        float fillOpacity = 1;
        float strokeOpacity = 1;
        float fontSize = 16;
        String textAnchor = "start";

        /**
         * A shallow clone is enough because the fields are primitives, strings and immutable
         * boxes. The child starts with the parent's values, and its own attributes then override
         * them.
         */
        Style derive(Attributes attributes) {
            Style style;
            try {
                style = (Style) clone();
            } catch (CloneNotSupportedException e) {
                throw new AdsRuntimeException(e);
            }
            Map<String, String> properties = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Uses the local name, or the qualified name when the reader provides none.
                String name = attributes.getLocalName(i);
                properties.put(name == null || name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i));
            }
            // style declarations are put into the map after the plain attributes, so they win on
            // the same name; fill=red with style fill:blue gives blue.
            String css = properties.get("style");
            if (css != null) {
                for (String declaration : css.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        properties.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    }
                }
            }
            style.apply(properties);
            return style;
        }

        private void apply(Map<String, String> properties) {
            String value = properties.get("fill");
            if (value != null) {
                // none turns the paint off. An unrecognised colour keeps the inherited value
                // instead of failing.
                fill = "none".equals(value.trim()) ? null : parseColor(value) != null ? parseColor(value) : fill;
            }
            value = properties.get("stroke");
            if (value != null) {
                stroke = "none".equals(value.trim()) ? null : parseColor(value) != null ? parseColor(value) : stroke;
            }
            if (properties.containsKey("stroke-width")) {
                strokeWidth = length(properties.get("stroke-width"));
            }
            if (properties.containsKey("opacity")) {
                // opacity multiplies into the inherited value, so a 0.5 element in a 0.5 group
                // draws at 0.25. The other properties replace the inherited value instead.
                opacity *= length(properties.get("opacity"));
            }
            if (properties.containsKey("fill-opacity")) {
                fillOpacity = length(properties.get("fill-opacity"));
            }
            if (properties.containsKey("stroke-opacity")) {
                strokeOpacity = length(properties.get("stroke-opacity"));
            }
            if (properties.containsKey("font-size")) {
                fontSize = length(properties.get("font-size"));
            }
            if (properties.containsKey("text-anchor")) {
                textAnchor = properties.get("text-anchor").trim();
            }
        }

        /**
         * Returns null when the colour is off, and callers then skip that pass.
         */
        Paint paint(Integer color, float alpha, Paint.Style kind) {
            if (color == null) {
                return null;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(kind);
            paint.setColor(color);
            // Set after setColor, so it replaces the colour's own alpha. Opacity 0.5 with fill
            // opacity 0.8 gives round(255 * 0.4) = 102.
            paint.setAlpha(Math.round(255 * opacity * alpha));
            paint.setStrokeWidth(strokeWidth);
            paint.setTextSize(fontSize);
            // middle maps to CENTER, end to RIGHT, and anything else to LEFT.
            paint.setTextAlign("middle".equals(textAnchor) ? Paint.Align.CENTER : "end".equals(textAnchor) ? Paint.Align.RIGHT : Paint.Align.LEFT);
            return paint;
        }
    }

    /**
     * SAX handler that records the drawing of the document's first svg element.
     */
    public static class SvgParserHandler extends DefaultHandler {

        /**
         * Elements whose whole subtree is never drawn; hiddenDepth skips their contents.
         */
        private static final Set<String> NOT_DRAWN = new HashSet<String>(Arrays.asList("defs", "title", "desc",
                "metadata", "clipPath", "symbol", "mask", "pattern", "marker", "style", "linearGradient", "radialGradient"));

        /**
         * parse reads these once the SAX run ends; both stay null if no svg element opened.
         */
        Picture picture;
        RectF bounds;
        private Canvas canvas;
        /**
         * One Style per open drawn element, with the svg element's at the bottom. It empties at an
         * end tag only when that svg element closes.
         */
        private final ArrayDeque<Style> styles = new ArrayDeque<Style>();
        /**
         * Depth inside a skipped subtree: each start tag inside raises it and each end tag lowers
         * it, so drawing resumes after the matching end tag.
         */
        private int hiddenDepth;
        /**
         * Set when the first svg element closes; everything after it, including a second svg, is
         * ignored.
         */
        private boolean finished;
        /**
         * Collects the characters of the open text element; it is null outside one.
         */
        private StringBuilder text;
        private float textX;
        private float textY;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String name = localName == null || localName.isEmpty() ? qName : localName;
            if (finished) {
                return;
            }
            // Elements before the first svg element are not drawn.
            if (picture == null) {
                if (name.equals("svg")) {
                    startPicture(attributes);
                }
                return;
            }
            // A skipped element's end tag is consumed by hiddenDepth, so it neither pops a style
            // nor restores the canvas. This keeps every push and save paired with a pop and
            // restore.
            if (hiddenDepth > 0 || NOT_DRAWN.contains(name) || "none".equals(attributes.getValue("display"))) {
                hiddenDepth++;
                return;
            }
            Style style = styles.peek().derive(attributes);
            styles.push(style);
            // Paired with restore in endElement, so a transform applies only to this element and
            // its children.
            canvas.save();
            String transform = attributes.getValue("transform");
            if (transform != null) {
                // Applied before draw, so the element's own transform affects its shape as well as
                // its children.
                canvas.concat(TransformParser.parse(transform));
            }
            draw(name, attributes, style);
        }

        private void startPicture(Attributes attributes) {
            // Missing or zero width and height fall back to the viewBox size. A viewBox that is
            // not four numbers, or has a non-positive size, is ignored. viewBox 0 0 200 100 with
            // width 400 and no height gives a 400 by 100 picture, scaled by 2 and 1.
            float width = length(attributes.getValue("width"));
            float height = length(attributes.getValue("height"));
            String viewBoxText = attributes.getValue("viewBox");
            float[] viewBox = viewBoxText == null ? null : parseNumbers(viewBoxText);
            if (viewBox != null && viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0) {
                width = width > 0 ? width : viewBox[2];
                height = height > 0 ? height : viewBox[3];
            } else {
                viewBox = null;
            }
            picture = new Picture();
            // The recording size is rounded up to whole pixels. The viewBox is scaled onto it, and
            // its origin is then shifted to 0,0.
            canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
            if (viewBox != null) {
                canvas.scale(width / viewBox[2], height / viewBox[3]);
                canvas.translate(-viewBox[0], -viewBox[1]);
            }
            bounds = new RectF(0, 0, width, height);
            // The root Style also takes the svg element's own presentation attributes.
            styles.push(new Style().derive(attributes));
        }

        private void draw(String name, Attributes attributes, Style style) {
            Path path = new Path();
            if (name.equals("rect")) {
                // Missing coordinates count as 0. If only one corner radius is given, it is used
                // for both.
                RectF rect = new RectF(length(attributes.getValue("x")), length(attributes.getValue("y")), 0, 0);
                rect.right = rect.left + length(attributes.getValue("width"));
                rect.bottom = rect.top + length(attributes.getValue("height"));
                float rx = length(attributes.getValue("rx"));
                float ry = length(attributes.getValue("ry"));
                if (rx > 0 || ry > 0) {
                    path.addRoundRect(rect, rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
            } else if (name.equals("circle") || name.equals("ellipse")) {
                float cx = length(attributes.getValue("cx"));
                float cy = length(attributes.getValue("cy"));
                // A circle uses r for both radii.
                float rx = name.equals("circle") ? length(attributes.getValue("r")) : length(attributes.getValue("rx"));
                float ry = name.equals("circle") ? rx : length(attributes.getValue("ry"));
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
            } else if (name.equals("line")) {
                path.moveTo(length(attributes.getValue("x1")), length(attributes.getValue("y1")));
                path.lineTo(length(attributes.getValue("x2")), length(attributes.getValue("y2")));
            } else if (name.equals("polyline") || name.equals("polygon")) {
                path = parsePoints(attributes.getValue("points"), name.equals("polygon"));
            } else if (name.equals("path")) {
                path = parsePath(attributes.getValue("d"));
            } else {
                // A text element only starts collecting here, and its string is drawn at the end
                // tag. Other names, such as g, draw nothing themselves but still carry style and
                // transform to their children.
                if (name.equals("text")) {
                    text = new StringBuilder();
                    textX = length(attributes.getValue("x"));
                    textY = length(attributes.getValue("y"));
                }
                return;
            }
            // Lines are only stroked, and since the default stroke is null, a line without a
            // stroke draws nothing. Fill is painted first and stroke over it.
            Paint fill = name.equals("line") ? null : style.paint(style.fill, style.fillOpacity, Paint.Style.FILL);
            Paint stroke = style.paint(style.stroke, style.strokeOpacity, Paint.Style.STROKE);
            if (fill != null) {
                canvas.drawPath(path, fill);
            }
            if (stroke != null) {
                canvas.drawPath(path, stroke);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text inside a skipped child, such as title, is not collected.
            if (text != null && hiddenDepth == 0) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String name = localName == null || localName.isEmpty() ? qName : localName;
            // End tags before the svg element opens or after it closes are ignored.
            if (picture == null || finished) {
                return;
            }
            if (hiddenDepth > 0) {
                hiddenDepth--;
                return;
            }
            Style style = styles.pop();
            // Popping the last style means the svg element itself closed. It had no canvas.save,
            // so recording ends without a restore.
            if (styles.isEmpty()) {
                picture.endRecording();
                finished = true;
                return;
            }
            // Drawn with the text element's style before restore, so its transform still applies;
            // surrounding whitespace is trimmed.
            if (name.equals("text") && text != null) {
                Paint paint = style.paint(style.fill, style.fillOpacity, Paint.Style.FILL);
                if (paint != null) {
                    canvas.drawText(text.toString().trim(), textX, textY, paint);
                }
                text = null;
            }
            canvas.restore();
        }
    }
}

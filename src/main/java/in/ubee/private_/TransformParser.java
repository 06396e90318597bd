/*
 * Parses an SVG transform attribute into an Android Matrix: each name(args) group found by the
 * regex becomes one step matrix that is pre-concatenated onto the result.
 */
package in.ubee.private_;

import android.graphics.Matrix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG transform list (matrix, translate, scale, rotate, skewX, skewY) into a Matrix.
 */
public final class TransformParser {

    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    private TransformParser() {
    }

    /**
     * The transforms apply in the order written, the last one nearest the element, as in SVG.
     */
    public static Matrix parse(String transform) {
        Matrix result = new Matrix();
        Matcher matcher = TRANSFORM.matcher(transform);
        while (matcher.find()) {
            float[] v = SvgParser.parseNumbers(matcher.group(2));
            Matrix step = new Matrix();
            String name = matcher.group(1);
            // An unknown name or too few numbers leaves step as identity, so that group changes
            // nothing.
            if (name.equals("matrix") && v.length == 6) {
                // SVG lists matrix(a b c d e f) column by column; Matrix takes rows [a c e; b d f;
                // 0 0 1], hence the reordering.
                step.setValues(new float[] { v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1 });
            } else if (name.equals("translate") && v.length > 0) {
                step.setTranslate(v[0], v.length > 1 ? v[1] : 0);
            } else if (name.equals("scale") && v.length > 0) {
                // One number scales both axes: scale(2) is 2 by 2.
                step.setScale(v[0], v.length > 1 ? v[1] : v[0]);
            } else if (name.equals("rotate") && v.length > 0) {
                if (v.length > 2) {
                    // rotate(a cx cy) turns about (cx, cy); otherwise about the origin.
                    step.setRotate(v[0], v[1], v[2]);
                } else {
                    step.setRotate(v[0]);
                }
            } else if (name.equals("skewX") && v.length > 0) {
                // Arguments are degrees: skewX(45) gives a shear factor of tan 45° = 1.
                step.setSkew((float) Math.tan(Math.toRadians(v[0])), 0);
            } else if (name.equals("skewY") && v.length > 0) {
                step.setSkew(0, (float) Math.tan(Math.toRadians(v[0])));
            }
            // Pre-concatenating makes later groups act first on points: "translate(10) scale(2)"
            // maps x = 1 to 1 * 2 + 10 = 12.
            result.preConcat(step);
        }
        return result;
    }
}

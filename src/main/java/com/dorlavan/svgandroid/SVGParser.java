/*
 * Turns an SVG resource into a recorded Picture in a single pull-parser pass. Each start tag
 * pushes a Style built from its parent's, and each end tag pops it, so the top of the stack is
 * always the style in force. The svg element opens the recording canvas at its width and height.
 * Every later shape element becomes a Path, filled and then stroked with that style. Colours pass
 * through the swap list once, as they are parsed, so drawing just uses the swapped value.
 */
package com.dorlavan.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Reads the SVG subset the app's art uses (g, rect, circle, ellipse, polygon, path with M L H V C
 * Z) into a Picture, drawing each colour that a swap searches for in its replace colour.
 */
public class SVGParser {

    /** The paint an element hands down to its children; a null stroke means none. */
    private static class Style {
        /**
         * Root defaults: black fill, no stroke, width 1. A child starts from a copy of its
         * parent's values, so a g element's fill reaches every shape inside it.
         */
        int fill = 0x000000;
        Integer stroke;
        float strokeWidth = 1;

        Style(Style parent) {
            if (parent != null) {
                this.fill = parent.fill;
                this.stroke = parent.stroke;
                this.strokeWidth = parent.strokeWidth;
            }
        }
    }

    /**
     * The swaps are read only in color(), which is called for every fill and stroke value.
     */
    private ColorSwaps swaps;
    /**
     * Style stack, one entry per open element. Pushes and pops are paired by start and end tags.
     */
    private ArrayDeque<Style> styles = new ArrayDeque<>();
    /**
     * Both paints are reused for every shape. draw sets their colour and width before each use.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * text and pos hold the cursor for path(), more() and next(). They are reset at the start of
     * each path's data.
     */
    private String text;
    private int pos;

    private SVGParser(ColorSwaps swaps) {
        this.swaps = swaps;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** An unknown id throws Resources.NotFoundException, a malformed file IllegalArgumentException. */
    public static SVG getSVGFromResource(Resources res, int resId, ColorSwaps swaps) {
        // try-with-resources closes the raw stream whether parsing returns or throws.
        try (InputStream in = res.openRawResource(resId)) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(in, null);
            return new SVGParser(swaps).parse(xpp);
        } catch (XmlPullParserException | IOException e) {
            // Read and XML errors both become IllegalArgumentException, so callers catch one type.
            throw new IllegalArgumentException("Unreadable SVG resource " + resId, e);
        }
    }

    private SVG parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Picture picture = new Picture();
        Canvas canvas = null;
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event == XmlPullParser.END_TAG) {
                // Pops for every end tag, including svg and unknown elements, because every start
                // tag pushed exactly one style.
                styles.pop();
            } else if (event == XmlPullParser.START_TAG) {
                // peek returns null on an empty stack, so the outermost element starts from the
                // Style defaults.
                Style style = style(xpp, styles.peek());
                styles.push(style);
                if (xpp.getName().equals("svg")) {
                    int width = (int) number(xpp, "width");
                    int height = (int) number(xpp, "height");
                    // Width and height are read as attributes and truncated to whole pixels, for
                    // example 120.7 becomes 120. A missing one gives 0.
                    canvas = picture.beginRecording(width, height);
                } else {
                    Path path = shape(xpp);
                    if (path != null) {
                        // Shapes are drawn in document order, so later elements paint over earlier
                        // ones.
                        draw(canvas, path, style);
                    }
                }
            }
        }
        picture.endRecording();
        return new SVG(picture);
    }

    /** The element's shape as a Path, or null for elements that draw nothing. */
    private Path shape(XmlPullParser xpp) {
        String tag = xpp.getName();
        Path path = new Path();
        if (tag.equals("rect")) {
            float x = number(xpp, "x");
            float y = number(xpp, "y");
            // rect gives x, y, width and height, while addRect takes two corners. For example x=10
            // width=5 gives left 10 and right 15.
            path.addRect(x, y, x + number(xpp, "width"), y + number(xpp, "height"), Path.Direction.CW);
        } else if (tag.equals("circle")) {
            path.addCircle(number(xpp, "cx"), number(xpp, "cy"), number(xpp, "r"), Path.Direction.CW);
        } else if (tag.equals("ellipse")) {
            float cx = number(xpp, "cx");
            float cy = number(xpp, "cy");
            float rx = number(xpp, "rx");
            float ry = number(xpp, "ry");
            // The ellipse's bounding box is the centre plus or minus each radius. For example
            // cx=50 rx=20 spans 30 to 70.
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if (tag.equals("polygon")) {
            // Splitting on a space or a comma turns "0,0 10,0 10,10" into six numbers, read as
            // three x,y pairs.
            String[] points = xpp.getAttributeValue(null, "points").split("[ ,]");
            path.moveTo(Float.parseFloat(points[0]), Float.parseFloat(points[1]));
            for (int i = 2; i < points.length; i += 2) {
                // Every pair after the first adds a line, and close() joins the last point back to
                // the first.
                path.lineTo(Float.parseFloat(points[i]), Float.parseFloat(points[i + 1]));
            }
            path.close();
        } else if (tag.equals("path")) {
            path = path(xpp.getAttributeValue(null, "d"));
        } else {
            // Elements such as g return null, and parse skips drawing them, but their style is
            // still pushed for their children.
            path = null;
        }
        return path;
    }

    /** Path data; lower-case commands are relative. */
    private Path path(String d) {
        Path path = new Path();
        this.text = d;
        this.pos = 0;
        char cmd = 0;
        float x = 0;
        float y = 0;
        float startX = 0;
        float startY = 0;
        // A letter switches the command. Numbers with no letter in front repeat the last command,
        // so "L1 2 3 4" draws two lines.
        while (more()) {
            if (Character.isLetter(text.charAt(pos))) {
                cmd = text.charAt(pos++);
            }
            // With a lower-case command the numbers are offsets from the current point. For
            // example, after "M10 10", "l5 0" draws to (15, 10).
            float ox = Character.isLowerCase(cmd) ? x : 0;
            float oy = Character.isLowerCase(cmd) ? y : 0;
            switch (Character.toUpperCase(cmd)) {
            case 'M':
                x = ox + next();
                y = oy + next();
                startX = x;
                // Remembered so that Z can return the current point to the start of this subpath.
                startY = y;
                path.moveTo(x, y);
                break;
            case 'L':
                x = ox + next();
                y = oy + next();
                path.lineTo(x, y);
                break;
            case 'H':
                x = ox + next();
                path.lineTo(x, y);
                break;
            case 'V':
                y = oy + next();
                path.lineTo(x, y);
                break;
            case 'C':
                float x1 = ox + next();
                float y1 = oy + next();
                float x2 = ox + next();
                float y2 = oy + next();
                x = ox + next();
                y = oy + next();
                path.cubicTo(x1, y1, x2, y2, x, y);
                break;
            case 'Z':
                path.close();
                x = startX;
                y = startY;
                cmd = 0; // numbers right after Z are an error
                break;
            default:
                // Reached for any letter outside M, L, H, V, C and Z, and for numbers after Z,
                // because cmd is 0 then.
                throw new IllegalArgumentException("Unsupported path data at " + pos + ": " + d);
            }
        }
        return path;
    }

    private void draw(Canvas canvas, Path path, Style style) {
        // Colours are stored as plain RGB, so full alpha is ORed in here. For example 0x112233 is
        // drawn as 0xFF112233.
        fillPaint.setColor(0xFF000000 | style.fill);
        canvas.drawPath(path, fillPaint);
        if (style.stroke != null) {
            strokePaint.setColor(0xFF000000 | style.stroke);
            strokePaint.setStrokeWidth(style.strokeWidth);
            // The stroke is drawn after the fill, so it lies on top of it.
            canvas.drawPath(path, strokePaint);
        }
    }

    /** The parent's style with the element's own laid over it. */
    private Style style(XmlPullParser xpp, Style parent) {
        Style style = new Style(parent);
        String fill = property(xpp, "fill");
        String stroke = property(xpp, "stroke");
        String width = property(xpp, "stroke-width");
        // Properties the element does not give keep the value copied from the parent.
        style.fill = fill == null ? style.fill : color(fill);
        style.stroke = stroke == null ? style.stroke : color(stroke);
        style.strokeWidth = width == null ? style.strokeWidth : Float.parseFloat(width);
        return style;
    }

    /** A property from the style attribute ("fill:#fff;stroke:#000"), else its own attribute. */
    private static String property(XmlPullParser xpp, String name) {
        String css = xpp.getAttributeValue(null, "style");
        if (css != null) {
            for (String declaration : css.split(";")) {
                String[] pair = declaration.split(":", 2);
                // The limit of 2 keeps any later colons inside the value. A declaration with no
                // colon is skipped.
                if (pair.length == 2 && pair[0].trim().equals(name)) {
                    return pair[1].trim();
                }
            }
        }
        // A property in the style attribute wins over an attribute of the same name.
        return xpp.getAttributeValue(null, name);
    }

    /** #rgb or #rrggbb as plain 0xRRGGBB after the swaps. */
    private Integer color(String value) {
        String hex = value.substring(1);
        if (hex.length() == 3) {
            // Each short digit is doubled, so "#f80" becomes "ff8800".
            hex = hex.replaceAll("(.)", "$1$1");
        }
        int rgb = Integer.parseInt(hex, 16);
        for (ColorSwap swap : swaps.getColorSwaps()) {
            // The first swap whose search colour matches wins, and later swaps for that colour are
            // never checked.
            if (swap.getSearchColor() == rgb) {
                return swap.getReplaceColor();
            }
        }
        return rgb;
    }

    /** A length attribute; 0 when it is missing. */
    private static float number(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }

    /** Skips spaces and commas; true while text is left. */
    private boolean more() {
        while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) {
            pos++;
        }
        return pos < text.length();
    }

    /** The next number; a sign starts a new one ("10-5"). */
    private float next() {
        more();
        // The first character is taken whatever it is, so a leading minus sign belongs to this
        // number. The loop then stops at the next sign, so "10-5" reads as 10 and then -5.
        int start = pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        return Float.parseFloat(text.substring(start, pos));
    }
}

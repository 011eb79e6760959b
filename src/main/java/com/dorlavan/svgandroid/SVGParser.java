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
import java.util.Arrays;

/**
 * Reads the SVG subset the app's art uses (svg, g, rect, circle, ellipse, polygon and path with
 * M L H V C Z) into a Picture. Every fill or stroke colour that equals a swap's search colour is
 * drawn in its replace colour.
 */
public class SVGParser {

	/** The paint an element hands down to its children; a null colour means none. */
	private static class Style {
		Integer fill = 0x000000;
		Integer stroke;
		float strokeWidth = 1;

		Style(Style parent) {
			if (parent != null) {
				fill = parent.fill;
				stroke = parent.stroke;
				strokeWidth = parent.strokeWidth;
			}
		}
	}

	private ColorSwaps mSwaps;
	private ArrayDeque<Style> mStyles = new ArrayDeque<Style>();
	private Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	// the number list or path data being read, and the read position in it
	private String mText;
	private int mPos;

	private SVGParser(ColorSwaps swaps) {
		mSwaps = swaps;
		mStroke.setStyle(Paint.Style.STROKE);
	}

	/**
	 * An unknown resource id (0 included) throws Resources.NotFoundException; a file that is not
	 * well-formed XML throws IllegalArgumentException.
	 */
	public static SVG getSVGFromResource(Resources res, int resId, ColorSwaps swaps) {
		try (InputStream in = res.openRawResource(resId)) {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, null);
			return new SVGParser(swaps).parse(xpp);
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Unreadable SVG resource " + resId, e);
		}
	}

	private SVG parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Picture picture = new Picture();
		Canvas canvas = null;
		for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			if (event == XmlPullParser.END_TAG) {
				mStyles.pop();
			} else if (event == XmlPullParser.START_TAG) {
				Style style = style(xpp, mStyles.peek());
				mStyles.push(style);
				if (xpp.getName().equals("svg")) {
					// width and height win; the viewBox size stands in when they are missing
					float[] box = numbers(xpp.getAttributeValue(null, "viewBox"));
					int w = (int) number(xpp, "width", box == null ? 0 : box[2]);
					int h = (int) number(xpp, "height", box == null ? 0 : box[3]);
					canvas = picture.beginRecording(w, h);
				} else {
					Path path = shape(xpp);
					if (path != null) {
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
			float x = number(xpp, "x", 0), y = number(xpp, "y", 0);
			RectF rect = new RectF(x, y, x + number(xpp, "width", 0), y + number(xpp, "height", 0));
			// a lone rx or ry rounds both ways
			float rx = number(xpp, "rx", 0), ry = number(xpp, "ry", rx);
			path.addRoundRect(rect, rx == 0 ? ry : rx, ry, Path.Direction.CW);
		} else if (tag.equals("circle")) {
			path.addCircle(number(xpp, "cx", 0), number(xpp, "cy", 0), number(xpp, "r", 0), Path.Direction.CW);
		} else if (tag.equals("ellipse")) {
			float cx = number(xpp, "cx", 0), cy = number(xpp, "cy", 0);
			float rx = number(xpp, "rx", 0), ry = number(xpp, "ry", 0);
			path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
		} else if (tag.equals("polygon")) {
			float[] points = numbers(xpp.getAttributeValue(null, "points"));
			path.moveTo(points[0], points[1]);
			for (int i = 2; i + 1 < points.length; i += 2) {
				path.lineTo(points[i], points[i + 1]);
			}
			path.close();
		} else if (tag.equals("path")) {
			path = path(xpp.getAttributeValue(null, "d"));
		} else {
			path = null;
		}
		return path;
	}

	/** Path data with M, L, H, V, C and Z, absolute or relative (lower case). */
	private Path path(String d) {
		Path path = new Path();
		mText = d;
		mPos = 0;
		char cmd = 0;
		float x = 0, y = 0, startX = 0, startY = 0;
		while (more()) {
			if (Character.isLetter(mText.charAt(mPos))) {
				cmd = mText.charAt(mPos++);
			} else if (cmd == 'M' || cmd == 'm') {
				// pairs repeated after a move are lines
				cmd = cmd == 'M' ? 'L' : 'l';
			}
			float ox = Character.isLowerCase(cmd) ? x : 0, oy = Character.isLowerCase(cmd) ? y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				path.moveTo(x = startX = ox + next(), y = startY = oy + next());
				break;
			case 'L':
				path.lineTo(x = ox + next(), y = oy + next());
				break;
			case 'H':
				path.lineTo(x = ox + next(), y);
				break;
			case 'V':
				path.lineTo(x, y = oy + next());
				break;
			case 'C':
				float x1 = ox + next(), y1 = oy + next(), x2 = ox + next(), y2 = oy + next();
				path.cubicTo(x1, y1, x2, y2, x = ox + next(), y = oy + next());
				break;
			case 'Z':
				path.close();
				x = startX;
				y = startY;
				cmd = 0; // numbers right after Z are an error
				break;
			default:
				throw new IllegalArgumentException("Unsupported path data at " + mPos + ": " + d);
			}
		}
		return path;
	}

	private void draw(Canvas canvas, Path path, Style style) {
		if (style.fill != null) {
			mFill.setColor(0xFF000000 | style.fill);
			canvas.drawPath(path, mFill);
		}
		if (style.stroke != null) {
			mStroke.setColor(0xFF000000 | style.stroke);
			mStroke.setStrokeWidth(style.strokeWidth);
			canvas.drawPath(path, mStroke);
		}
	}

	/** The parent's style with the element's own fill, stroke and stroke-width laid over it. */
	private Style style(XmlPullParser xpp, Style parent) {
		Style style = new Style(parent);
		String fill = property(xpp, "fill"), stroke = property(xpp, "stroke"), width = property(xpp, "stroke-width");
		style.fill = fill == null ? style.fill : color(fill);
		style.stroke = stroke == null ? style.stroke : color(stroke);
		style.strokeWidth = width == null ? style.strokeWidth : Float.parseFloat(width.replace("px", "").trim());
		return style;
	}

	/** A property from the style attribute ("fill:#fff;stroke:none"), else from its own attribute. */
	private static String property(XmlPullParser xpp, String name) {
		String css = xpp.getAttributeValue(null, "style");
		if (css != null) {
			for (String declaration : css.split(";")) {
				String[] pair = declaration.split(":", 2);
				if (pair.length == 2 && pair[0].trim().equals(name)) {
					return pair[1].trim();
				}
			}
		}
		return xpp.getAttributeValue(null, name);
	}

	/** #rgb or #rrggbb as plain 0xRRGGBB after the swaps; null for "none" (or any other value). */
	private Integer color(String value) {
		if (!value.startsWith("#")) {
			return null;
		}
		String hex = value.substring(1);
		if (hex.length() == 3) {
			hex = hex.replaceAll("(.)", "$1$1");
		}
		int rgb = Integer.parseInt(hex, 16);
		for (ColorSwap swap : mSwaps.getColorSwaps()) {
			if (swap.getSearchColor() == rgb) {
				return swap.getReplaceColor();
			}
		}
		return rgb;
	}

	/** A length attribute, plain or in px; def when it is missing. */
	private static float number(XmlPullParser xpp, String name, float def) {
		String value = xpp.getAttributeValue(null, name);
		return value == null ? def : Float.parseFloat(value.replace("px", "").trim());
	}

	/** All numbers of a list such as "0 0 550 960" or "1,2 3,4"; null for a null list. */
	private float[] numbers(String text) {
		if (text == null) {
			return null;
		}
		mText = text;
		mPos = 0;
		float[] numbers = new float[text.length()];
		int n = 0;
		while (more()) {
			numbers[n++] = next();
		}
		return Arrays.copyOf(numbers, n);
	}

	/** Skips spaces and commas; true while text is left. */
	private boolean more() {
		while (mPos < mText.length() && (Character.isWhitespace(mText.charAt(mPos)) || mText.charAt(mPos) == ',')) {
			mPos++;
		}
		return mPos < mText.length();
	}

	/** The next number; a sign or a second dot starts a new one ("10-5", ".5.5"). */
	private float next() {
		more();
		int start = mPos++;
		boolean dot = mText.charAt(start) == '.';
		while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || (!dot && mText.charAt(mPos) == '.'))) {
			dot |= mText.charAt(mPos++) == '.';
		}
		return Float.parseFloat(mText.substring(start, mPos));
	}
}

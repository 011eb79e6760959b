package com.dorlavan.svgandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Environment;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.heroes.service.BodyPartManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The SVG rendering through the app's own raw art, and through BodyPart and ImageBuilder.
 */
@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

	private Context mContext = RuntimeEnvironment.getApplication();
	private Resources mRes = mContext.getResources();

	// art file, a point inside its shape (SVG units) and the colour drawn there
	private static final Object[][] ART = {
		{"face_oval_head", 275, 262, 0xcc9966},	// ellipse, #rgb
		{"face_round_head", 275, 262, 0xffddbb},	// circle
		{"logo_star", 275, 440, 0xffcc00},	// polygon, fill from <g>
		{"belt_utility", 275, 540, 0x663300},	// rect, style attribute
		{"eyes_round", 230, 295, 0x336699},	// path M C Z, #rgb
		{"boots_combat", 220, 800, 0x111111},	// path H V, style attribute
		{"brows_thin", 225, 253, 0x222222},	// path m l v h z
		{"top_armor", 176, 470, 0x000000},	// stroke, width 6
		{"top_armor", 275, 470, 0x009933},	// fill under the stroke
	};

	@Test
	public void drawsArtAtItsSizeInItsOwnOrSwappedColours() {
		for (Object[] art : ART) {
			int color = (Integer) art[3];
			ColorSwaps swaps = new ColorSwaps();
			swaps.add(new ColorSwap(color, 0x123456));
			Bitmap plain = render((String) art[0], new ColorSwaps());
			Bitmap swapped = render((String) art[0], swaps);
			assertEquals(art[0] + " width", 550, plain.getWidth());
			assertEquals(art[0] + " height", 960, plain.getHeight());
			assertEquals(art[0] + " colour", 0xFF000000 | color, plain.getPixel((Integer) art[1], (Integer) art[2]));
			assertEquals(art[0] + " swapped", 0xFF123456, swapped.getPixel((Integer) art[1], (Integer) art[2]));
			assertEquals(art[0] + " outside", 0, plain.getPixel(2, 2));
		}
		assertThrows(Resources.NotFoundException.class, () -> SVGParser.getSVGFromResource(mRes, 0, new ColorSwaps()));
	}

	@Test
	public void bodyPartRendersInItsSelectedColour() {
		DatabaseManager dm = new DatabaseManager(mContext);
		dm.createDatabase();
		// part 1, hair_spiky_front (layer 3), is drawn in 0x222222 and comes in 0x663300 too
		BodyPart part = new BodyPartManager(dm.open()).getBodyPart(1);
		dm.close();
		part.setSelectedColor(0x222222);
		part.buildAndLoadDrawable(mContext, mRes, mContext.getPackageName(), 1f);
		// at density 1, pixel 115,77 of the layer's crop is SVG point 275,180 inside the hair
		assertEquals(0xFF222222, part.getCachedImage().getBitmap().getPixel(115, 77));
		part.setSelectedColor(0x663300);
		part.buildAndLoadDrawable(mContext, mRes, mContext.getPackageName(), 1f);
		assertEquals(0xFF663300, part.getCachedImage().getBitmap().getPixel(115, 77));
	}

	@Test
	public void imageBuilderSavesIconsAtThreeSizes() {
		new ImageBuilder(mRes, mContext.getPackageName(), new ArrayList<BodyPart>()).buildAndSaveIcons(mContext, "logo_star");
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		String[] files = {"/mdpi/logo_star.png", "/hdpi/logo_star.png", "/retina/logo_star@2x.png"};
		for (int i = 0; i < 3; i++) {
			Bitmap icon = BitmapFactory.decodeFile(new File(sd + files[i]).getPath());
			assertEquals(files[i], 550 * (2 + i) / 2, icon.getWidth());
			assertEquals(files[i], 0xFFFFCC00, icon.getPixel(275 * (2 + i) / 2, 440 * (2 + i) / 2));
		}
	}

	private Bitmap render(String name, ColorSwaps swaps) {
		Picture picture = SVGParser.getSVGFromResource(mRes,
				mRes.getIdentifier(name, "raw", mContext.getPackageName()), swaps).getPicture();
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawPicture(picture);
		return bitmap;
	}
}

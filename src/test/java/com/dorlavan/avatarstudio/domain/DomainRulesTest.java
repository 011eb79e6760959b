/*
 * Checks the domain rules that the avatar builder relies on, in two groups run by the Enclosed
 * runner. Rules builds sets, types, lists and parts by hand and checks duplicate handling, colour
 * selection and how it spreads, flipping, lookups and listener calls. Cache runs under Robolectric
 * because it needs real Bitmaps and app resources to test clearing cached images and loading a
 * part. Each test builds its own objects, so no state passes between them.
 */
package com.dorlavan.avatarstudio.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManagerInterface;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The domain rules the builder rests on: selection, colours, flip and lookups.
 */
@RunWith(Enclosed.class)
public class DomainRulesTest {

	public static class Rules {

		@Test
		public void bodySetPartsColoursAndFlip() {
			BodySet set = new BodySet(1, "hair", 1, "m", false, 0xAA, true);
			BodyPart front = new BodyPart(10, "hair_front", 3, 1, 1);
			// The second part reuses id 10. The asserts expect it to be dropped and the first one
			// kept, so only layers 3 and 22 remain.
			set.addBodyParts(Arrays.asList(front, new BodyPart(10, "other", 5, 1, 1), new BodyPart(11, "hair_back", 22, 1, 1)));
			assertEquals(Arrays.asList(3, 22), set.getBodySetLayers());
			assertSame(front, set.getBodyPart(10));

			set.addColor(0xAA);
			set.addColor(0xBB);
			set.addColor(0xAA);
			// Adding a colour twice keeps one entry, in the order of first addition.
			assertEquals(Arrays.asList(0xAA, 0xBB), set.getAvailableColors());
			assertTrue(set.hasColor(0xBB));
			assertFalse(set.hasColor(0xCC));

			set.setSelectedColor(0xBB);
			// Selecting a colour on the set is expected to give that colour to each of its parts.
			assertEquals(0xBB, front.getSelectedColor());
			assertEquals(0xAA, (int) set.getDefaultColor());
			for (int i = 0; i < 50; i++) {
				set.assignRandomSelectedColor();
				assertTrue(set.getAvailableColors().contains(set.getSelectedColor()));
				// Index 1 is hair_back, because the duplicate id 10 was dropped. Each of the 50
				// random picks must come from the list and reach that part.
				assertEquals((int) set.getSelectedColor(), set.getBodyParts().get(1).getSelectedColor());
			}

			set.toggleFlip();
			set.setFlipped(true);
			// This set starts unflippable, so neither toggleFlip nor setFlipped(true) may flip it
			// or its parts.
			assertFalse(set.isFlipped() || front.isFlipped());
			set.setFlippable(true);
			set.toggleFlip();
			// Once flippable, a single toggle flips the set and its part together.
			assertTrue(set.isFlipped() && front.isFlipped());
		}

		@Test
		public void setIsLoadedOnlyWhenEveryPartHasItsColourCached() {
			BodySet set = new BodySet(1, "hair", 1, "m", false, 0xAA, true);
			// A set with no parts counts as not loaded.
			assertFalse(set.areBodyPartDrawablesLoadedInCache());
			BodyPart a = new BodyPart(10, "a", 3, 1, 1);
			BodyPart b = new BodyPart(11, "b", 22, 1, 1);
			set.addBodyParts(Arrays.asList(a, b));
			set.setSelectedColor(0xAA);
			// Only the key matters: a null drawable under the selected colour counts as cached.
			a.getImageCache().put(0xAA, null);
			b.getImageCache().put(0xBB, null);
			// b is cached only under 0xBB, so the set is not loaded at 0xAA until b gets that
			// colour too.
			assertFalse(set.areBodyPartDrawablesLoadedInCache());
			b.getImageCache().put(0xAA, null);
			assertTrue(set.areBodyPartDrawablesLoadedInCache());
			set.setSelectedColor(0xCC);
			// Changing the selected colour to one that no part has cached makes the set not loaded
			// again.
			assertFalse(set.areBodyPartDrawablesLoadedInCache());
		}

		@Test
		public void typeSelection() {
			BodySetType type = new BodySetType(1, BodySetType.BODY_TYPE_HAIR_FRONT);
			BodySet first = new BodySet(4, "a", 1, "m", false, 0xAA, true);
			BodySet second = new BodySet(7, "b", 1, "m", false, 0xBB, true);
			BodyPart part = new BodyPart(70, "b_part", 3, 7, 1);
			type.addBodySets(Arrays.asList(first, second, new BodySet(7, "dup", 1, "m", false, 0, true)));
			type.addBodyPart(part);
			// The third set repeats id 7, so the type keeps only the first two.
			assertEquals(2, type.getBodySets().size());

			type.setSelectedBodySetId(7);
			assertSame(second, type.getSelectedBodySet());
			assertEquals(1, type.getSelectedBodySetPosId());
			// The part belongs to set 7, so selecting that set gives the part the set's colour
			// 0xBB.
			assertEquals(0xBB, part.getSelectedColor());
			type.setSelectedBodySetId(99);
			// An id that matches no set leaves the selection as it was.
			assertEquals(7, type.getSelectedBodySetId());
			type.setSelectedBodySetId(0);
			assertNull(type.getSelectedBodySet());
			// Id 0 clears the selection: no set, and position -1.
			assertEquals(-1, type.getSelectedBodySetPosId());
		}

		@Test
		public void typeListLookupsSelectionAndDefaults() {
			BodySetType hair = new BodySetType(1, BodySetType.BODY_TYPE_HAIR_FRONT);
			BodySetType face = new BodySetType(2, BodySetType.BODY_TYPE_FACE);
			BodySetTypeList list = new BodySetTypeList(Arrays.asList(hair, face));
			BodySet spiky = new BodySet(5, "spiky", 1, "m", false, 0xAA, true);
			BodySet round = new BodySet(5, "round", 2, "m", false, 0xCC, true);
			// The set with id 8 matches neither type, so it is expected to be left out.
			list.addBodySets(Arrays.asList(spiky, round, new BodySet(8, "lost", 9, "m", false, 0, true)));
			BodyPart part = new BodyPart(50, "round_part", 10, 5, 2);
			list.addBodyParts(Arrays.asList(part, new BodyPart(51, "lost", 10, 6, 2)));

			assertSame(face, list.getBodySetType(2));
			assertSame(round, list.getBodySet(5, 2));
			// Id 5 exists in two types. Without a type id, the lookup returns the first one,
			// spiky.
			assertSame(spiky, list.getBodySet(5));
			assertSame(part, list.getBodyPart(50));
			// Part 51 names set 6, which does not exist, so the part is never stored.
			assertNull(list.getBodyPart(51));

			final List<String> asked = new ArrayList<String>();
			list.setBodySetTypeManagerInterface(new BodySetTypeManagerInterface() {
				public void updateBodySetColorList(int typeId, int setId) {
					asked.add("colours " + typeId + "/" + setId);
				}

				public void updateBodySetPartList(int typeId, int setId) {
					asked.add("parts " + typeId + "/" + setId);
				}
			});
			list.setSelectedBodySetId(2, 5);
			// Selecting a known set asks the listener to update colours and then parts, passing
			// the type and set ids.
			assertEquals(Arrays.asList("colours 2/5", "parts 2/5"), asked);
			assertEquals(5, face.getSelectedBodySetId());
			list.setSelectedBodySetId(2, 6);
			list.setSelectedBodySetId(2, 0);
			// Neither the unknown set 6 nor the clearing 0 triggers a listener call, though 0
			// still clears the selection.
			assertEquals(2, asked.size());
			assertEquals(0, face.getSelectedBodySetId());

			round.setSelectedColor(0xDD);
			spiky.setSelectedColor(0xEE);
			list.setDefaultColors();
			// setDefaultColors puts each set back to its default colour, and round's part follows
			// with 0xCC.
			assertEquals(Arrays.asList(0xAA, 0xCC, 0xCC), Arrays.asList(spiky.getSelectedColor(), round.getSelectedColor(), part.getSelectedColor()));
		}

		@Test
		public void partRenderMapsByIconColour() {
			BodyPart part = new BodyPart(1, "p", 3, 1, 1);
			// Render colours are grouped by the first argument. The second is the key and the
			// third the value.
			part.addRenderColors(0xAA, 0x01222222, 0x111111);
			part.addRenderColors(0xAA, 0x01333333, 0x222222);
			part.addRenderColors(0xAA, 0x01222222, 0x333333);
			part.addRenderColors(0xBB, 0x01222222, 0x444444);
			assertEquals(2, part.getRenderingMap(0xAA).size());
			// The third call reuses the key 0x01222222, so its value replaces the first one and
			// the map stays at size 2.
			assertEquals(0x333333, (int) part.getRenderingMap(0xAA).get(0x01222222));
			assertEquals(Collections.singletonMap(0x01222222, 0x444444), part.getRenderingMap(0xBB));
			// An icon colour with no render colours gives null, not an empty map.
			assertNull(part.getRenderingMap(0xCC));
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Cache {

		@Test
		public void clearCacheRecyclesAndDropsOnlyThatColour() {
			BodyPart part = new BodyPart(1, "p", 3, 1, 1);
			Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			Bitmap blue = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			part.getImageCache().put(0xAA, new BitmapDrawable(red));
			part.getImageCache().put(0xBB, new BitmapDrawable(blue));
			// Clearing 0xCC, which is not cached, does nothing.
			part.clearCache(0xAA);
			part.clearCache(0xCC);
			assertTrue(red.isRecycled());
			assertFalse(blue.isRecycled());
			// Only the cleared colour's bitmap is recycled and its key removed. 0xBB's entry is
			// kept.
			assertEquals(Collections.singleton(0xBB), part.getImageCache().keySet());
		}

		// layers 11 and 23 have no image area: a part there draws nothing, and nothing fails
		@Test
		public void aPartOnAZeroSizedLayerCachesNothing() {
			Context context = RuntimeEnvironment.getApplication();
			BodyPart part = new BodyPart(1, "hat_band", BodyPart.LAYER_HEADGEAR_MIDDLE, 700, 8);
			part.buildAndLoadDrawable(context, context.getResources(), context.getPackageName(), 1f);
			// Loading on this layer leaves nothing in the cache and throws nothing.
			assertFalse(part.isDrawableLoadedInCache());
		}
	}
}

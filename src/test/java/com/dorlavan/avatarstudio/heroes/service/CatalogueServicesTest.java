/*
 * Tests of BodySetTypeManager, BodySetManager and BodyPartManager against the bundled database,
 * which each test creates and opens, and which is closed after every test. Expected values come
 * from the ORDER list of type names and the per-gender MALE and FEMALE tables of type and set ids.
 * The first test also checks that the resource names built from catalogue names resolve. The other
 * tests check the type trees with their sets, parts and colours, and the query order of the set
 * and part lookups.
 */
package com.dorlavan.avatarstudio.heroes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.BodySetType;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The catalogue queries, through the bundled database and the managers.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueServicesTest {

	// The type names by `ordering`: CreateActivity3 zooms by these positions
	private static final List<String> ORDER = Arrays.asList("hair_front", "face", "eyebrows", "eyes",
			"nose", "mouth", "features", "hair_back", "clothing_top", "clothing_bottom", "bodysuit", "hat",
			"accessories", "bodysuit_details", "jacket", "belt", "gloves", "shoes", "logo", "background", "cape");
	// {type id, set ids...} as CreateActivity3 names them for each gender
	private static final int[][] MALE = {{1, 1, 2, 3, 4, 5}, {2, 11, 13}, {3, 70, 71}, {4, 89, 91},
			{5, 120, 121, 123}, {6, 140, 141, 142}, {7, 149, 150}, {8, 700}, {9, 210}, {10, 344, 345, 347, 689, 690},
			{11, 404, 407}, {14, 692}, {15, 271, 273}, {16, 694}, {17, 695}, {18, 696}, {19, 697}, {20, 581, 582}, {21, 698}};
	/**
	 * Laid out like MALE: the first entry of each row is a type id and the rest are set ids. Types
	 * 12 and 13 appear in neither table.
	 */
	private static final int[][] FEMALE = {{1, 6, 7, 8, 9, 10}, {2, 30, 31, 33}, {3, 71, 72, 73}, {4, 89, 91},
			{5, 120, 121, 123}, {6, 140, 141, 142}, {7, 149, 150}, {8, 700}, {9, 210}, {10, 364, 365, 368, 379, 691},
			{11, 384, 385, 386, 387}, {14, 251}, {15, 291, 292, 293}, {16, 694}, {17, 695}, {18, 696}, {19, 697},
			{20, 581, 582}, {21, 698}};

	/**
	 * Created fresh in open() for each test and closed in close().
	 */
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;

	@Before
	public void open() {
		mDatabaseManager = new DatabaseManager(RuntimeEnvironment.getApplication());
		// The database must be created before open() can return it.
		mDatabaseManager.createDatabase();
		mDb = mDatabaseManager.open();
	}

	@After
	public void close() {
		mDatabaseManager.close();
	}

	@Test
	public void bothCataloguesLoadAllTypesInOrderWithTheNamedSetsAndTheirArt() {
		BodySetTypeManager manager = new BodySetTypeManager(mDb);
		for (String gender : new String[]{"m", "f"}) {
			// Only types that have sets for this gender, as the size check below requires.
			BodySetTypeList list = manager.getBodySetTypeListWithBodySetsOnly(gender);
			List<BodySetType> types = list.getBodySetTypes();
			List<String> names = new ArrayList<String>();
			for (BodySetType type : types) {
				names.add(type.getBodySetTypeName());
				assertTrue(type.getBodySets().size() > 0);
				for (BodySet set : type.getBodySets()) {
					// Each set in a list is either shared, with gender "x", or belongs to the
					// gender asked for.
					assertTrue(set.getGender().equals("x") || set.getGender().equals(gender));
				}
			}
			assertEquals(ORDER, names);
			// Position 19 is "background", which has type id 20.
			assertEquals(20, types.get(19).getBodySetTypeId());
			assertTrue(types.get(0).getBodySets().size() > 10);
			for (int[] named : gender.equals("m") ? MALE : FEMALE) {
				for (int i = 1; i < named.length; i++) {
					// getBodySet is called with the set id first and the type id second, the type
					// id taken from named[0].
					assertNotNull(gender + " set " + named[i], list.getBodySet(named[i], named[0]));
				}
			}
		}
		// Every part has its raw SVG (backgrounds other than 621/622: a drawable), every set and
		// type its icons
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// The complete "x" tree, used for the resource checks.
		for (BodySetType type : manager.getCompleteBodySetTypes("x")) {
			// getIdentifier returns 0 when no resource has the name, so nonzero means the icon
			// exists.
			assertTrue(res.getIdentifier("type_" + type.getBodySetTypeName() + "_normal", "drawable", pkg) != 0);
			assertTrue(res.getIdentifier("type_" + type.getBodySetTypeName() + "_pressed", "drawable", pkg) != 0);
			for (BodySet set : type.getBodySets()) {
				assertTrue(res.getIdentifier("body_icn_" + set.getBodySetName(), "drawable", pkg) != 0);
				for (BodyPart part : set.getBodyParts()) {
					// Background parts (type 20), except parts 621 and 622, are drawables, and
					// every other part is raw.
					boolean drawable = part.getBodySetTypeId() == 20 && part.getBodyPartId() != 621
							&& part.getBodyPartId() != 622;
					assertTrue(part.getBodyPartName(), res.getIdentifier(part.getBodyPartName(),
							drawable ? "drawable" : "raw", pkg) != 0);
					if (drawable) {
						// Drawable backgrounds also need a drawable named after their set.
						assertTrue(res.getIdentifier(set.getBodySetName(), "drawable", pkg) != 0);
					}
				}
			}
		}
	}

	@Test
	public void typeTreesCarrySetsPartsAndColours() {
		BodySetTypeManager manager = new BodySetTypeManager(mDb);
		assertEquals(ORDER.size(), manager.getBodySetTypes().size());
		assertEquals("background", manager.getBodySetType(20).getBodySetTypeName());

		// Full: only types with sets, by type id; complete: every type, by ordering
		List<BodySetType> full = manager.getFullBodySetTypeList("f").getBodySetTypes();
		// The full list runs by type id, from 1 up to 21.
		assertEquals(1, full.get(0).getBodySetTypeId());
		assertEquals(21, full.get(full.size() - 1).getBodySetTypeId());
		List<BodySetType> complete = manager.getCompleteBodySetTypeList("m").getBodySetTypes();
		// The complete list runs by ordering, where "face" comes second.
		assertEquals("face", complete.get(1).getBodySetTypeName());
		for (BodySetType type : complete) {
			for (BodySet set : type.getBodySets()) {
				assertTrue(set.getAvailableColors().contains(set.getDefaultColor()));
				for (BodyPart part : set.getBodyParts()) {
					assertTrue(part.getLayer() != 11 && part.getLayer() != 23);
					for (int color : set.getAvailableColors()) {
						// Every available colour of a set must give a rendering map for each of
						// its parts.
						assertNotNull(part.getRenderingMap(color));
					}
				}
			}
		}
		// Index 10 is "bodysuit" in ORDER.
		BodySet suit = complete.get(10).getBodySets().get(0);
		assertEquals(Arrays.asList(18, 19), suit.getBodySetLayers());
		// Index 0 is "hair_front", and set 1 is looked up within it.
		BodySet hair = complete.get(0).getBodySet(1);
		assertEquals(Arrays.asList(3, 22), hair.getBodySetLayers());
		assertEquals(6, hair.getAvailableColors().size());
		// For colour 0x3366CC, the map has one entry whose value is that colour.
		assertEquals(Collections.singletonMap(0x01222222, 0x3366CC), hair.getBodyParts().get(0).getRenderingMap(0x3366CC));
	}

	@Test
	public void setsPalettesAndParts() {
		BodySetManager sets = new BodySetManager(mDb);
		assertEquals(Arrays.asList(344, 345, 347, 689, 690), ids(sets.getBodySets(10, "m")));
		assertEquals(Arrays.asList(364, 365, 368, 379, 691), ids(sets.getBodySets(10, "f")));
		// Asking for gender "x" returns ten sets of type 10.
		assertEquals(10, sets.getBodySets(10, "x").size());
		// The palette of set 11 comes back as a list in this order.
		assertEquals(Arrays.asList(0xFFCC99, 0xFFDDBB, 0xCC9966, 0x996633, 0x66CC66), sets.getBodySetColorPalette(11));
		BodySet sky = sets.getBodySet(581);
		assertEquals(20, sky.getBodySetTypeId());
		assertEquals(0x66CCFF, (int) sky.getDefaultColor());
		assertEquals(3, sky.getAvailableColors().size());

		BodyPartManager parts = new BodyPartManager(mDb);
		List<BodyPart> hair = parts.getBodyParts(1);
		assertEquals("hair_spiky_front", hair.get(0).getBodyPartName());
		assertEquals(22, hair.get(1).getLayer());
		// The parts come back in the order the query returns them, not in the order of the list
		// passed in.
		assertEquals(Arrays.asList(621, 1), partIds(parts.getBodyParts(Arrays.asList(1, 621))));
		assertEquals(Arrays.asList(2, 34, 33, 1), partIds(parts.getBodyPartsFromBodySetList(Arrays.asList(11, 1))));
		// An empty list of sets gives an empty result.
		assertEquals(0, parts.getBodyPartsFromBodySetList(new ArrayList<Integer>()).size());
		BodyPart sky1 = parts.getBodyPart(621);
		assertEquals("bg_sky", sky1.getBodyPartName());
		assertEquals(581, sky1.getBodySetId());
		assertEquals(24, sky1.getLayer());
	}

	/**
	 * Keeps the order of the sets, so the list comparisons also check the query order.
	 */
	private static List<Integer> ids(List<BodySet> sets) {
		List<Integer> ids = new ArrayList<Integer>();
		for (BodySet set : sets) {
			ids.add(set.getBodySetId());
		}
		return ids;
	}

	/**
	 * Keeps the order of the parts, as ids() does for sets.
	 */
	private static List<Integer> partIds(List<BodyPart> parts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (BodyPart part : parts) {
			ids.add(part.getBodyPartId());
		}
		return ids;
	}
}

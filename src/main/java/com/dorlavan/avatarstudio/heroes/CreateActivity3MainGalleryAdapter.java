package com.dorlavan.avatarstudio.heroes;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlavan.avatarstudio.domain.BodySetType;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;

/**
 * Each gallery page shows up to five body set types. Page n covers types 5n to 5n+4.
 */
public class CreateActivity3MainGalleryAdapter extends BaseAdapter {
	private String mPackageName;
	private LayoutInflater mInflater;
	private Resources mResources;
	private BodySetTypeList mBodySetTypeList;
	/**
	 * This is an index into the full type list, not a page position. That type is drawn with its
	 * pressed icon.
	 */
	private int mSelectedBodyTypePosId;

	private class ViewHolder {
		int[] imageViewResIds;
		ImageView[] imageViewArr;

		public ViewHolder() {
			this.imageViewResIds = new int[5];
			this.imageViewArr = new ImageView[5];
		}
	}

	public CreateActivity3MainGalleryAdapter(Context context, BodySetTypeList bodySetTypeList,
			int selectedBodyTypePosId) {
		this.mResources = context.getResources();
		this.mPackageName = context.getPackageName();
		this.mInflater = LayoutInflater.from(context);
		this.mBodySetTypeList = bodySetTypeList;
		this.mSelectedBodyTypePosId = selectedBodyTypePosId;
	}

	/**
	 * For example, 12 types give ceil(12/5) = 3 pages, and the last page holds two types.
	 */
	public int getCount() {
		// Each gallery item holds up to 5 body set types
		int numGalleryItems = (int) Math.ceil((double) mBodySetTypeList
				.getBodySetTypes().size()
				/ 5.0);
		return numGalleryItems;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The {@code position} in getView() corresponds to the position of the
	 * gallery row/index, not to the position (index) for the listview.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First create the gallery items for the parent view.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.create_gallery_items_main, null);
			holder = new ViewHolder();
			// Ids create3MainGalleryButton1..5 are resolved once per inflated view and kept in the
			// holder, so recycled views skip the name lookups.
			for (int i = 0; i < 5; i++) {
				int res_id = mResources.getIdentifier(
						"create3MainGalleryButton"
								+ (i + 1), "id",
						mPackageName);
				holder.imageViewResIds[i] = res_id;
				holder.imageViewArr[i] = (ImageView) convertView
						.findViewById(res_id);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For each parent view, create the individual buttons based on
		// the position of the button
		// for tracking the respective position.
		int total = mBodySetTypeList.getBodySetTypes().size();
		for (int i = 0; i < 5; i++) {
			// 5 * 0 + 0 = 0 to 4 = 0, 5 * 1 + 0 = 5 to 9 = 1
			int pos = (position
					* 5 + i);

			// Slots past the last type get no image. With 12 types, slots 2 to 4 of page 2 are
			// empty, also on a recycled page.
			if (pos + 1 > total) {
				pos = -1;
			}

			if (pos != -1) {
				BodySetType b = mBodySetTypeList.getBodySetTypes().get(pos);
				String typeName = b.getBodySetTypeName();
				
				// Icons are found by name, type_<name>_normal and type_<name>_pressed. A missing
				// drawable gives id 0.
				int normal_res_id = mResources.getIdentifier(
						"type_"
								+ typeName
								+ "_normal",
						"drawable", mPackageName);
				int pressed_res_id = mResources.getIdentifier(
						"type_"
								+ typeName
								+ "_pressed",
						"drawable", mPackageName);
				int iconRes = (mSelectedBodyTypePosId == pos) ? pressed_res_id
						: normal_res_id;

				holder.imageViewArr[i].setImageResource(iconRes);
			} else {
				holder.imageViewArr[i].setImageDrawable(null);
			}
		}

		return convertView;
	}
}

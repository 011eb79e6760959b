package com.dorlavan.avatarstudio.heroes;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.avatarstudio.domain.BodySet;

import java.util.ArrayList;
import java.util.List;

/**
 * Each gallery page shows up to ten body sets. Every slot has a background, an icon and a lock
 * mask for unavailable sets.
 */
public class CreateActivity3SubGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BodySet> mBodySetList;
	/**
	 * This is an index into the full body set list. -1 selects nothing.
	 */
	private int mSelectedBodySetPosId;

	private class ViewHolder {
		ImageView[] imageViewArr;
		ImageView[] bgViewArr;
		ImageView[] maskArr;

		public ViewHolder() {
			this.imageViewArr = new ImageView[10];
			this.bgViewArr = new ImageView[10];
			this.maskArr = new ImageView[10];
		}
	}

	public CreateActivity3SubGalleryAdapter(Context context,
			List<BodySet> bodySetList, int selectedBodySetPosId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		try {
			this.mBodySetList = bodySetList;
			this.mSelectedBodySetPosId = selectedBodySetPosId;
		} catch (NullPointerException e) {
			this.mBodySetList = new ArrayList<BodySet>();
			this.mSelectedBodySetPosId = -1;
		}
	}

	public int getCount() {
		// Each gallery item holds up to 10 body sets
		int numGalleryItems = 0;
		// A null list counts as zero pages. For example, 23 sets give ceil(23/10) = 3 pages.
		try {
			numGalleryItems = (int) Math.ceil((double) mBodySetList
					.size()
					/ 10.0);
		} catch (NullPointerException e) {
		}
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
			convertView = mInflater.inflate(R.layout.create_gallery_items_sub,
					null);
			holder = new ViewHolder();
			// Each slot is a RelativeLayout named create3SubGalleryButton1..10 that holds the
			// image, background and mask views. The layout must provide all ten.
			for (int i = 1; i <= 10; i++) {
				int res = mContext
						.getResources()
						.getIdentifier(
								"create3SubGalleryButton"
										+ i,
								"id",
								mContext.getPackageName());
				RelativeLayout r = (RelativeLayout) convertView
						.findViewById(res);
				holder.imageViewArr[i - 1] = (ImageView) r
						.findViewById(R.id.create3SubGalleryButtonImage);
				holder.bgViewArr[i - 1] = (ImageView) r
						.findViewById(R.id.create3SubGalleryButtonBg);
				holder.maskArr[i - 1] = (ImageView) r
						.findViewById(R.id.create3SubGalleryButtonMask);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Make sure that the mBodySetList is not null
		if (mBodySetList != null) {
			// For each parent view, create the individual buttons based on
			// the position of the button
			// for tracking the respective position.
			int total = mBodySetList.size();
			for (int i = 0; i < 10; i++) {
				// 10 * 0 + 0 = 0 to 9 = 0, 10 * 1 + 0 = 10 to 19 = 1
				int pos = (position
						* 10 + i);

				// For example, with 23 sets page 2 covers sets 20 to 22, and slots 3 to 9 are
				// treated as empty.
				if (pos + 1 > total) {
					pos = -1;
				}
				
				if (pos != -1) {
					BodySet bodySet = mBodySetList.get(pos);
					String bodySetName = bodySet.getBodySetName();

					// If this bodyset is currently selected, display a different
					// background theme
					if (mSelectedBodySetPosId == pos) {
						holder.bgViewArr[i]
								.setImageResource(R.drawable.create3_sub_gallery_bg_pressed);
					} else {
						holder.bgViewArr[i]
								.setImageResource(R.drawable.create3_sub_gallery_bg_normal);
					}

					// Make sure the body part is valid
					try {
						// getIdentifier() is expensive!
						int res_id = mContext
								.getResources()
								.getIdentifier(
										"body_icn_"
												+ bodySetName,
										"drawable",
										mContext.getPackageName());
						holder.imageViewArr[i].setImageResource(res_id);
						// getIdentifier returns 0 when body_icn_<name> does not exist. In that
						// case only a warning is logged.
						if (res_id == 0) {
							Log.w("SubGallery",
									"icon image not found: "
											+ bodySet.getBodySetName());
						}
						
					} catch (Resources.NotFoundException e) {
						Log.w("SubGallery", "icon image not found: "
								+ bodySet.getBodySetName());
					}
										
					// If this bodySet is not available, show it as locked
					if (bodySet.isAvailable() == false) {
						holder.maskArr[i]
								.setImageResource(R.drawable.lock);
					} else {
						holder.maskArr[i]
								.setImageDrawable(null);
					}

				} else {
					// No body set exists for this slot: a recycled page's images are cleared too
					holder.bgViewArr[i].setBackgroundDrawable(null);
					holder.bgViewArr[i].setImageDrawable(null);
					holder.imageViewArr[i].setImageDrawable(null);
					holder.maskArr[i].setImageDrawable(null);
				}
			}
		}
		
		return convertView;
	}
}

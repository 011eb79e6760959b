package com.dorlavan.avatarstudio.customviews;

import android.view.View;
import android.widget.Adapter;

/**
 * What the galleries' listeners see of a gallery: AdapterView's callbacks, taking a SuperGallery.
 */
public interface SuperAdapterView<T extends Adapter> {

	int getCount();

	public interface OnItemClickListener {
		void onItemClick(SuperAdapterView<?> superAdapterView, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(SuperAdapterView<?> superAdapterView, View view, int position, long id);

		void onNothingSelected(SuperAdapterView<?> superAdapterView);
	}
}

package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies the behaviour of the color palette featured on the CreateActivity3
 * class.
 * 
 */
public class CreateActivity3ColorPalette {
	/**
	 * Starts hidden, matching the setHidden(true) call at the end of the constructor.
	 */
	private boolean mHidden = true;
	private Context mContext;
	private LinearLayout mColorPaletteView;
	private CreateActivity3ColorPaletteInterface mColorPaletteInterface;
	private List<ColorButton> mColorButtonList;

	/**
	 * A single button on the color palette, holding its color and selection
	 * state.
	 */
	public class ColorButton {
		private int position;
		private boolean selected;
		private int iconColor;
		private RelativeLayout bgView;
		private ImageView colorView;

		public ColorButton(RelativeLayout containerView, int position) {
			this.bgView = containerView;
			this.position = position;
			this.colorView = (ImageView) containerView.findViewById(
					R.id.create3ColorButtonImage);
			this.selected = false;
			// -1 marks a button that has no color. clear() restores it.
			this.iconColor = -1;
		}

		/**
		 * iconColor must be a plain RGB value from 0x000000 to 0xFFFFFF. Adding 0xFF000000
		 * supplies the full alpha, so 0x336699 becomes 0xFF336699. A value that already has alpha
		 * bits would carry into a different color.
		 */
		public void setColor(int iconColor, boolean selected) {
			this.selected = selected;
			this.iconColor = iconColor;

			// Update the UI as well
			if (selected) {
				this.bgView.setBackgroundResource(
						R.drawable.create3_color_button_bg_pressed);
			} else {
				this.bgView.setBackgroundResource(
						R.drawable.create3_color_button_bg_normal);
			}

			// Add a fully opaque alpha to the RGB color
			this.colorView.setBackgroundColor(0xFF000000 + iconColor);
		}

		public void clear() {
			this.selected = false;
			this.iconColor = -1;

			// Removing both backgrounds and the click listener leaves an empty slot with no frame,
			// no swatch and nothing to press.
			this.bgView.setBackgroundDrawable(null);
			this.colorView.setBackgroundDrawable(null);
			this.bgView.setOnClickListener(null);
		}

		public RelativeLayout getBgView() {
			return this.bgView;
		}

		public boolean isSelected() {
			return this.selected;
		}

		public int getIconColor() {
			return this.iconColor;
		}

		public int getPosition() {
			return this.position;
		}
	}

	/**
	 * Matches the pressed view by id. Ids create3Color1..16 are distinct, so at most one button
	 * reports its RGB value, without alpha.
	 */
	public class ColorButtonOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			for (ColorButton button : mColorButtonList) {
				if (button.getBgView().getId() == v.getId()) {
					int iconColor = button.getIconColor();
					mColorPaletteInterface.colorButtonPressed(iconColor);
				}
			}
		}
	}

	/**
	 * Initialize the color palette here. Use an {@code ArrayList} to store the
	 * individual {@code RelativeLayout} reference and modify their individual
	 * states from this class.
	 * 
	 * @param context
	 * @param colorPaletteInterface
	 */
	public CreateActivity3ColorPalette(Context context,
			CreateActivity3ColorPaletteInterface colorPaletteInterface) {
		mContext = context;
		mColorPaletteView = (LinearLayout) ((Activity) context)
				.findViewById(R.id.create3ColorBar);

		// Initialize the button list
		mColorButtonList = new ArrayList<ColorButton>();
		// Ids are resolved by name, create3Color1 to create3Color16. The layout must define all
		// sixteen, or the ColorButton constructor fails on a null view.
		for (int i = 1; i <= 16; i++) {
			int res_id = mContext.getResources().getIdentifier(
					"create3Color" + i, "id",
					mContext.getPackageName());
			RelativeLayout buttonView = (RelativeLayout) ((Activity) context)
					.findViewById(res_id);
			ColorButton button = new ColorButton(buttonView, i);
			mColorButtonList.add(button);
		}

		mColorPaletteInterface = colorPaletteInterface;

		// Set the default hidden order
		setHidden(true);
	}

	public void refreshPalette(List<Integer> colorList, int selectedIconColor) {
		// Clearing all sixteen buttons first means colors from an earlier list never remain.
		clearPalette();

		// With zero or one color there is nothing to choose, so the palette stays hidden.
		if (colorList == null || colorList.size() <= 1) {
			setHidden(true);
			return;
		}

		// Update the color palette for each colorButton
		if (colorList != null) {
			// Only the first sixteen colors are shown. Every color equal to selectedIconColor is
			// highlighted, so duplicates highlight together.
			for (int i = 0; i < 16; i++) {
				if (i < colorList.size()) {
					int iconColor = colorList.get(i);
					boolean isSelected = iconColor == selectedIconColor;

					ColorButton button = mColorButtonList.get(i);
					button.setColor(iconColor, isSelected);
					button.getBgView().setOnClickListener(
							new ColorButtonOnClickListener());
				}
			}
		}

		setHidden(false);
		return;
	}

	public void clearPalette() {
		for (ColorButton colorButton : mColorButtonList) {
			colorButton.clear();
		}
	}

	public boolean isHidden() {
		return mHidden;
	}

	public void setHidden(boolean state) {
		mHidden = state;
		if (state == true) {
			// INVISIBLE keeps the palette's layout space, so nearby views do not shift when it
			// toggles.
			mColorPaletteView
					.setVisibility(View.INVISIBLE);
		} else {
			mColorPaletteView
					.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Home screen showing the contacts, newest id first, as pages of five in a horizontally swiped
 * SuperGalleryMain, with buttons that open the create flow and the full gallery. Each onResume
 * runs LoadMainGalleryTask, which queries in the background and then sets a fresh
 * MainGalleryAdapter; an empty result is padded with a placeholder contact of id 0 so one blank
 * page still shows. A click on a page reads the last touch point, maps it through dp-based boxes
 * to one of five slots, and opens ProfileActivity for the contact at page * 5 + slot unless its id
 * is 0. When a child screen reports a clearance level at or below 1000, this screen finishes.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlavan.avatarstudio.customviews.SuperAdapterView;
import com.dorlavan.avatarstudio.customviews.SuperGalleryMain;
import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;

import java.util.List;

public class MainActivity extends LicenseCheckActivity  {
	private Context mContext;
	
	// gallery
	private SuperGalleryMain mMainGallery;
	private ImageView mMainGalleryLeftArrow;
	private ImageView mMainGalleryRightArrow;
	private Resources mResources;
	/**
	 * Screen density, used by dpToPx to scale the slot hit boxes.
	 */
	private float mScale;
	/**
	 * Used with getIdentifier to resolve the five slot view ids by name.
	 */
	private String mPackageName;
	
	// gallery contents
	private LoadMainGalleryTask mLoadMainGalleryTask;
	/**
	 * Filled on the background thread and read on the UI thread by the adapter and the click
	 * listener; index = page * 5 + slot.
	 */
	private List<Contact> mContactList;
	
	// DB related
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;
	private ContactManager mContactManager;
	
	// to carry over to prev activity
	private int mActivityClearanceLevel = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        
		mContext = this;
		mResources = getResources();
		mPackageName = getPackageName();
		mScale = mResources.getDisplayMetrics().density;
		
		// initialize database manager and open connection
        mDatabaseManager = new DatabaseManager(this);
        mDb = mDatabaseManager.open();
        mContactManager = new ContactManager(mDb);
        
        // custom gallery
        mMainGallery = (SuperGalleryMain) findViewById(R.id.mainGallery);
        mMainGalleryLeftArrow = (ImageView) findViewById(R.id.mainGalleryLeft);
        mMainGalleryRightArrow = (ImageView) findViewById(R.id.mainGalleryRight);
        mMainGallery.setOnItemClickListener(new MainGalleryOnItemClickListener());
        mMainGallery.setOnItemSelectedListener(new MainGalleryOnItemSelectedListener());
        
		// buttons
        Button createButton = (Button) findViewById(R.id.mainCreateButton);
        createButton.setOnClickListener(new CreateOnClickListener());
        
        Button galleryButton = (Button) findViewById(R.id.mainGalleryButton);
        galleryButton.setOnClickListener(new GalleryOnClickListener());
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // A new task each time, so returning from create or profile screens shows current data.
        mLoadMainGalleryTask = new LoadMainGalleryTask();
        mLoadMainGalleryTask.execute();
    }
	
	/**
	 * Maps the gallery's last touch point to a slot from 0 to 4 by testing fixed boxes in dp, or
	 * returns -1 for a point in no box. Slot 0 is the tall left box, 1 the wide top-right box, 2
	 * and 3 the two squares under it, 4 the bottom strip. Boxes are tested in order, so where
	 * ranges overlap, such as y between 185 and 190 dp with x between 100 and 190 dp, the earlier
	 * slot wins.
	 */
	private int getGalleryPagePosId() {
		int xCoord = mMainGallery.getTouchX();
		int yCoord = mMainGallery.getTouchY();
		
		int ret = -1;
		
		if(xCoord >= dpToPx(5) && xCoord <= dpToPx(95) && yCoord >= dpToPx(5) && yCoord <= dpToPx(180)) {
			ret = 0;
		}
		else if(xCoord >= dpToPx(100) && xCoord <= dpToPx(285) && yCoord >= dpToPx(5) && yCoord <= dpToPx(90)) {
			ret = 1;
		}
		else if(xCoord >= dpToPx(100) && xCoord <= dpToPx(190) && yCoord >= dpToPx(95) && yCoord <= dpToPx(190)) {
			ret = 2;
		}
		else if(xCoord >= dpToPx(195) && xCoord <= dpToPx(285) && yCoord >= dpToPx(95) && yCoord <= dpToPx(190)) {
			ret = 3;
		}
		else if(xCoord >= dpToPx(5) && xCoord <= dpToPx(285) && yCoord >= dpToPx(185) && yCoord <= dpToPx(285)) {
			ret = 4;
		}
		
		return ret;
	}
	
	private void openProfile(int contactId){
		// Id 0 belongs only to the placeholder contact, which has no profile.
		if(contactId != 0) {
			Intent i = new Intent(this, ProfileActivity.class);
			i.putExtra("contactId", contactId);
			startActivityForResult(i,0);
			AnimHelper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
		}		
	}
	
	private int dpToPx(int dp){
		// Adding 0.5 before truncation rounds to the nearest pixel. Example: density 1.5 and 5 dp
		// give 7.5 + 0.5 = 8 px.
		int px = (int) (dp * mScale + 0.5f);
		return px;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // cancelled first, so a query that fails on the closed database is dropped with the task
	    mLoadMainGalleryTask.cancel(true);
	    mDb.close(); // close database connection
	    mMainGallery.destroyDrawingCache();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack(mActivityClearanceLevel);
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	private void onBack(int clearanceLevelCarryOver) {
		// pass along the clearance level
		Intent i = new Intent();
	    Bundle bundle = new Bundle();
	    bundle.putInt("mActivityClearanceLevel", clearanceLevelCarryOver); 
	    i.putExtras(bundle); 

		// finish and return to parent
	    if(getParent() == null) {
	    	setResult(Activity.RESULT_OK, i);
	    }
	    else {
	    	getParent().setResult(Activity.RESULT_OK, i);
	    }
				
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		AnimHelper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
		
		// if passed some info from the last activity
		if(intent != null) {
			// get the clearance level reported back
			int resultClearance = intent.getExtras().getInt("mActivityClearanceLevel");
			
			// Finishes directly instead of through onBack, so no result or clearance level is
			// passed further back from this screen.
			if(resultClearance <= mActivityClearanceLevel) {
				// finish and return to parent
				finish();
			}
		}
	}
	
	// ================ INNER CLASSES ================
	private class GalleryOnClickListener implements OnClickListener {
		public void onClick(View arg0) {
			Intent i = new Intent(mContext, GalleryActivity.class);
			startActivityForResult(i,0);
			AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	private class CreateOnClickListener implements OnClickListener {
		public void onClick(View arg0) {
			Intent i = new Intent(mContext, CreateActivity1.class);
			startActivityForResult(i,0);
			AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	private class LoadMainGalleryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			// Highest contact id first.
			mContactList = mContactManager.getActiveContactsOrderByIdDesc();
			if(mContactList.size() == 0) {
				// Placeholder with id 0 gives getCount a value of 1, so one blank page renders;
				// the click listener and openProfile both ignore id 0.
				mContactList.add(new Contact(0, "", "", "m", true, "", "", ""));
			}
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A new adapter per load, so the page count follows the freshly loaded list.
			mMainGallery.setAdapter(new MainGalleryAdapter(mContext));
		}
	}
	
	private class MainGalleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MainGalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
		
		@Override
		public int getCount() {
			// Five contacts per page, rounded up. Example: 7 contacts give ceil(1.4) = 2 pages.
			return (int) Math.ceil(mContactList.size() / 5.0);
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder {
            /**
             * Holds the five slot views of one page so recycled pages skip the lookups.
             */
            int[] imageViewResIds = new int[5];
            ImageView[] imageViewArr = new ImageView[5];
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int i;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.main_gallery_items, null);
	            
	            // build view
	            holder = new ViewHolder();
	            
	            for(i = 1; i <= 5; i++) {
	            	// get string id
	            	int res = mResources.getIdentifier("mainGalleryImage" + i, "id", mPackageName);
	            	holder.imageViewResIds[i - 1] = res;
	            	
	            	// get view
	            	holder.imageViewArr[i - 1] = (ImageView)convertView.findViewById(res);
	            }
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        int total = mContactList.size();
	        
	        for(i = 0; i < 5; i++) {
	            // Flat index of the contact for this slot. Example: with 7 contacts, page 1 slots
	            // 2 to 4 give indexes 7 to 9, which are past the end and become -1.
	            int pos = (position * 5) + i;
	            
	            // only add if I can get a contact
	            if(pos + 1 > total) {
	                pos = -1;
	            }
	            
	            if(pos != -1) {
	                Contact c = mContactList.get(pos);
	                
	                // The slot number passed in runs from 1 to 5, not from 0.
	                BitmapDrawable bmd = c.getResizedCroppedVersion(mContext, i + 1);
	                if(bmd != null) {
	                	holder.imageViewArr[i].setImageDrawable(bmd);
	                }
	                else {
		                // When no drawable comes back, the slot shows the same per-slot empty box
		                // as a slot without a contact.
		                if(i == 0) {
		                	holder.imageViewArr[i].setImageResource(R.drawable.main_box1_no);
		                }
		                else if(i == 1) {
		                	holder.imageViewArr[i].setImageResource(R.drawable.main_box2_no);
		                }
		                else if(i == 2) {
		                    holder.imageViewArr[i].setImageResource(R.drawable.main_box3_no);
		                }
		                else if(i == 3) {
		                    holder.imageViewArr[i].setImageResource(R.drawable.main_box4_no);
		                }
		                else {
		                    holder.imageViewArr[i].setImageResource(R.drawable.main_box5_no);
		                }
	                }
	            }
	            else {
	            	if(i == 0) {
	                	holder.imageViewArr[i].setImageResource(R.drawable.main_box1_no);
	                }
	                else if(i == 1) {
	                	holder.imageViewArr[i].setImageResource(R.drawable.main_box2_no);
	                }
	                else if(i == 2) {
	                    holder.imageViewArr[i].setImageResource(R.drawable.main_box3_no);
	                }
	                else if(i == 3) {
	                    holder.imageViewArr[i].setImageResource(R.drawable.main_box4_no);
	                }
	                else {
	                    holder.imageViewArr[i].setImageResource(R.drawable.main_box5_no);
	                }
	            }
	        }
	        return convertView;
		}
	}
	
	private class MainGalleryOnItemClickListener implements SuperAdapterView.OnItemClickListener {
		public void onItemClick(SuperAdapterView<?> superAdapterView, View view, int position, long id) {
			int pagePosId = getGalleryPagePosId();
			if(pagePosId != -1) {
				// each gallery page shows five contacts
				int posId = (position * 5) + pagePosId;
	    		try {
	    			// A slot on the last page with no contact raises IndexOutOfBoundsException,
	    			// which is caught and ignored below, so the tap does nothing.
	    			Contact c = mContactList.get(posId);
		    		int contactId = c.getContactId();
		    		if(contactId != 0) {
		    			openProfile(contactId);
		    		}	    		
	    		}
	    		catch(NullPointerException e) {
	    			// do nothing
	    		}
	    		catch(IndexOutOfBoundsException e) {
	    			// do nothing
	    		}
	    	}
		}
	}
	
	private class MainGalleryOnItemSelectedListener implements SuperAdapterView.OnItemSelectedListener {
		public void onItemSelected(SuperAdapterView<?> superAdapterView, View view, int position, long id) {
	    	// The first page hides the left arrow and shows the right one only when more pages
	    	// exist. A single page is handled here, so both arrows stay hidden. The last page
	    	// hides only the right arrow, and middle pages show both.
	    	if(position == 0) {
	    		mMainGalleryLeftArrow.setVisibility(View.INVISIBLE);
	    		
	    		// make sure there are more galleries to the right
	    		if(superAdapterView.getCount() > 1) {
	    			mMainGalleryRightArrow.setVisibility(View.VISIBLE);
	    		}
	    		else {
	    			mMainGalleryRightArrow.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	else if(position == superAdapterView.getCount() - 1) {
	    		mMainGalleryLeftArrow.setVisibility(View.VISIBLE);
	    		mMainGalleryRightArrow.setVisibility(View.INVISIBLE);
	    	}
	    	else {
	    		mMainGalleryLeftArrow.setVisibility(View.VISIBLE);
	    		mMainGalleryRightArrow.setVisibility(View.VISIBLE);
	    	}
	    }

	    public void onNothingSelected(SuperAdapterView<?> superAdapterView) {
	    	// do nothing
	    }
	}
}

/*
 * Shows the saved contacts as a two-column grid of image buttons and reloads them off the UI
 * thread each time the screen resumes. onCreate opens the database and builds the ContactManager
 * that loadPageInfo's background task queries; onPostExecute then binds a GalleryArrayAdapter or
 * shows the empty-state box. Tapping an image opens ProfileActivity for that contact. The back key
 * and the back button both finish with a result carrying a clearance level, and when a child
 * screen reports a level no higher than this one's, this screen finishes too, so a chain of
 * screens unwinds together.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class GalleryActivity extends Activity {

	private Context mContext;
	/**
	 * Replaced on every onResume; onDestroy cancels only the most recent task.
	 */
	private AsyncTask<Void, Void, Void> mLoadPageTask;
	
	// DB related
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;
	private ContactManager mContactManager;
	
	// list stuff
	private ListView mListView;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread by the adapter
	 * and ImageOnClickListener; a contact's index here is the flat index stored in each image
	 * button's tag.
	 */
	private List<Contact> mContactList;
	
	// to carry over to prev activity
	private int mActivityClearanceLevel = 1001;
	
	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.gallery);
	    
	    mContext = this;
	    
	    // Initialize database manager and open connection
	    mDatabaseManager = new DatabaseManager(this);
        mDatabaseManager.createDatabase();
        mDb = mDatabaseManager.open();
        mContactManager = new ContactManager(mDb);
        
        // get passed intent stuff
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	String ref = extras.getString("referrer");
			// Only these two referrer values show a toast; a missing or different value shows
			// nothing.
			if(ref != null && ref.equals("CreateActivity3")) {
				Toast.makeText(mContext, "Avatar saved", Toast.LENGTH_SHORT).show();
			}
			else if(ref != null && ref.equals("MenuDelete")) {
				Toast.makeText(mContext, "Avatar deleted", Toast.LENGTH_SHORT).show();
			}
		}
        
        // setup fonts
        TextView tv = (TextView) findViewById(R.id.title);
    	Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/VERDANAB.TTF");
    	tv.setTypeface(face);
        
        mListView = (ListView) findViewById(R.id.galleryListView);
        // Lets the two image buttons inside each row take focus and clicks, instead of the row as
        // a whole.
        mListView.setItemsCanFocus(true);
		
        mAdView = (AdView) this.findViewById(R.id.adViewGallery);
        AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackOnClickListener());
		
		Button createButton = (Button) findViewById(R.id.galleryCreateButton);
		createButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(mContext, CreateActivity1.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Loading here rather than in onCreate refreshes the grid when returning from a profile or
	    // from the create flow, after a contact was saved or deleted.
	    loadPageInfo();
	    mAdView.resume();
	}
	
	private void loadPageInfo() {
	    mLoadPageTask = new AsyncTask<Void, Void, Void> () {
	    	@Override
			protected Void doInBackground(Void... args) {
	    		// Runs off the UI thread; the result is only handed over through the field, which
	    		// onPostExecute reads back on the UI thread.
	    		mContactList = mContactManager.getActiveContactsOrderByName();
	    		return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// A null or empty result does not bind an adapter; it only reveals the "no
				// contacts" box.
				if(mContactList != null && mContactList.size() > 0) {
					ArrayAdapter<Contact> heroArrayAdapter = new GalleryArrayAdapter((Activity)mContext, mContactList);
				    mListView.setAdapter(heroArrayAdapter);
				    
				    RelativeLayout noContactBox = (RelativeLayout) findViewById(R.id.galleryNoContactBox);
				    noContactBox.setVisibility(View.INVISIBLE);
				}
				else {
					RelativeLayout noContactBox = (RelativeLayout) findViewById(R.id.galleryNoContactBox);
				    noContactBox.setVisibility(View.VISIBLE);
				}
			}
	    };
	    
	    mLoadPageTask.execute();
	}
	
	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // cancelled first, so a query that fails on the closed database is dropped with the task
	    mLoadPageTask.cancel(true);
	    mDb.close(); // close database connection
	    mAdView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count makes a held back key call onBack once, not once per repeat.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack(mActivityClearanceLevel);
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends this screen with a result whose "mActivityClearanceLevel" extra tells the caller how
	 * far to unwind. When hosted inside a parent activity, the result is set on the parent so it
	 * reaches the original caller.
	 */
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
			
			// decide the minimum of both levels
			int clearanceLevel;
			// Keeps the lower of the two levels. Example: a child reports 1000 and this screen is
			// 1001, so 1000 is passed on; a child reporting 1005 is ignored below.
			if(resultClearance < mActivityClearanceLevel) {
				clearanceLevel = resultClearance;
			}
			else {
				clearanceLevel = mActivityClearanceLevel;
			}
			
			// Inside this branch resultClearance is never above the current level, so the value
			// passed on always equals resultClearance.
			if(resultClearance <= mActivityClearanceLevel) {
				// finish and return to parent
				onBack(clearanceLevel);
			}
		}
	}
	
	// ================ INNER CLASSES ================ 
	
	private class ImageOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// The tag is the contact's flat list index as a string, set in
			// GalleryArrayAdapter.getView.
			int itemPos = Integer.parseInt((String) v.getTag());
			int contactId = mContactList.get(itemPos).getContactId();

			Intent i = new Intent(mContext, ProfileActivity.class);
			i.putExtra("contactId", contactId);
			startActivityForResult(i,0);
			AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	public class GalleryArrayAdapter extends ArrayAdapter<Contact> {
		private Activity context;
		private List<Contact> contactList;

		public GalleryArrayAdapter(Activity context, List<Contact> contactList) {
			super(context, R.layout.gallery_list_item, contactList);

			this.context = context;
			this.contactList = contactList;
		}

		@Override
		public int getCount() {
			// Each row holds two contacts, so the row count rounds up. Example: 5 contacts give
			// ceil(2.5) = 3 rows, and the last row has one contact.
			return (int) Math.ceil(contactList.size() / 2.0);
		}
		
		/**
		 * Caches the two buttons on the row view so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			protected ImageButton image1;
			protected ImageButton image2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.gallery_list_item, null, true);

				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.image1 = (ImageButton) view.findViewById(R.id.galleryListItem1);
				viewHolder.image2 = (ImageButton) view.findViewById(R.id.galleryListItem2);
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}

			// Row n covers flat indexes 2n and 2n+1; for example row 2 shows contacts 4 and 5.
			final int iniPos = position * 2;
			int ct = contactList.size();

			ViewHolder holder = (ViewHolder) view.getTag();
			
			Contact contact1 = contactList.get(iniPos);
			// Each avatar image is looked up by file name, built from the contact id plus ".png".
			Bitmap bmp1 = ImageBuilder.getFile(mContext, contact1.getContactId() + ".png");
			holder.image1.setBackgroundDrawable(new BitmapDrawable(bmp1));
			// The avatar goes in the background and the button drawable is drawn on top of it.
			holder.image1.setImageResource(R.drawable.button);
			// Listener and tag are set on every bind because a recycled row still carries the
			// previous contact's index.
			holder.image1.setOnClickListener(new ImageOnClickListener());
			holder.image1.setTag(Integer.toString(iniPos));
			
			if(iniPos + 1 < ct) {
				Contact contact2 = contactList.get(iniPos + 1);
				Bitmap bmp2 = ImageBuilder.getFile(mContext, contact2.getContactId() + ".png");
				holder.image2.setBackgroundDrawable(new BitmapDrawable(bmp2));
				holder.image2.setImageResource(R.drawable.button);
				holder.image2.setOnClickListener(new ImageOnClickListener());
				holder.image2.setTag(Integer.toString(iniPos + 1));
			}
			else {
				// With an odd count the last row's second slot is cleared completely, so a
				// recycled row shows no stale image and does not open a stale contact.
				holder.image2.setBackgroundDrawable(null);
				holder.image2.setImageDrawable(null);
				holder.image2.setOnClickListener(null);
				holder.image2.setTag(null);
			}

			return view;
		}
	}
	
	private class BackOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Same path as the back key, so both report the same clearance level.
			onBack(mActivityClearanceLevel);
		}
	}
}

/*
 * Builds an avatar from 24 stacked image layers and saves it for a new or existing contact.
 * onCreate opens the database, reads the gender, names or contact id, and wires the layer views
 * and two paged galleries. LoadMainGalleryTask then loads the body set types (kept on the
 * application per gender), restores the contact's saved sets or picks random ones, and
 * RenderLayerImagesTask attaches their images. Tapping a type opens a sub gallery of sets, and
 * tapping a set runs ProcessSubButtonClickTask and then BuildAndAttachBodySetImagesTask, which
 * swap layer images. The mBusy flag, shown by the progress bar, makes taps and colour presses wait
 * until the running change ends. Saving merges the attached parts into one PNG, stores the
 * selected sets and opens GalleryActivity, whose result can unwind this screen.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavan.avatarstudio.customviews.SuperAdapterView;
import com.dorlavan.avatarstudio.customviews.SuperGalleryCreateMain;
import com.dorlavan.avatarstudio.customviews.SuperGalleryCreateSub;
import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.BodySetType;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;
import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.domain.ContactSet;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.BodyPartManager;
import com.dorlavan.avatarstudio.heroes.service.BodySetManager;
import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManager;
import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManagerInterface;
import com.dorlavan.avatarstudio.heroes.service.ContactBodySetManager;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives colour presses from the palette it creates, and as BodySetTypeManagerInterface fills a
 * body set's colour list or part list from the database only when that list is still empty.
 */
public class CreateActivity3 extends Activity implements CreateActivity3ColorPaletteInterface, BodySetTypeManagerInterface{

	private ApplicationController mApplication;
	private Context mContext;
	/**
	 * 0 means a new avatar. A non-zero id comes from the extras, and the contact's stored gender,
	 * names and sets override everything else. ProcessAndSubmitTask replaces 0 with the id of the
	 * contact it saves.
	 */
	private int mContactId = 0;
	private Contact mContact = null;
	private Resources mResources;
	/**
	 * mScale is the display density, used to turn dp into pixels. mQuality is a factor in (0, 1]
	 * passed to every drawable build, derived from the memory estimate in
	 * computeRequiredImageQuality.
	 */
	private float mScale, mQuality;
	/**
	 * mZoom is always one of "none", "face" or "body", and it picks the table that
	 * getResizeDimensions reads.
	 */
	private String mGender, mFirst, mLast, mZoom;
	private BodySetTypeList mBodySetTypeList;
	/**
	 * Holds exactly 24 entries, in order: index i holds layer i + 1, the index arithmetic that
	 * getLayerContent depends on.
	 */
	private List<LayerContent> mLayerContentList;
	private CreateActivity3ColorPalette mColorPalette;
	private SuperGalleryCreateSub mSubGallery;
	private RelativeLayout mSubGalleryContainer;
	private SuperGalleryCreateMain mMainGallery;
	private ImageView mMainGalleryLeftArrow, mMainGalleryRightArrow, mSubGalleryLeftArrow, mSubGalleryRightArrow;
	/**
	 * Index in the body set type list of the open sub gallery, or -1 while no sub gallery is open.
	 * It is a list position, not a type id.
	 */
	private int mSelectedBodyTypePosId;
	/**
	 * mBusy starts true, so taps and colour presses are ignored until RenderLayerImagesTask
	 * finishes the first render and sets it false.
	 */
	private boolean mSubOpen, mBusy = true;
	private TextView mSubText;
	private ProgressBar mProgressBar;
	DatabaseManager mDatabaseManager;
	private BodySetManager mBodySetManager;
	private BodyPartManager mBodyPartManager;
	private SQLiteDatabase mDb;
	private ContactManager mContactManager;
	private Dialog mLoadingDialog;
	/**
	 * Every bitmap placed on a layer from a body part's cache is recorded here by part and colour,
	 * so cleanImageCache can later free the ones no layer shows.
	 */
	private List<ImageCacheReference> mDrawableReference;
	/**
	 * Compared in onActivityResult with the level a finished child screen returns, and passed back
	 * to the previous screen by onBack.
	 */
	private int mActivityClearanceLevel = 1007;		
	/**
	 * Both task fields are kept only so onDestroy can cancel a task that is still running.
	 */
	private LoadMainGalleryTask mLoadMainGalleryTask;
	private ProcessSubButtonClickTask mProcessSubButtonClickTask;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		setContentView(R.layout.create_page3);
		
		mApplication = (ApplicationController) getApplicationContext();
		mContext = this;
		mResources = getResources();		
		mDatabaseManager = new DatabaseManager(mContext);  
		// The one connection shared by every manager below. onDestroy closes it, and a running
		// save holds an extra reference to it.
		mDb = mDatabaseManager.open();
		mBodySetManager = new BodySetManager(mDb);	
		mBodyPartManager = new BodyPartManager(mDb);

		//required for converting dp to px
		mScale = getResources().getDisplayMetrics().density;		
		// Must run after mScale is set, because the memory estimate multiplies by the density.
		mQuality = computeRequiredImageQuality();
		
		// Starts empty and is filled as images are attached.
		mDrawableReference = new ArrayList<ImageCacheReference>();

		mContactManager = new ContactManager(mDb);
		
		// The dialog cannot be cancelled and stays up until RenderLayerImagesTask's onPostExecute
		// dismisses it, or until onDestroy.
		initProgressDialog();
		loadProgressDialog();
		
		//retrieving variables from previous activity
		final Bundle extras = getIntent().getExtras();
		// Without extras, gender and names stay null and mContactId stays 0. The later gender
		// comparisons call equals on mGender.
		if (extras != null) {
			mGender = extras.getString("gender" );
			mFirst = extras.getString("first" );
			mLast = extras.getString("last" );  
			mContactId = extras.getInt( "contactId" );  
		}

		// An existing contact wins: its stored gender and names replace whatever the extras
		// carried.
		if( mContactId != 0 ){
			mContact = mContactManager.getContact(mContactId);
			mGender = mContact.getGender();
			mFirst = mContact.getFirstName();
			mLast = mContact.getLastName();			
		}
		
		mLayerContentList = new ArrayList<LayerContent>();
		// The view ids are looked up by name, create3BuildLayer1 to create3BuildLayer24, so each
		// layout id must follow that pattern. Layer i goes to list index i - 1.
		for( int i = 1; i <= 24; i++ ){
			int res_id = getResources().getIdentifier("create3BuildLayer" + i, "id", getPackageName());				
			mLayerContentList.add( new LayerContent( i, (ImageView) findViewById( res_id ) ));
		}
		
		// The palette gets this activity as its callback, so colour taps arrive in
		// colorButtonPressed.
		mColorPalette = new CreateActivity3ColorPalette(mContext, this);
		// Both the sub gallery and the zoom start closed, which is what adjustZoom compares
		// against later.
		mSelectedBodyTypePosId = -1;
		mSubOpen = false;
		mZoom = "none";
		
		mMainGallery = (SuperGalleryCreateMain) findViewById(R.id.create3Gallery);
		mMainGalleryLeftArrow = (ImageView) findViewById(R.id.create3GalleryLeft);		
		mMainGalleryRightArrow= (ImageView) findViewById(R.id.create3GalleryRight);
		mMainGallery.setOnItemClickListener(new GalleryOnItemClickListener());
		mMainGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
		
		mSubGalleryContainer = (RelativeLayout) findViewById( R.id.create3SubMenuContainer );
		mSubGallery = (SuperGalleryCreateSub) findViewById(R.id.create3SubGallery);
		mSubGalleryLeftArrow = (ImageView) findViewById(R.id.create3SubGalleryLeft);		
		mSubGalleryRightArrow= (ImageView) findViewById(R.id.create3SubGalleryRight);
		// One listener class serves both galleries. Each listener tells them apart by comparing
		// the reporting view with the gallery fields.
		mSubGallery.setOnItemClickListener(new GalleryOnItemClickListener());
		mSubGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
		mSubText = (TextView) findViewById(R.id.create3SubGalleryPages);
		
		mProgressBar = (ProgressBar) findViewById(R.id.create3MarkerProgress);
				
		ImageView btnBack = (ImageView) findViewById( R.id.create3Back );
		btnBack.setOnClickListener(new BackOnClickListener());
		
		ImageView btnSubmit = (ImageView) findViewById( R.id.create3Create );
		btnSubmit.setOnClickListener( new SubmitOnClickListener() );
		
		// Started last, once every view is bound, because its onPostExecute sets the main gallery
		// adapter and starts rendering into the layer views.
		mLoadMainGalleryTask = new LoadMainGalleryTask();
		mLoadMainGalleryTask.execute();
	

	    
	    // The stored counter is read before it is incremented, so an interstitial is requested on
	    // counts 0, 3, 6 and so on: the first creation and every third one after it. Counts 1 and
	    // 2 skip the ad.
	    SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
	    int counter = sharedPref.getInt("AdCounter", 0);
	    if( counter % 3 == 0 ){
		    interstitialAd = new InterstitialAd(this);
		    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");	     
		    interstitialAd.setAdListener(new AdListener() {
		    	// The ad is shown as soon as it finishes loading, wherever the user is on this
		    	// screen at that moment.
		    	public void onAdLoaded() {
		    		if (interstitialAd.isLoaded()) {
		    			interstitialAd.show();
		    		}
		    	}
		    });
		    
		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitialAd.loadAd(adRequest);
	    }
	    counter++;
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putInt("AdCounter", counter);
	    // commit writes the preferences synchronously, so the next creation reads the new count.
	    editor.commit();

	}

	@Override
	protected void onResume(){
        super.onResume();
       

	}
	
	/**
	 * Called with mBusy already set. Both paths end in adjustZoom, and adjustZoom clears busy on
	 * every branch.
	 */
	private void toggleSub( int bodySetTypePosId, int position ){
		//if this is true, then clicking on the same button will close the sub menu
		//this is the default behavior

		if(  mSubOpen && mSelectedBodyTypePosId == bodySetTypePosId ) {
			closeSub( bodySetTypePosId, position );
		} else {
			openSub( bodySetTypePosId, position );
		}
	}

	/**
	 * The main adapter is rebuilt with the new selected index, and setSelection puts back the page
	 * the user was on, because a new adapter starts at page 0.
	 */
	private void openSub( int bodySetTypePosId, int position ){		
		mSelectedBodyTypePosId = bodySetTypePosId;
		mSubOpen = true;
		mMainGallery.setAdapter(new CreateActivity3MainGalleryAdapter(mContext, mBodySetTypeList, mSelectedBodyTypePosId));
		mMainGallery.setSelection( position );
		populateSubGallery();
		displayColorPalette();	
		adjustZoom();
	}

	/**
	 * Mirrors openSub with index -1, so the main adapter shows no open type. adjustZoom then falls
	 * back to the unzoomed view.
	 */
	private void closeSub( int bodySetTypePosId, int position ){
		mSelectedBodyTypePosId = -1;
		mSubOpen = false;
		mSubGalleryContainer.setVisibility( View.INVISIBLE );
		mMainGallery.setAdapter(new CreateActivity3MainGalleryAdapter(mContext, mBodySetTypeList, mSelectedBodyTypePosId));
		mMainGallery.setSelection( position );	
		adjustZoom();

		// Closing the sub gallery also hides any colour palette that was showing for the type.
		if( !mColorPalette.isHidden() ){
			hideColorPalette();
		}
	}

	/**
	 * Maps a type index to one of the five button views on a gallery page by its remainder mod 5,
	 * and gives -1 for an index past the last slot of the given page. Example: index 7 leaves 2
	 * after subtracting, so it maps to button 3 on page 1. On page 0 it gives -1, because 7 > 0 *
	 * 5 + 4.
	 */
	public int getMainGalleryButtonViewResId( int bodySetTypePosId, int position ){
		int resId = -1;
		if(bodySetTypePosId % 5 == 0)   resId = R.id.create3MainGalleryButton1;
		else if((bodySetTypePosId - 1) % 5 == 0)  resId = R.id.create3MainGalleryButton2;
		else if((bodySetTypePosId  - 2) % 5 == 0) resId = R.id.create3MainGalleryButton3;
		else if((bodySetTypePosId  - 3) % 5 == 0) resId = R.id.create3MainGalleryButton4;
		else if((bodySetTypePosId  - 4) % 5 == 0) resId = R.id.create3MainGalleryButton5;

		//return nothing if this is an empty space
		if( bodySetTypePosId > ((5 * position) + (5 - 1))) resId = -1;  

		return resId;
	}

	/**
	 * Shows the open type's sets ten to a page, on the page that holds the currently selected set.
	 * If a NullPointerException is thrown while reading, the sub gallery is left as it was.
	 */
	private void populateSubGallery(){	
		try{
			BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);		
			List<BodySet> bodySetList = bodySetType.getBodySets();
			
			int selectedBodySetPosId = bodySetType.getSelectedBodySetPosId();
			// Example: a selected set at position 23 gives floor(2.3) = page 2, and the counter
			// later reads "3 / N".
			int page = (int) Math.floor( selectedBodySetPosId / 10.0 );
			mSubGallery.setAdapter( new CreateActivity3SubGalleryAdapter(mContext, bodySetList, selectedBodySetPosId ));
			mSubGallery.setSelection( page );
			// Made visible only after the adapter and page are set, so the old page never shows
			// under the new content.
			mSubGalleryContainer.setVisibility( View.VISIBLE );
			
			//turns the sub gallery arrows on/off
			if( page == 0 ){
				mSubGalleryLeftArrow.setVisibility( View.INVISIBLE );
				if( mSubGallery.getCount() > 1 ){
					mSubGalleryRightArrow.setVisibility( View.VISIBLE );
				} else {
					mSubGalleryRightArrow.setVisibility( View.INVISIBLE );					
				}						
			} else if( page == mSubGallery.getCount() - 1 ){
				mSubGalleryLeftArrow.setVisibility( View.VISIBLE );
				mSubGalleryRightArrow.setVisibility( View.INVISIBLE );
			} else {
				mSubGalleryLeftArrow.setVisibility( View.VISIBLE );
				mSubGalleryRightArrow.setVisibility( View.VISIBLE );					
			}
			// Pages are shown counting from 1, while the gallery counts them from 0.
			mSubText.setText( ((page + 1) + " / " + mSubGallery.getCount()));
		} catch( NullPointerException npe) {

		}
	}
	
	/**
	 * Runs on the UI thread for sets of type index 19 other than 581 and 582. Each of these is a
	 * single drawable resource named after the set, so nothing is built in the background. Tapping
	 * the set that is already selected changes nothing, but the cache is still cleaned and busy is
	 * cleared.
	 */
	private void processSubButtonClickBackground( int subPartPosId, int position  ){
		
		BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);
		int selectedBodySetPosId = bodySetType.getSelectedBodySetPosId();
		
		// Positions are compared, not ids, so tapping the highlighted button is a no-op.
		if( subPartPosId != selectedBodySetPosId ){
			BodySet bodySet = bodySetType.getBodySets().get(subPartPosId);
			String bodySetName = bodySet.getBodySetName();
			// The selection is changed before the new position is read, so the rebuilt adapter
			// highlights the set just chosen.
			mBodySetTypeList.setSelectedBodySetId( bodySet.getBodySetTypeId(), bodySet.getBodySetId() );
			List<BodySet> bodySetList = bodySetType.getBodySets();
			int newSelectedBodySetPosId = bodySetType.getSelectedBodySetPosId();

			// this bodyset is a single image file drawn on layer 24
			BodyPart bodyPart = bodySet.getBodyParts().get(0);	
			// Only the first body part is attached to the background layer. Recording it there is
			// what lets a save include this image when it merges the layers.
			LayerContent lc = getLayerContent( BodyPart.LAYER_BACKGROUND ) ;
			ImageView iv = lc.getImageView();
			lc.setAttachedBodyPart( bodyPart );
			int res_id = mResources.getIdentifier(bodySetName, "drawable", mContext.getPackageName());
			iv.setImageResource( res_id );
			
			//recreate the gallery
			mSubGallery.setAdapter( new CreateActivity3SubGalleryAdapter(mContext, bodySetList, newSelectedBodySetPosId ));
			// The page the user tapped on is kept, so the gallery does not jump back after its
			// adapter is replaced.
			mSubGallery.setSelection( position );
			mSubText.setText( (position + 1) + " / " + mSubGallery.getCount());
							
			displayColorPalette();					
					
		}
		
		// Free up some resources 
		cleanImageCache();

		// Clears the busy flag that the gallery click set before calling this method.
		setBusyOff();
	}
	
	/**
	 * Loading comes first, so the palette already holds the new colours when it is shown or
	 * hidden.
	 */
	private void displayColorPalette(){
		loadColorPalette();
		showColorPalette();
	}
	
	/**
	 * When no set is selected for the open type, or no type is open, the exception is swallowed
	 * and the palette is refreshed with a null list and colour 0.
	 */
	private void loadColorPalette(){
		List<Integer> colorList = null;
		int selectedColorId = 0;
		try{		
			BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);
			BodySet bodySet = bodySetType.getSelectedBodySet();
			colorList = bodySet.getAvailableColors();
			selectedColorId = bodySet.getSelectedColor();

		} catch( NullPointerException | IndexOutOfBoundsException e ){
		}
		// Reached whether or not the lookup threw, so the palette never keeps the colours of a
		// previous set.
		mColorPalette.refreshPalette(colorList, selectedColorId);
	}
	
	/**
	 * Shows the palette only when the selected set has more than one colour, since a single colour
	 * gives nothing to choose. If the lookup throws, the palette keeps its current visibility.
	 */
	private void showColorPalette(){
		try{		
			BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);
			BodySet bodySet = bodySetType.getSelectedBodySet();
			List<Integer> colorList = bodySet.getAvailableColors();
			int ct = colorList.size();
			if( ct > 1 ){
				mColorPalette.setHidden(false);
			} else {			
				mColorPalette.setHidden(true);
			}
		} catch( NullPointerException | IndexOutOfBoundsException e ){
		}		
	}
	
	/**
	 * Checks first, so the palette is only told to hide when it is actually showing.
	 */
	private void hideColorPalette(){
		if( !mColorPalette.isHidden() ){
			mColorPalette.setHidden(true);
		}		
	}
	
	/**
	 * Ignored while busy. Busy is cleared later by attachBodySetImage when
	 * BuildAndAttachBodySetImagesTask finishes, or at once when the open type has no selected set.
	 */
	public void colorButtonPressed( int iconColor){
		if (!mBusy) {
			setBusyOn();
			try{	
				//update the selected color of the bodyset
				BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);
				BodySet bodySet = bodySetType.getSelectedBodySet();
				bodySet.setSelectedColor( iconColor );
				
				// A one-element list, because BuildAndAttachBodySetImagesTask takes a list of
				// sets.
				List<BodySet> bodySetList = new ArrayList<BodySet>();
				bodySetList.add( bodySet );
				
				//hair
				if( bodySet.getBodySetTypeId() == 1 ){
					//the color is applied to every bodyset of this type
					for( BodySet bs : bodySetType.getBodySets() ){	
						bs.setSelectedColor( iconColor );
					}
				}
				
				// loadColorPalette redraws the palette so it marks the new colour. The task then
				// builds the recoloured images in the background, attaches them and clears busy.
				// For type 1, only the selected set is rebuilt now, and the others carry the
				// colour until they are picked.
				if( bodySet != null ){
					loadColorPalette();
					new BuildAndAttachBodySetImagesTask( bodySetList ).execute(); 
				}
			} catch( NullPointerException e ){				
				// no set is selected for the open type: nothing to recolour
				setBusyOff();
			}		
		}
	}
	

	/**
	 * Gives every type a random starting set from a fixed, gender-dependent list of ids. Any
	 * gender other than "m" uses the second list. Types 12 and 13, types not listed, and ids that
	 * getBodySet does not find all end with selection 0.
	 */
	private void randomizeBodySets(){
		//note that a bodySet of 0 means no bodySet is selected
		if( mBodySetTypeList != null ){
			// Each null check skips that level, so a missing list or type leaves those selections
			// as they were.
			List<BodySetType> bodySetTypes = mBodySetTypeList.getBodySetTypes();
			if( bodySetTypes != null ){
				for( BodySetType bodySetType:  bodySetTypes ){
					if( bodySetType != null ){
						int bodySetTypeId = bodySetType.getBodySetTypeId();
						List<BodySet> bodySets = bodySetType.getBodySets();
						if( bodySets != null ){
							BodySet selectedBodySet = null;	
							
							//creates a list for each gender and picks a random bodySetId based on that list
														
							if( bodySetTypeId == 1){
								// Each branch below builds a candidate id list and lets
								// pickBodySetInList choose one. A single-id list always yields
								// that id.
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList(1, 2, 3, 4, 5);
								} else {
									bodySetIdList = Arrays.asList(6, 7, 8, 9, 10);
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );
							} else if( bodySetTypeId == 2 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList( 11, 13 );
								} else {
									bodySetIdList = Arrays.asList( 30, 31, 33 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );
							} else if( bodySetTypeId == 3 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList( 70, 71 );
								} else {
									bodySetIdList = Arrays.asList( 71, 72, 73 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );
							} else if( bodySetTypeId == 4 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 89, 91 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );							
							} else if( bodySetTypeId == 5) {
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 120, 121, 123 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );						
							} else if( bodySetTypeId == 6) {
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 140, 141, 142 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );						
							} else if( bodySetTypeId == 7 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 149, 150 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 8 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 700 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );						
							} else if( bodySetTypeId == 9 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 210 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 10 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){									
									bodySetIdList = Arrays.asList( 344, 345, 347 );
								} else {
									bodySetIdList = Arrays.asList( 364, 365, 368 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );
							} else if( bodySetTypeId == 11 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList( 404 );
								} else {
									bodySetIdList = Arrays.asList( 384, 385, 386 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 12 || bodySetTypeId == 13 ){
								// Types 12 and 13 always start with nothing selected.
								selectedBodySet = null;							
							} else if( bodySetTypeId == 14 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList( 692 );
								} else {
									bodySetIdList = Arrays.asList( 251 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 15 ){
								List<Integer> bodySetIdList = null;
								if( mGender.equals("m") ){
									bodySetIdList = Arrays.asList( 271, 273 );
								} else {
									bodySetIdList = Arrays.asList( 291, 292, 293 );
								}
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 16 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 694 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 17 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 695 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );		
							} else if( bodySetTypeId == 18 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 696 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );		
							} else if( bodySetTypeId == 19 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 697 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );		
							} else if( bodySetTypeId == 20 ){
								List<Integer> bodySetIdList = null;								
								bodySetIdList = Arrays.asList( 581, 582 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );	
							} else if( bodySetTypeId == 21 ){
								List<Integer> bodySetIdList = null;
								bodySetIdList = Arrays.asList( 698 );								
								selectedBodySet = pickBodySetInList( bodySetIdList, bodySetTypeId  );									
							}
							
							// Every visited type gets an explicit selection, either the chosen set
							// or 0, so nothing left from an earlier use of the list remains.
							if( selectedBodySet != null ){
								mBodySetTypeList.setSelectedBodySetId( bodySetTypeId, selectedBodySet.getBodySetId() );
							} else {
								mBodySetTypeList.setSelectedBodySetId( bodySetTypeId, 0 );
							}
						}						
					}					
				}
			}
		}
	}
	
	/**
	 * Picks a uniformly random id from the list and looks it up under the given type. It returns
	 * null for a null or empty list, or when getBodySet finds no set for that id.
	 */
	private BodySet pickBodySetInList( List<Integer> bodySetIdList, int bodySetTypeId ){		
		BodySet bodySet = null;	
		if( bodySetIdList != null && bodySetIdList.size() > 0 ){
			int ct = bodySetIdList.size();
			// Math.random() lies in [0, 1), so the index runs from 0 to ct - 1. Example: ct = 3
			// and 0.7 give floor(2.1) = 2.
			int rand = (int) Math.floor( Math.random() * ct );
			int randBodySetId = bodySetIdList.get( rand );		
			bodySet = mBodySetTypeList.getBodySet( randBodySetId, bodySetTypeId );
		}
		return bodySet;
	}
	
	/**
	 * Runs in LoadMainGalleryTask's background thread, after the selections are final, and builds
	 * the drawable of every part of every selected set at the current quality.
	 */
	private void loadSelectedBodySetsIntoCache(){
		if( mBodySetTypeList != null ){
			List<BodySetType> bodySetTypes = mBodySetTypeList.getBodySetTypes();
			if( bodySetTypes != null ){
				for( BodySetType bodySetType:  bodySetTypes ){
					if( bodySetType != null ){
						BodySet selectedBodySet = bodySetType.getSelectedBodySet();
						if( selectedBodySet != null ){
							List<BodyPart> bodyPartList = selectedBodySet.getBodyParts();
							if( bodyPartList != null) {
								for( BodyPart bodyPart : bodyPartList ){
									// Building needs the package name, because part images are
									// resolved as resources by name.
									bodyPart.buildAndLoadDrawable(mContext, mResources, getPackageName(), mQuality );
								}
							}
						}
					}
				}
			}			
		}	
	}
	
	/**
	 * Turns a 1-based layer number into its LayerContent. An out-of-range layer returns null
	 * instead of throwing, and callers rely on their own NullPointerException catch.
	 */
	private LayerContent getLayerContent( int layer ){
		LayerContent content = null;
		try{
			// Layer n sits at index n - 1, as onCreate filled the list.
			content = mLayerContentList.get( layer - 1 );
		} catch( NullPointerException | IndexOutOfBoundsException npe ) {
			
		}
		return content;
	}
	
	/**
	 * Before a set is attached, any set whose part sits on one of the layers it needs is removed
	 * through removeBodySet. Removal clears all of the old set's layers, not only the shared ones.
	 */
	private void removeBodySetsInLayerList( List<Integer> layers ){		
		try{
			for( Integer layer: layers ){
				// The attached part tells which set and type occupy the layer, which is all
				// removeBodySet needs.
				LayerContent layerContent = getLayerContent( layer );
				BodyPart bodyPart = layerContent.getAttachedBodyPart();
				if( bodyPart != null ){
					int bodySetId = bodyPart.getBodySetId();	
					int bodySetTypeId = bodyPart.getBodySetTypeId();
					BodySet thisBodySet = mBodySetTypeList.getBodySet(bodySetId, bodySetTypeId );
					removeBodySet( thisBodySet );
				}
			}
		} catch( NullPointerException npe ){
			
		}
	} 
	
	/**
	 * Clears a set's layers only if it is still the selected set of its type, then marks that type
	 * as having no selection (0). A set that is no longer selected is left alone.
	 */
	private void removeBodySet( BodySet bodySetToBeRemoved ){		
		try{
			int bodySetId = bodySetToBeRemoved.getBodySetId();		
			int bodySetTypeId = bodySetToBeRemoved.getBodySetTypeId();
			BodySetType bodySetType = mBodySetTypeList.getBodySetType( bodySetTypeId );
			int selectedBodySetId = bodySetType.getSelectedBodySetId();
	
			// Ids are compared, so the check holds only for the very set recorded as selected.
			if( bodySetId == selectedBodySetId ){
				List<Integer> bodySetLayers = bodySetToBeRemoved.getBodySetLayers();
				for( Integer layer: bodySetLayers ){
					clearLayer( layer );
				}
				bodySetType.setSelectedBodySetId( 0 );
			}			
		} catch( NullPointerException npe ){
			
		}
	}
	
	/**
	 * Empties the view and forgets the attached part, so a later save leaves this layer out of the
	 * merge.
	 */
	private void clearLayer( int layerId ){
		try{
			LayerContent l = getLayerContent( layerId );
			l.getImageView().setImageDrawable(null);
			l.setAttachedBodyPart(null);
		} catch( NullPointerException | IndexOutOfBoundsException npe){
			
		}
	}
	
	/**
	 * Runs on the UI thread once images are built. For each set it first removes the sets
	 * occupying its layers, then places each part's cached bitmap on the part's layer, and finally
	 * records the set as its type's selection. A part with no cached bitmap is still attached, but
	 * its view keeps its old image.
	 */
	private void attachBodySetImage( List<BodySet> bodySetToAttachList ){
		if( bodySetToAttachList != null ){
			for( BodySet bodySet : bodySetToAttachList ){
				List<Integer> layers = bodySet.getBodySetLayers();
				// Removal must come before attachment, or removeBodySet would clear the layers
				// just filled.
				removeBodySetsInLayerList( layers );
				
				if( bodySet != null ){
					for( BodyPart bodyPart: bodySet.getBodyParts() ){					
						try{
							int layer = bodyPart.getLayer();
							LayerContent l = getLayerContent( layer );
							l.setAttachedBodyPart( bodyPart );
							ImageView iv = l.getImageView();
							BitmapDrawable bmd = bodyPart.getCachedImage();
							// Only bitmaps that are actually displayed are recorded, so
							// cleanImageCache can check them against the views.
							if( bmd != null ){
								mDrawableReference.add( new ImageCacheReference(bodyPart, bodyPart.getSelectedColor()));				
								iv.setImageDrawable(bmd);					
							}						
						} catch( NullPointerException npe ){
							
						}						
					}					
				}
	
				// Re-recording the selection after attaching keeps the type's selected id matching
				// what the layers show.
				int bodySetTypeId = bodySet.getBodySetTypeId();
				BodySetType bodySetType = mBodySetTypeList.getBodySetType(bodySetTypeId);
				bodySetType.setSelectedBodySetId(bodySet.getBodySetId());
			}
			
			// Remove any cached images not used in the interface
			cleanImageCache();
			setBusyOff();
		}	
	}
	
	/**
	 * Frees cached bitmaps that no layer shows any more, then drops references whose image is
	 * gone. Example: after a hair recolour the old colour's bitmap is in no view, so its cache
	 * entry is cleared and its reference removed, while the new colour's stays.
	 */
	private void cleanImageCache(){
	    // First pass: each recorded bitmap is compared with the drawable of all 24 layer views,
	    // and a bitmap found in none has its cache entry cleared.
	    for( ImageCacheReference imageCache: mDrawableReference ){
	    	BitmapDrawable bmd = imageCache.getCachedImage();
			if( bmd != null ){
				boolean fileUsed = false;
				for( LayerContent lc : mLayerContentList ){
					ImageView iv = lc.getImageView();
					BitmapDrawable bitmapDrawable = (BitmapDrawable) iv.getDrawable();
					// Compared with equals, so only the very bitmap a layer shows keeps its entry.
					// A view with no drawable gives null, which never matches.
					if( bmd.equals(bitmapDrawable)){
						fileUsed = true;
						break;
					}
				}		
				if( !fileUsed ){
					imageCache.clearCache();
				} 		
			}	    	
	    }

		// Second pass: a new list is built instead of removing while iterating the first loop. It
		// keeps only references whose image the cache still returns.
		List<ImageCacheReference> refreshedImageCacheReference = new ArrayList<ImageCacheReference>();
		for( ImageCacheReference imageCache: mDrawableReference ){
			if( imageCache.getCachedImage() != null ){
				refreshedImageCacheReference.add(imageCache);
			}
		}

		mDrawableReference = refreshedImageCacheReference;
	}
	
	/**
	 * Chooses the zoom from the open type index: -1 (nothing open) or 19 shows the whole avatar,
	 * indexes above 7 other than 11 and 12 zoom on the body, and the rest (0 to 7, 11, 12) zoom on
	 * the face. Example: 9 gives body, 11 gives face. Every branch ends by clearing busy.
	 */
	private void adjustZoom(){
		int x = mSelectedBodyTypePosId;
		if( x == -1 || x == 19 ){
			resetZoom();			
		} else if( x > 7 && x != 11 && x != 12 ){
			if( x >= 8 && x != 11 && x != 12 && x != 19 ){
				zoomInBody();		
			} else {
				setBusyOff();
			}
		} else {
			zoomInFace();			
		}	
	}
	
	/**
	 * Re-renders only when the zoom actually changes. Otherwise it just clears busy, so repeated
	 * taps on types with the same zoom do no layout work.
	 */
	private void resetZoom(){
		if( !mZoom.equals("none")){
			mZoom = "none";
			reRenderLayers();
		} else {
			setBusyOff();
		}
	}
	
	/**
	 * Same pattern as resetZoom, for the face zoom.
	 */
	private void zoomInFace(){
		if(! mZoom.equals("face")){
			mZoom = "face";
			reRenderLayers();
		} else {
			setBusyOff();
		}
	}
	
	/**
	 * Same pattern as resetZoom, for the body zoom.
	 */
	private void zoomInBody(){
		if(!mZoom.equals("body")){
			mZoom = "body";
			reRenderLayers();
		} else {
			setBusyOff();
		}
	}
	
	/**
	 * Re-lays out every layer from the table for the current zoom. Each value is in dp and is
	 * multiplied by the density. A layer with no table entry gets a null list, throws, and keeps
	 * its old layout.
	 */
	private void reRenderLayers(){
		for( LayerContent layerContent : mLayerContentList ){
			try{
				int layer = layerContent.getLayer();
				ImageView iv = layerContent.getImageView();
				List<Integer> dimensions = getResizeDimensions( layer );						
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();	
				// Order of the list: width, height, left, top, right, bottom margins. Example: the
				// nose in face zoom at density 2 gets 30 * 2 = 60 px wide and 244 * 2 = 488 px
				// from the top.
				params.width = (int) (dimensions.get(0) * mScale );
				params.height = (int) (dimensions.get(1) * mScale );
				params.leftMargin = (int) (dimensions.get(2) * mScale );	
				params.topMargin = (int) (dimensions.get(3) * mScale );
				params.rightMargin = (int) (dimensions.get(4) * mScale);
				params.bottomMargin = (int) (dimensions.get(5) * mScale );
	
				//layer 24 keeps its own size
				if( layer != BodyPart.LAYER_BACKGROUND){
					iv.setLayoutParams( params );				
				}
			} catch( NullPointerException npe){
				
			}
		}				
		setBusyOff();
	}
	
	/**
	 * Returns the six dp values for a layer under mZoom, or null for a layer not listed. The face
	 * and body tables share sizes, about 1.5 times the unzoomed ones (head 193 against 128). Face
	 * zoom moves each layer 245 dp lower than body zoom (head top 136 against -109), and the
	 * negative tops in body zoom push head layers above the container's top edge.
	 */
	private List<Integer> getResizeDimensions( int layer ){		 
		List<Integer> list = null;		
		// In all three tables the two headgear layers marked with zeros collapse to 0 by 0, and
		// the background is always 320 by 480 with no margins.
		if( mZoom.equals("body") ){
			if( layer == BodyPart.LAYER_LOGO ){
				list = Arrays.asList( 51, 77, 134, 52, 134, 351 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_FRONT ){
				list = Arrays.asList( 220, 168, 50, -183, 50, 495 );
			} else if( layer == BodyPart.LAYER_HAIR_FRONT ){
				list = Arrays.asList( 230, 257, 45, -153, 45, 376 );
			} else if( layer == BodyPart.LAYER_MASK ){
				list = Arrays.asList( 193, 170, 64, -109, 64, 419 );
			} else if( layer == BodyPart.LAYER_NOSE ){
				list = Arrays.asList( 30, 32, 145, -1, 145, 449 );
			} else if( layer == BodyPart.LAYER_EYEBROWS ){
				list = Arrays.asList( 123, 26, 98, -45, 98, 500 );
			} else if( layer == BodyPart.LAYER_MOUTH ){
				list = Arrays.asList( 84, 37, 118, 20, 118, 423 );
			} else if( layer == BodyPart.LAYER_EYES ){
				list = Arrays.asList( 122, 41, 99, -22, 99, 462 );
			} else if( layer == BodyPart.LAYER_FACIAL_FEATURES ){
				list = Arrays.asList( 193, 170, 64, -109, 64, 419 );
			} else if( layer == BodyPart.LAYER_HEAD ){
				list = Arrays.asList( 193, 170, 64, -109, 64, 419 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_MIDDLE ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_CAPE_TOP ){
				list = Arrays.asList( 158, 123, 81, 52, 81, 306 );
			} else if( layer == BodyPart.LAYER_JACKET ){
				list = Arrays.asList( 158, 323, 81, 39, 81, 117 );
			} else if( layer == BodyPart.LAYER_BELT ){
				list = Arrays.asList( 127, 206, 97, 108, 97, 166 );
			} else if( layer == BodyPart.LAYER_GLOVES ){
				list = Arrays.asList( 167, 113, 76, 91, 76, 277 );
			} else if( layer == BodyPart.LAYER_BOOTS ){
				list = Arrays.asList( 169, 164, 75, 214, 75, 102 );
			} else if( layer == BodyPart.LAYER_PATTERN ){
				list = Arrays.asList( 168, 327, 76, 30, 76, 123 );
			} else if( layer == BodyPart.LAYER_CLOTHING_TOP ){
				list = Arrays.asList( 158, 320, 81, 39, 81, 120 );
			} else if( layer == BodyPart.LAYER_CLOTHING_BOTTOM ){
				list = Arrays.asList( 116, 160, 102, 151, 102, 169 );
			} else if( layer == BodyPart.LAYER_BODY ){
				list = Arrays.asList( 158, 316, 81, 41, 81, 123 );
			} else if( layer == BodyPart.LAYER_CAPE ){
				list = Arrays.asList( 261, 254, 30, 59, 29, 167 );
			} else if( layer == BodyPart.LAYER_HAIR_BACK ){
				list = Arrays.asList( 269, 298, 26, -168, 26, 349 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_BACK ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_BACKGROUND ){
				list = Arrays.asList( 320, 480, 0, 0, 0, 0 );
			}
			
		} else if( mZoom.equals("face") ){
			// Face zoom: lower layers such as boots get negative bottom margins, letting them run
			// past the bottom edge.
			if( layer == BodyPart.LAYER_LOGO ){
				list = Arrays.asList( 51, 77, 134, 297, 134, 106 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_FRONT ){
				list = Arrays.asList( 220, 168, 50, 62, 50, 250 );
			} else if( layer == BodyPart.LAYER_HAIR_FRONT ){
				list = Arrays.asList( 230, 257, 45, 92, 45, 131 );
			} else if( layer == BodyPart.LAYER_MASK ){
				list = Arrays.asList( 193, 170, 64, 136, 64, 174 );
			} else if( layer == BodyPart.LAYER_NOSE ){
				list = Arrays.asList( 30, 32, 145, 244, 145, 204 );
			} else if( layer == BodyPart.LAYER_EYEBROWS ){
				list = Arrays.asList( 123, 26, 98, 200, 98, 255 );
			} else if( layer == BodyPart.LAYER_MOUTH ){
				list = Arrays.asList( 84, 37, 118, 265, 118, 178 );
			} else if( layer == BodyPart.LAYER_EYES ){
				list = Arrays.asList( 122, 41, 99, 223, 99, 217 );
			} else if( layer == BodyPart.LAYER_FACIAL_FEATURES ){
				list = Arrays.asList( 193, 170, 64, 136, 64, 174 );
			} else if( layer == BodyPart.LAYER_HEAD ){
				list = Arrays.asList( 193, 170, 64, 136, 64, 174 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_MIDDLE ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_CAPE_TOP ){
				list = Arrays.asList( 158, 123, 81, 297, 81, 61 );
			} else if( layer == BodyPart.LAYER_JACKET ){
				list = Arrays.asList( 158, 323, 81, 284, 81, -128 );
			} else if( layer == BodyPart.LAYER_BELT ){
				list = Arrays.asList( 127, 206, 97, 353, 97, -79 );
			} else if( layer == BodyPart.LAYER_GLOVES ){
				list = Arrays.asList( 167, 113, 76, 336, 76, 32 );
			} else if( layer == BodyPart.LAYER_BOOTS ){
				list = Arrays.asList( 169, 164, 75, 459, 75, -143 );
			} else if( layer == BodyPart.LAYER_PATTERN ){
				list = Arrays.asList( 168, 327, 76, 275, 76, -122);
			} else if( layer == BodyPart.LAYER_CLOTHING_TOP ){
				list = Arrays.asList( 158, 320, 81, 284, 81, -125 );
			} else if( layer == BodyPart.LAYER_CLOTHING_BOTTOM ){
				list = Arrays.asList( 116, 160, 102, 396, 102, -76 );
			} else if( layer == BodyPart.LAYER_BODY ){
				list = Arrays.asList( 158, 316, 81, 286, 81, -122 );
			} else if( layer == BodyPart.LAYER_CAPE ){
				list = Arrays.asList( 261, 254, 30, 304, 29, -78 );
			} else if( layer == BodyPart.LAYER_HAIR_BACK ){
				list = Arrays.asList( 269, 298, 26, 77, 26, 104 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_BACK ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_BACKGROUND ){
				list = Arrays.asList( 320, 480, 0, 0, 0, 0 );
			}
		} else {
			// Unzoomed values, used whenever mZoom is neither "body" nor "face".
			if( layer == BodyPart.LAYER_LOGO ){
				list = Arrays.asList( 34, 51, 143, 218, 143, 211 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_FRONT ){
				list = Arrays.asList( 146, 112, 87, 62, 87, 306 );
			} else if( layer == BodyPart.LAYER_HAIR_FRONT ){
				list = Arrays.asList( 153, 171, 84, 82, 84, 228 );
			} else if( layer == BodyPart.LAYER_MASK ){
				list = Arrays.asList( 128, 113, 96, 111, 96, 256 );
			} else if( layer == BodyPart.LAYER_NOSE ){
				list = Arrays.asList( 20, 21, 150, 183, 150, 276 );
			} else if( layer == BodyPart.LAYER_EYEBROWS ){
				list = Arrays.asList( 82, 17, 119, 153, 119, 310 );
			} else if( layer == BodyPart.LAYER_MOUTH ){
				list = Arrays.asList( 55, 24, 132, 197, 132, 259 );
			} else if( layer == BodyPart.LAYER_EYES ){
				list = Arrays.asList( 81, 27, 119, 169, 119, 284 );
			} else if( layer == BodyPart.LAYER_FACIAL_FEATURES ){
				list = Arrays.asList( 128, 113, 96, 111, 96, 256 );
			} else if( layer == BodyPart.LAYER_HEAD ){
				list = Arrays.asList( 128, 113, 96, 111, 96, 256 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_MIDDLE ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_CAPE_TOP ){
				list = Arrays.asList( 105, 81, 108, 218, 108, 181 );
			} else if( layer == BodyPart.LAYER_JACKET ){
				list = Arrays.asList( 105, 215, 108, 210, 108, 56 );
			} else if( layer == BodyPart.LAYER_BELT ){
				list = Arrays.asList( 84, 136, 118, 255, 118, 88 );
			} else if( layer == BodyPart.LAYER_GLOVES ){
				list = Arrays.asList( 110, 75, 105, 244, 105, 162 );
			} else if( layer == BodyPart.LAYER_BOOTS ){
				list = Arrays.asList( 112, 109, 104, 325, 104, 46 );
			} else if( layer == BodyPart.LAYER_PATTERN ){
				list = Arrays.asList( 111, 217, 104, 203, 104, 60 );
			} else if( layer == BodyPart.LAYER_CLOTHING_TOP ){
				list = Arrays.asList( 105, 212, 108, 210, 108, 58 );
			} else if( layer == BodyPart.LAYER_CLOTHING_BOTTOM ){
				list = Arrays.asList( 77, 106, 122, 284, 122, 90 );
			} else if( layer == BodyPart.LAYER_BODY ){
				list = Arrays.asList( 105, 209, 108, 211, 108, 60 );
			} else if( layer == BodyPart.LAYER_CAPE ){
				list = Arrays.asList( 173, 168, 73, 222, 73, 89 );
			} else if( layer == BodyPart.LAYER_HAIR_BACK ){
				list = Arrays.asList( 178, 198, 71, 72, 71, 210 );
			} else if( layer == BodyPart.LAYER_HEADGEAR_BACK ){
				list = Arrays.asList( 0, 0, 0, 0, 0, 0 );
			} else if( layer == BodyPart.LAYER_BACKGROUND ){
				list = Arrays.asList( 320, 480, 0, 0, 0, 0 );
			}			
		}
						
		return list;
	}

	
	/**
	 * Showing the bar and setting the flag together keep the spinner in step with whether input is
	 * blocked.
	 */
	private void setBusyOn() {
		mProgressBar.setVisibility(View.VISIBLE);
		mBusy = true;
	}

	/**
	 * Each path that sets busy must reach here, or every later tap and colour press is ignored.
	 */
	private void setBusyOff() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mBusy = false;
	}
	
	
	/**
	 * Confirms before saving. "Yes" sets busy, so galleries and colours ignore input while the
	 * save task runs.
	 */
	private void showPreSaveNotification(){
   		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Save Avatar?");
		alertDialog.setMessage("Are you sure you wish to save this avatar?");					            		
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {     				
				setBusyOn();
				// A save holds the database open until it ends, even if the screen is destroyed
				mDb.acquireReference();
				new ProcessAndSubmitTask().execute();							
        	}
        });	
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();							
        	}
        });
		alertDialog.show();
	}
	
	/**
	 * "Yes" leaves with this screen's own clearance level, so the previous screen sees the
	 * unchanged value.
	 */
	private void showPreBackNotification(){
   		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Going back?");
		alertDialog.setMessage("Are you sure you wish to return to the previous page?");					            		
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {     				
				onBack(mActivityClearanceLevel);
        	}
        });	
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();							
        	}
        });
		alertDialog.show();
	}	
	
	/**
	 * Not cancellable, so back cannot dismiss the loading screen before the first render finishes.
	 */
	private void initProgressDialog(){
		mLoadingDialog = new Dialog( mContext, R.style.DialogAnimationStyle );        		
		mLoadingDialog.setContentView( R.layout.create_loading_dialog );
		mLoadingDialog.setCancelable(false);	
	}
	
	private void loadProgressDialog(){
		mLoadingDialog.show();
	}
	
	private void dismissProgressDialog(){
		if( mLoadingDialog.isShowing() ){
			mLoadingDialog.dismiss();
		}		
	}
	
	private float computeRequiredImageQuality(){
		float q = 1;

		//compute required memory
		double heroBytes = 5.20828E06F * mScale;
		// Estimates the bytes two full images need at this density, assumed to be the hero image
		// and the merged avatar. heapPad is the larger of 4 MiB and 10 % of the maximum heap.
		double avatarBytes = 5.43576E06F * mScale;
			
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize(); //amount of native heap memory allocated
		long heapPad = (long) Math.max(4* 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1);
		double reqMemory = heroBytes + avatarBytes;
		long totalAlloc = (long) (allocNativeHeap + heapPad + reqMemory);
		// Example at density 2: the two images need 21,288,080 bytes. With 10 MiB of native heap
		// and a 32 MiB maximum heap, the padding is 4,194,304 and the total is 35,968,144, so the
		// ratio is about 0.93. With 64 MiB, the ratio is about 1.74 and is capped to 1.
		double ratioAllocToMax = (double) Runtime.getRuntime().maxMemory() / (double) totalAlloc;
		q = Math.min(1,(float) ratioAllocToMax);
		return q;		
	}
	
	/**
	 * Fills a set's colour list from the database only when it has none yet, so each set's palette
	 * is queried at most until it is filled.
	 */
	public void updateBodySetColorList( int bodySetTypeId, int bodySetId ){
		BodySet bodySet =  mBodySetTypeList.getBodySet( bodySetId, bodySetTypeId );
		if( bodySet != null ) {
			List<Integer> colorList = bodySet.getAvailableColors();
			if( colorList == null || colorList.size() == 0 ){
				List<Integer> iconList = mBodySetManager.getBodySetColorPalette(bodySetId);
				bodySet.setAvailableColors(iconList);
			}
		}
	}

	/**
	 * Same pattern for the part list: a set's parts are read from the database only when its list
	 * is null or empty.
	 */
	public void updateBodySetPartList( int bodySetTypeId, int bodySetId ){
		BodySet bodySet =  mBodySetTypeList.getBodySet( bodySetId, bodySetTypeId );
		if( bodySet != null ) {
			List<BodyPart> bodyPartList = bodySet.getBodyParts();
			if( bodyPartList == null || bodyPartList.size() == 0 ){
				List<BodyPart> partList = mBodyPartManager.getBodyParts(bodySetId);
				bodySet.setBodyParts( partList );
			}
		}
	}	
	
	/**
	 * "Yes!" opens the store page of the full package through a market intent. Nothing on this
	 * screen changes either way.
	 */
	private void showUpgradeToFullAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Upgrade to Full Version?");
		alertDialog.setMessage("This image is not available in the Free version. Would you like to upgrade to the Full Version?");					            		
		alertDialog.setPositiveButton( "Yes!", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
	        	final String appPackageName = "com.dorlavan.avatarstudio.heroes.full";
	        	final String packageCanonicalName = "market://details?id=" + appPackageName;

	        	Intent marketIntent = new Intent( Intent.ACTION_VIEW,Uri.parse( packageCanonicalName ));
	        	startActivity(marketIntent);
        	}
        });	
		alertDialog.setNegativeButton( "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();							
        	}
        });
		alertDialog.show();
	}	
	
	
	// HELPER FUNCTIONS
	
	private int dpToPx( int dp ){
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values. Example:
		// 60 dp at density 1.33 gives 79.8 + 0.5, which becomes 80.
		int px = (int) (dp * mScale + 0.5f);
		return px;		
	}
	
	
	@Override
	protected void onDestroy(){		
		super.onDestroy();
		
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		dismissProgressDialog();
		
		// Cancelling stops onPostExecute from touching the views of this destroyed activity. It
		// comes before the close, so a cancelled task's failing query is dropped with it.
		if( mLoadMainGalleryTask != null ){
			mLoadMainGalleryTask.cancel(true);
		}
		if( mProcessSubButtonClickTask != null ){
			mProcessSubButtonClickTask.cancel(true);
		}
		// Close the database
		mDb.close();
		
	}
		
	/**
	 * Intercepts only the first back press of a hold (repeat count 0) and asks for confirmation
	 * instead of finishing. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
        	showPreBackNotification();
            // Don't let the system handle the back button
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }	

	/**
	 * Returns RESULT_OK with the given clearance level and finishes. When this activity is
	 * embedded in a parent, the result is set on the parent, since that is where the caller reads
	 * it.
	 */
	private void onBack( int clearanceLevelCarryOver ){
		
        Intent i = new Intent(  );
		Bundle bundle = new Bundle();
		bundle.putInt("mActivityClearanceLevel", clearanceLevelCarryOver);
		i.putExtras(bundle);
		
		// getParent() is non-null only for an embedded activity.
		if( getParent() == null ) {
	        setResult(Activity.RESULT_OK, i);
		} else {
	        getParent().setResult(Activity.RESULT_OK, i);			
		}       
		finish();
	}
	
	
	/**
	 * Called when GalleryActivity, started after a save, returns. A returned level at or below
	 * this screen's level finishes this screen too, passing the smaller of the two back. Example:
	 * 1005 returned here calls onBack(1005), while 1010 keeps the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The zoom animation is applied on every return, whether or not this screen then closes.
		AnimHelper.overridePendingTransition(CreateActivity3.this, R.anim.zoom_enter, R.anim.zoom_exit);

		if( intent != null ){
			int resultClearance = intent.getExtras().getInt("mActivityClearanceLevel");
			int clearanceLevel = resultClearance < mActivityClearanceLevel ? resultClearance : mActivityClearanceLevel;
			if( resultClearance <= mActivityClearanceLevel ){
				onBack( clearanceLevel );			
			}			
		}
	}	
			
		
	// INNER CLASSES
	
	private class LoadMainGalleryTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread. It fetches or builds the per-gender type list, sets up
		 * selections and builds their drawables. Nothing here may touch views; onPostExecute does
		 * that.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {

			// The list is kept on the application per gender, so later visits reuse it instead of
			// reading the database again.
			mBodySetTypeList = mApplication.getBodySetTypeList(mGender);

			// Only on a cache miss is the list read from the database and stored back on the
			// application.
			if( mBodySetTypeList == null ){
				BodySetTypeManager bodySetTypeManager = new BodySetTypeManager(mDb);
				BodySetTypeList bodySetTypeList = bodySetTypeManager.getBodySetTypeListWithBodySetsOnly( mGender );					
				mApplication.setBodySetTypeList(bodySetTypeList, mGender);
				mBodySetTypeList = bodySetTypeList;
			}

			//this activity supplies the color lists and part lists of the body sets
			mBodySetTypeList.setBodySetTypeManagerInterface( (BodySetTypeManagerInterface) mContext);

			//set the default colors
			mBodySetTypeList.setDefaultColors();
			
			// An existing contact first loses every selection from the shared list, so only its
			// saved sets end up selected.
			if( mContact != null ){
				for( BodySetType type: mBodySetTypeList.getBodySetTypes()){
					type.setSelectedBodySetId(0);
				}
				ContactBodySetManager contactBodySetManager = new ContactBodySetManager(mDb);
				List<ContactSet> contactSets = contactBodySetManager.getContactSets(mContactId);

				if( contactSets != null ){
					for( ContactSet contactSet : contactSets ){
						// rows an earlier save cleared stay in the table as inactive ones
						if( !contactSet.isActive() ) continue;
						// Each active saved row selects its set and restores the colour chosen at
						// save time.
						int bodySetId = contactSet.getBodySetId();
						int bodySetTypeId = contactSet.getBodySetTypeId();
						int iconColor = contactSet.getSelectedColor();
						
						mBodySetTypeList.setSelectedBodySetId( bodySetTypeId, bodySetId );
						mBodySetTypeList.getBodySet(bodySetId, bodySetTypeId).setSelectedColor( iconColor );
					}
				}
			} else {
				
				//pick random default bodysets				
				randomizeBodySets();	
			}
					
			// Builds the drawables now, in the background, so the first render finds them in the
			// cache.
			loadSelectedBodySetsIntoCache();
						
			return null;
		}

		/**
		 * Back on the UI thread: the main gallery shows with no type open (index -1), and the
		 * layers are rendered next.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mMainGallery.setAdapter(new CreateActivity3MainGalleryAdapter(mContext, mBodySetTypeList, mSelectedBodyTypePosId));
			new RenderLayerImagesTask().execute();
		}
	}

	/**
	 * Pairs a layer number with its view and the part shown on it. The attached part is what
	 * removeBodySetsInLayerList and the save step read, so it must stay in step with the view.
	 */
	private class LayerContent{
		private int layer;
		private ImageView imageView;
		private BodyPart attachedBodyPart;

		public LayerContent( int layer, ImageView imageView ){
			this.layer = layer;
			this.imageView = imageView;
			this.attachedBodyPart = null;
		}

		public int getLayer() {
			return layer;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public BodyPart getAttachedBodyPart() {
			return attachedBodyPart;
		}

		public void setAttachedBodyPart(BodyPart attachedBodyPart) {
			this.attachedBodyPart = attachedBodyPart;
		}
	}
	
	private class BackOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showPreBackNotification();
		}	
	}
	
	/**
	 * Names one cached bitmap by its part and the colour it was built for, so the bitmap can be
	 * looked up or freed later without holding the bitmap itself.
	 */
	private class ImageCacheReference{
		private BodyPart bodyPart;
		private int iconColor;

		public ImageCacheReference(BodyPart bodyPart, int iconColor) {
			this.bodyPart = bodyPart;
			this.iconColor = iconColor;
		}

		/**
		 * The cache is queried on each call, so cleanImageCache sees whatever the part's cache
		 * holds at that moment.
		 */
		public BitmapDrawable getCachedImage(){
			return (BitmapDrawable) bodyPart.getImageCache().get(iconColor);
		}
		
		public void clearCache(){
			bodyPart.clearCache(iconColor);
		}		
	}
	
	/**
	 * On each page change, updates the arrows: no left arrow on the first page, no right arrow on
	 * the last, and none at all when there is a single page. For the sub gallery it also rewrites
	 * the page counter.
	 */
	private class GalleryOnItemSelectedListener implements SuperAdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(SuperAdapterView<?> superAdapterView, View view, int position, long id) {			
			if( superAdapterView.equals(mMainGallery) ){
				if( position == 0 ){
					mMainGalleryLeftArrow.setVisibility( View.INVISIBLE );
					if( superAdapterView.getCount() > 1 ){
						mMainGalleryRightArrow.setVisibility( View.VISIBLE );
					} else {
						mMainGalleryRightArrow.setVisibility( View.INVISIBLE );					
					}						
				} else if( position == superAdapterView.getCount() - 1 ){
					mMainGalleryLeftArrow.setVisibility( View.VISIBLE );
					mMainGalleryRightArrow.setVisibility( View.INVISIBLE );					
				} else {
					mMainGalleryLeftArrow.setVisibility( View.VISIBLE );
					mMainGalleryRightArrow.setVisibility( View.VISIBLE );					
				}					
			} else if ( superAdapterView.equals(mSubGallery) ){
				// The sub gallery branch repeats the arrow rules of populateSubGallery, so both
				// places must change together.
				int ct = superAdapterView.getCount();
				if( position == 0 ){
					mSubGalleryLeftArrow.setVisibility( View.INVISIBLE );
					if( ct > 1 ){
						mSubGalleryRightArrow.setVisibility( View.VISIBLE );
					} else {
						mSubGalleryRightArrow.setVisibility( View.INVISIBLE );					
					}						
				} else if( position == superAdapterView.getCount() - 1 ){
					mSubGalleryLeftArrow.setVisibility( View.VISIBLE );
					mSubGalleryRightArrow.setVisibility( View.INVISIBLE );					
				} else {
					mSubGalleryLeftArrow.setVisibility( View.VISIBLE );
					mSubGalleryRightArrow.setVisibility( View.VISIBLE );					
				}
				mSubText.setText( ((position + 1) + " / " + mSubGallery.getCount()));
			}			
		}
		
		@Override
		public void onNothingSelected(SuperAdapterView<?> superAdapterView) {
		}			
	}
	
	/**
	 * Turns a gallery tap into a type or set position from the touch point, since each gallery
	 * page holds several buttons. All taps are ignored while busy.
	 */
	private class GalleryOnItemClickListener implements SuperAdapterView.OnItemClickListener {	

		@Override
		public void onItemClick(SuperAdapterView<?> superAdapterView, View view, int position, long id){
			if( !mBusy ){	
				if( superAdapterView.equals( mMainGallery )){
					setBusyOn();
					// Main gallery pages hold five buttons, each 60 dp wide, so the touch x picks
					// the slot. Example at density 2: x = 250 px is above 240 but not above 360,
					// so it is slot 2.
					int xCoord = mMainGallery.getTouchX();

					//each button receives 60 dp of space
					int pagePosition;
					if( xCoord <= dpToPx( 60 ) ){
						pagePosition = 0;
					} else if( xCoord <= dpToPx( 120 )){
						pagePosition = 1;
					} else if( xCoord <= dpToPx( 180 )){
						pagePosition = 2;
					} else if( xCoord <= dpToPx( 240 )){
						pagePosition = 3;
					} else{
						pagePosition = 4;
					}

					// Example: slot 2 on page 1 gives type index 7. If only 7 types exist, 7 + 1 >
					// 7 marks it as an empty space and busy is cleared again.
					int realPos =  (position * 5 + pagePosition) ;

					// an empty space past the last icon gives -1
					if( realPos +1 > mBodySetTypeList.getBodySetTypes().size()){
						realPos = -1;
					}					
					
					if( realPos != -1 ){					
						toggleSub( realPos, position );
					} else {
						setBusyOff();
					}
				} else if( superAdapterView.equals( mSubGallery ) ){
						
					// Sub gallery pages hold two rows of five buttons: the top row runs from 0 to
					// 45 dp and the bottom row from 46 to 90 dp. A touch outside both rows leaves
					// -1.
					int xCoord = mSubGallery.getTouchX();
					int yCoord = mSubGallery.getTouchY();
					int subPagePosId = -1;
					
					if( yCoord >= dpToPx( 0 ) && yCoord <= dpToPx( 45 ) ){
						if( xCoord <= dpToPx( 60 ) ){
							subPagePosId = 0;
						} else if( xCoord <= dpToPx( 120 )){
							subPagePosId = 1;
						} else if( xCoord <= dpToPx( 180 )){
							subPagePosId = 2;
						} else if( xCoord <= dpToPx( 240 )){
							subPagePosId = 3;
						} else{
							subPagePosId = 4;
						}						
					} else if( yCoord >= dpToPx( 46 ) && yCoord <= dpToPx( 90 ) ){
						if( xCoord <= dpToPx( 60 ) ){
							subPagePosId = 5;
						} else if( xCoord <= dpToPx( 120 )){
							subPagePosId = 6;
						} else if( xCoord <= dpToPx( 180 )){
							subPagePosId = 7;
						} else if( xCoord <= dpToPx( 240 )){
							subPagePosId = 8;
						} else{
							subPagePosId = 9;
						}							
					}
					
					// Ten sets per page. Example: slot 7 on page 2 gives set position 27.
					int subPartPosId = (position * 10) + subPagePosId;
					BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);

					// ignore touches outside the buttons and on empty spaces of the last page
					if( subPagePosId == -1 || subPartPosId >= bodySetType.getBodySets().size() ){
						return;
					}

					BodySet bodySet = bodySetType.getBodySets().get(subPartPosId);					
					int bodySetId = bodySet.getBodySetId();
					
					// Busy is set only after every early return, so an ignored touch never leaves
					// input blocked. An unavailable set only shows the upgrade prompt.
					if( bodySet.isAvailable() ){	
						
						setBusyOn();
						// Type index 19 takes the synchronous resource path for every set except
						// 581 and 582, which go through the normal background task.
						if( mSelectedBodyTypePosId != 19 ){
							mProcessSubButtonClickTask = new ProcessSubButtonClickTask( subPartPosId, position );
							mProcessSubButtonClickTask.execute();
						} else {
							//bodySetId 581 and 582 are handled in their original gallery positions
							//all other bodySets are rendered to layer 24
							if( bodySetId == 581 || bodySetId == 582 ){
								mProcessSubButtonClickTask = new ProcessSubButtonClickTask( subPartPosId, position );
								mProcessSubButtonClickTask.execute();
							} else {						
								processSubButtonClickBackground(subPartPosId, position);
							}
						}
					} else {
						showUpgradeToFullAlert();
					}
				}
			}
		}
	}	

	/**
	 * Builds the images of the given sets off the UI thread, then attaches them on the UI thread.
	 * Its onPostExecute clears the busy flag that the caller set.
	 */
	private class BuildAndAttachBodySetImagesTask extends AsyncTask<Void, Void, Void> {

		List<BodySet> bodySetToProcessList;
		
		public BuildAndAttachBodySetImagesTask( List<BodySet> bodySetToProcessList ){
			this.bodySetToProcessList = bodySetToProcessList;			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for( BodySet bodySet : bodySetToProcessList ){
				try{
					// Sets whose drawables are already cached are skipped. A NullPointerException
					// skips only that set.
					if( !bodySet.areBodyPartDrawablesLoadedInCache() ){
						bodySet.buildAndLoadBodyPartDrawables( mContext, mQuality );
					}
				} catch( NullPointerException npe ){

				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so every build for the sets is finished
		 * before attachment.
		 */
		@Override
		protected void onPostExecute(Void arg0) {
			attachBodySetImage( bodySetToProcessList );
		}	
	}
	
	/**
	 * First render after loading. It builds every selected set's drawables in the background and
	 * then attaches them. Type 20 sets other than 581 and 582 come straight from drawable
	 * resources named after the set.
	 */
	private class RenderLayerImagesTask extends AsyncTask<Void, Void, Void> {


		/**
		 * A single NullPointerException ends the whole building loop. Parts not built here have no
		 * cached image, so onPostExecute leaves their views empty.
		 */
		@Override
		protected Void doInBackground(Void... args) {
			try{
				for( BodySetType bodySetType : mBodySetTypeList.getBodySetTypes() ){						
					BodySet bodySet = bodySetType.getSelectedBodySet();
					for( BodyPart bodyPart : bodySet.getBodyParts() ){
						bodyPart.buildAndLoadDrawable(mContext, mResources, getPackageName(), mQuality );
					}
				}
			} catch( NullPointerException npe ) {

			}
			return null;
		}

		/**
		 * Runs on the UI thread. Each selected set clears the sets occupying its layers before
		 * attaching its parts, the same order attachBodySetImage uses.
		 */
		@Override
		protected void onPostExecute(Void result) {			
			for( BodySetType bodySetType : mBodySetTypeList.getBodySetTypes() ){						
				BodySet bodySet = bodySetType.getSelectedBodySet();

				if( bodySet != null ){
					List<Integer> layers = bodySet.getBodySetLayers();
					removeBodySetsInLayerList( layers );

					if( bodySet != null ){
						for( BodyPart bodyPart: bodySet.getBodyParts() ){		


							try{		
								// type 20 bodysets other than 581 and 582 are one image fetched from the drawable directory
								if( bodyPart.getBodySetTypeId() == 20 && bodySet.getBodySetId() != 581 && bodySet.getBodySetId() != 582){
									int layer = bodyPart.getLayer();
									LayerContent l = getLayerContent( layer );
									l.setAttachedBodyPart( bodyPart );
									ImageView iv = l.getImageView();

									int res_id = mResources.getIdentifier(bodySet.getBodySetName(), "drawable", mContext.getPackageName());
									iv.setImageResource( res_id );
								} else {
									int layer = bodyPart.getLayer();
									LayerContent l = getLayerContent( layer );
									l.setAttachedBodyPart( bodyPart );
									ImageView iv = l.getImageView();

									// keep a reference to the cached bitmap so unused ones can be cleared later
									BitmapDrawable bmd = bodyPart.getCachedImage();
									if( bmd != null ){
										mDrawableReference.add( new ImageCacheReference(bodyPart, bodyPart.getSelectedColor()));				
										iv.setImageDrawable(bmd);					
									}								
								}
							} catch(NullPointerException npe){
								
							}
						}
					}

					// Records the set as its type's selection after attaching, as
					// attachBodySetImage does.
					bodySetType.setSelectedBodySetId(bodySet.getBodySetId());
				}
			}
			// This ends the loading state begun in onCreate: the dialog goes away and taps are
			// accepted.
			dismissProgressDialog();
			mBusy = false;		
		}
	}	
	
	/**
	 * Applies a tapped set to the model in the background and collects the sets whose images must
	 * change. onPostExecute then rebuilds the sub gallery and starts the image task. The fields
	 * carry results from doInBackground to onPostExecute, which AsyncTask runs after the
	 * background step.
	 */
	private class ProcessSubButtonClickTask extends AsyncTask<Void, Void, Void> {

		/**
		 * subPartPosId is the set's position in the open type, and position is the sub gallery
		 * page it was tapped on.
		 */
		int subPartPosId;
		int position;
		BodySet bodySet ;
		List<BodySet> bodySetToAttachList = new ArrayList<BodySet>();
		List<BodySet> bodySetList = null;
		int newSelectedBodySetPosId = 0;
		
		public ProcessSubButtonClickTask(int subPartPosId, int position) {
			this.subPartPosId = subPartPosId;
			this.position = position;

		}

		/**
		 * Tapping the set that is already selected leaves the attach list empty, so onPostExecute
		 * only clears busy. An exception during the lookup has the same effect.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				BodySetType bodySetType = mBodySetTypeList.getBodySetTypes().get(mSelectedBodyTypePosId);
				int selectedBodySetPosId = bodySetType.getSelectedBodySetPosId();

				if (subPartPosId != selectedBodySetPosId) {
					bodySet = bodySetType.getBodySets().get(subPartPosId);
					mBodySetTypeList.setSelectedBodySetId(bodySet.getBodySetTypeId(), bodySet.getBodySetId());
					bodySetList = bodySetType.getBodySets();
					newSelectedBodySetPosId = bodySetType.getSelectedBodySetPosId();

					// Sets 690 and 691 are not attached themselves: they reset the top (type 10)
					// and bottom (type 11) to fixed sets.
					if ( bodySet.getBodySetId() != 690 && bodySet.getBodySetId() != 691){											
						// Type 10 while a type 12 set is selected: type 12 is cleared and the
						// bottom reset to 407 for "m" or 387 for "f". Any other gender attaches
						// nothing.
						if (bodySet.getBodySetTypeId() == 10) {
							/*
							 * a clothing top was selected while a bodyset of type 12 is selected:
							 * type 12 is cleared and the default clothing bottom (type 11) for the gender is selected
							 */

							int selectedBodysuitBodySetId = mBodySetTypeList.getBodySetType(12).getSelectedBodySetId();
	
							// A type 12 id of 0 means no set is selected there, so only the tapped
							// set is attached.
							if (selectedBodysuitBodySetId != 0 ) {
								if (mGender.equals("m")) {
									mBodySetTypeList.setSelectedBodySetId(12, 0);
									mBodySetTypeList.setSelectedBodySetId(11, 407);		
									BodySet selectedClothingBottom = mBodySetTypeList.getBodySet(407, 11);
									bodySetToAttachList.add(bodySet);
									bodySetToAttachList.add(selectedClothingBottom);
								} else if (mGender.equals("f")) {
									mBodySetTypeList.setSelectedBodySetId(12, 0);
									mBodySetTypeList.setSelectedBodySetId(11, 387);										
									BodySet selectedClothingBottom = mBodySetTypeList.getBodySet(387, 11);
									bodySetToAttachList.add(bodySet);
									bodySetToAttachList.add(selectedClothingBottom);
								}
							} else {
								bodySetToAttachList.add(bodySet);
							}
						} else if (bodySet.getBodySetTypeId() == 11) {
							// Determining if a bodyset of type 12 is selected
							int selectedBodysuitBodySetId = mBodySetTypeList.getBodySetType( 12 ).getSelectedBodySetId();
							// Type 11 while a type 12 set is selected: type 12 is cleared and the
							// top reset to 689 for "m" or 379 for "f". The top is listed first in
							// the attach list.
							if (selectedBodysuitBodySetId != 0 ) {
								if (mGender.equals("m")) { 
									mBodySetTypeList.setSelectedBodySetId(12, 0);
									mBodySetTypeList.setSelectedBodySetId(10, 689);
									BodySet selectedClothingTop = mBodySetTypeList.getBodySet(689, 10);
									bodySetToAttachList.add(selectedClothingTop);
									bodySetToAttachList.add(bodySet);
								} else if (mGender.equals("f")) { 
									mBodySetTypeList.setSelectedBodySetId(10, 379);
									mBodySetTypeList.setSelectedBodySetId(12, 0);
									BodySet selectedClothingTop = mBodySetTypeList.getBodySet(379, 10);
									bodySetToAttachList.add(selectedClothingTop);
									bodySetToAttachList.add(bodySet);
								}
							} else {
								// No complication, proceed as planned
								bodySetToAttachList.add(bodySet);
							}
						} else if (bodySet.getBodySetTypeId() == 12) {
							//a bodyset of type 12 was selected, so the clothing bottom is reset to the default for the gender
							if (mGender.equals("m")) {
								// Picking type 12 resets the bottom to the gender's set and
								// attaches it before the tapped set. Type 10 is not touched.
								mBodySetTypeList.setSelectedBodySetId(11, 407);
								BodySet selectedClothingBottom  = mBodySetTypeList.getBodySet(407, 11);
								bodySetToAttachList.add(selectedClothingBottom);
								bodySetToAttachList.add(bodySet);
							} else if (mGender.equals("f")) {
								mBodySetTypeList.setSelectedBodySetId(11, 387);
								BodySet selectedClothingBottom  = mBodySetTypeList.getBodySet(387, 11);
								bodySetToAttachList.add(selectedClothingBottom);
								bodySetToAttachList.add(bodySet);
							}
						} else {
							bodySetToAttachList.add(bodySet);
						}
					} else {
						/*
						 * 690 resets the clothing top and bottom to the male defaults (689, 407)
						 * 691 resets them to the female defaults (379, 387)
						*/
						
						if( bodySet.getBodySetId() == 690) {
							// 690 selects top 689 and bottom 407. Otherwise (691) it selects top
							// 379 and bottom 387.
							mBodySetTypeList.setSelectedBodySetId(10, 689);
							mBodySetTypeList.setSelectedBodySetId(11, 407);	
							BodySet selectedClothingTop  = mBodySetTypeList.getBodySet(689, 10);
							BodySet selectedClothingBottom  = mBodySetTypeList.getBodySet(407, 11);

							bodySetToAttachList.add(selectedClothingTop);
							bodySetToAttachList.add(selectedClothingBottom);

						} else {
							mBodySetTypeList.setSelectedBodySetId(10, 379);
							mBodySetTypeList.setSelectedBodySetId(11, 387);
							BodySet selectedClothingTop  = mBodySetTypeList.getBodySet(379, 10);
							BodySet selectedClothingBottom  = mBodySetTypeList.getBodySet(387, 11);
							
							bodySetToAttachList.add(selectedClothingTop);
							bodySetToAttachList.add(selectedClothingBottom);
						} 
					}
				}
			} catch( NullPointerException | IndexOutOfBoundsException  npe ){
				
			}
			return null;
		}

		/**
		 * Runs on the UI thread. Only a non-empty list means the selection changed, so only then
		 * is the sub gallery rebuilt around the new selection.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Busy stays set here until the image task's attachBodySetImage clears it.
			if( bodySetToAttachList.size() > 0 ){
				//recreate the gallery
				mSubGallery.setAdapter( new CreateActivity3SubGalleryAdapter(mContext, bodySetList, newSelectedBodySetPosId ));
				mSubGallery.setSelection( position );
				displayColorPalette();					
				mSubText.setText( (position + 1) + " / " + mSubGallery.getCount());

				new BuildAndAttachBodySetImagesTask( bodySetToAttachList ).execute(); 				
			} else {
				// Nothing to attach, so the tap is finished and input is accepted again.
				setBusyOff();
			}
		}	
	}
	
	/**
	 * Saves the avatar in the background: it creates the contact if needed, writes the merged
	 * image, stores the selected sets and releases the database reference taken when the save was
	 * confirmed.
	 */
	private class ProcessAndSubmitTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute to decide whether to leave the
		 * screen.
		 */
		boolean saved;

		@Override
		protected Void doInBackground(Void... arg0) {
			// For a new avatar the contact is saved first, because its id names the image file and
			// keys the stored sets.
			if( mContactId == 0 ){
				//build a new contact
				Contact contact = new Contact( 0 , mFirst, mLast, mGender, true, "", "", "");
				contact = mContactManager.buildHeroInfo( contact );
				mContactId = (int) mContactManager.saveContact( contact );
			}

			//merge the hero images
			List<BodyPart> bodyPartList = new ArrayList<BodyPart>();
			// Walks from layer 24 down to layer 1, so the builder receives the background first
			// and the top layers last. Empty layers are skipped.
			for( int i = mLayerContentList.size() -1 ; i >= 0; i-- ){
				LayerContent l = mLayerContentList.get(i);
				BodyPart bodyPart = l.getAttachedBodyPart();
				if( bodyPart != null ){
					bodyPartList.add( bodyPart );
				}								
			}			
			
			//saves the merged image as the hero image
			ImageBuilder ib = new ImageBuilder( mResources, mContext.getPackageName(), bodyPartList);
			BitmapDrawable bmd = ib.buildImage();
			// Example: contact 42 gets the file "42.png".
			String filename = mContactId + ".png";
			saved = ib.saveFile(mContext, bmd, filename);
			
			//save ContactBodySets for the contact_id
			List<BodySet> bodySets = new ArrayList<BodySet>();
			// Only types with a selected set are stored. Types with selection 0 add nothing.
			for( BodySetType type: mBodySetTypeList.getBodySetTypes() ){
				BodySet selectedBodySet = type.getSelectedBodySet();
				if( selectedBodySet != null ){
					bodySets.add( selectedBodySet );
				}
			}
			ContactBodySetManager contactBodySetManager = new ContactBodySetManager(mDb);
			// Written even when the image save failed, so the stored sets can change while the
			// screen stays open.
			contactBodySetManager.saveContactBodySets(mContactId,bodySets);
			// Balances acquireReference from the save dialog, so the connection can close once
			// both this task and onDestroy are done with it.
			mDb.releaseReference();
			return null;
		}

		/**
		 * On the UI thread: input is accepted again before the success check, so a failed save can
		 * be retried.
		 */
		@Override
		protected void onPostExecute(Void noresult) {
			setBusyOff();
			// Without its image the avatar is not saved: the screen stays for another try.
			if( !saved ){
				Toast.makeText(mContext, "Avatar not saved", Toast.LENGTH_SHORT).show();
				return;
			}
		
	        // The result of this child screen arrives in onActivityResult, which may then unwind
	        // this screen.
	        Intent i = new Intent( mContext, GalleryActivity.class);
	        i.putExtra("referrer","CreateActivity3");
	        startActivityForResult(i, 0);
			AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);			
		}	
	}
	
	/**
	 * Saving always goes through the confirmation dialog, never straight to the task.
	 */
	private class SubmitOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			showPreSaveNotification();
		}
		
	}
}

/*
 * Shows one saved hero avatar and offers edit, delete, assign-to-contact and share actions for it.
 * onCreate opens the database, reads the contact id from the launching intent and wires each
 * button. onResume reloads the contact in a background task that fills shared fields: the full
 * bitmap, a cropped copy and two share messages, which the share and assign tasks later read.
 * Facebook and Twitter sharing each check for a session first; when there is none, a login flow
 * runs and its success starts the same upload task. Screens started for a result report back a
 * clearance level through onActivityResult, which decides whether this screen finishes too and
 * passes the level on through onBack.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.domain.ContactInfo;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.ContactAccessor;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.SessionStore;
import com.dorlavan.avatarstudio.heroes.twitter.TwitterUtils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Menu screen, UI for share, delete, edit buttons
 *
 */
public class MenuActivity extends Activity {
    /**
     * Request code for the system contact picker; a RESULT_OK reply starts
     * AssignImageToContactTask with the picked contact's URI.
     */
    private static final int PICK_CONTACT_REQUEST = 1;
    /**
     * Request code for the Twitter login screen; a RESULT_OK reply posts the status once
     * credentials are stored.
     */
    private static final int TWITTER_LOGIN_REQUEST = 2;

    private final ContactAccessor mContactAccessor = ContactAccessor.getInstance();
    /**
     * Opened in onCreate and closed in onDestroy; ContactManager reads and writes through this
     * handle.
     */
    private SQLiteDatabase mDb;
    private ContactManager mContactManager;
    private Contact mContact;
    private DatabaseManager mDatabaseManager;
    /**
     * Id of the avatar shown, from the launching intent's "contactId" extra; stays 0 when the
     * intent has no extras.
     */
    private int mContactId;
    private ImageButton mImageView;
    private TextView mNameTextView;
    private ProgressBar mProgressBar;
    /**
     * Full stored avatar image; null until the first load finishes, which onActivityResult uses to
     * tell whether the page has been loaded.
     */
    private Bitmap mImageBitmap;
    /**
     * The 120dp square crop of mImageBitmap, shown on the photo button and written to a phone
     * contact by the assign action.
     */
    private Bitmap mCroppedBitmap;
    // Your Facebook Application ID must be set before running this example
    private Facebook mFacebook;
    private Context mContext;
    private String mAccessToken;
    private Dialog mFacebookDialog;
    /**
     * Facebook wall post text, rebuilt on each loadPageInfo.
     */
    private String mMessage;
    /**
     * This screen's level in the back-navigation chain; a level returned from a child screen is
     * compared against it to decide whether this screen finishes too.
     */
    private int mActivityClearanceLevel = 1003;
    /**
     * Tweet text, shortened so that with the hashtag appended it stays within 119 characters.
     */
    private String mMessageTwit;
    private SharedPreferences mPrefs;
    private Twitter mTwitter;
    /**
     * One listener shared by every authorize call; on success it saves the session and posts the
     * photo.
     */
    private Facebook.DialogListener mAuthorizeDialogListener;


    public void onCreate(Bundle savedInstanceState) {
        // Turns off HTTP connection reuse for the whole process before the share tasks make any
        // network call.
        System.setProperty("http.keepAlive", "false");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        mContext = this;
        mDatabaseManager = new DatabaseManager(this);
        // The database is created if needed and then opened; the handle is kept for the life of
        // the screen.
        mDatabaseManager.createDatabase();
        mDb = mDatabaseManager.open();
        mContactManager = new ContactManager(mDb);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mContactId = extras.getInt("contactId");
        }
        mImageView = (ImageButton) findViewById(R.id.photo);
        mNameTextView = (TextView) findViewById(R.id.nameLabel);
        mProgressBar = (ProgressBar) findViewById(R.id.markerProgress);


        // Give your app's FB key
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        SessionStore.restore(mFacebook, this);
        // The token is read once from the restored session and sent with each wall post.
        mAccessToken=mFacebook.getAccessToken();
        mAuthorizeDialogListener = new AuthorizeDialogListener();

        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the detail view for this avatar; its reply comes back through the
                // clearance branch of onActivityResult.
                Intent i = new Intent(mContext,DetailsActivity.class);
                i.putExtra("contactId",mContactId);
                startActivityForResult(i,0);
                AnimHelper.overridePendingTransition((Activity)mContext,R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
        // EVENT LISTENERS
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new BackOnClickListener());

        Button editButton = (Button) findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(mContext,CreateActivity3.class);
                i.putExtra("contactId",mContactId);
                // The edit screen is started without waiting for a result; changes appear on
                // return because onResume reloads the page.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });

        Button assignButton = (Button) findViewById(R.id.assignButton);
        assignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(mContactAccessor.getPickContactIntent(), PICK_CONTACT_REQUEST);
            }
        });

        Button shareFbButton = (Button) findViewById(R.id.shareFbButton);
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a valid session the authorize flow runs first, asking for publish and
                // photo permissions, and its listener starts the upload.
                if(!mFacebook.isSessionValid()) {
                    mFacebook.authorize((Activity)mContext, new String[]{"publish_stream","user_photos"}, mAuthorizeDialogListener);
                } else {
                    new PostOnFacebookWallTask().execute();
                }
            }
        });
        Button shareTwitterButton = (Button) findViewById(R.id.shareTwitterButton);
        shareTwitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preferences are loaded on click so the login result handler can reuse them.
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                // Not signed in: the login screen opens, and on RESULT_OK onActivityResult posts
                // the status.
                if(!TwitterUtils.isAuthenticated(mPrefs)) {
                    Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
                    startActivityForResult(i, TWITTER_LOGIN_REQUEST);
                } else {
                    // The progress bar stays visible until UpdateTwitterStatusTask finishes.
                    setBusyOn();
                    new UpdateTwitterStatusTask().execute();
                }
            }
        });

        Button deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPreDeleteNotification();
            }
        });

    }

    /*
     * used to load fresh info into the view
     */
    private void loadPageInfo(){
        // Loading, decoding and cropping run off the main thread; onPostExecute then updates the
        // views on the main thread, where the fields written in the background are visible.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... args){
                mContact = mContactManager.getContact(mContactId);
                mImageBitmap = mContact.getBitmapFromInternalStorage(mContext);
                mCroppedBitmap = cropImage(mImageBitmap);

                mMessage = "Civilian Name: "+mContact.getFirstName()+". Hero Name: "+mContact.getHeroName()+". Superpower: "+mContact.getPower()+". Fights for: "+mContact.getFightsFor()+". Build your hero with the #AvatarStudioHeroes app.";
                mMessageTwit = "Civilian Name: "+mContact.getFirstName()+". Hero Name: "+mContact.getHeroName()+". Superpower: "+mContact.getPower()+". Fights for: "+mContact.getFightsFor()+".";
                // Example: a 130-character text becomes its first 96 characters plus "..." (99
                // characters), and the 20-character hashtag then brings it to 119.
                if(mMessageTwit.length()>99) {
                    mMessageTwit = mMessageTwit.substring(0, 96) +"...";
                }
                mMessageTwit+=" #AvatarStudioHeroes";
                return null;
            }
            @Override
            protected void onPostExecute(Void v){
                mImageView.setBackgroundDrawable(new BitmapDrawable(mCroppedBitmap));
                mNameTextView.setText(mContact.getFirstName());
            }
        };
        task.execute();

    }

    /**
     * Cuts a fixed region from the stored avatar image and scales it into a square 120dp bitmap.
     * The crop points are dp values multiplied by screen density, so at density 2.0 the source
     * rectangle is (106,64)-(534,500) and the output is 240x240 pixels. At density 1.0 a 214x218
     * region fills 120x120, so the two axes are scaled by slightly different factors.
     */
    private Bitmap cropImage(Bitmap bmp){
        // all of the points in here are hand calculated. NONE of these are pulled from resources
        // image is hardcoded to be 120x120dp
        float scale = mContext.getResources().getDisplayMetrics().density;


        int endImageWidth=(int)(120*scale);
        int endImageHeight=(int)(120*scale);
        int srcImageLeftCropPt = (int)(53*scale);
        int srcImageTopCropPt = (int)(32*scale);
        int srcImageRightCropPt = (int)(267*scale);
        int srcImageBottomCropPt = (int)(250*scale);
        Bitmap croppedImage = Bitmap.createBitmap(endImageWidth, endImageHeight,
                Bitmap.Config.ARGB_8888);

        // draw the cropped region of the source bitmap into croppedImage
        Canvas canvas = new Canvas(croppedImage);
        Paint paint = new Paint();
        // Filtering smooths the scaling from the source rectangle down to the output square.
        paint.setFilterBitmap(true);
        RectF rectf=(new RectF(0, 0, endImageWidth, endImageHeight));
        Rect cropRect =  new Rect(srcImageLeftCropPt,
                                  srcImageTopCropPt  ,
                                  srcImageRightCropPt ,
                                  srcImageBottomCropPt );
        canvas.drawBitmap(bmp,
                cropRect,
                rectf,
                paint);
        return croppedImage;
    }

    private void showPreDeleteNotification(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete Avatar?");
        alertDialog.setMessage("Are you sure you wish to delete this avatar?");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //delete entry
                mContactManager.deactivateContact(mContactId);
                // After the avatar is deactivated, the gallery opens with referrer "MenuDelete"
                // under request code 0; its reply lands in the clearance branch of
                // onActivityResult.
                Intent i = new Intent(mContext, GalleryActivity.class);
                i.putExtra("referrer", "MenuDelete");
                startActivityForResult(i, 0);
                AnimHelper.overridePendingTransition((Activity)mContext, R.anim.zoom_enter, R.anim.zoom_exit);

            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so edits made elsewhere show up; it also asks the
        // SDK to extend the Facebook token if needed, with no callback.
        loadPageInfo();
        mFacebook.extendAccessTokenIfNeeded(this, null);
    }
    protected void onDestroy(){
        super.onDestroy();
        //close db connection
        mDb.close();
        //destroy bitmaps (none before the page has loaded)
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
        }
        mImageView.destroyDrawingCache();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AnimHelper.overridePendingTransition(this,R.anim.zoom_enter, R.anim.zoom_exit);
        // A screen recreated while the picker or the login was open gets the result before
        // onResume: its page is loaded first, and the tasks below run after that load.
        if (mImageBitmap == null) {
            loadPageInfo();
        }
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {
            new AssignImageToContactTask().execute(intent.getData());
        } else if (requestCode == TWITTER_LOGIN_REQUEST && resultCode == RESULT_OK) {
            if (mPrefs == null) {
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            }

            // Posts only when the stored credentials now count as authenticated.
            if (TwitterUtils.isAuthenticated(mPrefs)) {
                if (mTwitter == null) {
                    mTwitter = new TwitterUtils().getTwitter(mPrefs);
                }

                new UpdateTwitterStatusTask().execute();
            }
        } else {
            // Replies to every other request land here, including the detail and gallery screens
            // and pickers or logins that did not return RESULT_OK; only replies with data are
            // checked for a clearance level.
            if (intent != null) {
                int resultClearance = intent.getExtras().getInt("mActivityClearanceLevel");
                // clearanceLevel is the smaller of the two levels. Example with this screen at
                // 1003: a returned 1001 finishes this screen and passes 1001 on, 1003 finishes it
                // and passes 1003, and 1005 keeps this screen open.
                int clearanceLevel = (resultClearance < this.mActivityClearanceLevel) ? resultClearance : this.mActivityClearanceLevel;

                if (resultClearance > mActivityClearanceLevel) {
                    return;
                } else {
                    onBack(clearanceLevel);
                }
            }
        }
    }

    private void setBusyOn() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void setBusyOff() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event is handled here, so a held key does not finish twice; repeats
        // and other keys go to the default handler.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The hardware back key reports this screen's own level, unlike the on-screen back
            // arrow, which finishes without result data.
            onBack(this.mActivityClearanceLevel);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void onBack(int clearanceLevelCarryOver) {
        // Return the clearance level to the calling activity
        Intent intent = new Intent();
        Bundle b = new Bundle();

        b.putInt("mActivityClearanceLevel", clearanceLevelCarryOver);
        intent.putExtras(b);

        // When this screen is embedded in a parent activity, the result is set on the parent so it
        // reaches the caller.
        if (this.getParent() == null) {
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }

        this.finish();
    }

    /**
     * Writes the cropped avatar as the photo of the phone contact chosen in the system picker; the
     * picker's result URI is the only argument.
     */
    private class AssignImageToContactTask extends AsyncTask<Uri,Void,Void> {
        @Override
        protected Void doInBackground(Uri... uris) {
            ContactInfo contactInfo = mContactAccessor.loadContact(getContentResolver(), uris[0]);
            long personId = contactInfo.getPhoneContactId();
            // Convert bitmap to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            mCroppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            mContactAccessor.setContactPhoto(getContentResolver(), b, personId);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Toast.makeText(mContext, "Contact image updated", Toast.LENGTH_SHORT).show();
        }
    }

    private class BackOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            MenuActivity.this.finish();
        }
    }
    /**
     * Uploads the full, uncropped avatar with mMessage to the user's photos by a POST to
     * me/photos, using the token read in onCreate. Network errors are caught here, so the toast in
     * onPostExecute appears after every attempt.
     */
    private class PostOnFacebookWallTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            Bundle params = new Bundle();
            params.putString("access_token", mAccessToken);
            // Convert bitmap to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            params.putString("message", mMessage);
            params.putByteArray("picture", b);

            try {
                mFacebook.request("me/photos", params, "POST");
                if((mFacebookDialog!=null) && (mFacebookDialog.isShowing())){
                    mFacebookDialog.dismiss();
                }
            } catch (FileNotFoundException e) {
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Toast.makeText(mContext, "Facebook updated", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts mMessageTwit with the full avatar attached; the image is passed through a file because
     * the status media is set from a File.
     */
    private class UpdateTwitterStatusTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream fOut = null;
            try {
                mTwitter = new TwitterUtils().getTwitter(mPrefs);

                // Convert bitmap to byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();

                // The same cache file is reused for each post; createNewFile does nothing if the
                // file already exists, and opening the stream truncates it.
                File f = new File(mContext.getCacheDir(), "twitterImageCache");
                f.createNewFile();

                //write the bytes in file
                fOut = new FileOutputStream(f);

                // FileOutputStream is unbuffered, so the bytes are in the file before updateStatus
                // reads it, even though the stream is closed only in finally.
                fOut.write(b);

                StatusUpdate sUpdate = new StatusUpdate(mMessageTwit);
                sUpdate.setMedia(f);
                mTwitter.updateStatus(sUpdate);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TwitterException e) {
                e.printStackTrace();
            }finally {
                if(fOut!=null){
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs after every attempt because failures are caught in the background step; it also
            // hides the progress bar that the share button showed.
            Toast.makeText(mContext, "Twitter updated", Toast.LENGTH_SHORT).show();
            setBusyOff();
        }
    }

    /**
     * Only success is acted on: the session is saved so the next onCreate restores it, and the
     * wall post starts. Errors and cancel leave the screen as it was.
     */
    private class AuthorizeDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionStore.save(mFacebook, mContext);
            new PostOnFacebookWallTask().execute();
        }

        public void onFacebookError(FacebookError e) {
        }

        public void onError(DialogError e) {
        }

        public void onCancel() {
        }
    }
}

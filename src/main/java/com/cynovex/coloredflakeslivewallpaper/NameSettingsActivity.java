/*
 * A settings screen for the falling-names live wallpaper. It loads the preferences from XML and
 * shows each list preference's current choice in its summary. It keeps those summaries current
 * through a shared-preferences listener that is registered in onCreate and removed in onDestroy.
 * Tapping the gallery background entry opens an image picker. The picked file is resolved to a
 * path, decoded to about screen size and stored in NameFloatingService's static fields. A counter
 * shared by preference changes and gallery picks shows an ad on the fifth event and then resets.
 */
package com.cynovex.coloredflakeslivewallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

@SuppressLint("NewApi")
public class NameSettingsActivity extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private ListPreference Amount;
	private ListPreference Speed; 
	private ListPreference MovingDirection;
	private ListPreference Color;
	private ListPreference Bg;
	Activity curact;
	/**
	 * Request code for the gallery pick; onActivityResult only decodes an image when the returned
	 * code matches it.
	 */
	private int GALLERY_CODE=1000;
	private Preference background;
	/**
	 * The screen size is refreshed on each gallery pick and used as the target size when decoding
	 * the picked image.
	 */
	public int screenWidth=0;
	public int screenHeight=0;
	/**
	 * Preference changes and gallery picks both add to this counter. For example, four list
	 * changes followed by one pick reach 5, which shows an ad and resets the counter to 0.
	 */
	int count=0;
  private StartAppAd startAppAd = new StartAppAd(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.preferences);
		// If the ad SDK setup throws, the error is only printed and onCreate continues, so showAd
		// below is still called.
		try{
			 StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
			 StartAppAd.disableSplash(); 
		    }
		    catch(Exception e){
		    	System.out.println("Start app issue");
		     }
		
              showAd();
		 
		// The listener is registered on the default preferences, the same store the list
		// preferences save to, so each user choice reaches onSharedPreferenceChanged.
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
		background=findPreference("galbg");
		Amount = (ListPreference) findPreference("Name_number");
		Speed = (ListPreference) findPreference("Name_falling_speed");
		MovingDirection = (ListPreference) findPreference("Name_moving_direction");
		Color = (ListPreference) findPreference("Name_color");
		Bg = (ListPreference) findPreference("background");
		
		 
		
		// The setters dereference the ListPreference fields, so they must run after the lookups
		// above. The second arguments apply when a key was never saved; for example, no stored
		// speed gives "20", the medium label.
		setNameFallingSpeedSummary(pref.getString("Name_falling_speed", "20"));
		setNameNumberSummary(pref.getString("Name_number", "50"));
		setNameMovingDirectionSummary(pref.getString("Name_moving_direction", "0"));
		setNameColorSummary(pref.getString("Name_color", "0"));
		setBackgroundSummary(pref.getString("background","0"));
		 
		background.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 
			  // Returning false reports the click as not consumed, after the picker has already
			  // been launched.
			  public boolean onPreferenceClick(Preference arg0) {
				  backimageFromGallery();
			    return false;
			  }
			 });
	}
	  public void backimageFromGallery() {
		 
			  // The result of this pick arrives in onActivityResult tagged with GALLERY_CODE.
			  Intent i=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		      startActivityForResult(i, GALLERY_CODE);
		    }

		    @Override
		    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		         super.onActivityResult(requestCode, resultCode, data);

		        String imageFilePath = "";

		        System.out.println("inside activity result");
		        // A cancelled pick leaves the background unchanged.
		        if (resultCode != Activity.RESULT_CANCELED) {
		            if (requestCode == GALLERY_CODE && resultCode== Activity.RESULT_OK && data != null) {
		            	System.out.println("inside getfilepath 1");
		                imageFilePath = getFilePath(data.getData());
		            }  

		            // The path stays empty for any other request code or a missing Intent, and is
		            // null when the gallery gives none; then nothing is decoded.
		            if (imageFilePath != null && !imageFilePath.equals("")){
		            	Display display = getWindowManager().getDefaultDisplay();
				  		 // Display.getSize needs API 13 (HONEYCOMB_MR2). Older versions fall back
				  		 // to getWidth and getHeight.
				  		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				  			 // for new api versions.
				  			
				  			 Point size = new Point();
				             display.getSize(size);
				             screenWidth = size.x;
				             screenHeight = size.y;
				  		 } else {
				  			 // for old api versions.
				  			screenWidth = display.getWidth();
				  	  	    screenHeight = display.getHeight();
				  		 }
				  		Matrix mat=new Matrix();
				  		// This bundled image is replaced below by the decoded gallery image, and
				  		// stays only when the picked file cannot be decoded.
				  		NameFloatingService.backfile=BitmapFactory.decodeResource(getResources(),R.drawable.background);
		            	// The screen dimensions are the requested size for the decode; a null
		            	// result keeps the bundled image.
		            	Bitmap picked = ImageLoader.decodeSampledBitmap(imageFilePath , screenWidth, screenHeight );
		            	if (picked != null) {
		            		NameFloatingService.backfile = picked;
		            	}
		            	NameFloatingService.backfile=Bitmap.createBitmap(NameFloatingService.backfile,0,0,NameFloatingService.backfile.getWidth(),NameFloatingService.backfile.getHeight(),mat,true);
		            	// A value of 1 marks the gallery image as the active background.
		            	// setBackgroundSummary resets it to 0 whenever the background list
		            	// changes.
		            	NameFloatingService.backgroundSource=1;
		            	count++;
		            	if(count==5){
						 showAd();
					 	count=0;
					 }
		            }
		        }

		    }

		    private String getFilePath(Uri selectedImage) {

		        String[] filePathColumn = { MediaStore.Images.Media.DATA };
		        // The query asks only for the DATA column, which holds the image's file path in
		        // the media store.
		        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
		                null, null, null);

		        if (cursor == null) {
		            return null;
		        }

		        // Reads the first row only; the path comes from the DATA column of the picked
		        // image, and an empty result gives none.
		        String filePath = null;
		        if (cursor.moveToFirst()) {
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            filePath = cursor.getString(columnIndex);
		        }
		        // The cursor is closed on both the found and empty paths before the path is
		        // returned.
		        cursor.close();

		        return filePath;
		    }

	@Override
	protected void onDestroy() {
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// This pairs with the registration in onCreate, so summary updates stop once the activity
		// is destroyed.
		pref.unregisterOnSharedPreferenceChangeListener(this);
		
		 System.out.println("hello inside destory");
		super.onDestroy();
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		 
		// The new value is read from the matching ListPreference field rather than from
		// sharedPreferences. Keys not listed here leave both the summaries and the counter
		// unchanged.
		if(key.equals("Name_number")) {
			setNameNumberSummary(Amount.getValue());
			count++;
			}else if(key.equals("Name_falling_speed")){
				setNameFallingSpeedSummary(Speed.getValue());
				count++;
			}else if(key.equals("Name_moving_direction")){
				setNameMovingDirectionSummary(MovingDirection.getValue());
				count++;
			}else if(key.equals("Name_color")){
				setNameColorSummary(Color.getValue());
				count++;
			}else if(key.equals("background")){
				count++;
				setBackgroundSummary(Bg.getValue());
			}
			
			// show an ad after every fifth change
			if(count==5){
				 showAd();
			 	count=0;
			 }
		}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Checking that the repeat count is 0 means holding Back does not call finish repeatedly.
	    // The event is still passed to the superclass afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        finish();
	       
	    }
	    System.out.println("inside keydown2");
	    	  
	    return super.onKeyDown(keyCode, event);
	}

		/**
		 * Stores this activity in curact before asking the ad SDK to show an ad over it.
		 */
		public void showAd(){
			curact = this;
		         StartAppAd.showAd(this);
		}

	
	/**
	 * Maps stored speed values to labels; for example, "10" gives the fast label. Any other value
	 * leaves the description empty, so the summary ends with ": ".
	 */
	private void setNameFallingSpeedSummary(String value) {
		String desc = "";
		if (value.equals("10")) {
			desc = getString(R.string.Name_speed_fast);
		} else if (value.equals("20")) {
			desc = getString(R.string.Name_speed_medium);
		} else if (value.equals("50")) {
			desc = getString(R.string.Name_speed_slow);
		}
		Speed.setSummary(getString(R.string.Name_falling_speed_summary_prefix) + ": " + desc);
	}
	/**
	 * Only "0" (downward) and "1" (upward) have labels; other values leave the description blank.
	 */
	private void setNameMovingDirectionSummary(String value) {
		String desc = "";
		if (value.equals("0")) {
			desc = getString(R.string.Name_direction_downward);
		} else if (value.equals("1")) {
			desc = getString(R.string.Name_direction_upward);
		}
		MovingDirection.setSummary(getString(R.string.Name_moving_direction_summary_prefix) + ": " + desc);
	}
	
	/**
	 * Values "0" to "3" select labels bg_1 to bg_4 in order.
	 */
	private void setBackgroundSummary(String value) {
		String desc = "";
		// Every background summary update, including the first in onCreate, sets backgroundSource to 0,
		// clearing the flag a gallery pick sets to 1.
		NameFloatingService.backgroundSource=0;
		if (value.equals("0")) {
			desc = getString(R.string.bg_1);
		} else if (value.equals("1")) {
			desc = getString(R.string.bg_2);
		} else if (value.equals("2")) {
			desc = getString(R.string.bg_3);
		} else if (value.equals("3")) {
			desc = getString(R.string.bg_4);
		}
		 
		Bg.setSummary(getString(R.string.bg_summary_prefix) + ": " + desc);
	}
	/**
	 * Values "0" to "4" map to random, black, red, blue and white, in that order.
	 */
	private void setNameColorSummary(String value) {
		String desc = "";
		if (value.equals("0")) {
			desc = getString(R.string.Name_color_random);
		} else if (value.equals("1")) {
			desc = getString(R.string.Name_color_black);
		} else if (value.equals("2")) {
			desc = getString(R.string.Name_color_red);
		} else if (value.equals("3")) {
			desc = getString(R.string.Name_color_blue);
		}else if (value.equals("4")) {
			desc = getString(R.string.Name_color_white);
		}
		Color.setSummary(getString(R.string.Name_color_summary_prefix) + ": " + desc);
	}

	
	/**
	 * The value is a count string, so "100" is many, "50" normal and "20" few.
	 */
	private void setNameNumberSummary(String value) {
		String desc = "";
		if (value.equals("100")) {
			desc = getString(R.string.Name_number_many);
		} else if (value.equals("50")) {
			desc = getString(R.string.Name_number_normal);
		} else if (value.equals("20")) {
			desc = getString(R.string.Name_number_few);
		}
		Amount.setSummary(getString(R.string.Name_number_summary_prefix) + ": " + desc);
	}
	/**
	 * This listener belongs to the activity itself and handles nothing. The gallery entry uses its
	 * own anonymous listener set in onCreate.
	 */
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		return false;
	}

	
}

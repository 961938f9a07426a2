/*
 * Gives a wallpaper's preference screen two click actions: picking an image and installing a
 * ringtone. An image click remembers the clicked preference and opens a content chooser.
 * onActivityResult then turns the returned URI into either a local file path or a URI to copy, and
 * copies the image into the app's private files under a name that alternates between the
 * preference key and key + "_cstalt". It stores that name in the preference's SharedPreferences
 * and deletes the other name's file. The remembered preference survives recreation through the
 * saved instance state. Ringtone clicks build a DialogRingtone, either directly or through a
 * managed dialog whose arguments travel in a Bundle.
 */
package valrarix._engine30;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {

    // UI.
    protected Context context;

    // Image picking.
    public static final int REQUESTCODE_PREF_IMAGE = 1;

    // ringtone.
    public static final int DIALOG_RINGTONE = 401;

    // Loading dialog.
    protected Dialog loadingDialog = null;

    // Reference to the last-pressed Preference so we can save the result after the browse operation comes back.
    private Preference currentPref = null;
    
    /**
     * Subclasses supply the wallpaper's settings store; the image-result path logs an error naming
     * this method when the clicked preference has no SharedPreferences attached.
     */
    protected abstract SharedPreferences getGlobalPrefs();

    @Override
    protected void onCreate(Bundle icicle) {
    	// Set before super.onCreate, so code run during creation can already reach resources
    	// through AppContext.
    	AppContext.setContext(this);
    	
        super.onCreate(icicle);
        
        // The activity itself, used by the listeners, toasts, dialogs and the copy thread.
        context = this;
    }

    // The picker may return to a new instance of this screen (e.g. after rotation), which finds the
    // preference again by its key.
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (currentPref != null) state.putString("currentPref", currentPref.getKey());
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key means no pick was in progress when state was saved, and currentPref stays
        // null.
        String key = state.getString("currentPref");
        if (key != null) currentPref = findPreference(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner still showing when the activity goes away, so it is not left on a
        // destroyed window.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	Dialog ret = null;
    	
    	// The args come only from PrefButtonInstallRingtoneListener's showDialog call; the four
    	// values rebuild the same DialogRingtone that the pre-Froyo path builds directly.
    	if (id == DIALOG_RINGTONE) {
    		String internalFileName = args.getString("internalFileName");
    		int toneResourceID = args.getInt("toneResourceID");
    		int toneDisplayNameID = args.getInt("toneDisplayNameID");
    		int toneSetMessageID = args.getInt("toneSetMessageID");
    		
			ret = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
    	} else {
    		// Any other id goes to the one-argument form, so args are not passed on.
    		ret = super.onCreateDialog(id);
    	}
    	
    	return ret;
    }
    
    public class PrefButtonImageCustomListener implements OnPreferenceClickListener {
    	/**
    	 * onActivityResult handles only REQUESTCODE_PREF_IMAGE; any other requestCode given here
    	 * still opens the picker, but its result is not stored.
    	 */
    	private int _requestCode = REQUESTCODE_PREF_IMAGE;
    	private String _tooltip = null;
    
    	public PrefButtonImageCustomListener(int requestCode, int tooltipResourceID) {
    		_requestCode = requestCode;
    		// A resource ID of 0 means no tooltip; otherwise the string is resolved once, at
    		// construction.
    		if (tooltipResourceID != 0) {
	    		Resources res = getResources(); 
		    	_tooltip = res.getString(tooltipResourceID);
    		}
    	}
    	
    	@Override
    	public boolean onPreferenceClick(Preference p) {
    		getImageFromBrowser(_requestCode, p);
    		if (_tooltip != null) {
    			Toast msg = Toast.makeText(context, _tooltip, Toast.LENGTH_LONG);
    			// Centers the toast, halves its default x offset and moves it 200 pixels off
    			// center vertically.
    			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
    			msg.show();
    		}
    		return true;
    	}
    }

    public class PrefButtonInstallRingtoneListener implements OnPreferenceClickListener {
    	String internalFileName;
		int toneResourceID;
		int toneDisplayNameID;
		int toneSetMessageID;
    	
		public PrefButtonInstallRingtoneListener(String ringtoneFileName, int ringtoneResourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID) {
			// The constructor goes through updateFields, so a caller can later point an existing
			// listener at another tone without replacing it.
			updateFields(ringtoneFileName, ringtoneResourceID, ringtoneDisplayNameResourceID, ringtoneSetMessageResourceID);
		}
    	
    	public void updateFields(String ringtoneFileName, int ringtoneResourceID, int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID) {
    		internalFileName = ringtoneFileName;
    		toneResourceID = ringtoneResourceID;
    		toneDisplayNameID = ringtoneDisplayNameResourceID;
    		toneSetMessageID = ringtoneSetMessageResourceID;
    	}
    	
    	/**
    	 * Callback for when a Preference has been clicked. 
    	 */
    	@Override
    	public boolean onPreferenceClick(Preference p) {
    		// The Bundle form of showDialog starts at Froyo, so older versions build the dialog
    		// directly and tie it to this activity as owner.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				Dialog d = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
				d.setOwnerActivity(BaseWallpaperSettingsActivity.this);
				d.show();
    		} else {
    			Bundle args = new Bundle();
    			args.putString("internalFileName", internalFileName);
    			args.putInt("toneResourceID", toneResourceID);
    			args.putInt("toneDisplayNameID", toneDisplayNameID);
    			args.putInt("toneSetMessageID", toneSetMessageID);
    			// Managed dialogs are cached by id, so without this removal onCreateDialog would
    			// not run again and the new args would be ignored.
    			removeDialog(DIALOG_RINGTONE); // drop any previously created instance
    			showDialog(DIALOG_RINGTONE, args); // now show it
    		}
    		
    		return true;
    	}
    }

    private void getImageFromBrowser(int requestCode, Preference p) {
    	Intent i = new Intent();
    	i.setType("image/*");
    	i.setAction(Intent.ACTION_GET_CONTENT);

    	// Remembered so the result, which arrives later in onActivityResult, knows which
    	// preference to store into.
    	currentPref = p;
    	startActivityForResult(Intent.createChooser(i, "Select Picture"), requestCode);
    }

    private Uri selectedImageURI;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other non-OK result, leaves the preference and its files
        // untouched.
        if (resultCode == RESULT_OK) {
        	if (requestCode == REQUESTCODE_PREF_IMAGE) {
        		try {
        			String filePath = "";
        			boolean validUri = false;
        			
        			selectedImageURI = data.getData();

		    	    final String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					Cursor cursor = context.getContentResolver().query(selectedImageURI, proj, null, null, null);
					try {
	    	    		if (cursor!=null){
			    	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			    	    	cursor.moveToFirst();
											
			    	    	String contentUriHost = selectedImageURI.getHost();
			    	    	// For content URIs whose host contains both "gallery3d" and "android",
			    	    	// the DATA column is not read; the image is copied through the URI
			    	    	// instead. Any other URI uses the DATA column as a file path.
			    	    	if (selectedImageURI.getScheme().contentEquals("content")
			    	    	&&
			    	    	contentUriHost.contains("gallery3d") && contentUriHost.contains("android")
			    	    		) {
			                    // gallery content: no local path, load it through the uri
			                    if (cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
			                        validUri = true;
			                    }
			    	    	}else {
			    				filePath = cursor.getString(column_index);
			    			}
	    	    		}else {
			                // Without a cursor, any URI whose string is non-empty is accepted for
			                // a URI copy.
			                if (selectedImageURI != null) {
			                	if (selectedImageURI.toString().length() > 0) {
			                		validUri = true;
			                	}
			                }
	    	    		}
					} catch (Exception e) {
						// The cursor gave no path: copy through the URI, as without a cursor.
						validUri = true;
					} finally {
						try {
							cursor.close();
						} catch (Exception f) {
							
						}
					}
					
        			// Store value.
        			final SharedPreferences prefs = currentPref.getSharedPreferences();
        			if (prefs == null) {
        				SysLog.writeV("ERROR: Preferences was null!  Did you fail to override getGlobalPrefs?");
        			} else {
        				// Copy the image into a local file named after the preference key.
        				if (currentPref != null && (!TextUtils.isEmpty(filePath) || validUri)) {

        					// Worked example with key "bg": stored "bg" gives new "bg_cstalt" and
        					// previous "bg"; stored "bg_cstalt" gives new "bg" and previous
        					// "bg_cstalt"; an unset value reads as "" and gives "bg_cstalt".
        					String oldFilename = prefs.getString(currentPref.getKey(), "");
        					final String filename = currentPref.getKey();

            				// alternate between the plain and the "_cstalt" name so the stored value changes

            				final String newFilename =
            						oldFilename.contains("_cstalt") ?
            								filename :
            									filename + "_cstalt"
            									;
            				// The other name holds the previous pick, removed once the new name is stored.
            				final String previousFilename = newFilename.equals(filename) ? filename + "_cstalt" : filename;
            				
            				// The URI copy runs on a background thread behind a non-cancelable
            				// spinner. The preference is written, and the old file removed, only
            				// after the copy succeeds.
            				if (validUri) {
            					/*
Show a "Loading ..." dialog.
A thread loads the image and stores the value.
Deactivate the dialog.
        					 */
        					if (loadingDialog != null) loadingDialog.dismiss();
        					// The spinner cannot be cancelled by the user; only the copy thread
        					// dismisses it.
        					ProgressDialog loadingPD = new ProgressDialog(context);
        					loadingPD.setCancelable(false);
        					loadingPD.setMessage(AppContext.getResources().getString(R.string.loading_dialog_message));
        					loadingPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        					loadingDialog = loadingPD;
        					loadingDialog.show();
        					new Thread(new Runnable() {
        						@Override
        						public void run() {
        							try {
                    	    		    // The thread repeats the host check to choose between the
                    	    		    // content copy and the plain URI copy.
                    	    		    final String contentUriHost = selectedImageURI.getHost();
                    	    		    if (selectedImageURI.getScheme().contentEquals("content")
                    	    		    &&
                    	    		    contentUriHost.contains("gallery3d") && contentUriHost.contains("android")
                    	    		    ) {
                    	    		    	TextureManager.copyImageContentToCache(context, selectedImageURI, newFilename);
                    	    		    } else {
                    	    		    	TextureManager.copyImageUriToCache(context, selectedImageURI, newFilename);
                    	    		    }

        		    	    	    	// commit writes synchronously on this background thread; a
        		    	    	    	// copy that throws skips these lines, leaving the stored
        		    	    	    	// name and the old file as they were.
        		    	    	    	SharedPreferences.Editor editor = prefs.edit();
        		    	    	    	editor.putString(currentPref.getKey(), newFilename);
        		    	    	    	editor.commit();
        		    	    	    	context.deleteFile(previousFilename);
        							} catch (Exception e) {
        								// Copy failures are only logged; the spinner below is
        								// still dismissed.
        								SysLog.writeD("ERROR: Problem getting Picasa image result!");
        								e.printStackTrace();
        							}

        							// Runs whether or not the copy succeeded; clearing the field
        							// keeps onDestroy from dismissing the dialog again.
        							if (loadingDialog != null) {
        								loadingDialog.dismiss();
        								loadingDialog = null;
        							}
        						}
        					}).start();
        				} else if (!TextUtils.isEmpty(filePath)) {
        					// reads the image in this thread
        					TextureManager.copyImageToCache(context, filePath, newFilename);
        					// The file path branch copies on the calling thread, then stores the
        					// new name and removes the old file.
        					SharedPreferences.Editor editor = prefs.edit();
	    	    	    	editor.putString(currentPref.getKey(), newFilename);
	    	    	    	editor.commit();
	    	    	    	context.deleteFile(previousFilename);
        				}
        			}
        			}
        		} catch (Exception e) {
        			// Any exception while resolving the result or during the file-path copy ends
        			// here and is logged, and the preference keeps its previous value.
        			SysLog.writeD("ERROR: Problem getting image result!");
        			e.printStackTrace();
        		}
        	}
        }
    }
}

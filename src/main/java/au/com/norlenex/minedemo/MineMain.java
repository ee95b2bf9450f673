/*
 * Hosts the mine game: it reads the stored options from the database once, builds a MineCore view
 * from those options and the launching intent's extras, then either restores saved state or starts
 * a new game. A screen-bright wake lock is held from onResume until onPause. Pause, resume, save
 * and key events are passed to the core. The options menu offers Quit, which closes the activity.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.db.OptionsSet;

/**
 * Main Mine View activity. 
 * First loads the options. Then creates a MineCore view configured with them
 * and the game settings passed in the intent.
 *
 */
public class MineMain extends Activity {
	
	/**
	 * The core mine engine, which also provides the mine view.
	 */
	MineCore core;
	protected boolean isFullscreenOpaque(){  
	      return true;  
	 }
	
	/**
	 * The core is built in onCreate, which runs before this callback, so it is never null here.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		core.restoreState(savedInstanceState);
	}
	
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //set audio stream
        this.setVolumeControlStream( AudioManager.STREAM_MUSIC);
        
        //load options from the database
        DbAdaptor dba=new DbAdaptor(this);
		// The adaptor must be opened before options are read; it is closed right after, so the
		// options are loaded only once per creation.
		dba.open();
		
		OptionsSet settings=dba.getOptions();
		
		dba.close();
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE resets the user activity timer on release, so the screen stays on a
		// little longer after onPause lets go of the lock.
		mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK   | 
		PowerManager.ON_AFTER_RELEASE), "MineMain");

		mVibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		// Defaults apply only when there are no extras; with extras but no "saveSlot" key the slot
		// becomes -1, not 1.
		int saveSlot=1;
		int difficulty=MineCore.DIFFICULTY_MEDIUM;
		GameSettings aim=null;
				
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {			
			saveSlot= extras.getInt("saveSlot",-1);	
			difficulty=extras.getInt("difficulty",MineCore.DIFFICULTY_MEDIUM);
			aim=(GameSettings)extras.getSerializable("gamesettings");
		}
		
		
		core = new MineCore(this);		
		core.setId(8769);//fixed id so the view's state can be persisted
		core.setFocusableInTouchMode(true);
		//settings
		core.setSound(settings.isSound());	
		//game config
		core.setSaveSlot(saveSlot);		
		core.setDifficulty(difficulty);
		// The core gets a vibrator only when vibration is enabled in the options.
		if(settings.isVibrate()) {
			core.setVibrator(mVibrator);
		}
		core.setAim(aim);

		setContentView(core);
		
				
        // A saved bundle means the activity is being recreated, so the game resumes from that
        // state rather than starting over.
        if (icicle != null) {
        	core.restoreState(icicle);
        } else {
        	core.doStart();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Quit");
       
        return true;
    }
   
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	core.saveState(outState);    	
    }

    PowerManager.WakeLock mWakeLock;
    Vibrator mVibrator;
    
    @Override
    protected void onPause() {
        super.onPause();
        core.releaseResources();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
        core.resume();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case 0:
	        	core.togglepause();
	            return true;
	        case 1:
	        	// Item id 1 is the Quit entry added in onCreateOptionsMenu.
	        	finish();
	        	return true;
        }

        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the lock in case it is still held when the activity is destroyed; the isHeld
        // check avoids releasing it twice after onPause.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg){
    	// Every key press goes to the core, and the core's return value decides whether the event
    	// counts as handled.
    	return core.onKeyDown(keyCode);
    }
}

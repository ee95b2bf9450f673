/*
 * Title screen whose four image buttons lead to the slot menu, the challenge list, an options
 * dialog and a promo activity, each activity started by explicit class name within the package.
 * The options dialog is built in onCreateDialog from the stored option set, and each toggle writes
 * its change straight back through DbAdaptor. The adaptor is opened and closed around every read
 * or write.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.db.OptionsSet;

public class EntryPoint extends Activity {

	private static final String[] ads={"gaming+computers,gaming+desktops,gaming+laptops","phone+games,gaming","cheap+mobile+phone,mobile+phone+offers"};
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Title removal and fullscreen flags are set before setContentView, since feature requests
        // are rejected once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,          
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        
        setContentView(R.layout.title);
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
        
        ImageButton playButton = (ImageButton)findViewById(R.id.playgame);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	Intent myIntent = new Intent();
    		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MainMenu");
    		    startActivity(myIntent);
            		
            	
               
            }
        });
        
        
        
        ImageButton challengeButton = (ImageButton)findViewById(R.id.challengesbutton);
        challengeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	Intent myIntent = new Intent();
    		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.Challenges");
    		    startActivity(myIntent);
            		
               
            }
        });
        
        
        
        // Dialog id 0 is passed here, but onCreateDialog ignores the id and always returns the
        // options dialog.
        ImageButton optionsButton = (ImageButton)findViewById(R.id.optionsbutton);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               showDialog(0);
            }
        });
        
        
        
        ImageButton promoButton = (ImageButton)findViewById(R.id.promobutton);
        promoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	
            	
            	
            	Intent myIntent = new Intent();
    		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.Promo");
    		    startActivity(myIntent);
            		
            	
               
            }
        });
        
        
        
        
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    
    
	@Override
    protected void onResume() {
        super.onResume();
        
        
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	
	 /**
	  * The Activity's managed-dialog mechanism calls this only the first time an id is shown and
	  * reuses the returned dialog afterwards. So the toggles are seeded from the database once,
	  * and later changes persist because the same toggle views stay inside the dialog.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {

	     LayoutInflater factory = LayoutInflater.from(this);
	     View optionsView = factory.inflate(R.layout.options, null);
	     
	     // Final so both click listeners below can reuse this one adaptor, reopening it for each
	     // toggle and closing it again after.
	     final DbAdaptor db=new DbAdaptor(this);
	     
	     db.open();
	     final OptionsSet os=db.getOptions();
	     db.close();
	     

	     ToggleButton sound=(ToggleButton)optionsView.findViewById(R.id.sound);
	     // The ToggleButton flips its own checked state on click while the listener flips the
	     // stored value, so both move together from this starting state.
	     sound.setChecked(os.isSound());
	     sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               db.open();
               db.toggleSound();
               db.close();
            }
        });
	     
	     ToggleButton vibrate=(ToggleButton)optionsView.findViewById(R.id.vibration);
	     vibrate.setChecked(os.isVibrate());
	     // Same open, toggle, close sequence as for sound.
	     vibrate.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                db.open();
                db.toggleVibrate();
                db.close();
             }
         });
	     
	     // OK has no listener; every change is already saved by its toggle, so the button only
	     // dismisses the dialog.
	     return new AlertDialog.Builder(this)
	         .setIcon(android.R.drawable.ic_menu_help)
	         .setView(optionsView)
	         .setTitle("Options")
	         .setPositiveButton("OK", null)
	         .create();
	 }
}

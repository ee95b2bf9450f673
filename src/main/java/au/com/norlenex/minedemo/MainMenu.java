/*
 * Save-slot menu with three slot buttons. Tapping an empty slot opens the difficulty picker for
 * that slot, and tapping a filled slot starts the game activity with only the slot number. A long
 * press opens a delete dialog whose dialog id is the slot number, and deleting refreshes the slot
 * images. Whether a slot is filled comes from FileAdaptor.hasSaveSlot, which checkSaveSlots reads
 * again on every resume and after each delete.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.norlenex.minedemo.filesystem.FileAdaptor;

public class MainMenu extends Activity {
	
	private static final String[] ads={"gaming+computers,gaming+desktops,gaming+laptops","phone+games,gaming","cheap+mobile+phone,mobile+phone+offers"};
	
    @Override
    protected void onResume() {
    	
       super.onResume();
       
       // Runs after onCreate and on every return, so a save written while another activity was on
       // top shows up in the button images.
       checkSaveSlots();
       

    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,          
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        
        setContentView(R.layout.mainmenu);
        
        ImageButton oneButton = (ImageButton)findViewById(R.id.onegame);
        // Marks an empty slot at once; checkSaveSlots in onResume then sets the image for both the
        // empty and filled cases.
        if(!FileAdaptor.hasSaveSlot(1)) oneButton.setBackgroundResource(R.drawable.emptyslot);
        
        
        
        // removeDialog drops any dialog cached for this id, so showDialog always builds a new one
        // through onCreateDialog. Returning true consumes the long press so no click fires after
        // it.
        oneButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				removeDialog(1);
				showDialog(1);
				return true;
			}
        	
        });
        
        
        oneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	// The check runs at tap time, not when the screen opens, so a slot deleted or
            	// filled since then takes the right path.
            	if(!FileAdaptor.hasSaveSlot(1)){
            		
            		Intent myIntent = new Intent();
        		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.Difficulty");
        		    // Difficulty reads this slot number and falls back to slot 1 if it is missing.
        		    myIntent.putExtra("saveSlot", 1);  
        		    startActivity(myIntent);
            	}else{
            	
            		// A filled slot is resumed; no difficulty extra is passed on this path.
            		Intent myIntent = new Intent();
            		myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MineMain");
            		myIntent.putExtra("saveSlot", 1);        
            		startActivity(myIntent);
            	}
               
            }
        });
        
        
        
        
        ImageButton twoButton = (ImageButton)findViewById(R.id.twogame);
        // Slot 2 repeats slot 1's logic with its own view id, drawable and slot number.
        if(!FileAdaptor.hasSaveSlot(2)) twoButton.setBackgroundResource(R.drawable.emptyslot);
        
        
        
       twoButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				removeDialog(2);
				showDialog(2);
				return true;
			}
       	
       });
       
       
        twoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               
            	
            	if(!FileAdaptor.hasSaveSlot(2)){
            		
            		Intent myIntent = new Intent();
        		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.Difficulty"); 
        		    myIntent.putExtra("saveSlot", 2);  
        		    startActivity(myIntent);
            	}else{
            	
            		Intent myIntent = new Intent();
            		myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MineMain");
            		myIntent.putExtra("saveSlot", 2);        
            		startActivity(myIntent);
            	}
            	
            }
        });
        
        
        
        
        
        // Slot 3 follows the same pattern as slots 1 and 2.
        ImageButton threeButton = (ImageButton)findViewById(R.id.threegame);
        if(!FileAdaptor.hasSaveSlot(3)) threeButton.setBackgroundResource(R.drawable.emptyslot);
        
        
        
        threeButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				removeDialog(3);
				showDialog(3);
				return true;
			}
        	
        });
        
        
        threeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	
            	if(!FileAdaptor.hasSaveSlot(3)){
            		
            		Intent myIntent = new Intent();
        		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.Difficulty");  
        		    myIntent.putExtra("saveSlot", 3);  
        		    startActivity(myIntent);
            	}else{
            	
            		Intent myIntent = new Intent();
            		myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MineMain");
            		myIntent.putExtra("saveSlot", 3);        
            		
            		startActivity(myIntent);
            	}
            }
        });
        
        
        
        
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
    /**
     * The dialog id doubles as the slot number, since each long-press handler shows dialog n for
     * slot n.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	// Final copy so the Delete listener can capture the slot.
    	final int sslot=id;
    	
    	LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.deleteslot, null);
        
        TextView tv=(TextView)textEntryView.findViewById(R.id.profileName);
        tv.setText("Slot "+sslot);
        
        	return new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setView(textEntryView)
                .setTitle("Delete Savegame?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    // Deletes the file, then refreshes all three slot images so the deleted slot
                    // already shows as empty when the toast appears.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	FileAdaptor.deleteSaveFile(sslot);
                        checkSaveSlots();
                        Toast.makeText(MainMenu.this, "Save game deleted", Toast.LENGTH_SHORT).show();
                        
                        
                        
                    }
                })
                .setNegativeButton("Cancel",null)
                .create();
            
    	    
      
    }
    
    /**
     * Each slot gets its numbered image when a save exists and the empty-slot image otherwise.
     * Both branches set an image, so a slot can change in either direction.
     */
    protected void checkSaveSlots(){
    	
    	if(!FileAdaptor.hasSaveSlot(1)){
            ImageButton oneButton = (ImageButton)findViewById(R.id.onegame);
            oneButton.setBackgroundResource(R.drawable.emptyslot);
        }else{
        	ImageButton oneButton = (ImageButton)findViewById(R.id.onegame);
        	oneButton.setBackgroundResource(R.drawable.slot1);
        }
        if(!FileAdaptor.hasSaveSlot(2)){
            ImageButton twoButton = (ImageButton)findViewById(R.id.twogame);
            twoButton.setBackgroundResource(R.drawable.emptyslot);
        }else{
        	ImageButton twoButton = (ImageButton)findViewById(R.id.twogame);
        	twoButton.setBackgroundResource(R.drawable.slot2);
        }
        if(!FileAdaptor.hasSaveSlot(3)){
            ImageButton threeButton = (ImageButton)findViewById(R.id.threegame);
            threeButton.setBackgroundResource(R.drawable.emptyslot);
        }else{
        	ImageButton threeButton = (ImageButton)findViewById(R.id.threegame);
        	threeButton.setBackgroundResource(R.drawable.slot3);
        }
    }
    
}

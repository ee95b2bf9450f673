/*
 * Difficulty picker for a chosen save slot. Only the easy button starts a game, passing the slot
 * and the easy difficulty to the game activity, while the other three buttons just show a toast.
 * The slot comes from the launching intent and is fixed once in onCreate for the click listener to
 * use.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

public class Difficulty extends Activity {
	
	
    /** Called when the activity is first created. */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, which follows, or the feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,          
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.difficulty);
        
        // The slot defaults to 1 both when the intent has no extras and when the saveSlot key is
        // absent.
        Bundle extras = getIntent().getExtras(); 
        int saveSlotTemp=1;
		if(extras !=null) saveSlotTemp = extras.getInt("saveSlot", 1);
		// Copied into a final local so the anonymous click listener can capture it.
		final int saveSlot=saveSlotTemp;
		
        // The kids, medium and hard buttons start nothing; each only shows a long toast.
        ImageButton kidsButton = (ImageButton)findViewById(R.id.kidsgame);
        kidsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Toast.makeText(Difficulty.this,"Buy \"Gem Miner: Dig Deeper\" to unlock freeplay mode", Toast.LENGTH_LONG).show(); 
            }
        });
        
        ImageButton easyButton = (ImageButton)findViewById(R.id.easygame);
        easyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	 // Starts the game activity by explicit class name, handing over the slot and
            	 // MineCore.DIFFICULTY_EASY as intent extras.
            	 Intent myIntent = new Intent();
    			 myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MineMain");
    			 myIntent.putExtra("saveSlot", saveSlot);  
    			 myIntent.putExtra("difficulty", MineCore.DIFFICULTY_EASY);
    		     startActivity(myIntent);
            }
        });
        
        ImageButton mediumButton = (ImageButton)findViewById(R.id.mediumgame);
        mediumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Toast.makeText(Difficulty.this,"Buy \"Gem Miner: Dig Deeper\" to unlock medium difficulty", Toast.LENGTH_LONG).show();
            }
        });
        
        ImageButton hardButton = (ImageButton)findViewById(R.id.hardgame);
        hardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Toast.makeText(Difficulty.this,"Buy \"Gem Miner: Dig Deeper\" to unlock hard difficulty", Toast.LENGTH_LONG).show();
            	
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
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    }
}

/*
 * Lists the challenge levels, marks them completed or unlocked from saved progress each time the
 * screen resumes, and starts the game activity with the tapped challenge's settings. The list
 * adapter, the click handler and updateChallengeSet all share the one challenges array, so status
 * and best values set on resume are what the next tap sees. DbAdaptor is opened just before the
 * progress read and closed right after it.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.norlenex.minedemo.db.DbAdaptor;
import au.com.norlenex.minedemo.types.Tile;

public class Challenges extends Activity implements AdapterView.OnItemClickListener{
	
	private DbAdaptor mdb;
	ListView mList;
	
	/**
	 * Array position must match each entry's id, because saved progress is mapped back to an entry
	 * by using its level sub-type code as the index.
	 */
	GameSettings[] challenges={
			
				       new GameSettings(0,"Simple Start", GameSettings.AIM_SPEED_GOLD, 80, 130, 180, "Earn 400 cash within 3 minutes", 400,
				       		0, GameSettings.CONDITION_NONE),
	                   new GameSettings(1,"Iron Miner", GameSettings.AIM_SPEED_COLLECT_ITEM, 100, 200, 240, "Collect and sell 5 Iron Ore within 4 minutes", 5, Tile.TILE_IRON, GameSettings.CONDITION_NONE),
	                   new GameSettings(2, "Risky Business", GameSettings.AIM_SPEED_COLLECT_ITEM, 80, 130, 180, "Collect and sell 20 Coal within 3 minutes without using any supports", 20, Tile.TILE_COAL, GameSettings.CONDITION_NO_SUPPORTS)
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title request has to come before setContentView, because the window rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,          
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.challenges);
        
        mdb=new DbAdaptor(this);
        
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
        
        mList=(ListView)findViewById(R.id.challengelistview);
        mList.setAdapter(new ChallengeAdaptor(challenges));
        mList.setOnItemClickListener(this);
        
    }
    
    
    
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Taps on locked entries do nothing; any other entry is passed whole as a Serializable
		// extra named gamesettings.
		if(challenges[position].getStatus()!=GameSettings.STATUS_LOCKED){
			
			GameSettings g=challenges[position];
			
			Intent myIntent = new Intent();
		    myIntent.setClassName("au.com.norlenex.minedemo", "au.com.norlenex.minedemo.MineMain");
		    myIntent.putExtra("gamesettings", g);
		    startActivity(myIntent);
		}
		
			
		
		
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// Refreshing here, not only in onCreate, picks up a challenge finished in the game
		// activity when the user comes back.
		updateChallengeSet();
		
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        
    }
	
	/**
	 * Each saved progress row marks the entry at its sub-type index as complete and records its
	 * best. Afterwards, while max is below the last index, the entry at max+1 is unlocked; with no
	 * rows max stays -1, so challenges[0] is unlocked. The adapter is then replaced so the list
	 * redraws with the new values.
	 */
	private void updateChallengeSet(){
		
		mdb.open();
		
		GameProgress[] gp=mdb.getGameProgress();
		
		int max=-1;
		
		if(gp!=null){
			
			for(int i=0;i<gp.length;i++){
				challenges[gp[i].getLevelSubTypeCode()].setBest(gp[i].getBest());
				challenges[gp[i].getLevelSubTypeCode()].setStatus(GameSettings.STATUS_COMPLETE);
				
				if(i>max) max=gp[i].getLevelCode();
			}
			
		}
		
		mdb.close();
		
		
		if(max<challenges.length-1) challenges[max+1].setStatus(GameSettings.STATUS_UNLOCKED);
		
		
		mList.setAdapter(new ChallengeAdaptor(challenges));
        mList.setSelection(max);
		
		
		
	}
}

/*
 * Feeds a fixed array of GameSettings to a list view, one row per entry, with the array index
 * serving as both position and row id. Each row's text and medal image come straight from the
 * entry's getters, so a locked entry shows only what those getters return while locked.
 */
package au.com.norlenex.minedemo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ChallengeAdaptor extends BaseAdapter {

	private GameSettings[] challengeList;
	
	
	public ChallengeAdaptor(GameSettings[] challengeList){
		this.challengeList=challengeList;
	}
	
	public int getCount() {
		return challengeList.length;
	}
	
	public Object getItem(int pos) {
		return challengeList[pos];
	}
	
	public long getItemId(int pos) {
		return pos;
	}
	
	
    /**
     * Inflates a new challengerow layout on every call and fills its name, aim, best-result and
     * medal views from the entry at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        GameSettings gs=challengeList[position];
        
        
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());

        View v=inflater.inflate(R.layout.challengerow, null);
        
        TextView name=(TextView)v.findViewById(R.id.levelname);       
        name.setText(gs.getName());
        
        TextView aim=(TextView)v.findViewById(R.id.levelaim);
        aim.setText(gs.getAimString());
        
        TextView best=(TextView)v.findViewById(R.id.levelbest);
        best.setText(gs.getBestString());
        
        ImageView medal=(ImageView)v.findViewById(R.id.medal);
        medal.setImageResource(gs.getMedalImg());
        
        return v;
     }
}

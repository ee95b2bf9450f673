/*
 * Describes one challenge: its name, mode, medal thresholds, target and condition, plus mutable
 * progress state in status, best and medal. It is Serializable so a whole instance can travel as
 * an intent extra. While status is locked, the name and aim text getters hide the real values, and
 * setBest derives the medal from the best value and the thresholds.
 */
package au.com.norlenex.minedemo;

import java.io.Serializable;

public class GameSettings implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final int AIM_SPEED_GOLD=2;
	public static final int AIM_SPEED_COLLECT_ITEM=3;
	
	public static final int AIM_STANDARD=1;
	
	/**
	 * New instances start locked; the challenge list later sets them unlocked or complete.
	 */
	public static final int STATUS_LOCKED=0, STATUS_UNLOCKED=1, STATUS_COMPLETE=2;
	
	public static final int MEDAL_BRONZE=1;
	public static final int MEDAL_SILVER=2;
	public static final int MEDAL_GOLD=3;
	
	public static final int CONDITION_NONE=0, CONDITION_NO_SUPPORTS=1, CONDITION_NO_LADDERS=2, CONDITION_ONLY_FROM_BELOW=3, CONDITION_ALL_COAL=4, CONDITION_CASH_START=5;
	
	private int status=STATUS_LOCKED;
	
	private int best;
	
	private int medal;
	
	private int id;
	
	private int condition;
	
	private static final int MEDAL_IMG_GOLD=R.drawable.gold;
	private static final int MEDAL_IMG_SILVER=R.drawable.silver;
	private static final int MEDAL_IMG_BRONZE=R.drawable.bronze;
	
	
	private int targetType;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private int aimGold;
	private int aimSilver;
	private int aimBronze;
	private String aimString;
	
	
	
	
	
	public int getBest() {
		return best;
	}

	/**
	 * best/1000 is subtracted from aimBronze to give a time, which is checked against each
	 * threshold in turn. With aims 80/130/180 and best 120000, 180-120=60 is below 80, so gold;
	 * with best 30000 the time is 150, so bronze. A time of aimBronze or more leaves medal as it
	 * was.
	 */
	public void setBest(int best) {
		this.best = best;
		
		int bestTime=aimBronze-(best/1000);
		
		if(bestTime<aimGold){
			medal=MEDAL_GOLD;
		}else if(bestTime<aimSilver){
			medal=MEDAL_SILVER;
		}else if(bestTime<aimBronze){
			medal=MEDAL_BRONZE;
		}
	}
	
	public void setMedal(int medal) {
		this.medal = medal;
	}
	
	/**
	 * Maps the medal constant to a drawable id; with no medal set the result is 0.
	 */
	public int getMedalImg(){
		switch (medal){
			case MEDAL_BRONZE:return MEDAL_IMG_BRONZE;
			case MEDAL_SILVER:return MEDAL_IMG_SILVER;
			case MEDAL_GOLD:return MEDAL_IMG_GOLD;
			default:return 0;
		}
		
	}

	
	
	private int mode;
	private String name;
	
	private int target;
	
	
	public GameSettings(int id, String name, int mode, int aimGold, int aimSilver, int aimBronze, String aimString, int target, int targetType, int condition){
		this.id=id;
		
		this.condition=condition;
		this.targetType=targetType;
		
		this.aimGold=aimGold;
		this.aimSilver=aimSilver;
		this.aimBronze=aimBronze;
		
		
		this.aimString=aimString;
		this.mode=mode;
		this.name=name;
		this.target=target;
	}
	
	public String getName() {
		return status==STATUS_LOCKED?"Locked":name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAimGold() {
		return aimGold;
	}

	public int getAimSilver() {
		return aimSilver;
	}

	public int getAimBronze() {
		return aimBronze;
	}
	
	public String getAimString() {
		return status==STATUS_LOCKED?"???":aimString;
	}
	
	public int getMode(){
		return mode;
	}
	
	public void setMode(int mode){
		this.mode=mode;
	}

	public String getBestString() {
		
		// Only completed challenges show a best, using the same aimBronze minus best/1000 figure
		// as setBest; all other states give empty text.
		if(status==STATUS_COMPLETE){
		
			
			return "Your Best: "+(aimBronze-(best/1000))+" seconds";
		
			}else{
				return "";
			}
	}
	
	public void setTarget(int target){
		this.target=target;
	}
	
	public int getTarget(){
		return target;
	}
	
	public int getId(){
		return id;
	}
	
	public void setTargetType(int targetType){
		this.targetType=targetType;
	}
	
	public int getTargetType(){
		return targetType;
	}
	
	public void setCondition(int condition){
		this.condition=condition;
	}
	
	public int getCondition(){
		return condition;
	}
}

/*
 * Describes one shop entry that is either bought in stages or held as a counted stock. The stage
 * index picks both the current description and the current price from parallel arrays,
 * incrementStage advances it only when stageType is true, and addNumber and useNumber track how
 * many units the player holds.
 */
package au.com.norlenex.minedemo.types;

import au.com.norlenex.minedemo.framework.GLSprite;

import java.io.Serializable;

public class ShopItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int TYPE_LANTERN = 1;
	public static final int TYPE_PICKAXE = 2;
	public static final int TYPE_CAMP = 3;
	public static final int TYPE_DRILL = 4;
	public static final int TYPE_BAG = 5;
	public static final int TYPE_SHORTLIFT = 6;
	public static final int TYPE_GOHOME = 7;
	public static final int TYPE_LADDER = 8;
	public static final int TYPE_LONGLIFT = 9;
	public static final int TYPE_SUPPORT = 10;
	public static final int TYPE_MAP = 11;
	public static final int TYPE_SEISMIC_TOOLING = 12;
	public static final int TYPE_SURVIVAL_KIT = 13;
	public static final int TYPE_BEACON = 14;
	public static final int TYPE_SAW = 15;
	public static final int TYPE_LIFT_UPGRADE = 16;
	public static final int TYPE_WALKWAY = 17;

	
	/**
	 * Transient, so it is not written when the item is serialized and comes back null; setSprite
	 * reattaches the sprite afterwards.
	 */
	private transient GLSprite image;

	private String[] descriptions;

	private String[] extendedDescription;
	
	/**
	 * Index into descriptions and cost; only incrementStage changes it, and only upwards.
	 */
	private int stage = 0;
	
	private int[] cost;
	
	private int type;
	
	private int count = 0;
	
	/**
	 * When false, incrementStage leaves stage unchanged, so the same description and price apply
	 * to every purchase.
	 */
	private boolean stageType = true;

	public ShopItem( int type,GLSprite image, int[] cost, String[] descriptions, String[] extendedDescriptions ){
		this.image = image;
		this.type = type;
		this.cost = cost;
		this.descriptions = descriptions;
		this.extendedDescription = extendedDescriptions;
	}
	
	public void setStageType(boolean type){
		this.stageType = type;
	}

	public GLSprite getImage(){
		return this.image;
	}
	public String getShopText(){
		// Example: with two descriptions and stage 2, this returns "limit reached" instead of
		// reading past the array.
		return this.stage >= this.descriptions.length ? "limit reached" : this.descriptions[this.stage];
	}
	
	/**
	 * Only the types listed have bag names; lantern, pickaxe, camp, drill, bag and saw fall
	 * through to "unknown".
	 */
	public String getBagText(){
		String result = "unknown";
		switch(this.type){
		case ShopItem.TYPE_SHORTLIFT:
			result = "short lift";
			break;
		case ShopItem.TYPE_GOHOME:
			result = "rescue service";
			break;
		case ShopItem.TYPE_LADDER:
			result = "ladder";
			break;
		case ShopItem.TYPE_LONGLIFT:
			result = "long lift";
			break;
		case ShopItem.TYPE_SUPPORT:
			result = "support";
			break;
		case ShopItem.TYPE_MAP:
			result = "map";
			break;
		case ShopItem.TYPE_SEISMIC_TOOLING:
			result = "seismic analysis";
			break;
		case ShopItem.TYPE_SURVIVAL_KIT:
			result = "survival kit";
			break;
		case ShopItem.TYPE_BEACON:
			result = "beacon";
			break;
		case ShopItem.TYPE_WALKWAY:
			result = "walkway";
			break;
		case ShopItem.TYPE_LIFT_UPGRADE:
			result = "lift upgrade";
			break;
		}
		return result;
	}

	public int getCost(){
		// With cost {100, 250} the item costs 100, then 250 after one incrementStage, then -1 once
		// every stage is bought.
		return this.stage >= this.descriptions.length ? -1 : this.cost[this.stage];
	}
	
	public int getType(){
		return this.type;
	}
	
	public int getNumber(){
		return this.count;
	}

	public void incrementStage(){
		if(this.stageType) this.stage++;
	}
	
	public boolean isStageType(){
		return this.stageType;
	}
	
	public void useNumber(int val){
		this.count -=val;
	}
	
	public void addNumber(int val){
		this.count +=val;
	}
	
	public void setSprite(GLSprite s){
		this.image = s;
	}
	
	public String[] getShopDesc(){
		return this.extendedDescription;
	}

	public boolean isUpgradable() {
		// True while a priced stage remains; with two costs it turns false after two
		// incrementStage calls.
		return this.stage < this.cost.length;
	}

}

/*
 * Wraps a single mined ore by its Tile type id and turns that id into a display name and a cash
 * value, using two switches keyed on the same Tile ore constants. KnapSack stores these objects
 * and sums getValue when it is emptied, so an id missing from either switch falls back to
 * "unknown" and a value of 0.
 */
package au.com.norlenex.minedemo.types;

import java.io.Serializable;

/**
 * An individual ore object, which is added to the KnapSack
 *
 */
public class Ore implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Tile type id of the tile this ore came from; nothing changes it after construction.
	 */
	private int type;
	
	public Ore(int type){
		this.type = type;
	}
	
	public String getName(){
		return getNameForType(this.type);
	}

	/**
	 * Static so callers can name an ore type without building an Ore; any id not matched below,
	 * such as dirt or tunnel, returns "unknown".
	 */
	public static String getNameForType(int type){
		String result = "unknown";
		switch (type) {
		case Tile.TILE_SAPPHIRE:
			result = "sapphire";
			break;
		case Tile.TILE_EMERALD:
			result = "emerald";
			break;
		case Tile.TILE_RUBY:
			result = "ruby";
			break;
		case Tile.TILE_GOLD:
			result = "gold";
			break;
		case Tile.TILE_SILVER:
			result = "silver";
			break;
		case Tile.TILE_IRON:
			result = "iron";
			break;

		case Tile.TILE_DIAMOND:
			result = "diamond";
			break;
		case Tile.TILE_WHITE_OPAL:
			result = "white opal";
			break;
		case Tile.TILE_GREEN_OPAL:
			result = "green opal";
			break;
		case Tile.TILE_RED_OPAL:
			result = "red opal";
			break;
		case Tile.TILE_BLACK_OPAL:
			result = "black opal";
			break;
		case Tile.TILE_COAL:
			result = "coal";
			break;
		case Tile.TILE_FOSSIL:
			result = "fossil";
			break;
		}
		return result;
		
	}

	
	/**
	 * @return int how much room this ore object takes up
	 */
	public int getUnitSize(){
		return 1;
	}
	
	/**
	 * @return int the value of this ore in cash, as taken from a shopkeeper!
	 */
	public int getValue(){
		// Example: an Ore built with Tile.TILE_COAL returns 21 here, so three coal pieces sell for
		// 63 when KnapSack empties them.
		int result = 0;
		switch (this.type) {
		case Tile.TILE_SAPPHIRE:
			result = 100;
			break;
		case Tile.TILE_EMERALD:
			result = 81;
			break;
		case Tile.TILE_RUBY:
			result = 62;
			break;
		case Tile.TILE_GOLD:
			result = 47;
			break;
		case Tile.TILE_SILVER:
			result = 40;
			break;
		case Tile.TILE_IRON:
			result = 25;
			break;

		case Tile.TILE_DIAMOND:
			result = 115;
			break;
		case Tile.TILE_WHITE_OPAL:
			result = 34;
			break;
		case Tile.TILE_GREEN_OPAL:
			result = 31;
			break;
		case Tile.TILE_RED_OPAL:
			result = 70;
			break;
		case Tile.TILE_BLACK_OPAL:
			result = 90;
			break;
		case Tile.TILE_COAL:
			result = 21;
			break;
		case Tile.TILE_FOSSIL:
			result = 150;
			break;

		}
		return result;
	}
	
	public int getType(){
		return this.type;
	}
	
}

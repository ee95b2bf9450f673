/*
 * Holds one cell of the mine grid: its type, the sprite index drawn for it, its toughness, its
 * support flag and its fall and shake countdowns. Tiles live in a grid indexed grid[y][x], and
 * setType both configures this tile and, for open types, recomputes neighbouring tunnel sprites
 * and spreads support along vertical tunnel runs. dig lowers toughness by the pick power, hands
 * ore to the KnapSack when the tile breaks, and turns the broken tile into tunnel through setType.
 * update must be called with elapsed time so the fall offset and shake timer count down to zero.
 */
package au.com.norlenex.minedemo.types;

import java.io.Serializable;

/**
 * Class that represents an instance of a tile in the game world
 *
 */
public class Tile implements Serializable{
	
	/**
	 * Damage levels returned by hasCracks.
	 */
	public static final int CRACKS_NONE = 0;
	public static final int CRACKS_SMALL = 1;
	public static final int CRACKS_MEDIUM = 2;
	public static final int CRACKS_LARGE = 3;
	//how damaged the tile is
	private int origToughness = 1;
	/**
	 * Remaining toughness: -1 means the tile can never be dug, 0 means it is already open, and a
	 * positive value is how much pick power is still needed to break it.
	 */
	private int currentToughness = 1;
	
	//indicates if we should draw support
	private boolean hasSupport = false;
	
	private boolean discovered = false;
	
	boolean inCurrentCavern = false;
	
	/**
	 * Countdown read by getOffset; setFalling starts it at 640 and update lowers it to 0.
	 */
	private float falling = 0F;
	
	/**
	 * Countdown read by getShake; setTimer starts it at 4000 and update lowers it to 0.
	 */
	private float timer = 0F;
	
	/**
	 * @return the discovered
	 */
	public boolean isDiscovered() {
		return discovered;
	}

	/**
	 * @param discovered the discovered to set
	 */
	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}
	

	/**
	 * @return the inCurrentCavern
	 */
	public boolean isInCurrentCavern() {
		return inCurrentCavern;
	}

	/**
	 * @param inCurrentCavern the inCurrentCavern to set
	 */
	public void setInCurrentCavern(boolean inCurrentCavern) {
		this.inCurrentCavern = inCurrentCavern;
	}

	/**
	 * @return the hasSupport
	 */
	public boolean hasSupport() {
		return hasSupport;
	}

	/**
	 * @param hasSupport the hasSupport to set
	 */
	public void setHasSupport(boolean hasSupport) {
		this.hasSupport = hasSupport;
	}

	/**
	 * Type ids stored in type; the ore ids 35 to 47 and the chest id 48 are also used directly as
	 * sprite indices by setType.
	 */
	public static final int TILE_SKY = 1;
	public static final int TILE_TURF = 2;
	public static final int TILE_TUNNEL = 3;

	public static final int TILE_CAMP = 4;
	public static final int TILE_SHOP = 5;
	
	public static final int TILE_LIFT_SHAFT = 7;
	public static final int TILE_LIFT_TOP = 8;
	public static final int TILE_LIFT_BOTTOM = 9;
	public static final int TILE_ROCK = 10;
	public static final int TILE_DIRT = 11;
	public static final int TILE_LADDER = 13;
	public static final int TILE_ENTRANCE = 14;
	
	public static final int TILE_CHEST = 48;
	
	public static final int TILE_SAPPHIRE = 35;
	public static final int TILE_EMERALD = 36;
	public static final int TILE_RUBY = 37;
	public static final int TILE_GOLD = 38;
	public static final int TILE_SILVER = 39;
	public static final int TILE_IRON = 40;
	
	public static final int TILE_DIAMOND = 41;
	public static final int TILE_WHITE_OPAL = 42;
	public static final int TILE_GREEN_OPAL = 43;
	public static final int TILE_RED_OPAL = 44;
	public static final int TILE_BLACK_OPAL = 45;
	public static final int TILE_COAL = 46;
	public static final int TILE_FOSSIL = 47;
	

	
	/**
	 * Sprite indices returned by getSprite for the non-ore tiles.
	 */
	public static final int GFX_SKY = 1;
	public static final int GFX_TURFA = 2;
	public static final int GFX_TURFB = 3;
	
	public static final int GFX_CAMP = 18;
	public static final int GFX_SHOP = 19;
	public static final int GFX_ROCK = 20;
	public static final int GFX_DIRT = 15;
	
	public static final int GFX_ENTRANCE = 32;
	
	public static final int GFX_DIRT2 = 25;

	public static final int GFX_DIRT3 = 26;
	
	

	public static final int GFX_TUNNEL = 4;
	public static final int GFX_TUNNELNOCEIL = 10;
	public static final int GFX_TUNNELNOFLOOR = 8;
	public static final int GFX_TUNNELNOFLOORCEIL = 12;
	
	public static final int GFX_LIFT = 22;
	public static final int GFX_LIFT_TOP = 23;
	public static final int GFX_LIFT_BOTTOM = 24;
	
	public static final int GFX_LADDER = 31;
	

	
	/**
	 * Column and row of this tile, used to reach its neighbours as grid[y][x].
	 */
	private int x, y;

	public Tile(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private int type;
	private int spriteNum;
	
	/**
	 * Shortcut that gives dirt a toughness of 1.
	 */
	public void setType(int type, Tile[][] grid){
		setType(type, 1, grid);
		
	}

	/**
	 * Sets toughness and sprite for the new type; dirtToughness only matters for dirt and for any
	 * unlisted type id, which are all treated as dirt.
	 */
	public void setType(int type, int dirtToughness, Tile[][] grid){
		this.type = type;

		switch(this.type){
		case TILE_SKY:
			this.spriteNum = GFX_SKY;
			break;
		case TILE_TURF:
			this.currentToughness = -1;
			this.origToughness = this.currentToughness;
			// Picks turf sprite A about 65% of the time and B otherwise so the ground looks
			// varied.
			this.spriteNum = Math.random() > 0.35 ? GFX_TURFA : GFX_TURFB;
			break;
		case TILE_TUNNEL:
			this.currentToughness = 0;
			this.origToughness = 0;
			// This tile's sprite and each in-bounds neighbour's sprite depend on whether the tiles
			// above and below are open, so all five are recomputed; neighbours that are not
			// tunnels ignore the call.
			this.chooseTunnelSprite(grid);
			
			if(this.y - 1 >= 0) grid[this.y - 1][this.x].chooseTunnelSprite(grid);
			if(this.y + 1 < grid.length)grid[this.y + 1][this.x].chooseTunnelSprite(grid);
			if(this.x - 1 >= 0)grid[this.y][this.x-1].chooseTunnelSprite(grid);
			if(this.x + 1 < grid[this.y].length)grid[this.y][this.x+1].chooseTunnelSprite(grid);
			
			
			//if theres stuff above but no floor
			if(this.y - 1 > 0 && grid[this.y - 1][this.x].hasSupport() ){
				// Reached when the tile above is supported (row 0 never counts, since y - 1 must
				// exceed 0); starting at i = 0 with this tile, marks support downwards through
				// tunnel and ladder tiles until another type or the bottom edge.
				for(int i=0;this.y + i < grid.length && (grid[this.y + i][this.x].getType() == Tile.TILE_TUNNEL || grid[this.y+i][this.x].getType() == Tile.TILE_LADDER);++i){
					grid[this.y+i][this.x].setHasSupport(true);
				}
				//else if theres floor but no stuff above
			}else if(this.y + 1 < grid.length && grid[this.y+1][this.x].hasSupport()){
				// Reached when the tile above gave no support but the one below has it; walks
				// upwards from this tile through tunnel and ladder tiles, marking support until
				// another type or the top edge.
				for(int i=0;this.y -i >= 0 && (grid[this.y-i][this.x].getType() == Tile.TILE_TUNNEL || grid[this.y-i][this.x].getType() == Tile.TILE_LADDER);++i){
					grid[this.y-i][this.x].setHasSupport(true);
				}
			}

			break;

		// Camp, shop and rock get toughness -1 so dig reports them as not diggable.
		case TILE_CAMP:
			this.spriteNum = GFX_CAMP;
			this.currentToughness = -1;
			this.origToughness = this.currentToughness;
			//not diggable
			break;
		case TILE_SHOP:
			this.spriteNum = GFX_SHOP;
			this.currentToughness = -1;
			this.origToughness = this.currentToughness;
			//not diggable
			break;
		case TILE_ROCK:
			this.spriteNum = GFX_ROCK;
			this.currentToughness = -1;
			this.origToughness = this.currentToughness;
			//not diggable
			break;


		// Lift and ladder tiles are open at toughness 0 but keep their own fixed sprite; only
		// their tunnel neighbours get new sprites.
		case TILE_LIFT_TOP:
			this.currentToughness = 0;
			this.origToughness = 0;
			this.spriteNum = GFX_LIFT_TOP;
			
			if(this.y - 1 >= 0) grid[this.y - 1][this.x].chooseTunnelSprite(grid);
			if(this.y + 1 < grid.length)grid[this.y + 1][this.x].chooseTunnelSprite(grid);
			if(this.x - 1 >= 0)grid[this.y][this.x-1].chooseTunnelSprite(grid);
			if(this.x + 1 < grid[this.y].length)grid[this.y][this.x+1].chooseTunnelSprite(grid);
			
			break;
		case TILE_LIFT_BOTTOM:
			this.currentToughness = 0;
			this.origToughness = 0;
			this.spriteNum = GFX_LIFT_BOTTOM;
			
			if(this.y - 1 >= 0) grid[this.y - 1][this.x].chooseTunnelSprite(grid);
			if(this.y + 1 < grid.length)grid[this.y + 1][this.x].chooseTunnelSprite(grid);
			if(this.x - 1 >= 0)grid[this.y][this.x-1].chooseTunnelSprite(grid);
			if(this.x + 1 < grid[this.y].length)grid[this.y][this.x+1].chooseTunnelSprite(grid);
			
			break;
		case TILE_LIFT_SHAFT:
			this.currentToughness = 0;
			this.origToughness = 0;
			this.spriteNum = GFX_LIFT;

			if(this.y - 1 >= 0) grid[this.y - 1][this.x].chooseTunnelSprite(grid);
			if(this.y + 1 < grid.length)grid[this.y + 1][this.x].chooseTunnelSprite(grid);
			if(this.x - 1 >= 0)grid[this.y][this.x-1].chooseTunnelSprite(grid);
			if(this.x + 1 < grid[this.y].length)grid[this.y][this.x+1].chooseTunnelSprite(grid);
			
			break;
		case TILE_LADDER:
			this.currentToughness = 0;
			this.origToughness = 0;
			this.spriteNum = GFX_LADDER;

			if(this.y - 1 >= 0) grid[this.y - 1][this.x].chooseTunnelSprite(grid);
			if(this.y + 1 < grid.length)grid[this.y + 1][this.x].chooseTunnelSprite(grid);
			if(this.x - 1 >= 0)grid[this.y][this.x-1].chooseTunnelSprite(grid);
			if(this.x + 1 < grid[this.y].length)grid[this.y][this.x+1].chooseTunnelSprite(grid);
			
			break;
		// Only the sprite is set here; toughness keeps whatever value the tile already had.
		case TILE_ENTRANCE:
			
			this.spriteNum = GFX_ENTRANCE;

			break;

			

		// Ore toughness sets how many digs break the tile: sapphire at 28 needs 28 digs at power
		// 1, or 7 at power 4.
		case TILE_SAPPHIRE:
			this.currentToughness = 28;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_EMERALD:
			this.currentToughness = 25;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_RUBY:
			this.currentToughness = 18;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_GOLD:
			this.currentToughness = 16;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_SILVER:
			this.currentToughness = 14;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_IRON:
			this.currentToughness = 5;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;

		case TILE_COAL:
			this.currentToughness = 3;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_RED_OPAL:

			this.currentToughness = 22;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_BLACK_OPAL:
			this.currentToughness = 26;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_DIAMOND:
			this.currentToughness = 32;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_WHITE_OPAL:
			this.currentToughness = 10;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;
		case TILE_GREEN_OPAL:
			this.currentToughness = 8;
			this.origToughness = this.currentToughness;
			this.spriteNum = this.type;
			break;

		// Fossil and chest are dug like ore, but hasCracks never shows cracks on them.
		case TILE_FOSSIL:
			this.spriteNum = this.type;
			this.currentToughness = 12;
			this.origToughness = this.currentToughness;
			break;
			
		case TILE_CHEST:
			this.spriteNum = this.type;
			this.currentToughness = 6;
			this.origToughness = this.currentToughness;
			break;


		//any other type is treated as dirt
		case TILE_DIRT:
		default:
			this.spriteNum = GFX_DIRT;
			//TODO: implement other ore starting tiles here

			this.currentToughness = dirtToughness;
			this.origToughness = dirtToughness;

			// Splits dirt sprites roughly 35% DIRT3, 30% DIRT2 and 35% plain DIRT.
			double rand = Math.random();
			if(rand > 0.65){
				this.spriteNum = GFX_DIRT3;
			}else if(rand > 0.35){
				this.spriteNum = GFX_DIRT2;
			}else{
				this.spriteNum = GFX_DIRT;
			}
			
			break;

		}

	}

	/**
	 * Chooses a tunnel sprite from whether the tiles directly above and below are open: both open
	 * gives NOFLOORCEIL, only above gives NOCEIL, only below gives NOFLOOR, neither gives the
	 * closed TUNNEL sprite. Grid edges count as closed, and non-tunnel tiles are left unchanged.
	 */
	private void chooseTunnelSprite(Tile[][] grid) {
		if(this.type == TILE_TUNNEL){
		
			if( y-1 >= 0 && isTunnelEquiv(grid[y -1 ][x].getType())){
				if(y+1 < grid.length && isTunnelEquiv(grid[ y+1 ][x ].getType())){
					this.spriteNum = GFX_TUNNELNOFLOORCEIL;
					
				}else{
					this.spriteNum = GFX_TUNNELNOCEIL;
				}
			}else if(y +1 < grid.length && isTunnelEquiv(grid[ y+1 ][x ].getType())){
				this.spriteNum = GFX_TUNNELNOFLOOR;
			}else{
				this.spriteNum = GFX_TUNNEL;
			}
		}
	}
	
	private boolean isNotTunnelEquiv(int type){
		return type != TILE_TUNNEL && type != TILE_LIFT_TOP && type != TILE_LIFT_SHAFT && type != TILE_LIFT_BOTTOM && type != TILE_LADDER;
	}
	/**
	 * Lift, ladder and tunnel tiles all count as open space when choosing tunnel sprites.
	 */
	private boolean isTunnelEquiv(int type){
		return type == TILE_TUNNEL || type == TILE_LIFT_TOP || type == TILE_LIFT_SHAFT || type == TILE_LIFT_BOTTOM || type == TILE_LADDER;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}


	public int getSprite(){
		return this.spriteNum;
	}

	/**
	 * Digs the tile, could be overridden for special tiles, ie trapdoor
	 * @param power, int the power of the pick axe
	 * @param knapSack, KnapSack the knap sack of the player
	 * @return int, 3 ore collected, 2 broken with no ore, 9 chest broken, 1 dug but not broken, 0 not diggable, -1 already dug out
	 */
	public int dig(int power, KnapSack knapSack, Tile[][] grid){
		// Example: coal has toughness 3, so at power 1 the first two calls return 1, and the third
		// drops it to 0, adds a coal Ore to the knapsack, returns 3 and turns the tile into
		// tunnel. Dirt returns 2 and a chest returns 9 without adding ore.
		int result;

		//is it diggable
		if(this.currentToughness > 0){
			//chunk broken off, may contain ore or not
			//TODO: change the cracks based on toughness damage

			this.currentToughness -= power;//TODO: this just decrements at the moment, but might want a value depending on other factors
			
			//broke the bugger, collect ore if any
			if(this.currentToughness < 1) {
				this.currentToughness = 0;

				result = 2;//assume no ore
				if(this.type == TILE_CHEST){
					result = 9;
				}else if(this.type != TILE_DIRT){
					
					knapSack.addOre(this.type);
					
					//TODO: check if something was buried here
				
					result = 3;//ore collected
				}

				//a broken tile becomes tunnel

				this.setType(TILE_TUNNEL, grid);
			}else{
				result =1;
			}

			//not diggable
		}else {
			//toughness -1 can't be dug, 0 is already a blank space
			result = this.currentToughness == -1?0:-1;
		}

		return result;

	}
/**
 * get at what crack range we are at
 * @return int, representing the level of damage we are at 
 */
	public int hasCracks(){
		
		// Only damaged but unbroken tiles report cracks. Example: sapphire starts at 28, so the
		// thresholds are 11.2 and about 18.7; toughness 10 gives LARGE, 15 gives MEDIUM and 20
		// gives SMALL.
		int result = 0;
		if( this.currentToughness != 0  &&  this.currentToughness < this.origToughness && type != TILE_FOSSIL && type != Tile.TILE_CHEST){
			if( this.currentToughness < this.origToughness/2.5 ){
				result = Tile.CRACKS_LARGE;
			}else if(this.currentToughness < this.origToughness/1.5){
				result = Tile.CRACKS_MEDIUM;
			}else{
				result = Tile.CRACKS_SMALL;
			}
		}
		
		return result;
	}
	
	public int getOriginalToughness(){
		return this.origToughness;
	}

	public void setFalling() {
		// Starts the fall animation at 640; getOffset maps the countdown to a drawing offset.
		this.falling = 320F*2;
		
	}
	
	/**
	 * The offset traces a drop and a bounce: as falling goes from 640 to 320 it shrinks from 64 to
	 * 0, from 320 to 160 it grows back to 16, and from 160 to 0 it shrinks to 0 again.
	 */
	public float getOffset(){
		if(this.falling == 0) return 0;
		if(this.falling > 320F ){
			return (this.falling - 320F)*2 / 10;
		}else if(this.falling > 160F){
			return 16 - (this.falling - 160F) / 10;
		}
		return this.falling / 10;
	}
	
	/**
	 * delta is the time since the last call; both countdowns are clamped at 0 so getOffset and
	 * getShake settle at rest.
	 */
	public void update( double delta){
		this.falling -= delta;
		
		
		this.timer -= delta;
		if(this.falling < 0) this.falling = 0;
		if(this.timer < 0) this.timer = 0;
		
	}
	public float getTimer(){
		return this.timer;
	}

	public void setTimer() {
		this.timer = 4000F;
	}
	
	public int getShake(){
		// The shake grows as the timer runs down: 2 right after setTimer at 4000, 3 at 2500, 5
		// just before zero, then 0 once it reaches zero.
		return this.timer == 0 ? 0 : (int)((5000-this.timer) / 1000) + 1;
	}
	


}

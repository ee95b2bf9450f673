package au.com.norlenex.minedemo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Knapsack class to contain all of the properties related to the players status
 *
 */
public class KnapSack implements Serializable{

	private static final long serialVersionUID = 1L;



	/**
	 * Public and saved along with the knapsack. ShopItem images are transient, so after loading
	 * every item's sprite is null until setSprite is called.
	 */
	public ShopItem[] SHOP_ITEMS, BAG_ITEMS;

	//cash monies
	private int cash = 0;
	
	
	//how much can we carry
	private int size = 10;
	
	//what we are currently carrying
	private ArrayList<Ore> oreContents = new ArrayList<Ore>();
	
	//do we have power
	private boolean hasPower = false;
	
	//our current axe power
	private int currentAxePower = 1;
	
	//our current drill power
	private int currentDrillPower = 0;
	
	//how much exp we need to gain next level
	private int nextLevelExp = 50;
	
	private int max_stamina = 400;
	
	private float maxTorchPulser = 1.1f;
	

	//stores the ore types we've found
	private HashSet<Integer> discoveredOres = new HashSet<Integer>();
	
	/**
	 * @return the hasPower
	 */
	public boolean isHasPower() {
		return hasPower;
	}

	/**
	 * @param hasPower the hasPower to set
	 */
	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}

	/**
	 * @return the currentAxePower
	 */
	public int getCurrentAxePower() {
		return currentAxePower;
	}

	/**
	 * @param currentPower the currentAxePower to set
	 */
	public void setCurrentAxePower(int currentPower) {
		this.currentAxePower = currentPower;
	}

	/**
	 * @return the currentDrillPower
	 */
	public int getCurrentDrillPower() {
		return currentDrillPower;
	}

	/**
	 * @param currentPower the currentDrillPower to set
	 */
	public void setCurrentDrillPower(int currentPower) {
		this.currentDrillPower = currentPower;
	}


	

	/**
	 * @return the nextLevelExp
	 */
	public int getNextLevelExp() {
		return nextLevelExp;
	}

	/**
	 * @param nextLevelExp the nextLevelExp to set
	 */
	public void setNextLevelExp(int nextLevelExp) {
		this.nextLevelExp = nextLevelExp;
	}

	/**
	 * @return the max_stamina
	 */
	public int getMax_stamina() {
		return max_stamina;
	}

	/**
	 * @param max_stamina the max_stamina to set
	 */
	public void setMax_stamina(int max_stamina) {
		this.max_stamina = max_stamina;
	}

	/**
	 * -1 matches no Tile type id, so empty() counts nothing until setTargetType is called.
	 */
	private int targetType = -1;
	private int collectCount = 0;
	
	public KnapSack(){}

	
	/**
	 * @return the player's cash
	 */
	public int getCash() {
		return cash;
	}
	
	/**
	 * Increases the amount of cash the player has
	 * @param amount, int the amount to add
	 */
	public void addCash(int amount){
		this.cash += amount;
	}
	
	/**
	 * Removes cash from the player
	 * @param amount, int the amount to remove
	 */
	public void removeCash(int amount){
		this.cash -= amount;
		// Removing more than the player holds leaves cash at 0, never negative.
		if(this.cash < 0) this.cash = 0;
	}
	
	/**
	 * Adds ore to the knap sack, is there is room
	 * @param type, int the ore type id number
	 * @return boolean, weather or not the addition took place 
	 */
	public boolean addOre(int type){
		boolean result = false;
		//we have room
		if(this.oreContents.size() < this.size){
			
			this.oreContents.add(new Ore(type));
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true only the first time a type is recorded; later calls for the same type return
	 * false.
	 */
	public boolean setDiscoveredOre(int type){
		boolean result;
		if(!this.discoveredOres.contains(type)){
			this.discoveredOres.add(type);
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * @return Ore the last ore added to the inventory
	 */
	public Ore getLastOre(){
		// Throws IndexOutOfBoundsException on an empty knapsack, so check isEmpty first.
		return this.oreContents.get(this.oreContents.size() - 1);
	}
	
	/**
	 * @return String the contents of the knap sack as a string
	 * TODO: should separate out quantities when more ores are added
	 */
	public String getContentsAsString(){
		return "Coal x " + this.oreContents.size();
	}
	
	public int getFreeSpace(){
		return this.size - this.oreContents.size();
	}

	/**
	 * Each call adds five slots, e.g. 10 becomes 15.
	 */
	public void incrementSize(){
		this.size += 5;
	}
	
	/**
	 * Empties the player's inventory and replaces it with a fresh empty one
	 * @param addMoney boolean, true if you want to add the money to the player
	 * @return int the value of the emptied contents
	 */
	public int empty(boolean addMoney){
		int result = 0;
		
		if(addMoney){
			//calculate the value of the inventory contents and add to player
			for(Ore ore:this.oreContents){
				// Only a paid emptying advances collectCount towards the target type.
				if(ore.getType() == this.targetType) this.collectCount++;
				result += ore.getValue();
				this.addCash(ore.getValue());
			}
		}

		//creates a new empty oreContents object
		this.oreContents = new ArrayList<Ore>();
		
		return result;
	}
	
	/**
	 * @return boolean, true if the knapsack is empty false if there are contents
	 */
	public boolean isEmpty(){
		return this.oreContents.size() == 0;
	}

	/**
	 * @return the maxTorchPulser
	 */
	public float getMaxTorchPulser() {
		return maxTorchPulser;
	}

	/**
	 * @param maxTorchPulser the maxTorchPulser to set
	 */
	public void setMaxTorchPulser(float maxTorchPulser) {
		this.maxTorchPulser = maxTorchPulser;
	}
	public void setTargetType(int type){
		this.targetType = type;
	}
	
	public int getCollectCount(){
		return this.collectCount;
	}
	
}

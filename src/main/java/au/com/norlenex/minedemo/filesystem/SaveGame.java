package au.com.norlenex.minedemo.filesystem;

import au.com.norlenex.minedemo.types.KnapSack;
import au.com.norlenex.minedemo.types.Tile;

import java.io.Serializable;

/**
 * A saved game: the mine and the knapsack of one save slot.
 */
public class SaveGame implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private int[][] gridTypes;

	private KnapSack knapsack;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * keeps each tile as its type, plus 100 with a support, plus 1000 once discovered
	 */
	public void setGrid(Tile[][] grid) {
		gridTypes = new int[grid.length][grid[0].length];
		for (int y = 0; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				gridTypes[y][x] = grid[y][x].getType() + (grid[y][x].hasSupport() ? 100 : 0) + (grid[y][x].isDiscovered() ? 1000 : 0);
			}
		}
	}

	public int[][] getGridTypes() {
		return gridTypes;
	}

	public KnapSack getKnapsack() {
		return knapsack;
	}

	public void setKnapsack(KnapSack knapsack) {
		this.knapsack = knapsack;
	}
}

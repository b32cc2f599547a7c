package com.dralaro.daolantianxia.maps;

/**
 * One tile of a zoom level, by column x and row y. Used as a map key, so two tiles with the same
 * x and y are equal.
 */
public class Tile {
	public int x;
	public int y;

	public Tile(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tile)) {
			return false;
		}
		Tile t = (Tile) o;
		return x == t.x && y == t.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}

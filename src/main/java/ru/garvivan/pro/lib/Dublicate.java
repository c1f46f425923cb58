/*
 * Pairs an original GarviVanItemInfo with its duplicate; both start null and are set separately,
 * with no check that they match.
 */
package ru.garvivan.pro.lib;

public class Dublicate {

	private GarviVanItemInfo ORIGINAL = null;
	private GarviVanItemInfo DUBLICATE = null;

	public void setOriginal(GarviVanItemInfo _item) {
		ORIGINAL = _item;
	}

	public GarviVanItemInfo getOriginal() {
		return ORIGINAL;
	}

	public void setDublicate(GarviVanItemInfo _item) {
		DUBLICATE = _item;
	}

	public GarviVanItemInfo getDublicate() {
		return DUBLICATE;
	}
}

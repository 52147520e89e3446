/*
 * Pairs each suffix string with a flag: the orientation constants carry false and the theme
 * constants true.
 */
package eu.soltara.loader.display;

public enum CacheExtra {
	PORTRAIT("_P", false),
	LANDSCAPE("_L", false), 
	THEME_DARK("_DARK", true), 
	THEME_LIGHT("_LIGHT", true);

	public String value;
	public boolean extra;

	private CacheExtra(String value, boolean extra) {
		this.value = value;
		this.extra = extra;
	}
}

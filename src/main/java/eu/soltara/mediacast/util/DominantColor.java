package eu.soltara.mediacast.util;

/**
 * A colour of a bitmap's palette and the share of the pixels that fall in its cluster.
 */
public class DominantColor {

	public int color;
	public float percentage;

	public DominantColor(int color, float percentage) {
		this.color = color;
		this.percentage = percentage;
	}
}

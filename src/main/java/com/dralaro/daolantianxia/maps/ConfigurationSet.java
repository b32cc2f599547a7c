package com.dralaro.daolantianxia.maps;

/**
 * The tile set of one zoom level: the file pattern (with %row% and %col%), the tile size and the
 * size of the whole map image, in pixels.
 */
public class ConfigurationSet {
	private String filePattern;
	private int tileWidth;
	private int tileHeight;
	private int imageWidth;
	private int imageHeight;

	public ConfigurationSet(String filePattern, int tileWidth, int tileHeight,
			int imageWidth, int imageHeight) {
		this.filePattern = filePattern;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}
}

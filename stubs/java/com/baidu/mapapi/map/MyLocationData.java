// Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * The user's position (and heading in degrees) as shown on the map.
 */
public class MyLocationData {

	public final double latitude;
	public final double longitude;
	public final float direction;

	private MyLocationData(Builder builder) {
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.direction = builder.direction;
	}

	public static class Builder {

		private double latitude;
		private double longitude;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}

/*
 * Holds one location reminder: id, name, coordinates in degrees, distance threshold in meters and
 * a triggered flag. It flattens itself into a Parcel so it can cross the IRemoteReminder binder.
 */
package ch.ixdano.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

class LReminder implements Parcelable {
	
	/**
	 * Marks a reminder that has no id yet; the four-argument constructor uses it.
	 */
	public static final long NO_KEY = -1;

	public static final ItemCreator CREATOR = 
			new ItemCreator();

	private long id;
	private String name;
	private double latitude;
	private double longitude;	
	private int thresholdMeter;
	private boolean triggered;

	public LReminder(String name, int lat, int lng, int thresholdMeter) {
		this(NO_KEY, name, lat, lng, thresholdMeter, false);
	}
	
	public LReminder(long id, String name, int lat, int lng, 
			int thresholdMeter, boolean triggered) {
		// Integer coordinates are millionths of a degree: 47123456 becomes 47.123456.
		this(id, name, lat / 1E6, lng / 1E6, thresholdMeter, triggered);
	}

	public LReminder(long id, String name, double lat, double lng, 
			int thresholdMeter, boolean triggered) {
		this.id = id;
		this.name = name;
		this.latitude = lat;
		this.longitude = lng;
		this.thresholdMeter = thresholdMeter;
		this.triggered = triggered;
	}
	
	public LReminder(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Fields must be read in the exact order writeToParcel writes them: long, string, two doubles,
	 * int, string.
	 */
	public void readFromParcel(Parcel source) {
		this.id = source.readLong();
		this.name = source.readString();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
		this.thresholdMeter = source.readInt();
		// Any other string, including null, reads as not triggered.
		this.triggered = "y".equals(source.readString());
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public GeoPoint getGeoPoint() {
		// Converts back to millionths of a degree; the int cast truncates toward zero, so
		// 47.1234567 becomes 47123456.
		return new GeoPoint((int) (getLatitude() * 1E6), 
				(int) (getLongitude() * 1E6));
	}

	public int getThresholdMeter() {
		return thresholdMeter;
	}

	public boolean isTriggered() {
		return triggered;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(thresholdMeter);
		dest.writeString(triggered ? "y" : "n");
	}
	
	/**
	 * Lets Parcel.createTypedArray and the binder stub rebuild LReminder objects and allocate
	 * arrays of them.
	 */
	static class ItemCreator implements Parcelable.Creator<LReminder> {
		@Override
		public LReminder createFromParcel(Parcel source) {
			return new LReminder(source);
		}
		@Override
		public LReminder[] newArray(int size) {
			return new LReminder[size];
		}
	}

}

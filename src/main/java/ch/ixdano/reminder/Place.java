package ch.ixdano.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

/**
 * A named position that the user stored to reuse when searching a location. Fields cross process
 * boundaries through writeToParcel and the parcel constructor, which keep the same order.
 */
class Place implements Parcelable {

	public static final ItemCreator CREATOR = new ItemCreator();

	private String name;
	private double latitude;
	private double longitude;

	public Place(String name, int lat, int lng) {
		// Integer coordinates are microdegrees, as in LReminder.
		this(name, lat / 1E6, lng / 1E6);
	}

	public Place(String name, double lat, double lng) {
		this.name = name;
		this.latitude = lat;
		this.longitude = lng;
	}

	public Place(Parcel source) {
		this.name = source.readString();
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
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
		return new GeoPoint((int) (getLatitude() * 1E6), (int) (getLongitude() * 1E6));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	static class ItemCreator implements Parcelable.Creator<Place> {
		@Override
		public Place createFromParcel(Parcel source) {
			return new Place(source);
		}
		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	}
}

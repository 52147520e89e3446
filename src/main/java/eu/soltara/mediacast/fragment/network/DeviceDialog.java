/*
 * Carries one discovered device into the device list dialog and across Parcel boundaries, holding
 * its udn, display text and optional artwork URI. Identity rests on udn alone, which lets the list
 * adapter find and replace the entry for a device it already shows.
 */
package eu.soltara.mediacast.fragment.network;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDialog implements Parcelable {

	public String udn;
	public String description;

    public String artUri;

    public DeviceDialog() {}

	/**
	 * Hashes only udn to stay consistent with equals, so two entries with the same udn but
	 * different descriptions hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((udn == null) ? 0 : udn.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceDialog other = (DeviceDialog) obj;
		if (udn == null) {
			if (other.udn != null)
				return false;
		} else if (!udn.equals(other.udn))
			return false;
		return true;
	}

    @Override
	public String toString(){
		return description;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(udn);
        dest.writeString(description);
        dest.writeString(artUri);
    }

    private DeviceDialog(Parcel in){
        udn=in.readString();
        description=in.readString();
        artUri=in.readString();
    }

    public static final Creator<DeviceDialog> CREATOR  = new Creator<DeviceDialog>() {
        @Override
        public DeviceDialog createFromParcel(Parcel source) {
            return new DeviceDialog(source);
        }

        @Override
        public DeviceDialog[] newArray(int size) {
            return new DeviceDialog[size];
        }
    };
}

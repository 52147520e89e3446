/*
 * Stores a discovered Bluetooth LE device both as an ORMLite row in bleDevice and as a Parcelable,
 * along with an output address and name kept with it. Identity rests on the address alone, while
 * the table keeps name and address unique as a pair.
 */
package eu.soltara.mediacast.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import eu.soltara.mediacast.model.EntityAbstract;

@DatabaseTable(tableName = BLEDevice.TABLE_NAME)
public class BLEDevice extends EntityAbstract {
	public static final String NAME_COLUMN = "name";
	public static final String ADDRESS_COLUMN = "address";
	public static final String OUTPUT_COLUMN = "outputAddress";
	public static final String OUTPUT_DESC_COLUMN = "outputName";
	public static final String TABLE_NAME = "bleDevice";

	@DatabaseField(columnName = NAME_COLUMN, uniqueCombo = true)
	String name;
	@DatabaseField(columnName = ADDRESS_COLUMN, uniqueCombo = true)
	String address;
	@DatabaseField(columnName = OUTPUT_COLUMN)
	String outputAddress;
	@DatabaseField(columnName = OUTPUT_DESC_COLUMN)
	String outputName;

	/**
	 * Not a database column and not written to the parcel, so it is lost on save and on parceling
	 * and reads back as 0.
	 */
	int rssi;

	public String getAddress() {
		return address;
	}

	/**
	 * Only address and name are copied; rssi and the output fields start empty.
	 */
	public static BLEDevice create(BluetoothDevice device) {
		BLEDevice mDevice = new BLEDevice();
		mDevice.setAddress(device.getAddress());
		mDevice.setName(device.getName());
		return mDevice;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getOutputAddress() {
		return outputAddress;
	}

	public void setOutputAddress(String outputAddress) {
		this.outputAddress = outputAddress;
	}

	public BLEDevice() {
		super();
	}

	/**
	 * Reads in the exact order writeToParcel writes, after the superclass fields. Any new field
	 * must be added to both methods at the same position.
	 */
	public BLEDevice(Parcel in) {
		super(in);
		name = in.readString();
		address = in.readString();
		outputAddress = in.readString();
		outputName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(outputAddress);
		dest.writeString(outputName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Hashes only the address, matching equals. Two records with one address but different names
	 * are therefore equal and collide in sets.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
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
		BLEDevice other = (BLEDevice) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getName() + " -  rssi : " + getRssi();
	}

}

package de.calrifen.psr.quickaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field shown in the quick access window, passed between components as a Parcelable.
 * QuickAccessWindow decrypts value with the master password before showing or copying it.
 */
public class QuickAccessData implements Parcelable {
	
	public int pos;
	public String name;
	public String label;
	public String value;
	
	/**
	 * @param name The original name of the field( e.g. "Username" )
	 * @param label The label of the field ( e.g. "User")
	 * @param value The value of the field ( e.g. "Username123" )
	 */
	public QuickAccessData( int pos, String name, String label, String value ) {
		this.pos = pos;
		this.name = name;
		this.label = label;
		this.value = value;
	}
	
	/**
	 * Reads in the same order writeToParcel writes: pos, name, label, value. Changing one order
	 * without the other scrambles the fields.
	 */
	public QuickAccessData(Parcel p){
		pos = p.readInt();
		name = p.readString();
		label = p.readString();
		value = p.readString();
	}
	
	public static final Parcelable.Creator<QuickAccessData> CREATOR = new Parcelable.Creator<QuickAccessData>() {
        public QuickAccessData createFromParcel(Parcel in) {
            return new QuickAccessData(in);
        }

        public QuickAccessData[] newArray(int size) {
            return new QuickAccessData[size];
        }
    };

	@Override
	public int describeContents() {
		
		// The parcel holds no file descriptors, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pos);
		dest.writeString(name);
		dest.writeString(label);
		dest.writeString(value);
	}

}

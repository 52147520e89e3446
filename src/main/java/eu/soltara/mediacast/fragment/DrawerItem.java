/*
 * Holds one navigation drawer entry (id, text, icon, secondary icon, highlight flag and row type)
 * and lets it be packed into a Parcel so a list of entries can sit in a Bundle. writeToParcel and
 * the private Parcel constructor must keep the same field order: id, text, icon, type, highlight,
 * secondary icon.
 */
package eu.soltara.mediacast.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawerItem implements Parcelable {

    private int id;
    private String descrizione;
    private int icon;
    private int secondaryIcon;

    /**
     * These four values pick the row layout in the menu adapter's getGroupType; a newly built item
     * has TYPE_NORMAL unless the four-argument constructor sets another.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_TITLE = 1;
    public static int TYPE_MORE = 2;
    public static int TYPE_DIVIDER = 3;

    /**
     * A value of 1 makes the menu draw the text in the theme's highlight color; any other value
     * uses the normal text or accent color.
     */
    private int highlight = 0;
    private int type = TYPE_NORMAL;

    public static final Parcelable.Creator<DrawerItem> CREATOR = new Parcelable.Creator<DrawerItem>() {
        public DrawerItem createFromParcel(Parcel in) {
            return new DrawerItem(in);
        }

        public DrawerItem[] newArray(int size) {
            return new DrawerItem[size];
        }
    };


    public DrawerItem(int id, String descrizione, int icon) {
        super();
        this.setId(id);
        this.setDescrizione(descrizione);
        this.setIcon(icon);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the Parcel stores no field
     * names, so a reordered read would put values into the wrong fields.
     */
    private DrawerItem(Parcel in) {
        id = in.readInt();
        descrizione = in.readString();
        icon = in.readInt();
        type = in.readInt();
        highlight = in.readInt();
        secondaryIcon = in.readInt();
    }

    /**
     * Only the type is added here, so highlight and secondary icon keep their default of 0.
     */
    public DrawerItem(int id, String descrizione, int icon, int type) {
        this(id, descrizione, icon);
        this.setType(type);
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(descrizione);
        dest.writeInt(icon);
        dest.writeInt(type);
        dest.writeInt(highlight);
        dest.writeInt(secondaryIcon);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public int getSecondaryIcon() {
        return secondaryIcon;
    }

    public void setSecondaryIcon(int icon) {
        secondaryIcon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}

package eu.soltara.mediacast.model;

import android.os.Parcel;
import android.os.Parcelable;

import bs.core.model.Pojo;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the app's own ORMLite entities: the generated _id, parcelled before the subclass fields.
 */
public abstract class EntityAbstract implements Parcelable, Pojo {

    @DatabaseField(generatedId = true, columnName = "_id")
    private Long id;

    public EntityAbstract() {
    }

    public EntityAbstract(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

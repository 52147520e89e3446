/*
 * Holds one named equalizer setting of five band levels, mapped by ORMLite to the equalizerTable
 * table with a generated id. Only the id, the name and the five levels are columns, so an object
 * read back from the table has the preset flag at false and the device preset id at 0. toString
 * gives the name, so a list of sets shows by name, or null when no name was set.
 */
package eu.soltara.mediacast.model;

import bs.core.model.Pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Equalizer's preset POJO
 */
@DatabaseTable(tableName = "equalizerTable")
public class EqualizerSet implements Pojo {

    /**
     * ORMLite generates the id on insert, but allowGeneratedIdInsert lets an insert keep an id
     * already set on the object instead of replacing it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    @DatabaseField
    private String equalizerSetName;

    /**
     * The five levels are stored exactly as set; nothing here checks their range.
     */
    @DatabaseField
    private int firstBandLevel;
    @DatabaseField
    private int secondBandLevel;
    @DatabaseField
    private int thirdBandLevel;
    @DatabaseField
    private int fourthBandLevel;
    @DatabaseField
    private int fifthBandLevel;

    // not persisted
    private boolean isPreset = false;
    private short devicePresetId;

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean isPreset) {
        this.isPreset = isPreset;
    }

    public short getDevicePresetId() {
        return devicePresetId;
    }

    public void setDevicePresetId(short devicePresetId) {
        this.devicePresetId = devicePresetId;
    }

    public String getEqualizerSetName() {
        return equalizerSetName;
    }

    public void setEqualizerSetName(String equalizerSetName) {
        this.equalizerSetName = equalizerSetName;
    }

    public int getFirstBandLevel() {
        return firstBandLevel;
    }

    public void setFirstBandLevel(int firstBandLevel) {
        this.firstBandLevel = firstBandLevel;
    }

    public int getSecondBandLevel() {
        return secondBandLevel;
    }

    public void setSecondBandLevel(int secondBandLevel) {
        this.secondBandLevel = secondBandLevel;
    }

    public int getThirdBandLevel() {
        return thirdBandLevel;
    }

    public void setThirdBandLevel(int thirdBandLevel) {
        this.thirdBandLevel = thirdBandLevel;
    }

    public int getFourthBandLevel() {
        return fourthBandLevel;
    }

    public void setFourthBandLevel(int fourthBandLevel) {
        this.fourthBandLevel = fourthBandLevel;
    }

    public int getFifthBandLevel() {
        return fifthBandLevel;
    }

    public void setFifthBandLevel(int fifthBandLevel) {
        this.fifthBandLevel = fifthBandLevel;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return equalizerSetName;
    }
}

/*
 * Adds to IPlayable the facts of a visual or stored media item: resolution text, pixel width and
 * height, added and modified dates as ints, and a display name.
 */
package eu.soltara.mediacast.model;

import bs.core.model.Pojo;

public interface IMedia extends IPlayable,Pojo
{
    String getResolution();

    void setResolution(String resolution);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    int getDateAdded();

    void setDateAdded(int order);


    int getDateModified();

    void setDateModified(int modified);

    String getDisplayName();

    void setDisplayName(String name);


    int getDuration();

    @Override
    void setDuration(int duration);
}

/*
 * Creates new EqualizerSet instances and exposes the EqualizerSet class object.
 */
package eu.soltara.mediacast.model;

public class EqualizerFactory {

    public static EqualizerSet getEqualizerSet(){
        return new EqualizerSet();
    }
    public static Class getImplClass(){
        return EqualizerSet.class;
    }
}

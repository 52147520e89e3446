/*
 * Dialog factory that makes the media router build CustomMediaRouteControllerDialogFragment for
 * its controller, with getDefault returning one shared instance created when the class loads.
 */
package eu.soltara.mediacast.cast;

import android.support.v7.app.MediaRouteDialogFactory;

public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {
   private static final CustomMediaRouteDialogFactory sDefault =
                      new CustomMediaRouteDialogFactory();

               public static CustomMediaRouteDialogFactory getDefault() {
                      return sDefault;
               }

   @Override
   public CustomMediaRouteControllerDialogFragment  onCreateControllerDialogFragment() {
      return new CustomMediaRouteControllerDialogFragment ();
               }
   
   
}

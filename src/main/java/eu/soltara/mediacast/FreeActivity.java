package eu.soltara.mediacast;

/**
 * The launcher of the free build (any package but the paid one): the main screen, which the
 * notification and the widgets open by name.
 */
public class FreeActivity extends MainActivity {
}

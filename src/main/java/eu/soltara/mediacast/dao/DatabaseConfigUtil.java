/*
 * Standalone program that writes the ORMLite table configuration which GenericHelper loads as the
 * ormlite_config raw resource.
 */
package eu.soltara.mediacast.dao;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    private static final String FILENAME = "ormlite_config.txt";

    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile(FILENAME);
    }
}

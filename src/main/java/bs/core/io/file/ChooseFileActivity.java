/*
 * Activity with no layout that, when created, opens a system chooser for ACTION_GET_CONTENT
 * filtered by a MIME type, then hands the chosen item's path back to its caller as the "filePath"
 * extra and finishes. A caller starts it for a result and may pass the type as the "extension"
 * extra.
 */
package bs.core.io.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ChooseFileActivity extends Activity {

    private final int CHOOSE_FILE = 2;

    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String extension = "*/*";
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);

        if (intent.getExtras() != null) {
            // If extras exist but have no "extension" key, extension keeps its default "*/*".
            extension = intent.getExtras().getString("extension", extension);
        }

        chooseFile.setType(extension);
        Intent chooser = Intent.createChooser(chooseFile, "Choose file");
        startActivityForResult(chooser, CHOOSE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel this activity finishes with no result; other request codes are ignored here.
        if ((requestCode == CHOOSE_FILE) && (resultCode == RESULT_OK)) {
            Uri uri = data.getData();
            // For a content URI this is only the URI's path part, which need not name a file on
            // disk.
            filePath = uri.getPath();
            Intent intent = new Intent();
            intent.putExtra("filePath", filePath);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == CHOOSE_FILE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}

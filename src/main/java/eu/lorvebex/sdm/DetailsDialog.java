/*
 * Shows a block of text in a dialog with a save button. The SaveClickListener bound in the
 * constructor passes the current text and logName to writeLog, which writes it to a timestamped
 * .log file under SD_Maid on external storage and returns its path, or null on failure.
 */
package eu.lorvebex.sdm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevan.xbsdman.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DetailsDialog extends Dialog {

    TextView detailsText;
    Button saveButton;
    Activity activity;
    String logName = null;

    public DetailsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.detailsbox);
        detailsText = (TextView) findViewById(R.id.details);
        saveButton = (Button) findViewById(R.id.print);
        saveButton.setVisibility(View.VISIBLE);

        saveButton.setOnClickListener(new SaveClickListener(this));
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public void setDetailsText(String text) {
        detailsText.setText(text);
    }

    static String writeLog(String log, String name) {
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SD_Maid");
        f.mkdirs();
        String resultLogName = null;
        // The millisecond stamp keeps saves apart: a name of "scan" at time 1000 gives
        // <external>/SD_Maid/scan_1000.log, while a logName never set becomes the text "null".
        String fileName = f.getAbsolutePath() + "/" + name + "_" + System.currentTimeMillis() + ".log";
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName);
            fw.write(log);
            fw.flush();
            fw.close();
            resultLogName = fileName;
        } catch (IOException e) {
            e.printStackTrace();
            resultLogName = null;
            // Closes a writer that opened but failed while writing; a close error is ignored
            // because null is returned anyway.
            if (fw != null) try { fw.close(); } catch (IOException closing) { }
        }
        return resultLogName;
    }

}

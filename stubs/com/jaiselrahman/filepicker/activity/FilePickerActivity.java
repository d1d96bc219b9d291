// Stand-in for the file picker library's FilePickerActivity: lists the files in the app's external files folder; a tap returns that file.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configurations configs = getIntent().getParcelableExtra(CONFIGS);
        // Lists only the app's external files folder, not the device's shared storage and media
        // that the library's picker shows.
        File folder = getExternalFilesDir(null);
        File[] listed = folder != null ? folder.listFiles() : null;
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (listed != null) {
            Arrays.sort(listed);
            for (File file : listed) {
                if (file.isFile() && accepts(configs, file)) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }

        TextView title = new TextView(this);
        title.setPadding(24, 24, 24, 24);
        title.setText(files.isEmpty() ? "No files in " + folder : String.valueOf(folder));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // One tap returns that file at once, with no multi-selection or confirm step as in the
        // library's picker.
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            ArrayList<MediaFile> chosen = new ArrayList<>();
            chosen.add(new MediaFile(file.getPath(), Uri.fromFile(file), file.length()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MEDIA_FILES, chosen));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(list);
        setContentView(layout);
    }

    private static boolean accepts(Configurations configs, File file) {
        if (configs == null) {
            return true;
        }
        if (configs.isSkipZeroSizeFiles() && file.length() == 0) {
            return false;
        }
        if (configs.getSuffixes() == null) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : configs.getSuffixes()) {
            if (name.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}

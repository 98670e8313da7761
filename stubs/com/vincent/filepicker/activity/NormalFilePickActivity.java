// Stand-in for MultiType-FilePicker's NormalFilePickActivity (the library is not served): lists the
// files of external storage whose suffix is one of the extra "Suffix" (all files when absent), lets
// the user tick up to "MaxNumber" of them and returns them as NormalFiles in the extra
// "ResultPickFILE". Not the real library.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds its list on the UI thread by walking external storage, at most eight folders deep and
 * skipping dot-named entries, whereas the library reads the media store's file index; one plain
 * ListView with a Done button stands in for the library's picker screens.
 */
public class NormalFilePickActivity extends Activity {
    public static final String SUFFIX = "Suffix";
    private static final String MAX_NUMBER = "MaxNumber";
    private static final String RESULT_PICK_FILE = "ResultPickFILE";
    private static final int MAX_DEPTH = 8;

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int maxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra(MAX_NUMBER, 9);
        String[] suffixes = getIntent().getStringArrayExtra(SUFFIX);

        collect(Environment.getExternalStorageDirectory(), suffixes, 0);
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setText(files.isEmpty() ? "No files found" : "Pick up to " + maxNumber + " file(s)");
        header.setPadding(24, 24, 24, 24);
        root.addView(header);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxNumber) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "Up to " + maxNumber + " file(s)", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(v -> finishWithPicked());
        root.addView(done);
        setContentView(root);
    }

    /** Adds the files under the folder whose suffix is one of the given ones (any when null). */
    private void collect(File folder, String[] suffixes, int depth) {
        File[] children = folder == null || depth > MAX_DEPTH ? null : folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collect(child, suffixes, depth + 1);
            } else if (matches(child.getName(), suffixes)) {
                files.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] suffixes) {
        if (suffixes == null || suffixes.length == 0) return true;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void finishWithPicked() {
        ArrayList<NormalFile> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                // Only the name and path are set here, whereas the library's picked files also
                // carry other fields, such as size and date.
                NormalFile file = new NormalFile();
                file.setName(files.get(i).getName());
                file.setPath(files.get(i).getAbsolutePath());
                picked.add(file);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(RESULT_PICK_FILE, picked);
        setResult(RESULT_OK, data);
        finish();
    }
}

package com.fenmedor.wallpapers.hd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folder chooser. The intent carries the settings key in "KEY_PATH" and the fallback folder in
 * "DEFAULT_PATH". The screen starts in the saved folder (else the default, or the nearest parent
 * of it that exists), lists ".." and the subfolders, and the choose button saves the shown folder
 * under the key in the "settings" file and finishes with RESULT_OK. The up arrow cancels.
 */
public class ActivitySettingsChooseFolder extends AppCompatActivity {

    private String keyPath;
    /**
     * The folder shown; the list holds its parent (when it has one) and its subfolders.
     */
    private File current;
    /**
     * The folders behind the list rows, in row order (the parent first when there is one).
     */
    private List<File> folders = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_choose_folder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        keyPath = getIntent().getStringExtra("KEY_PATH");
        String defaultPath = getIntent().getStringExtra("DEFAULT_PATH");

        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String path = sp.getString(keyPath, defaultPath);

        // A folder that does not exist (yet) opens at its nearest existing parent.
        File folder = new File(path);
        while (folder != null && !folder.isDirectory()) folder = folder.getParentFile();
        if (folder == null) folder = new File("/");

        tvPath = (TextView) findViewById(R.id.FOLDER_PATH);
        ListView lvList = (ListView) findViewById(R.id.FOLDER_LIST);
        Button btnChoose = (Button) findViewById(R.id.FOLDER_CHOOSE);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lvList.setAdapter(adapter);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }
        });

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putString(keyPath, current.getAbsolutePath()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });

        showFolder(folder);
    }

    /**
     * Shows the folder: its path, ".." when it has a parent, then its subfolders sorted by name
     * (ignoring case).
     */
    private void showFolder(File folder) {
        current = folder;
        tvPath.setText(folder.getAbsolutePath());

        folders.clear();
        names.clear();

        File parent = folder.getParentFile();
        if (parent != null) {
            folders.add(parent);
            names.add("..");
        }

        List<File> subfolders = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) subfolders.add(file);
            }
        }
        Collections.sort(subfolders, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        for (File file : subfolders) {
            folders.add(file);
            names.add(file.getName());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Small working replacement for the file chooser com.lamerman.FileDialog (not on a registry).
 * Extras: START_PATH, the folder shown first, and SELECTION_MODE (0 also accepts the name of a
 * new file in the shown folder). Returns the picked path as RESULT_PATH with RESULT_OK;
 * back gives RESULT_CANCELED.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";
	public static final int MODE_CREATE = 0;

	private File folder;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (getIntent().getIntExtra(SELECTION_MODE, MODE_CREATE) == MODE_CREATE) {
			final EditText fileName = new EditText(this);
			Button create = new Button(this);
			create.setText(android.R.string.ok);
			create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = fileName.getText().toString().trim();
					if (!name.isEmpty())
						pick(new File(folder, name));
				}
			});
			layout.addView(fileName);
			layout.addView(create);
		}
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		layout.addView(list);
		setContentView(layout);

		String start = getIntent().getStringExtra(START_PATH);
		show(new File(start == null ? "/" : start));
	}

	private void show(File dir) {
		folder = dir;
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				entries.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setTitle(dir.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory())
			show(f);
		else
			pick(f);
	}

	private void pick(File f) {
		setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, f.getPath()));
		finish();
	}
}

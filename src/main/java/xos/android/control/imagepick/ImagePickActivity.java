/*
 * Builds a checklist screen in code from media store rows: a Done button above a multiple-choice
 * list. It keeps the checked rows within the pick count, and Done returns their paths as a string
 * array. Rows come from loadFiles, which subclasses override to list other media.
 */
package xos.android.control.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import xos.android.FileManager;
import xos.android.io.PortManager;
import xos.json.JsonArray;
import xos.json.JsonValue;

/**
 * Lets the user pick up to the given count of images from the media store; returns their paths
 * in EXTRA_RESULT_PATHS with RESULT_OK.
 */
public class ImagePickActivity extends Activity {
	/**
	 * Intent extra key for the pick count, obtained through PortManager.decodeString, which
	 * returns its argument unchanged.
	 */
	private static final String EXTRA_PICK_COUNT = PortManager.decodeString("");
	/**
	 * Public so callers can read the result array under the same key.
	 */
	public static final String EXTRA_RESULT_PATHS = "paths";

	/**
	 * Paths in list order. Index i matches row i of the list, which returnPicked depends on.
	 */
	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView listView;
	private int pickCount;

	/**
	 * Must return a JSON array of items with "path" and "name"; a missing attribute becomes an
	 * empty string.
	 */
	protected JsonValue loadFiles() {
		return FileManager.getFilesByType(FileManager.TYPE_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 1, and zero or negative counts are raised to 1: 0 gives 1,
		// while 5 stays 5.
		pickCount = Math.max(1, getIntent().getIntExtra(EXTRA_PICK_COUNT, 1));
		ArrayList<String> names = new ArrayList<String>();
		JsonArray files = loadFiles().getValToArray();
		for (int i = 0; i < files.size(); i++) {
			paths.add(files.get(i).getAttrValue("path", "").getValToString());
			names.add(files.get(i).getAttrValue("name", "").getValToString());
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button doneButton = new Button(this);
		doneButton.setText(android.R.string.ok);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPicked();
			}
		});
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs after the click has already checked the row, so exceeding the limit undoes
				// that check. With pickCount 2 and two rows checked, a third click sees 3 > 2 and
				// is reverted. Unchecking a row never exceeds the limit.
				if (listView.getCheckedItemCount() > pickCount) {
					listView.setItemChecked(position, false);
				}
			}
		});
		root.addView(doneButton);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	private void returnPicked() {
		ArrayList<String> picked = new ArrayList<String>();
		// Rows never checked read false here, so only checked positions are collected, in list
		// order.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++) {
			if (checked.get(i)) {
				picked.add(paths.get(i));
			}
		}
		// An empty selection reports RESULT_CANCELED, so callers never receive an empty path
		// array.
		if (picked.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT_PATHS, picked.toArray(new String[0]));
			setResult(RESULT_OK, data);
		}
		finish();
	}
}

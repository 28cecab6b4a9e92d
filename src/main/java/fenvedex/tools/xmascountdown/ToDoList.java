/*
 * Loads the saved list once in onCreate, splitting the stored string on newlines into items, which
 * the ArrayAdapter wraps directly. The add button and item taps both change items and then call
 * saveItems, which refreshes the list and writes every entry back, joined with newlines.
 */
package fenvedex.tools.xmascountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Christmas to-do list. Items are kept one per line under "todoItems" in the default
 * SharedPreferences; tapping an item removes it.
 */
public class ToDoList extends Activity {

    /**
     * The default SharedPreferences store, the same one the other screens read.
     */
    SharedPreferences sP;
    /**
     * The adapter holds this same list, so any change here appears once notifyDataSetChanged runs.
     */
    ArrayList<String> items = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    EditText input;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.todolist);

        sP = PreferenceManager.getDefaultSharedPreferences(this);
        String saved = sP.getString("todoItems", "");
        // "".split("\n") gives one empty string, so without this guard a fresh install would start
        // with a single blank item.
        if (!saved.isEmpty()) {
            items.addAll(Arrays.asList(saved.split("\n")));
        }

        input = (EditText) findViewById(R.id.todoinput);
        ListView list = (ListView) findViewById(R.id.todolist);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);

        findViewById(R.id.todoadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as empty, so it is refused with a
                // toast.
                String item = input.getText().toString().trim();
                if (item.isEmpty()) {
                    Toast.makeText(ToDoList.this, R.string.todoempty, Toast.LENGTH_SHORT).show();
                    return;
                }
                items.add(item);
                input.setText("");
                saveItems();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position is the index into items, because the adapter shows items
                // in their list order.
                items.remove(position);
                saveItems();
            }
        });
    }

    private void saveItems() {
        // Refreshes the list first, then saves. For example, ["Buy the tree", "Bake cookies"] is
        // stored as "Buy the tree\nBake cookies". commit writes synchronously, so a reopened
        // screen reads the new value.
        adapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = sP.edit();
        editor.putString("todoItems", TextUtils.join("\n", items));
        editor.commit();
    }
}

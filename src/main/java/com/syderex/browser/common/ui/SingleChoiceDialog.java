/*
 * Shows a list of strings in single-choice mode with the ConfirmDialog style. setItems installs
 * the adapter and pre-checks one row. The internal click handler saves the position, passes it to
 * the optional listener and dismisses, so every tap both reports and closes.
 */
package com.syderex.browser.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syderex.browser.R;

/**
 * A single-choice list dialog. A tap records the item in selectedItem, tells the listener and
 * closes the dialog.
 */
public class SingleChoiceDialog extends Dialog {
    /**
     * Starts at INVALID_POSITION and changes only on a tap. The preselection made in setItems does
     * not change it. Subclasses can read it after the dialog closes.
     */
    protected int selectedItem = ListView.INVALID_POSITION;
    private final ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.dialog_list);
        listView = findViewById(R.id.common_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // Dismiss runs after the listener call, so the listener still sees the dialog
                // open.
                dismiss();
            }
        });
    }

    /** Fills the list; selected is the item shown as chosen (INVALID_POSITION for none). */
    public void setItems(String[] items, int selected) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        // Out-of-range values, including INVALID_POSITION (-1), leave every row unchecked.
        if (selected >= 0 && selected < items.length) {
            listView.setItemChecked(selected, true);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Can be set before or after setItems. Passing null clears it, because the click handler
        // checks for null.
        itemClickListener = listener;
    }
}

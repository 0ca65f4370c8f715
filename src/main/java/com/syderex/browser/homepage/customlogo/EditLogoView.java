/*
 * Connects the home logo grid to the logo manager's edit operations. The grid calls
 * onContainerLayout with the overlay container, which either opens the add panel or inflates an
 * edit panel listing the manager's logos. While that panel is shown, this view listens to the
 * manager, so a rename or delete made here or elsewhere refreshes the rows. onContainerClear,
 * onReset and the done button remove the panel and the listener together.
 */
package com.syderex.browser.homepage.customlogo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.ImageContainerListener;
import com.syderex.browser.callback.ResetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The logo editor handed to HomeTabView. The add tile opens the "add website" panel
 * (CustomNaviView); a long press, or the add tile with a full grid, opens the edit panel over
 * the home page, where each logo can be renamed (EditLogoDialog) or deleted.
 */
public class EditLogoView implements ImageContainerListener, ResetListener {
    private final Activity activity;
    private FrameLayout container;
    private View panel;
    private final List<HomepageItem> logos = new ArrayList<>();
    private final LogoAdapter adapter = new LogoAdapter();
    /**
     * The manager notifies on the thread that made the change, so the refresh is posted to the UI
     * thread before the adapter is touched.
     */
    private final ResultCallback logoListener = new ResultCallback() {
        @Override
        public void onResult(boolean succeed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    public EditLogoView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onContainerLayout(int position, int top, FrameLayout container, boolean nightMode, boolean panelVis) {
        // Kept so the panel can be removed later; it must be set before showEditPanel inflates
        // into it.
        this.container = container;
        if (panelVis) {
            // The add panel gets this editor so it can return to it; no edit panel is built on
            // this path.
            CustomNaviView naviView = activity.findViewById(R.id.custom_navi_view);
            naviView.setEditLogoView(this);
            naviView.setAddingLogo(true);
            naviView.show();
        } else {
            showEditPanel();
        }
    }

    @Override
    public void onContainerClear() {
        // With no panel shown this only drops the listener, and ArrayList.remove ignores a
        // listener that is absent.
        if (panel != null && container != null) {
            container.removeView(panel);
        }
        panel = null;
        CustomLogoManager.getInstance().removeListener(logoListener);
    }

    /**
     * The add panel was left: the editor goes back to its closed state.
     */
    @Override
    public void onReset() {
        onContainerClear();
    }

    private void showEditPanel() {
        // The panel and listener are created once; later calls while it is shown only refresh the
        // rows.
        if (panel == null) {
            panel = LayoutInflater.from(activity).inflate(R.layout.view_edit_logo, container, false);
            ((ListView) panel.findViewById(R.id.edit_logo_list)).setAdapter(adapter);
            panel.findViewById(R.id.edit_logo_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContainerClear();
                }
            });
            container.addView(panel);
            CustomLogoManager.getInstance().addListener(logoListener);
        }
        refresh();
    }

    private void refresh() {
        // The adapter reads this list, which holds the manager's own item objects rather than
        // copies.
        logos.clear();
        logos.addAll(CustomLogoManager.getInstance().getLogos());
        adapter.notifyDataSetChanged();
    }

    private void rename(final HomepageItem item) {
        // The callback hands back the row's own item, which is the manager's stored object, not a
        // copy.
        EditLogoDialog dialog = new EditLogoDialog(activity);
        dialog.setCallback(new SaveCallback() {
            @Override
            public HomepageItem getItem() {
                return item;
            }
        });
        dialog.showDialog(item);
    }

    private class LogoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logos.size();
        }

        @Override
        public Object getItem(int position) {
            return logos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old click listeners, so both are set again for the current
            // item on every bind.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.item_edit_logo, parent, false);
            final HomepageItem item = logos.get(position);
            ((TextView) row.findViewById(R.id.tv_logo_title)).setText(item.name);
            row.findViewById(R.id.tv_logo_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rename(item);
                }
            });
            row.findViewById(R.id.tv_logo_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No refresh is called here: the manager's notification reaches logoListener,
                    // which reloads the list.
                    CustomLogoManager.getInstance().removeLogo(item);
                }
            });
            return row;
        }
    }
}

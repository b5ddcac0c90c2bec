/*
 * Builds a drawer-menu screen and routes taps on its entries. onCreate loads the views, lets the
 * subclass fill menuItems in setupMenu through the create and add methods, then binds the list to
 * MenuAdapter and shows the first fragment entry. openMenuItem closes the drawer and then does one
 * of three things: swaps the content fragment, starts an intent entry's screen, or calls the
 * entry's listener. openedItem carries an intent entry from its launch to the next onResume, where
 * a screen that is a MenuListener hears onItemClosed.
 */
package com.ixrelor.mconnectuk.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a side menu: a drawer holding the entries that setupMenu adds, beside a content
 * frame that shows the fragment of the first fragment entry. The layout is the one named after
 * the screen's class; it holds the drawer (menu_drawer), the content frame (menu_content) and the
 * list (menu_list).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Entries in list order. A list position is an index into this list for both the adapter and
     * the click listener.
     */
    private final List<MenuView> menuItems = new ArrayList<MenuView>();
    private DrawerLayout drawer;
    /**
     * The entry whose fragment fills the content frame. It stays null until a fragment entry is
     * shown.
     */
    private MenuView content;
    /**
     * The intent entry launched most recently, held until the next onResume reports it closed.
     */
    private MenuItem openedItem;

    /**
     * Called after the drawer and list are found and before the adapter is set, so entries must be
     * added here to be listed.
     */
    public abstract void setupMenu(Bundle savedInstance);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a subclass named HomeMenu loads the layout resource homemenu.
        setContentView(getResources().getIdentifier(getClass().getSimpleName().toLowerCase(), "layout", getPackageName()));
        drawer = (DrawerLayout) findViewById(getResources().getIdentifier("menu_drawer", "id", getPackageName()));
        ListView list = (ListView) findViewById(getResources().getIdentifier("menu_list", "id", getPackageName()));
        setupMenu(savedInstanceState);
        list.setAdapter(new MenuAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the index in menuItems because entries are only ever
                // appended, never removed.
                openMenuItem(menuItems.get(position));
            }
        });
        // The home button then toggles the drawer in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only the first entry with a fragment is shown here; later fragment entries wait for a
        // tap.
        for (MenuView item : menuItems) {
            if (item.fragment != null) {
                // Shown at once, so the fragment is attached before the screen's own onCreate
                // goes on.
                showContent(item, true);
                break;
            }
        }
    }

    /**
     * The create methods only build an entry. It appears in the menu once it is passed to
     * addMenuItem.
     */
    public MenuView createFragmentItem(String title, Fragment fragment) {
        return new MenuView(title, 0, fragment, null);
    }

    /**
     * An entry with no fragment or listener, so a tap only starts its intent.
     */
    public MenuItem createIconItem(String title, int iconRes, Intent intent) {
        return new MenuItem(title, iconRes, intent);
    }

    public MenuView createActionItem(String title, int iconRes, MenuClickListener listener) {
        return new MenuView(title, iconRes, null, listener);
    }

    public MenuView createTextItem(String title, MenuClickListener listener) {
        return new MenuView(title, 0, null, listener);
    }

    /**
     * level multiplies the left padding in getView. clickable false disables the row through
     * isEnabled, so its taps never reach openMenuItem.
     */
    public void addMenuItem(MenuView item, Typeface typeface, int level, boolean clickable) {
        item.typeface = typeface;
        item.level = level;
        item.clickable = clickable;
        menuItems.add(item);
    }

    /**
     * The checks run in the order fragment, intent, listener, so an entry with both a fragment and
     * a listener only shows the fragment.
     */
    public void openMenuItem(MenuView item) {
        drawer.closeDrawer(GravityCompat.START);
        if (item.fragment != null) {
            showContent(item, false);
        } else if (item instanceof MenuItem) {
            // Kept so onResume can report the same entry closed when this screen returns to the
            // front.
            openedItem = (MenuItem) item;
            if (this instanceof MenuListener) {
                ((MenuListener) this).onItemOpened(openedItem);
            }
            startActivity(openedItem.intent);
        } else if (item.clickListener != null) {
            item.clickListener.onMenuClick(item);
        }
    }

    /** True once the content fragment has its view, i.e. it has been shown before. */
    public boolean shouldRefresh() {
        // False before any fragment entry has been shown, because content is still null.
        return content != null && content.fragment.getView() != null;
    }

    /** Builds the content fragment's view again. */
    public void refreshContent() {
        // Detaching and then attaching, each committed at once, rebuilds the fragment's view but
        // keeps the same fragment instance.
        getSupportFragmentManager().beginTransaction().detach(content.fragment).commitNow();
        getSupportFragmentManager().beginTransaction().attach(content.fragment).commitNow();
    }

    private void showContent(MenuView item, boolean now) {
        // Tapping the entry already shown does nothing, so the fragment is never replaced with
        // itself.
        if (item == content) {
            return;
        }
        content = item;
        int frame = getResources().getIdentifier("menu_content", "id", getPackageName());
        // commitNow runs the replace before returning. commit queues it to run later on the main
        // thread.
        if (now) {
            getSupportFragmentManager().beginTransaction().replace(frame, item.fragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().replace(frame, item.fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs at first start, when openedItem is null, so onItemClosed fires only
        // after an intent entry was launched.
        if (openedItem != null && this instanceof MenuListener) {
            ((MenuListener) this).onItemClosed(openedItem);
        }
        openedItem = null;
    }

    /**
     * Rows are plain TextViews built in code, so no row layout resource is needed.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows with clickable false are disabled, so ListView sends no click for them.
            return menuItems.get(position).clickable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuView item = menuItems.get(position);
            // A recycled row is reused only if it is a TextView. Every property is set again below
            // so nothing of an earlier entry carries over.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(BaseActivity.this);
            // This is 12 dp in pixels. For example, at density 2.0 it is 24 px, so a level 1 row
            // starts 48 px from the left and a level 0 row 24 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            row.setPadding(padding * (1 + item.level), padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(padding);
            // An iconRes of 0 means no drawable, as for fragment and text entries.
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            row.setTypeface(item.typeface);
            row.setText(item.title);
            return row;
        }
    }
}

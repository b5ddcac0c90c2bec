package e.a.a.j.e;

import e.a.a.j.MenuView;

/**
 * What a side-menu entry does when it is tapped.
 */
public interface MenuClickListener {
    void onMenuClick(MenuView menuView);
}

package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import collection.CompactMap;
import support.ExtendedMenuItem;
import support.ExtendedSubMenu;

import java.util.Map;

/**
 * Keeps one wrapper per extended item or submenu, so repeated calls return the same wrapper
 * object.
 */
public abstract class BaseMenuWrapper<T> extends ObjectWrapper<T> {

    public final Context context;
    public Map<ExtendedMenuItem, MenuItem> itemMap;
    public Map<ExtendedSubMenu, SubMenu> subMenuMap;

    public BaseMenuWrapper(Context context, T object) {
        super(object);
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof ExtendedMenuItem) {
            ExtendedMenuItem supportMenuItem = (ExtendedMenuItem) menuItem;
            // The map is created lazily, on the first extended item.
            if (itemMap == null) {
                itemMap = new CompactMap<>();
            }
            MenuItem menuWrapper = itemMap.get(menuItem);
            if (menuWrapper == null) {
                menuWrapper = new MenuItemWrapper(context, supportMenuItem);
                itemMap.put(supportMenuItem, menuWrapper);
            }
            return menuWrapper;
        }
        // Items that are not ExtendedMenuItem pass through unwrapped.
        return menuItem;
    }

    /**
     * Same caching as wrapMenuItem. Submenus that are not ExtendedSubMenu are returned as they
     * are.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof ExtendedSubMenu) {
            ExtendedSubMenu supportSubMenu = (ExtendedSubMenu) subMenu;
            if (subMenuMap == null) {
                subMenuMap = new CompactMap<>();
            }
            SubMenu subMenuWrapper = subMenuMap.get(supportSubMenu);
            if (subMenuWrapper == null) {
                subMenuWrapper = new BeaconRequest(context, supportSubMenu);
                subMenuMap.put(supportSubMenu, subMenuWrapper);
            }
            return subMenuWrapper;
        }
        return subMenu;
    }
}

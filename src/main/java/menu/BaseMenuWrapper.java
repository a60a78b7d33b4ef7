/*
 * Converts support-library menu items and submenus into framework MenuItem and SubMenu wrappers,
 * caching one wrapper per source object so repeated calls hand back the same instance. Both maps
 * start null and are created on first use; anything that is not a support type passes through
 * unchanged.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.ArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

import java.util.Map;

public abstract class BaseMenuWrapper<T> extends ObjectWrapper<T> {

    /**
     * Passed to every MenuItemWrapperICS this class creates.
     */
    public final Context context;
    public Map<SupportMenuItem, MenuItem> itemMap;
    public Map<SupportSubMenu, SubMenu> subMenuMap;

    public BaseMenuWrapper(Context context, T object) {
        super(object);
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (itemMap == null) {
                itemMap = new ArrayMap<>();
            }
            // Looked up by the item object itself, so wrapping the same item twice returns the
            // wrapper made the first time rather than a new one.
            MenuItem menuWrapper = itemMap.get(menuItem);
            if (menuWrapper == null) {
                menuWrapper = new MenuItemWrapperICS(context, supportMenuItem);
                itemMap.put(supportMenuItem, menuWrapper);
            }
            return menuWrapper;
        }
        // Items that are not SupportMenuItem pass through unwrapped.
        return menuItem;
    }

    /**
     * Same caching as wrapMenuItem. Submenus that are not SupportSubMenu are returned as they
     * are.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenuMap == null) {
                subMenuMap = new ArrayMap<>();
            }
            SubMenu subMenuWrapper = subMenuMap.get(supportSubMenu);
            if (subMenuWrapper == null) {
                // The submenu wrapper comes from a wrapper built around the submenu's own item;
                // the cast requires getItem() to return a SupportMenuItem, otherwise it throws
                // ClassCastException.
                subMenuWrapper = new MenuItemWrapperICS(context, (SupportMenuItem) supportSubMenu.getItem()).getSubMenu();
                subMenuMap.put(supportSubMenu, subMenuWrapper);
            }
            return subMenuWrapper;
        }
        return subMenu;
    }
}

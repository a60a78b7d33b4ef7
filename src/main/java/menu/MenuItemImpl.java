/*
 * Stand-alone SupportMenuItem that keeps its state in plain fields: title, shortcuts, intent, icon
 * with optional tint, and a bit field for checkable, checked, hidden and enabled. Setters store
 * the value and return this so calls can be chained, and the icon setters reapply the tint at
 * once. The item id is always android.R.id.home, order and group are 0, and there is no submenu or
 * action view; the action view and provider setters throw UnsupportedOperationException.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.internal.view.SupportMenuItem;

public class MenuItemImpl implements SupportMenuItem {
    public CharSequence title;
    public CharSequence titleCondensed;
    public Intent intent;
    public char alphabeticShortcut;
    /**
     * Both modifier fields default to Ctrl, and the one-argument shortcut setters leave them
     * unchanged.
     */
    public int alphabeticModifiers = KeyEvent.META_CTRL_ON;
    public char numericShortcut;
    public int numericModifiers = KeyEvent.META_CTRL_ON;
    public Drawable icon;
    public ColorStateList iconTintList = null;
    public PorterDuff.Mode iconTintMode = null;
    /**
     * These record whether a tint was ever set, so a null tint list set on purpose is still
     * applied and clears the tint, unlike one never set.
     */
    public boolean hasIconTint = false;
    public boolean hasIconTintMode = false;
    /**
     * New items start enabled, visible, unchecked and not checkable, since only ENABLED is set.
     */
    public int flags = ENABLED;
    private static final int CHECKABLE = 0x00000001;
    private static final int CHECKED = 0x00000002;
    /**
     * HIDDEN is stored as the inverse of visibility, so a clear bit means visible.
     */
    private static final int HIDDEN = 0x00000008;
    private static final int ENABLED = 0x00000010;
    public CharSequence contentDescription;
    public CharSequence tooltipText;
    public Context context;

    public MenuItemImpl(Context context, int group, int id, int categoryOrder, int ordering, CharSequence title) {
        // The context is kept to resolve resource ids later in setTitle(int) and setIcon(int).
        this.context = context;
        this.title = title;
    }
    public final void applyIconTint() {
        Drawable unwrapped = icon;

        // Tinting waits until there is both an icon and a tint or mode; since each of those
        // setters reruns this, the order of setIcon and the tint setters doesn't matter.
        if (unwrapped != null && (hasIconTint || hasIconTintMode)) {
            // mutate() gives the wrapped drawable its own state, so the tint doesn't spread to
            // other users of the same drawable.
            icon = DrawableCompat.wrap(unwrapped).mutate();

            if (hasIconTint) {
                icon.setTintList(iconTintList);
            }

            if (hasIconTintMode) {
                icon.setTintMode(iconTintMode);
            }
        }
    }

    @Override
    public int getAlphabeticModifiers() {
        return alphabeticModifiers;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public CharSequence getContentDescription() {
        return contentDescription;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public ColorStateList getIconTintList() {
        return iconTintList;
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return iconTintMode;
    }

    @Override
    public int getItemId() {
        // Fixed, whatever id was passed to the constructor.
        return android.R.id.home;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public int getNumericModifiers() {
        return numericModifiers;
    }

    @Override
    public char getNumericShortcut() {
        return numericShortcut;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title was set.
        return titleCondensed != null ? titleCondensed : title;
    }

    @Override
    public CharSequence getTooltipText() {
        return tooltipText;
    }
    @Override
    public SupportMenuItem setSupportActionProvider(androidx.core.view.ActionProvider actionProvider) {
        // Setting a support action provider always throws, while getSupportActionProvider returns
        // null.
        throw new UnsupportedOperationException();
    }

    @Override
    public androidx.core.view.ActionProvider getSupportActionProvider() {
        return null;
    }

    @Override
    public ActionProvider getActionProvider() {
        throw new UnsupportedOperationException();
    }
    @Override
    public boolean isCheckable() {
        return (flags & CHECKABLE) != 0;
    }

    @Override
    public boolean isChecked() {
        return (flags & CHECKED) != 0;
    }

    @Override
    public boolean isEnabled() {
        return (flags & ENABLED) != 0;
    }

    @Override
    public boolean isVisible() {
        return (flags & HIDDEN) == 0;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException();
    }
    @Override
    public MenuItem setActionView(View view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        // Lowercased, so 'S' is stored as 's'.
        alphabeticShortcut = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // -2 is ~CHECKABLE: every bit but bit 0 is kept, then bit 0 is set if checkable; flags
        // 0x10 become 0x11.
        flags = (flags & -2) | (checkable ? CHECKABLE : 0);
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // -3 is ~CHECKED, clearing bit 1 before setting it; 0x11 with checked true becomes 0x13.
        flags = (flags & -3) | (checked ? CHECKED : 0);
        return this;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        flags = (flags & ~ENABLED) | (enabled ? ENABLED : 0);
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        // Reapplied so a tint set earlier also covers the new icon.
        applyIconTint();
        return this;
    }

    @Override
    public MenuItem setIconTintList(ColorStateList iconTintList) {
        this.iconTintList = iconTintList;
        hasIconTint = true;
        applyIconTint();
        return this;
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode iconTintMode) {
        this.iconTintMode = iconTintMode;
        hasIconTintMode = true;
        applyIconTint();
        return this;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        numericShortcut = numericChar;
        return this;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener onActionExpandListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        numericShortcut = numericChar;
        alphabeticShortcut = Character.toLowerCase(alphaChar);
        return this;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence titleCondensed) {
        this.titleCondensed = titleCondensed;
        return this;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // visible false sets HIDDEN, so 0x10 becomes 0x18; true clears it again.
        flags = (flags & ~HIDDEN) | (visible ? 0 : HIDDEN);
        return this;
    }
    @Override
    public void setShowAsAction(int actionEnum) {
    }
    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }
    @Override
    public MenuItem setActionView(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers) {
        alphabeticShortcut = Character.toLowerCase(alphaChar);
        // normalizeMetaState adds the general modifier bit when only a left or right variant is
        // given, e.g. META_SHIFT_LEFT_ON also gains META_SHIFT_ON.
        alphabeticModifiers = KeyEvent.normalizeMetaState(alphaModifiers);
        return this;
    }
    @Override
    public SupportMenuItem setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }
    @Override
    public MenuItem setNumericShortcut(char numericChar, int numericModifiers) {
        numericShortcut = numericChar;
        this.numericModifiers = KeyEvent.normalizeMetaState(numericModifiers);
        return this;
    }
    @Override
    public MenuItem setTitle(int title) {
        // Needs a non-null context; an unknown id makes getString throw
        // Resources.NotFoundException.
        this.title = context.getResources().getString(title);
        return this;
    }

    @Override
    public SupportMenuItem setTooltipText(CharSequence tooltipText) {
        this.tooltipText = tooltipText;
        return this;
    }
    @Override
    public MenuItem setIcon(int iconRes) {
        // ContextCompat.getDrawable resolves the id against the stored context and its theme; the
        // result is then tinted if a tint was set.
        icon = ContextCompat.getDrawable(context, iconRes);
        applyIconTint();
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
        numericShortcut = numericChar;
        this.numericModifiers = KeyEvent.normalizeMetaState(numericModifiers);
        alphabeticShortcut = Character.toLowerCase(alphaChar);
        alphabeticModifiers = KeyEvent.normalizeMetaState(alphaModifiers);
        return this;
    }
    @Override
    public int getGroupId() {
        return 0;
    }
    @Override
    public boolean hasSubMenu() {
        return false;
    }
    @Override
    public boolean collapseActionView() {
        return false;
    }
    @Override
    public boolean isActionViewExpanded() {
        return false;
    }
    @Override
    public SubMenu getSubMenu() {
        return null;
    }
    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public boolean requiresActionButton() {
        return true;
    }

    @Override
    public boolean requiresOverflow() {
        return false;
    }
}

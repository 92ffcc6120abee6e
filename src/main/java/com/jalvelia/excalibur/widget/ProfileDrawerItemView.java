/*
 * Renders a profile-setting entry of a navigation drawer with the app's own row layout. It reuses
 * a recycled row when one is passed in and otherwise inflates a new one. It then binds the name,
 * and the typeface when one is set, and shows at most one icon. The ViewHolder kept in the row's
 * tag caches the icon and name views, so a recycled row skips the lookups. Icon sources are tried
 * in order: a Drawable, tinted with the decided color when tinting is on, then a bitmap, then an
 * icon-font glyph in that color; with none set, the icon view is hidden.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.util.UIUtils;
import com.jalvelia.excalibur.R;

public final class ProfileDrawerItemView extends ProfileSettingDrawerItem {

    @Override
    public final int getLayoutRes() {
        // The layout must hold views with ids icon and name, because ViewHolder casts them to
        // ImageView and TextView.
        return R.layout.drawer_item;
    }

    @Override
    public final View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();

        //define our ViewHolder
        ViewHolder viewHolder;
        //create the view if it doesn't exist
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutRes(), parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row still carries the holder it was tagged with when first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //get the correct color for the icon
        int iconColor = UIUtils.decideColor(ctx, getIconColor(), getIconColorRes(), R.attr.material_drawer_primary_icon, R.color.material_drawer_primary_icon);

        // 设置名称
        viewHolder.nameText.setText(getName());
        // With no typeface set, a recycled row keeps whatever typeface it was last given.
        if (getTypeface() != null) {
            viewHolder.nameText.setTypeface(getTypeface());
        }

        //set the icon
        Drawable icon = getIcon();
        if (icon != null) {
            if (icon != null && isIconTinted()) {
                // SRC_IN keeps the icon's alpha shape and replaces its colors with iconColor.
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
            viewHolder.icon.setImageDrawable(icon);
            // Every branch sets visibility explicitly, because a recycled row may arrive with its
            // icon hidden.
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else if (getIconBitmap() != null) {
            viewHolder.icon.setImageBitmap(getIconBitmap());
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else if (getIIcon() != null) {
            viewHolder.icon.setImageDrawable(new IconicsDrawable(ctx, getIIcon()).color(iconColor).actionBarSize().paddingDp(2));
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            /**
             * 设置图标为不可见。
             */
            viewHolder.icon.setVisibility(View.GONE);
        }

        //return the view
        return convertView;
    }

    /**
     * 存放列表项中绑定的View。
     */
    private static final class ViewHolder {
        private View rootView;
        ImageView icon;
        TextView nameText;

        private ViewHolder(View view) {
            this.rootView = view;
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.nameText = (TextView) view.findViewById(R.id.name);
        }
    }
}

/*
 * Flattens the shared menu tree into the rows of the drawer's ListView. refresh rebuilds the row
 * list from the root menu, with a category's children included only while its selected flag is
 * false. Tapping a category row flips that flag and refreshes. Tapping a leaf row hands its node
 * to the owning DrawerActivity.
 */
package com.elrorex.hispantv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.b.NetUtil;

import java.util.Vector;

public class LeftMenuAdapter extends BaseAdapter
{
    /**
     * This is the activity that receives leaf selections.
     */
    private DrawerActivity activity = null;
    public LeftMenuAdapter(DrawerActivity activity)
    {
        this.activity = activity;
    }

    public class ViewHolder
    {
        int position = 0;
        TextView title = null;
        ImageView arrow = null;
    }

    /**
     * Holds the visible rows in depth-first order, so each list position indexes this vector.
     */
    private Vector<MenuNode> items = new Vector<MenuNode>();

    /**
     * Adds each child before its own children. For example, if A has children A1 and A2 and B
     * follows it, the rows are A, A1, A2, B. If A.selected is true, the rows are A, B.
     */
    private void collectItems(MenuNode node)
    {
        for (int i = 0; i < node.children.size(); i++) {
            items.add(node.children.get(i));
            if (!node.children.get(i).selected) {
                // children are listed while the category is not selected
                collectItems(node.children.get(i));
            }
        }
    }

    public void refresh()
    {
        // Clearing first keeps repeated refreshes from adding duplicate rows.
        items.clear();
        collectItems(MyApp.state.rootMenu);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Whether a row is a category depends only on having at least one child. A node with an
        // empty child list is shown as a leaf.
        return items.get(position).children.size() > 0 ? 1 : 0;    // 0: normal, 1: category
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view on every call. The holder stored in the tag records the row
        // position so the click listeners can find the node.
        LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        if (getItemViewType(position) == 0) {
            v = vi.inflate(R.layout.layout_menu_left_item, null);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    activity.onMenuItemSelected(items.get(holder.position));
                }
            });
        } else {
            v = vi.inflate(R.layout.layout_menu_left_item_cat, null);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Flipping the flag and refreshing rebuilds the rows, which shifts the
                    // positions of later rows.
                    items.get(holder.position).selected = !items.get(holder.position).selected;
                    refresh();
                }
            });
        }
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.textView);
        holder.arrow = (ImageView) v.findViewById(R.id.imageViewArrow);
        v.setTag(holder);

        // An error while binding is logged, and the partly bound view is still returned.
        try {
            holder.position = position;
            holder.title.setText(items.get(holder.position).name);
            // Only category rows set the arrow image: down when selected, up otherwise.
            if (getItemViewType(position) != 0) {
                if (items.get(holder.position).selected) {
                    holder.arrow.setImageResource(R.drawable.down_arrow);
                } else {
                    holder.arrow.setImageResource(R.drawable.up_arrow);
                }
            }
        } catch (Exception e) {
            NetUtil.logError("MusicActivityAdapter.getView", e);
        }

        return v;
    }
}

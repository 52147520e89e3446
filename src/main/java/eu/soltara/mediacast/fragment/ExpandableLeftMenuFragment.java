/*
 * Builds a navigation drawer as an expandable list: a header tinted with the theme's primary color
 * that holds settings and "more" buttons, then one group per DrawerItem from the fragment
 * arguments, with children taken from the host activity's map keyed by group id. getInstance fills
 * the arguments, and onAttach must run before onViewCreated because it stores the MainActivity
 * used for the theme, the child map and the navigation callbacks. The group and child click
 * listeners keep at most one group expanded and record it in expandedPosition (-1 when none); the
 * adapter reads that field to draw the group's icon and text in the accent color. Clicks on leaf
 * groups and children are passed to the activity with their group and child positions.
 */
package eu.soltara.mediacast.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableLeftMenuFragment extends Fragment {

    private static final String TAG = "ExpandableLeftMenu";

    int[] menuIcons;

    private static final String LIST_INIT_PARAM = "list";
    private static final String SELECTED_INIT_PARAM = "selected";

    private MainActivity myActivity;

    /**
     * Group index currently expanded or selected, or -1 after the user collapses it; onViewCreated
     * overwrites the starting 0 with the selected position.
     */
    int expandedPosition = 0;

    /**
     * Filled from the theme in onViewCreated before the adapter is set, so each row binding sees
     * the theme colors.
     */
    int textColor;
    int highlightColor;
    int primaryColor;
    int accentColor;
    int greyColor;

    /**
     * The list goes into the arguments Bundle as a parcelable ArrayList, which DrawerItem's
     * Parcelable support allows; selected is the group index to check and expand.
     */
    public static ExpandableLeftMenuFragment getInstance(ArrayList<DrawerItem> list, int selected) {
        ExpandableLeftMenuFragment fragment = new ExpandableLeftMenuFragment();
        Bundle initState = new Bundle();
        initState.putParcelableArrayList(LIST_INIT_PARAM, list);
        initState.putInt(SELECTED_INIT_PARAM, selected);
        fragment.setArguments(initState);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expandable_left_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup is logged and swallowed, so a bad argument leaves the drawer
        // partly built instead of crashing the activity.
        try {
            greyColor = view.getContext().getResources().getColor(R.color.grey_middle);

            // The index passed to getColor below follows this array's order (0 text, 1 highlight,
            // 2 primary, 3 accent); a missing attribute yields the default 0.
            TypedArray a = myActivity.getTheme().obtainStyledAttributes(
                    new int[]{
                            R.attr.left_menu_textColor, R.attr.left_menu_highlightColor,
                            R.attr.colorPrimary, R.attr.colorAccent
                    });
            textColor = a.getColor(0, 0);
            highlightColor = a.getColor(1, 0);
            primaryColor = a.getColor(2, 0);
            accentColor = a.getColor(3, 0);
            a.recycle();

            Bundle bundle = this.getArguments();
            // Without arguments no header, adapter or listeners are set up and the list stays
            // empty.
            if (bundle != null) {
                final int position = bundle.getInt(SELECTED_INIT_PARAM, 0);
                final List<DrawerItem> menuList = bundle.getParcelableArrayList(LIST_INIT_PARAM);
                final Map<Integer, List<DrawerItem>> childsMap = myActivity.getChildsMap();

                View drawerTop = LayoutInflater.from(view.getContext()).inflate(R.layout.drawer_top, null);
                ImageView drawerTopImage = (ImageView) drawerTop.findViewById(R.id.drawerTopBg);
                Drawable drawable = drawerTopImage.getBackground();
                // The background is wrapped before tinting so DrawableCompat can apply the tint;
                // MULTIPLY blends the primary color into the header image.
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, primaryColor);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
                drawerTopImage.setBackgroundDrawable(drawable);

                final ImageButton settingsButton = (ImageButton) drawerTop.findViewById(R.id.drawerSettings);
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myActivity.openPreferences();
                    }
                });

                final ExpandableListView mDrawerList = (ExpandableListView) view.findViewById(R.id.menu_list);
                mDrawerList.setGroupIndicator(null);
                // The header is added before setAdapter, an order older ListView versions require,
                // and it takes list position 0.
                mDrawerList.addHeaderView(drawerTop);

                final MenuAdapter menuAdapter = new MenuAdapter(view.getContext(), menuList, childsMap);
                mDrawerList.setAdapter(menuAdapter);

                // list positions are shifted by one because of the header view
                mDrawerList.setItemChecked(position + 1, true);
                // Marks the selected group as expanded so the adapter draws it in the accent
                // color.
                expandedPosition = position;

                ImageButton moreButton = (ImageButton) drawerTop.findViewById(R.id.drawerMore);
                moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myActivity.openPopupInfo(v);

                    }
                });

                // If the selected item's id has a child list the group opens at start; for example
                // selected 2 with item id 7 expands group 2 only when the map has key 7. An
                // out-of-range position throws and is caught below.
                DrawerItem selectedItem = menuList.get(position);
                if (childsMap.containsKey(selectedItem.getId())) {
                    mDrawerList.expandGroup(position);
                }

                mDrawerList.setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                                long id) {
                        // Children are looked up by the group item's id, not by its position.
                        DrawerItem groupItem = menuList.get(groupPosition);
                        List<DrawerItem> childs = childsMap.get(groupItem.getId());
                        DrawerItem childItem = childs.get(childPosition);

                        // On a new group the old one is collapsed (skipped when -1) and the new
                        // group is checked at groupPosition + 1 to skip the header row.
                        if (ExpandableLeftMenuFragment.this.expandedPosition != groupPosition) {
                            if (ExpandableLeftMenuFragment.this.expandedPosition >= 0)
                                parent.collapseGroup(ExpandableLeftMenuFragment.this.expandedPosition);
                            expandedPosition = groupPosition;
                            parent.setItemChecked(groupPosition + 1, true);
                        }
                        // Returning true marks the click as handled.
                        myActivity.selectNavigationItemFromMenu(childItem.getId(), groupPosition,
                                childPosition);
                        return true;
                    }
                });

                mDrawerList.setOnGroupClickListener(new android.widget.ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        DrawerItem item = menuList.get(groupPosition);
                        // A group with no children that is not a title is a plain navigation
                        // entry: it is selected and reported with child position 0, with no
                        // expand.
                        if (!childsMap.containsKey(item.getId()) && item.getType() != DrawerItem.TYPE_TITLE) {
                            if (ExpandableLeftMenuFragment.this.expandedPosition != groupPosition) {
                                if (ExpandableLeftMenuFragment.this.expandedPosition >= 0)
                                    parent.collapseGroup(ExpandableLeftMenuFragment.this.expandedPosition);
                                expandedPosition = groupPosition;
                                parent.setItemChecked(groupPosition + 1, true);
                            }
                            myActivity.selectNavigationItemFromMenu(item.getId(), groupPosition, 0);
                        } else {
                            if (ExpandableLeftMenuFragment.this.expandedPosition != groupPosition) {
                                if (ExpandableLeftMenuFragment.this.expandedPosition >= 0)
                                    parent.collapseGroup(ExpandableLeftMenuFragment.this.expandedPosition);
                                expandedPosition = groupPosition;
                                parent.expandGroup(groupPosition);
                                parent.setItemChecked(groupPosition + 1, true);
                            } else {
                                parent.collapseGroup(groupPosition);
                                expandedPosition = -1;
                            }
                        }

                        // Returning true stops the list's own expand toggle, which would otherwise
                        // undo the state set above.
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "onViewCreated", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw.
        myActivity = (MainActivity) activity;
    }

    /**
     * Inner class so row binding can read the fragment's theme colors and expandedPosition
     * directly.
     */
    public class MenuAdapter extends BaseExpandableListAdapter {

        private List<DrawerItem> _listDataHeader; // group items
        // child items keyed by the id of their group item
        private Map<Integer, List<DrawerItem>> _listDataChild;

        /**
         * View type codes run from 0 to 3 and COUNT is 4, the value getGroupTypeCount reports;
         * each code must stay below COUNT for the list's view recycling by type.
         */
        private int VIEW_ITEM_C = 1, VIEW_TITLE_C = 0, VIEW_MORE_C = 2, VIEW_DIVIDER_C = 3, COUNT = 4;
        private int VIEW_TITLE = R.layout.drawer_list_title, VIEW_ITEM = R.layout.drawer_list_item,
                VIEW_ITEM_MORE = R.layout.drawer_list_more, VIEW_ITEM_DIVIDER = R.layout.drawer_list_divider;


        public MenuAdapter(Context context, List<DrawerItem> listDataHeader,
                           Map<Integer, List<DrawerItem>> listChildData) {
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            DrawerItem groupItem = (DrawerItem) getGroup(groupPosition);
            List<DrawerItem> childs = this._listDataChild.get(groupItem.getId());
            // Returns null when the group's id has no child list.
            return childs == null ? null : childs.get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            DrawerItem item = (DrawerItem) getChild(groupPosition, childPosition);
            // -1 stands for a group with no child list.
            return item == null ? -1 : item.getId();
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = LayoutInflater.from(parent.getContext());
                convertView = infalInflater.inflate(R.layout.drawer_child_item, null);
            }

            // Assumed non-null, since the list only asks for children within getChildrenCount.
            DrawerItem item = (DrawerItem) getChild(groupPosition, childPosition);

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(item.getDescrizione());
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // An icon value of 0 or less means no icon; INVISIBLE keeps its space so the text
            // stays aligned with rows that have one.
            if (item.getIcon() > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getIcon());
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

            if (item.getHighlight() == 1)
                textView.setTextColor(highlightColor);
            else
                textView.setTextColor(textColor);

            // The secondary icon view is optional in the row layout; when the item has none it is
            // GONE and takes no space.
            ImageView secondaryIcon = (ImageView) convertView.findViewById(R.id.iconSecondary);
            if (secondaryIcon != null) {
                if (item.getSecondaryIcon() != 0) {
                    secondaryIcon.setVisibility(View.VISIBLE);
                    secondaryIcon.setImageResource(item.getSecondaryIcon());
                } else {
                    secondaryIcon.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public int getGroupType(int groupPosition) {
            DrawerItem item = (DrawerItem) getGroup(groupPosition);
            // Maps TYPE_MORE to 2, TYPE_TITLE to 0, TYPE_DIVIDER to 3, and every other value,
            // TYPE_NORMAL included, to 1.
            return item.getType() == DrawerItem.TYPE_MORE ? VIEW_MORE_C : (item.getType() == DrawerItem.TYPE_TITLE ? VIEW_TITLE_C : (item.getType() == DrawerItem.TYPE_DIVIDER ? VIEW_DIVIDER_C : VIEW_ITEM_C));
        }

        @Override
        public int getGroupTypeCount() {
            return COUNT;
        }

        @Override
        public boolean hasStableIds() {
            // Group ids are positions and child ids are item ids.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            DrawerItem groupItem = (DrawerItem) getGroup(groupPosition);
            // A group whose id has no entry in the map reports 0 children.
            return this._listDataChild.containsKey(groupItem.getId()) ? this._listDataChild.get(groupItem.getId()).size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            int type = getGroupType(groupPosition);
            // A recycled convertView comes from a group of the same type, so only a new view needs
            // the layout chosen by type.
            if (convertView == null) {
                if (type == VIEW_ITEM_C) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(VIEW_ITEM, parent, false);
                } else if (type == VIEW_MORE_C) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(VIEW_ITEM_MORE, null);
                } else if (type == VIEW_DIVIDER_C) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(VIEW_ITEM_DIVIDER, null);
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(VIEW_TITLE, null);
                }
            }
            // The text starts in textColor and turns accent only for the expanded group with an
            // icon; for example the expanded group with icon 0 keeps textColor, because the switch
            // is inside the icon branch.
            int localTextColor = textColor;
            DrawerItem item = (DrawerItem) getGroup(groupPosition);
            if (type == VIEW_ITEM_C || type == VIEW_MORE_C) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(item.getDescrizione());
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                if (item.getIcon() > 0) {
                    int color = greyColor;
                    if (groupPosition == expandedPosition) {
                        color = accentColor;
                        localTextColor = accentColor;
                    }
                    Drawable drawable = ThemeUtil.getTintDrawable(parent.getContext(), item.getIcon(), color, null);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageDrawable(drawable);
                } else if (icon != null) {
                    icon.setVisibility(View.INVISIBLE);
                }
                // Highlight overrides the accent color of the expanded group.
                if (item.getHighlight() == 1)
                    textView.setTextColor(highlightColor);
                else
                    textView.setTextColor(localTextColor);
                ImageView secondaryIcon = (ImageView) convertView.findViewById(R.id.iconSecondary);
                if (secondaryIcon != null) {
                    if (item.getSecondaryIcon() != 0) {
                        secondaryIcon.setVisibility(View.VISIBLE);
                        secondaryIcon.setImageResource(item.getSecondaryIcon());
                    } else {
                        secondaryIcon.setVisibility(View.GONE);
                    }
                }
            } else if (type == VIEW_TITLE_C) {
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(item.getDescrizione());
                textView.setTextColor(Color.WHITE);
            }

            return convertView;
        }
    }
}

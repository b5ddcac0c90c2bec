/*
 * Feeds an expandable list from a list of titles and a map from each title to its child strings. A
 * group with children is drawn as a bold black question; a childless group is drawn as a header in
 * the primary colour with the medium font. Answers are drawn bold and cannot be selected.
 */
package com.ixrelor.mconnectuk.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.util.HashMap;
import java.util.List;

/**
 * The FAQ list: each question is a group and its answer the one child; a title with no answer is
 * a section header.
 */
public class FaqListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> titles;
    /**
     * Keyed by the title text, so two equal titles share one entry. Every title needs an entry,
     * even if its list is empty.
     */
    private HashMap<String, List<String>> children;

    public FaqListAdapter(Context context, List<String> titles, HashMap<String, List<String>> children) {
        this.context = context;
        this.titles = titles;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The map entry is used without a null check, so a title missing from children throws
        // here. It would also throw in getChild and in getGroupView, which calls this.
        return children.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so a child id is unique only within its group. hasStableIds
        // returning false tells the list not to rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView title = (TextView) convertView;
        title.setText(titles.get(groupPosition));
        // Both branches set the font and the colour because a recycled convertView keeps the
        // styling of whatever group it showed before. Zero children marks a header, for example a
        // section title.
        if (getChildrenCount(groupPosition) == 0) {
            title.setTypeface(AppConfig.mediumFont);
            title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            title.setTypeface(AppConfig.boldFont);
            title.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView answer = (TextView) convertView;
        answer.setText((String) getChild(groupPosition, childPosition));
        answer.setTypeface(AppConfig.boldFont);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are shown only; tapping one does nothing.
        return false;
    }
}

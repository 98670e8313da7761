/*
 * Binds a list of Skill objects to rows of the add-skills layout, so that each row shows the
 * skill's name, its category and a mark. The ListView calls getView for each visible position; the
 * mark comes from comparing the skill's selection type with the AddSkills constants. setItems
 * swaps the whole list and asks the ListView to redraw.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.activities.AddSkills;
import com.talvabex.models.Skill;

import java.util.ArrayList;

/**
 * Rows of the add-skills list: the skill's name and category, and a mark for its state: saved
 * already (grey tick), picked now (coloured tick) or neither.
 */
public class SkillAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final, because setItems replaces it. The adapter holds the caller's list itself, so
     * changes made to that list show up after notifyDataSetChanged.
     */
    private ArrayList<Skill> skills;

    public SkillAdapter(Context context, ArrayList<Skill> skills) {
        this.context = context;
        this.skills = skills;
    }

    /** Shows these skills from now on. */
    public void setItems(ArrayList<Skill> skills) {
        this.skills = skills;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skills.size();
    }

    @Override
    public Skill getItem(int position) {
        return skills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the skill's own id, not its position, so the id stays with the skill when the
        // list is reordered.
        return skills.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one, so every field below has to be set again on
        // each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_add_skill, parent, false);
        Skill skill = getItem(position);
        ((TextView) row.findViewById(R.id.txtSkillName)).setText(skill.getName());
        ((TextView) row.findViewById(R.id.txtSkillCategory)).setText(skill.getCategory());
        TextView mark = row.findViewById(R.id.txtSkillMark);
        if (skill.getSelectionType() == AddSkills.SELECTION_SAVED) {
            mark.setText(R.string.skill_saved);
            mark.setTextColor(context.getResources().getColor(R.color.grey));
        } else if (skill.getSelectionType() == AddSkills.SELECTION_SELECTED) {
            mark.setText(R.string.skill_selected);
            mark.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            // Clearing is needed because rows are recycled: without it, a row that last showed a
            // saved or picked skill would keep that tick.
            mark.setText("");
        }
        return row;
    }
}

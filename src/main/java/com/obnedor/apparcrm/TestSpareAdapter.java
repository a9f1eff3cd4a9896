/*
 * Supplies list rows for TestModel1 items, inflating test_sparelist views and keeping each row's
 * check box tied to its model's selection flag. The adapter holds the caller's list itself, so
 * selection changes made through the rows are seen by whoever owns that list.
 */
package com.obnedor.apparcrm;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for TestModel1 items, showing part number, description and quantity, with a box
 * that selects the row.
 */
public class TestSpareAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<TestModel1> itemList = null;
    public HashMap<Integer, Boolean> mmCheckState;
    DatabaseHelper dbHelper;
    public SparseBooleanArray mCheckStates;
    /**
     * Static, so it is shared by all instances and replaced by each new adapter.
     */
    private static LayoutInflater inflater = null;
    public  ArrayList<HashMap<String, String>> data;


    public TestSpareAdapter(Context context, ArrayList<TestModel1> arrayList) {

        mContext = context;

        itemList = arrayList;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    /**
     * Returns the position itself, boxed, not the model; callers read models from itemList.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only a null one is inflated, so every field is
        // refilled below because the view may still hold another row's data.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.test_sparelist, null);
        TextView tvDesc, tvPartNo, tvQty;
        tvDesc = (TextView) vi.findViewById(R.id.txtDesc);
        tvPartNo = (TextView) vi.findViewById(R.id.txtPartNo);
        tvQty = (TextView) vi.findViewById(R.id.txtQty);

        final TestModel1 model = itemList.get(position);
        tvPartNo.setText(model.getPartNo());
        Log.i("Test", "PartNo=" + tvPartNo.getText());
        tvDesc.setText(model.getPartDesc());
        tvQty.setText(model.getQty());
        // A recycled row shows this row's choice, and a tap on the box sets this row's flag,
        // which TestSpare's Consume reads.
        CheckBox cbSelect = (CheckBox) vi.findViewById(R.id.cbSelect);
        // Cleared first so setChecked does not fire the old listener, which still refers to the
        // model of the row this view showed before and would overwrite that model's flag.
        cbSelect.setOnCheckedChangeListener(null);
        cbSelect.setChecked(model.isSelected());
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes only the model; no redraw is needed because the box already shows the
                // new state.
                model.setSelected(isChecked);
            }
        });

        return vi;
    }

}

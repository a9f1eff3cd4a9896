/*
 * The constructor resets the static selectedRadioBtn to one "Not Attempted" entry per item, so the
 * adapter must be built again whenever the item list changes size, or positions would run past the
 * choices. getView fills a row's text, restores its radio state from selectedRadioBtn and then
 * installs a listener that writes new choices back by position. Other code can read the choices
 * through the static list without holding the adapter.
 */
package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnedor.apparcrm.DataModel;
import com.obnedor.apparcrm.R;

import java.util.ArrayList;

/**
 * Lists the ticket's spare requests, each with a consumed Yes / No choice. selectedRadioBtn holds
 * one entry per row: "Not Attempted" until a choice is made, then the chosen button's text.
 */
public class SpareCosumeAdapter extends BaseAdapter {

	public ArrayList<DataModel> itemList;
	/**
	 * Static, so building a new adapter replaces the choices seen by every reader; index i belongs
	 * to itemList index i.
	 */
	public static ArrayList<String> selectedRadioBtn = new ArrayList<String>();
	private LayoutInflater inflater;

	public SpareCosumeAdapter(Context context, ArrayList<DataModel> itemList) {
		this.itemList = itemList;
		inflater = LayoutInflater.from(context);
		selectedRadioBtn = new ArrayList<String>();
		for (int i = 0; i < itemList.size(); i++)
			selectedRadioBtn.add("Not Attempted");
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.spare_consume_row, parent, false);

		DataModel data = itemList.get(position);
		((TextView) vi.findViewById(R.id.tvSparePartNo)).setText(data.getPartNo());
		((TextView) vi.findViewById(R.id.tvSpareDesc)).setText(data.getPartDesc());
		((TextView) vi.findViewById(R.id.tvSpareQty)).setText(data.getQty());

		RadioGroup rgConsumed = (RadioGroup) vi.findViewById(R.id.rgConsumed);
		// a recycled row shows this row's choice, not the last one's
		rgConsumed.setOnCheckedChangeListener(null);
		// A choice is compared with the button's label text, so stored values only match while the
		// layout's labels stay the same; "Not Attempted" matches neither label and clears the
		// group.
		if (selectedRadioBtn.get(position).equals(((RadioButton) vi.findViewById(R.id.rbConsumedYes)).getText().toString()))
			rgConsumed.check(R.id.rbConsumedYes);
		else if (selectedRadioBtn.get(position).equals(((RadioButton) vi.findViewById(R.id.rbConsumedNo)).getText().toString()))
			rgConsumed.check(R.id.rbConsumedNo);
		else
			rgConsumed.clearCheck();
		// Installed only after restoring the state, so the check and clearCheck calls above cannot
		// write this row's old state, or the previous row's position, into the list.
		rgConsumed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checkedId of -1 means no button is checked; it is not stored, so the entry
				// keeps its last choice.
				if (checkedId != -1)
					selectedRadioBtn.set(position, ((RadioButton) group.findViewById(checkedId)).getText().toString());
			}
		});
		return vi;
	}
}

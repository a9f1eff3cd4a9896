/*
 * Shows four fixed spare part rows in a list and, when Consume is tapped, collects the rows the
 * user has ticked. The rows go to a TestSpareAdapter, whose check boxes set each model's flag. The
 * click handler then walks the adapter's list, adds one entry per selected row, and shows the
 * result in a toast and the log.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class TestSpare extends Activity {
    ListView listView;
    Button btnConsume;
    TestSpareAdapter adapter;
    TestModel1 item1, item2, item3, item4;
    ArrayList<TestModel1> spareList = new ArrayList<TestModel1>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_spare);

        listView = (ListView) findViewById(R.id.lvPartlist);
        btnConsume = (Button) findViewById(R.id.btnConsume);
        // Every row starts unselected.
        item1 = new TestModel1("44-232423423", "1 GB DDR RAM", "4", "REQ0000343", false);
        item2 = new TestModel1("998-214544", "15*393 BELT", "2", "REQ0000326", false);
        item3 = new TestModel1("525-000023", "306 Belt ", "1", "REQ0000334", false);
        item4 = new TestModel1("045-3725533", "128 Bit Card Reader", "3", "REQ0000337", false);
        spareList.add(item1);
        spareList.add(item2);
        spareList.add(item3);
        spareList.add(item4);

        Log.i("Test", "Sparelist=" + spareList.size());

        adapter = new TestSpareAdapter(getApplicationContext(), spareList);
        listView.setAdapter(adapter);
        btnConsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter keeps the same list object as spareList, so the flags set by its
                // check boxes are visible here.
                ArrayList<TestModel1> arrayList = adapter.itemList;
                StringBuilder result = new StringBuilder("");
                for (int index = 0; index < arrayList.size(); index ++){
                    TestModel1 model = arrayList.get(index);

                    if (model.isSelected()){
                        // Each selected row adds request, part number and description, each
                        // followed by a bar, then a #. With rows 2 and 4 ticked the text is
                        // REQ0000326|998-214544|15*393 BELT|#REQ0000337|045-3725533|128 Bit Card
                        // Reader|#, and with none ticked it is empty.
                        result.append(model.getReqNo()+"|"+model.getPartNo()+"|"+model.getPartDesc()+"|");
                        result.append("#");
                    }
                }
                Toast.makeText(getApplicationContext(),"result="+result.toString(),Toast.LENGTH_SHORT).show();
                Log.i("Result","Result="+result.toString());
            }


        });

    }
}

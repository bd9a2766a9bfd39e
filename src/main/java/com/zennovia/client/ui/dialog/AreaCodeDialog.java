/*
 * Shows a list of country labels with dial codes and reports the chosen code to an
 * AreaCodeListener. The adapter receives codeStrings, whose final entry asks for manual entry.
 * onItemClick maps a row index to the code at the same index in codes, or calls input() for that
 * final row. The listener should be set before a row is tapped: with no listener, a tap neither
 * reports anything nor closes the dialog.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.AreaCodeAdapter;

public class AreaCodeDialog extends Dialog implements AdapterView.OnItemClickListener{

    private Context mContext;
    private ListView listView;
    private AreaCodeListener areaCodeListener;

    /**
     * Display labels for the list. Index i pairs with codes[i]; the extra final entry has no code
     * and stands for manual entry.
     */
    private String[] codeStrings = {"中国 +86","美国 +01","日本 +81","中国香港 +852","加拿大 +01","澳大利亚 +61" ,
                                    "英国 +44" ,"新加坡 +65", "韩国 +82","马来西亚 +60","法国 +33","中国澳门 +853",
                                    "俄罗斯 +7", "泰国  +66","自行输入国家区号"};

    /**
     * One entry shorter than codeStrings, because the manual-entry row has no code. Several labels
     * share "+01".
     */
    private String[] codes = {"+86","+01","+81","+852","+01","+61", "+44","+65","+82","+60", "+33","+853",
                            "+7", "+66"};

    public AreaCodeDialog(Context context) {
        super(context, R.style.Dialog_Style);
        setContentView(R.layout.dialog_area_code);
        mContext = context;
        initView();
    }

    private void initView() {
        listView = (ListView)findViewById(R.id.dialog_area_code_list);
        listView.setAdapter(new AreaCodeAdapter(mContext, codeStrings));
        listView.setOnItemClickListener(this);
    }

    public void setAreaCodeListener(AreaCodeListener areaCodeListener) {
        this.areaCodeListener = areaCodeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Index 14, the last row, triggers input(). Any other row reports the code at its own
        // index, so tapping position 2 reports codes[2], "+81".
        if (position == codeStrings.length - 1) {
            if (areaCodeListener != null) {
                areaCodeListener.input();
                // Dismissal sits inside the null check, so without a listener the dialog stays
                // open.
                dismiss();
            }
        } else {
            if (areaCodeListener != null) {
                areaCodeListener.code(codes[position]);
                dismiss();
            }
        }
    }

    public interface AreaCodeListener{
        void code(String code);
        void input();
    }
}

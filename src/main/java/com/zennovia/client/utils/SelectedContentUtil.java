/*
 * Full-screen dialog listing selected content items in a RecyclerView through ContentAdapter. The
 * list is built locally from 50 new EssaysContentInfo objects. Each object is marked selected and
 * added both to the shown list and to the adapter's selection list. The confirm button passes the
 * adapter's selection list to the host SelectContentActivity's replaceSelectResult and dismisses;
 * the close view only dismisses.
 */
package com.zennovia.client.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennovia.client.R;
import com.zennovia.client.adapter.ContentAdapter;
import com.zennovia.client.model.EssaysContentInfo;
import com.zennovia.client.ui.activity.SelectContentActivity;

import java.util.ArrayList;

public class SelectedContentUtil extends DialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private View closeView;
    private Button button;
    private ContentAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog exists, for the frameless style to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_Style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_content_selected, container, false);
        // initView must run first so that setListener finds the views.
        initView(view);
        setListener();
        return view;
    }

    private void initView(View view) {
        EssaysContentInfo info = null;
        ArrayList<EssaysContentInfo> list = new ArrayList<>();
        ArrayList<EssaysContentInfo> resultList = new ArrayList<>();
        // Both lists hold the same 50 objects, so a change to an item's selected flag is seen
        // through either list.
        for (int i = 0; i < 50; i++) {
            info = new EssaysContentInfo();
            info.setSelect(true);
            list.add(info);
            resultList.add(info);
        }
        adapter = new ContentAdapter(getActivity(), list);
        adapter.setSelectList(resultList);

        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_content_selected_recyclerView);
        closeView = view.findViewById(R.id.dialog_content_selected_close_view);
        button = (Button) view.findViewById(R.id.dialog_content_selected_btn);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void setListener() {
        closeView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_content_selected_close_view:
                dismiss();
                break;
            case R.id.dialog_content_selected_btn:
                ((SelectContentActivity) getActivity()).replaceSelectResult(adapter.getSelectList());
                dismiss();
                break;
        }
    }
}

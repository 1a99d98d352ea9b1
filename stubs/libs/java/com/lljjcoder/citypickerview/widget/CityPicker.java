// Stand-in for the citypickerview library (com.lljjcoder.citypickerview), which no registry here serves: only the members this app calls.
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A dialog with three wheels, province → city → district, over the small region list below.
 * Changing a wheel resets the wheels after it; OK hands the three names to the listener.
 */
public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String province, String city, String district);
    }

    /**
     * This stub offers only this fixed list of four provinces with two cities each, whereas the
     * library picks from its own bundled nationwide region data.
     */
    private static final String[] PROVINCES = {"广东省", "浙江省", "江苏省", "四川省"};
    private static final String[][] CITIES = {
            {"广州市", "深圳市"},
            {"杭州市", "宁波市"},
            {"南京市", "苏州市"},
            {"成都市", "绵阳市"}};
    private static final String[][][] DISTRICTS = {
            {{"天河区", "越秀区", "海珠区"}, {"福田区", "南山区", "罗湖区"}},
            {{"西湖区", "上城区", "拱墅区"}, {"海曙区", "鄞州区", "江北区"}},
            {{"玄武区", "秦淮区", "鼓楼区"}, {"姑苏区", "吴中区", "虎丘区"}},
            {{"锦江区", "武侯区", "青羊区"}, {"涪城区", "游仙区"}}};

    private final AlertDialog mDialog;
    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;
    private final NumberPicker mDistrictPicker;
    private OnCityItemClickListener mListener;

    public CityPicker(Context context) {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mProvincePicker = addWheel(context, wheels);
        mCityPicker = addWheel(context, wheels);
        mDistrictPicker = addWheel(context, wheels);
        fill(mProvincePicker, PROVINCES);
        fill(mCityPicker, CITIES[0]);
        fill(mDistrictPicker, DISTRICTS[0][0]);
        mProvincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(mCityPicker, CITIES[newVal]);
            fill(mDistrictPicker, DISTRICTS[newVal][0]);
        });
        mCityPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(mDistrictPicker, DISTRICTS[mProvincePicker.getValue()][newVal]));
        mDialog = new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (mListener != null) {
                        int p = mProvincePicker.getValue();
                        int c = mCityPicker.getValue();
                        mListener.onSelected(PROVINCES[p], CITIES[p][c], DISTRICTS[p][c][mDistrictPicker.getValue()]);
                    }
                })
                .create();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private static NumberPicker addWheel(Context context, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows names on the wheel and selects the first; the old names go first so a shorter list fits. */
    private static void fill(NumberPicker picker, String[] names) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }
}

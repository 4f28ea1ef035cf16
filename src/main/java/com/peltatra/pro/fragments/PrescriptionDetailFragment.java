/*
 * Displays one prescription taken from the fragment's arguments. onCreateView inflates the layout,
 * binds the view fields through initViews, unpacks the serialized PrescriptionDetails and then
 * calls setData, which fills every bound view from it. The order matters because setData needs
 * both the bound views and the unpacked model.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;
import com.peltatra.pro.models.PrescriptionDetails;
import com.peltatra.pro.utils.DateUtils;

public class PrescriptionDetailFragment extends Fragment {

    /**
     * Set only from the "prescriptionData" argument, and setData reads it without a null check, so
     * that argument must be supplied when the fragment is created.
     */
    private PrescriptionDetails prescriptionDetails;

    private TextView tvMedicineName;
    private TextView tvContent;
    private TextView tvActive;
    private TextView tvShape;
    private TextView tvColor;
    private TextView tvNotes;
    private ImageView ivPillShape;
    private ImageView ivPillColor;
    private TextView tvDate;

    public PrescriptionDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_prescription_detail, container, false);
        initViews(view);
        // getArguments() is dereferenced directly, so the fragment has to be created with an
        // arguments bundle.
        if (getArguments().containsKey("prescriptionData")){
            prescriptionDetails = (PrescriptionDetails) getArguments().getSerializable("prescriptionData");
        }
        setData();
        return view;
    }

    private void initViews(View view){
        tvMedicineName = view.findViewById(R.id.tv_medicine_name);
        tvContent = view.findViewById(R.id.tv_content);
        tvActive = view.findViewById(R.id.tv_active);
        tvShape = view.findViewById(R.id.tv_shape);
        tvColor = view.findViewById(R.id.tv_color);
        tvNotes = view.findViewById(R.id.tv_notes);
        ivPillShape = view.findViewById(R.id.img_pill_shape);
        ivPillColor = view.findViewById(R.id.img_pill_color);
        tvDate = view.findViewById(R.id.tv_date);
    }

    /**
     * The underline span runs from index 0 to the string's length, so it covers the whole text.
     */
    private SpannableString getUnderlinedSpan(String string){
        SpannableString content = new SpannableString(string);
        content.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        return content;
    }

    private void setData(){
        tvMedicineName.setText(getUnderlinedSpan(prescriptionDetails.getName().trim()));
        // Each value is inserted into HTML markup and rendered bold. For example, dosage 2,
        // frequency "Twice a day", duration "5 days" and remark "After food" display as "2
        // Tablets, Twice a day for 5 days during After food." with the four values in bold, and
        // any markup characters inside the values are parsed as HTML too.
        tvContent.setText(Html.fromHtml("<b>" + prescriptionDetails.getDosage() + "</b> Tablets, <b>" + prescriptionDetails.getFrequency() + "</b> for <b>" + prescriptionDetails.getDuration() + "</b> during <b>" + prescriptionDetails.getRemark() + "</b>."));
        ivPillShape.setImageResource(prescriptionDetails.getImageResource());
        ivPillColor.setImageResource(prescriptionDetails.getImageColor());
        tvShape.setText(prescriptionDetails.getShapeAsEnum().name());
        tvColor.setText(prescriptionDetails.getColorAsEnum().name());
        // TextUtils.isEmpty is true for both null and "", so either case shows "None".
        tvNotes.setText(TextUtils.isEmpty(prescriptionDetails.getNote()) ? "None" : prescriptionDetails.getNote());
        tvDate.setText(DateUtils.getInstance(getActivity()).format(prescriptionDetails.getStartDate()));

        // The status label and its color follow isActive: green "Active" when true, gray
        // "Completed" otherwise.
        if (prescriptionDetails.isActive()) {
            tvActive.setText("Active");
            tvActive.setTextColor(getActivity().getResources().getColor(R.color.Green));
        }else{
            tvActive.setText("Completed");
            tvActive.setTextColor(getActivity().getResources().getColor(R.color.Gray));
        }
    }
}

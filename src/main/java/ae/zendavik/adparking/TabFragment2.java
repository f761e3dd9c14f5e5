/*
 * Builds the second tab's form as the mirror of TabFragment1. Class, plate and nickname edits are
 * copied to the first tab's fields, and type and colour choices are copied across and reported to
 * MainActivity. A start spinner shows or hides a time label. Views in the other tab are looked up
 * through the activity each time an event fires, so each handler works on whatever view is
 * attached at that moment.
 */
package ae.zendavik.adparking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class TabFragment2 extends Fragment {

    /**
     * Fields ending in 1 refer to the first tab's views and are refreshed on every event.
     */
    EditText class2;
    EditText class1;

    EditText nickName2;
    EditText nickName1;

    EditText plate2;
    EditText plate1;

    RadioButton type2p;
    RadioButton type2s;

    RadioGroup type1;

    Spinner color2;
    Spinner color1;

    Spinner start2;
    TextView txtTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_2, container, false);

        class2 = (EditText) view.findViewById(R.id.class2);
        class2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                class1 = (EditText) getActivity().findViewById(R.id.class1);
                // The equality check ends the round trip with TabFragment1's matching watcher,
                // which would otherwise copy the text back and forth; a null class1 means the
                // first tab's view isn't attached, and nothing is copied.
                if ( (class1 != null)  &&  (class1.getText().toString().compareTo(s.toString()) != 0) ) {
                    class1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Plate and nickname follow the same copy-if-different rule.
        plate2 = (EditText) view.findViewById(R.id.plate2);
        plate2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plate1 = (EditText) getActivity().findViewById(R.id.plate1);
                if ( (plate1 != null)  &&  (plate1.getText().toString().compareTo(s.toString()) != 0) ) {
                    plate1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nickName2 = (EditText) view.findViewById(R.id.nickName2);
        nickName2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nickName1 = (EditText) getActivity().findViewById(R.id.nickName1);
                if ( (nickName1 != null)  &&  (nickName1.getText().toString().compareTo(s.toString()) != 0) ) {
                    nickName1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        type2s = (RadioButton) view.findViewById(R.id.type2s);
        type2p = (RadioButton) view.findViewById(R.id.type2p);
        // Each button checks its counterpart in the first tab's group and reports 0 for the S
        // choice or 1 for the P choice to changeType.
        type2s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type1 = (RadioGroup) getActivity().findViewById(R.id.type1);
                type1.check(R.id.type1s);
                ((MainActivity) getActivity()).changeType(0);
            }
        });
        type2p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type1 = (RadioGroup) getActivity().findViewById(R.id.type1);
                type1.check(R.id.type1p);
                ((MainActivity) getActivity()).changeType(1);
            }
        });

        color2 = (Spinner) view.findViewById(R.id.color2);
        // The chosen position is applied to color1 and sent to changeColor, so both spinners and
        // the activity agree on one index.
        color2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                color1 = (Spinner) getActivity().findViewById(R.id.color1);
                color1.setSelection(position);
                ((MainActivity) getActivity()).changeColor(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        start2 = (Spinner) view.findViewById(R.id.start2);
        // txtTime is found in the activity's view tree on each selection; it is shown only for
        // position 3 and set to GONE for every other position.
        start2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                txtTime = (TextView) getActivity().findViewById(R.id.txtTime);

                // For example, selecting position 3 shows txtTime, and moving back to position 0
                // hides it again without keeping its space in the layout.
                if (position == 3) {
                    txtTime.setVisibility(View.VISIBLE);
                } else {
                    txtTime.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }
}

/*
 * Builds the first tab's vehicle form and keeps it in step with the matching fields of the second
 * tab, which mirrors back the same way. Each listener looks up its twin view through the activity
 * when the event fires and copies the value over. For type and colour it also reports the choice
 * to MainActivity through changeType and changeColor.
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

public class TabFragment1 extends Fragment {

    /**
     * Fields ending in 2 belong to the other tab; they are reassigned by findViewById on every
     * event rather than kept from creation.
     */
    EditText class1;
    EditText class2;

    EditText nickName1;
    EditText nickName2;

    EditText plate1;
    EditText plate2;

    RadioButton type1p;
    RadioButton type1s;

    RadioGroup type2;

    Spinner color1;
    Spinner color2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_1, container, false);

        class1 = (EditText) view.findViewById(R.id.class1);
        class1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lookup returns null while the other tab's view isn't attached to the
                // activity, and mirroring is then skipped.
                class2 = (EditText) getActivity().findViewById(R.id.class2);
                // Copying only when the text differs ends the round trip: TabFragment2's watcher
                // copies the text back, finds it already equal, and stops.
                if ( (class2 != null)  &&  (class2.getText().toString().compareTo(s.toString()) != 0) ) {
                    class2.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Plate and nickname mirror to their twins by the same copy-if-different rule as class1.
        plate1 = (EditText) view.findViewById(R.id.plate1);
        plate1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plate2 = (EditText) getActivity().findViewById(R.id.plate2);
                if ( (plate2 != null)  &&  (plate2.getText().toString().compareTo(s.toString()) != 0) ) {
                    plate2.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nickName1 = (EditText) view.findViewById(R.id.nickName1);
        nickName1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nickName2 = (EditText) getActivity().findViewById(R.id.nickName2);
                if ( (nickName2 != null)  &&  (nickName2.getText().toString().compareTo(s.toString()) != 0) ) {
                    nickName2.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        type1s = (RadioButton) view.findViewById(R.id.type1s);
        type1p = (RadioButton) view.findViewById(R.id.type1p);
        // Checking the matching button in the other tab's group keeps both tabs in step; the S
        // button reports 0 and the P button reports 1 to changeType.
        type1s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type2 = (RadioGroup) getActivity().findViewById(R.id.type2);
                type2.check(R.id.type2s);
                ((MainActivity) getActivity()).changeType(0);
            }
        });
        type1p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type2 = (RadioGroup) getActivity().findViewById(R.id.type2);
                type2.check(R.id.type2p);
                ((MainActivity) getActivity()).changeType(1);
            }
        });

        color1 = (Spinner) view.findViewById(R.id.color1);
        // The selected colour position is copied to the other tab's spinner and passed to
        // changeColor, so one index is used by both spinners.
        color1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                color2 = (Spinner) getActivity().findViewById(R.id.color2);
                color2.setSelection(position);
                ((MainActivity) getActivity()).changeColor(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }
}

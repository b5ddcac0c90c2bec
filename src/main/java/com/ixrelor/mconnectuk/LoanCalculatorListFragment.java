/*
 * Lists the loan calculators held in AppState and opens BobLoanCalculator for the one tapped.
 * onCreateView inflates the layout, registers the fragment as its own MenuListener and then loads
 * the list, so listener and listView must be set before loadCalculators runs. A tap goes through
 * CalculatorListAdapter, which joins the entry's fields with "@@@". onItemAction splits them back
 * apart and passes each one as an intent extra under the same name. The base class's request hooks
 * simply pass their input through.
 */
package com.ixrelor.mconnectuk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrelor.mconnectuk.common.BaseHostFragment;
import com.ixrelor.mconnectuk.common.MenuListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class LoanCalculatorListFragment extends BaseHostFragment implements MenuListener {

    private View rootView;
    ListView listView;
    ArrayList<HashMap<String, String>> calculatorList = new ArrayList<>();
    private MenuListener listener;

    @Override
    public JSONObject buildRequestParams(String tag, JSONObject params) {
        return params;
    }

    @Override
    public void handleResponse(String requestTag, JSONObject response) {

    }

    public void loadCalculators() {
        // Expects a JSON object with a CALCLIST array. A null result from getCalculators makes the
        // next line throw.
        JSONObject map = (JSONObject) AppState.getCalculators();
        JSONArray calc_list = (JSONArray) map.get("CALCLIST");
        // Cleared first so that reloading does not duplicate rows.
        calculatorList.clear();
        if(calc_list != null && calc_list.size() > 0) {
            for (Object obj : calc_list) {
                JSONObject temp = (JSONObject) obj;
                HashMap<String, String> mp = new HashMap<>();
                // All eight keys must be present, because a missing one throws on toString and
                // stops the load.
                mp.put("CODE", temp.get("CODE").toString());
                mp.put("DESC", temp.get("DESC").toString());
                mp.put("MAX_AMT", temp.get("MAX_AMT").toString());
                mp.put("MIN_AMT", temp.get("MIN_AMT").toString());
                mp.put("MIN_ROI", temp.get("MIN_ROI").toString());
                mp.put("MAX_PRD", temp.get("MAX_PRD").toString());
                mp.put("MIN_PRD", temp.get("MIN_PRD").toString());
                mp.put("MAX_ROI", temp.get("MAX_ROI").toString());
                calculatorList.add(mp);
            }
            if (calculatorList.size() > 0) {
                CalculatorListAdapter adapter = new CalculatorListAdapter(getActivity(), calculatorList, listener);
                listView.setAdapter(adapter);
            } else
                showMessageAndExit("No Data Found !");
        } else
            showMessageAndExit("No Data Found !");
    }

    @Override
    public void onItemAction(String action, String data) {
        if (action.equalsIgnoreCase("CLICK")) {
            // Indices follow the join order in CalculatorListAdapter: 0 CODE, 1 DESC, 2 MIN_AMT, 3
            // MAX_AMT, 4 MIN_ROI, 5 MAX_ROI, 6 MIN_PRD, 7 MAX_PRD. split drops trailing empty
            // parts, so an empty MAX_PRD leaves seven parts and datas[7] throws.
            String[] datas = data.split("@@@");
            Intent intent = new Intent(getActivity(), BobLoanCalculator.class);
            intent.putExtra("CODE", datas[0]);
            intent.putExtra("DESC", datas[1]);
            intent.putExtra("MIN_AMT", datas[2]);
            intent.putExtra("MAX_AMT", datas[3]);
            intent.putExtra("MIN_ROI", datas[4]);
            intent.putExtra("MAX_ROI", datas[5]);
            intent.putExtra("MIN_PRD", datas[6]);
            intent.putExtra("MAX_PRD", datas[7]);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bob_calculator_list, container, false);
        // Set before loadCalculators so the adapter receives a non-null listener.
        listener = this;
        listView = (ListView) rootView.findViewById(android.R.id.list);
        loadCalculators();

        return rootView;
    }

}

/*
 * Shows a bottom sheet of nine category tiles and reports the name of the tapped tile's category
 * to a listener set through setListener. onCreateView wires every tile to this fragment's onClick,
 * which maps the tile id to a fixed name and passes it on, but only when a one-second debounce
 * shared by all instances allows it. The nine names match the case labels TransactionAdapter uses
 * to pick category icons, so both lists must change together.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CategoryBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Static, so the debounce spans every sheet instance; the starting value of zero lets the
     * first tap through.
     */
    private static long lastClickTime = 0;
    private CategoryListener listener;

    /**
     * Returns false without updating the stored time when under 1000 ms have passed since the last
     * accepted tap, so the window always counts from an accepted tap. Example: a tap accepted at
     * 5000 ms is stored; a tap at 5600 ms gives 600 and is rejected; a tap at 6100 ms gives 1100,
     * is accepted and stores 6100.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Must be called before any tile is tapped, because onClick calls the listener with no null
     * check.
     */
    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            // An id not listed here makes no call, yet it has already used up the debounce window,
            // since isClickAllowed stored the time.
            switch (v.getId()) {
                case R.id.menu1:
                    (listener).onCategorySelected("Mobile Recharge");
                    break;

                case R.id.menu2:
                    (listener).onCategorySelected("Entertainment");
                    break;

                case R.id.menu3:
                    (listener).onCategorySelected("Food");
                    break;

                case R.id.menu4:
                    (listener).onCategorySelected("Household");
                    break;

                case R.id.menu5:
                    (listener).onCategorySelected("Miscellaneous");
                    break;

                case R.id.menu6:
                    (listener).onCategorySelected("Personal");
                    break;

                case R.id.menu7:
                    (listener).onCategorySelected("Savings");
                    break;

                case R.id.menu8:
                    (listener).onCategorySelected("Transportation");
                    break;

                case R.id.menu9:
                    (listener).onCategorySelected("Utility");
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet theme here because DialogFragment needs setStyle before the dialog is
        // created, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ebook_category, container, false);
        TextView category = view.findViewById(R.id.category);
        category.setTypeface(AppState.regularFont);
        TextView label1 = view.findViewById(R.id.label1);
        TextView label2 = view.findViewById(R.id.label2);
        TextView label3 = view.findViewById(R.id.label3);
        TextView label4 = view.findViewById(R.id.label4);
        TextView label5 = view.findViewById(R.id.label5);
        TextView label6 = view.findViewById(R.id.label6);
        TextView label7 = view.findViewById(R.id.label7);
        TextView label8 = view.findViewById(R.id.label8);
        TextView label9 = view.findViewById(R.id.label9);

        label1.setTypeface(AppState.boldFont);
        label2.setTypeface(AppState.boldFont);
        label3.setTypeface(AppState.boldFont);
        label4.setTypeface(AppState.boldFont);
        label5.setTypeface(AppState.boldFont);
        label6.setTypeface(AppState.boldFont);
        label7.setTypeface(AppState.boldFont);
        label8.setTypeface(AppState.boldFont);
        label9.setTypeface(AppState.boldFont);

        RelativeLayout menu1 = view.findViewById(R.id.menu1);
        RelativeLayout menu2 = view.findViewById(R.id.menu2);
        RelativeLayout menu3 = view.findViewById(R.id.menu3);
        RelativeLayout menu4 = view.findViewById(R.id.menu4);
        RelativeLayout menu5 = view.findViewById(R.id.menu5);
        RelativeLayout menu6 = view.findViewById(R.id.menu6);
        RelativeLayout menu7 = view.findViewById(R.id.menu7);
        RelativeLayout menu8 = view.findViewById(R.id.menu8);
        RelativeLayout menu9 = view.findViewById(R.id.menu9);

        // All nine tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        menu1.setOnClickListener(this);
        menu2.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu5.setOnClickListener(this);
        menu6.setOnClickListener(this);
        menu7.setOnClickListener(this);
        menu8.setOnClickListener(this);
        menu9.setOnClickListener(this);

        return view;
    }

    public interface CategoryListener {
        void onCategorySelected(String category);
    }
}

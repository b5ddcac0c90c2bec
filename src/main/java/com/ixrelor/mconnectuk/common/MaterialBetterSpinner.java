/*
 * Turns an auto-complete text field into a tap-to-open selection list. Filtering is allowed on
 * empty text, so the dropdown lists every item. On focus the filter is cleared, the keyboard is
 * hidden and the key listener is removed, so no text can be typed. Touch handling and item clicks
 * share the dropDownShowing flag to decide whether a short tap opens or closes the list, and the
 * chosen index is kept for getPosition. The right-hand drawable is replaced with a faded expand
 * arrow whenever that icon loads.
 */
package com.ixrelor.mconnectuk.common;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.ixrelor.mconnectuk.R;

import java.util.Calendar;

public class MaterialBetterSpinner extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener{

    private long lastTouchTime;
    private boolean dropDownShowing;
    /**
     * -1 means no item has been picked yet; after a pick it is the index passed to onItemClick.
     */
    private int position = -1;

    public MaterialBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    public int getPosition() {
        return position;
    }

    // on focus, show all items unfiltered and keep the soft keyboard hidden
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Filtering on an empty string restores the full list in case an earlier filter
            // narrowed it. The dropdown is then closed so only a tap opens it.
            performFiltering("", 0);
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            // With no key listener the text cannot be changed from a keyboard, so choices are made
            // only through the list.
            setKeyListener(null);
            dismissDropDown();
        } else {
            // The flag is reset here so the next short tap opens the list again.
            dropDownShowing = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        position = pos;
        // Picking an item closes the popup, so the flag is cleared to match.
        dropDownShowing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                // a short tap toggles the dropdown
                if (Calendar.getInstance().getTimeInMillis() - lastTouchTime < 200L) {
                    // Example: a down at 1000 ms and an up at 1150 ms give 150, which is under
                    // 200, so the list toggles. An up at 1300 ms gives 300, nothing toggles, and
                    // the long press is left to default handling.
                    if (dropDownShowing) {
                        dismissDropDown();
                        dropDownShowing = false;
                    } else {
                        // Focus is requested first so that onFocusChanged has already run its
                        // reset and dismiss before the list is shown.
                        requestFocus();
                        showDropDown();
                        dropDownShowing = true;
                    }
                }
                break;
        }

        // The event still goes to the base class, so normal cursor and click handling runs after
        // the toggle.
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        // Any right drawable the caller passes is replaced by the arrow, while left, top and
        // bottom pass through. If the icon cannot be loaded, the caller's right drawable is kept.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_expand_more_black_18dp);

        if (drawable != null) {
            // mutate() gives this drawable its own state, so the alpha of 66 out of 255 does not
            // change other uses of the same icon.
            drawable.mutate().setAlpha(66); // 26%
            right = drawable;
        }

        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}

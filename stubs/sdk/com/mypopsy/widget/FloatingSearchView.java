/*
 * Stand-in for FloatingSearchView (com.mypopsy.widget, not served here): a search bar (icon, text
 * field with id R.id.fsv_search_text, action menu from app:fsv_menu) over a dropdown RecyclerView
 * that shows the given adapter's rows while the view is activated (its text field has focus).
 * Only the members the app calls, under the library's names; no animations or card styling.
 */
package com.mypopsy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

public class FloatingSearchView extends LinearLayout {

    public interface OnSearchListener {
        void onSearchAction(CharSequence text);
    }

    public interface OnIconClickListener {
        void onNavigationClick();
    }

    public interface OnSearchFocusChangedListener {
        void onFocusChanged(boolean focused);
    }

    private final ImageView icon;
    private final EditText searchInput;
    private final ActionMenuView actionMenu;
    private final RecyclerView suggestions;
    private OnSearchFocusChangedListener focusListener;
    private OnIconClickListener iconClickListener;

    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSuggestionsVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateSuggestionsVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateSuggestionsVisibility();
        }
    };

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF0F0F0);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        icon = new ImageView(context);
        icon.setOnClickListener(v -> {
            if (iconClickListener != null) {
                iconClickListener.onNavigationClick();
            }
        });
        bar.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchInput = new EditText(context);
        searchInput.setId(R.id.fsv_search_text);
        searchInput.setSingleLine(true);
        bar.addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        actionMenu = new ActionMenuView(context);
        bar.addView(actionMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        suggestions = new RecyclerView(context);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setBackgroundColor(0xFFFFFFFF);
        suggestions.setVisibility(GONE);
        addView(suggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint, R.attr.fsv_menu});
        searchInput.setHint(a.getString(0));
        int menuRes = a.getResourceId(1, 0);
        a.recycle();
        if (menuRes != 0) {
            new SupportMenuInflater(context).inflate(menuRes, actionMenu.getMenu());
        }

        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus != isActivated()) {
                setActivated(hasFocus);
            }
        });
    }

    @Override
    public void setActivated(boolean activated) {
        if (activated == isActivated()) {
            return;
        }
        super.setActivated(activated);
        if (activated) {
            searchInput.requestFocus();
        } else if (searchInput.hasFocus()) {
            requestFocus();
        }
        if (focusListener != null) {
            focusListener.onFocusChanged(activated);
        }
        updateSuggestionsVisibility();
    }

    /** Leaving the text field closes the dropdown, as losing focus does in the library. */
    @Override
    public void clearFocus() {
        super.clearFocus();
        setActivated(false);
    }

    private void updateSuggestionsVisibility() {
        RecyclerView.Adapter<?> adapter = suggestions.getAdapter();
        suggestions.setVisibility(isActivated() && adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        RecyclerView.Adapter<?> old = suggestions.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(adapterObserver);
        }
        adapter.registerAdapterDataObserver(adapterObserver);
        suggestions.setAdapter(adapter);
        updateSuggestionsVisibility();
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    /** The listener hears the Enter key in the text field. */
    public void setOnSearchListener(final OnSearchListener listener) {
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            listener.onSearchAction(searchInput.getText());
            return true;
        });
    }

    public void setOnSearchFocusChangedListener(OnSearchFocusChangedListener listener) {
        focusListener = listener;
    }

    public void setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener listener) {
        actionMenu.setOnMenuItemClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        searchInput.addTextChangedListener(watcher);
    }

    public Menu getMenu() {
        return actionMenu.getMenu();
    }

    public CharSequence getText() {
        return searchInput.getText();
    }

    public void setText(CharSequence text) {
        searchInput.setText(text);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void showIcon(boolean show) {
        icon.setVisibility(show ? VISIBLE : GONE);
    }
}

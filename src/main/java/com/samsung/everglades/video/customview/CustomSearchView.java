/*
 * Wraps a search field with a search icon and a close icon, and reports user actions through
 * OnSearchActionListener. Every text change swaps the icons and restarts a 500 ms Timer. When the
 * timer expires, SearchTextTask hands off to mAfterTextChangeHander, which calls onTextChange on
 * the view's thread, so typing produces one callback after the user pauses. Pressing the search
 * key or Enter with non-blank text cancels the pending timer, hides the keyboard and calls
 * onQuery. The close icon calls onClose and clears the field, which runs the text-change path
 * again.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.sec.everglades.launch.StoreInfoParser;

import java.util.Timer;
import java.util.TimerTask;

public class CustomSearchView extends LinearLayout {
    Context mContext;

    View mSearchView;
    LinearLayout mLlCloseArea;
    ImageView mIvSearch, mIvClose;
    AutoCompleteTextView mSearch;

    /**
     * mTimer and textTask are created together in startTimer and cleared together in stopTimer;
     * both being null means no callback is pending.
     */
    Timer mTimer;
    SearchTextTask textTask;

    final int MIN_SEARCH_TEXT_LEGNTH = 1;

    OnSearchActionListener onSearchActionListener = null;

    public interface OnSearchActionListener {
        public void onClose();

        public void onQuery(String query);

        public void onTextChange(String text);
    }

    public CustomSearchView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    private void setView() {
        mSearchView = LayoutInflater.from(mContext).inflate(R.layout.video_common_search, this);

        mSearch = (AutoCompleteTextView) mSearchView.findViewById(R.id.et_search);
        final Typeface tf = StoreInfoParser.getTypeface(mContext, "Roboto-Regular.ttf");
        mSearch.setTypeface(tf);
        mIvSearch = (ImageView) mSearchView.findViewById(R.id.iv_search);
        mIvClose = (ImageView) mSearchView.findViewById(R.id.iv_search_close);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Empty text shows the search icon and hides the close icon; any text does the
                    // reverse and changes the left padding.
                    if (s.length() < 1) {
                        mSearch.setPadding(9, 0, 108, 0);
                        mIvSearch.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.GONE);
                    } else {
                        mSearch.setPadding(27, 0, 108, 0);
                        mIvSearch.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.VISIBLE);
                    }
                    // Also runs for empty text, so clearing the field still leads to
                    // onTextChange(""). Typing a, b and c at 0, 100 and 200 ms cancels twice and
                    // yields one onTextChange("abc") near 700 ms.
                    startTimer();
                }
            }
        });

        mSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearch.setCursorVisible(true);
            }
        });
        mSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on release of the search key; every other key returns false and keeps
                // its default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_SEARCH) {
                    String searchText = mSearch.getText().toString();

                    // Blank or whitespace-only text consumes the key without querying and without
                    // telling the user.
                    if (!isSearching(searchText)) {
                        return true;
                    }
                    // Cancelled first so a pending onTextChange does not arrive after onQuery.
                    stopTimer();

                    if (onSearchActionListener != null) {
                        InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
                        onSearchActionListener.onQuery(searchText);
                    }
                }
                return false;
            }

        });

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only editor actions that carry an Enter KeyEvent are handled; actions whose
                // event is null fall through to return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    String searchText = mSearch.getText().toString();

                    if (!isSearching(searchText)) {
                        // Unlike the search key, Enter on blank text shows a dialog asking for
                        // input.
                        DialogHelper.showToast(getContext(), getContext().getString(R.string.enter_text), 1);
                        return true;
                    }
                    stopTimer();

                    if (onSearchActionListener != null) {
                        InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
                        onSearchActionListener.onQuery(searchText);
                    }
                }

                // Returns false even after a query, so the field's default editor action handling
                // still runs.
                return false;
            }
        });

        mIvClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posted so the keyboard request runs after this click has been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearch, 0);
                    }
                });

                if (onSearchActionListener != null) {
                    onSearchActionListener.onClose();
                }
                // Cleared after onClose; the change reaches afterTextChanged, which resets the
                // icons and schedules onTextChange("").
                mSearch.setText("");
            }
        });

    }

    public void setQuery(String query) {
        mSearch.setText(query);
        // Moves the cursor to the end of the new text; for null or empty text no selection is set.
        if (query != null && query.length() > 0) {
            mSearch.setSelection(query.length());
        }
    }

    public String getQuery() {
        return mSearch.getText().toString();
    }

    public void showKeypad() {
        mSearch.setFocusable(true);
        mSearch.setFocusableInTouchMode(true);
        mSearch.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);

    }

    public void clearKeypad() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);

    }

    public void setCursorVisibility(boolean isVisible) {
        mSearch.setCursorVisible(isVisible);
    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

    public void setHintText(int type) {
        String hintString = null;
        if (type == 1) {
            hintString = getResources().getString(R.string.search_movie_store);
        } else {
            hintString = getResources().getString(R.string.search_tv_store);
        }

        // The leading space is replaced by an ImageSpan of the space drawable sized 100 by 69
        // pixels, which pushes the hint text right by that width.
        SpannableStringBuilder span = new SpannableStringBuilder(" ");
        span.append(hintString);
        Drawable d = mContext.getResources().getDrawable(R.drawable.space);

        int mW = 100;
        int mH = 69;

        d.setBounds(0, 0, mW, mH);
        span.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSearch.setHint(span);
    }

    public boolean isSearching(String query){
        // True when text remains after trimming: "ab" passes, while "   " and "" do not.
        return (TextUtils.getTrimmedLength(query) > 0);
    }

    private void startTimer() {
        stopTimer();

        // A fresh Timer is needed each time because a cancelled Timer cannot schedule tasks again.
        mTimer = new Timer();
        textTask = new SearchTextTask();
        mTimer.schedule(textTask, 500);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // Cancelling the Timer ends its thread and drops the task; nulling the fields marks
            // that nothing is pending.
            mTimer.cancel();
            textTask.cancel();
            mTimer = null;
            textTask = null;
        }
    }

    class SearchTextTask extends TimerTask {

        @Override
        public void run() {
            // The task runs on the Timer's own thread, so it posts to the handler to read the text
            // and call the listener on the thread that built this view.
            mAfterTextChangeHander.post(new Runnable() {
                @Override
                public void run() {
                    stopTimer();
                    if (onSearchActionListener != null) {
                        onSearchActionListener.onTextChange(mSearch.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread constructing the view.
     */
    Handler mAfterTextChangeHander = new Handler();
}

/*
 * Search list screen: onCreate installs a fixed layout holding a toolbar and a RecyclerView, and
 * makes the toolbar the action bar with a back arrow that finishes the activity. The options menu
 * supplies a SearchView that opens already expanded. Every text change is forwarded to the
 * subclass's onQueryChanged, and getSearchHint supplies the placeholder. The rest of the menu code
 * restyles the search field.
 */
package com.dallavan.baselib.activity.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallavan.baselib.R;

import java.lang.reflect.Field;

/**
 * 带搜索框的列表界面
 *
 */

public abstract class BaseSearchActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected Toolbar searchToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity sets no content view, so the layout is set here, and recyclerView and
        // searchToolbar below point into it.
        setContentView(R.layout.base_activity_search);
        initSearchViews();
    }

    protected void initSearchViews() {
        searchToolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        setSupportActionBar(searchToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchToolbar.setNavigationIcon(R.drawable.base_back_black);
        searchToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    //返回按钮
    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu_search, menu);
        MenuItem item = menu.findItem(R.id.item_search);
        final SearchView searchView = (SearchView) item.getActionView();
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(context, R.color.text_hint));
        searchTextView.setHint(getSearchHint());
        searchTextView.setTextSize(16);
        searchTextView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        searchView.setIconifiedByDefault(true);
        // Expanding at once shows an editable field instead of a search icon, even though
        // iconified-by-default is set just above.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fires on every keystroke, including when the text is cleared to an empty string;
                // returning false keeps SearchView's default handling.
                onQueryChanged(newText);
                return false;
            }
        });

        // Reflection reaches private fields of the support SearchView and of TextView. A missing
        // or inaccessible field only prints a stack trace and leaves the default look.
        try {
            // 去掉搜索框背景
            Field mSearchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
            mSearchPlate.setAccessible(true);
            View searchEdittextView = (View) mSearchPlate.get(searchView);
            searchEdittextView.setBackground(null);
            // 搜索框光标样式
            Class mSearchViewClass = searchTextView.getClass().getSuperclass().getSuperclass().getSuperclass().getSuperclass();
            Field mCursorDrawableRes = mSearchViewClass.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.base_edt_cursor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        LinearLayout editFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editFrame.getLayoutParams();
        // Zeroing both margins lets the text field span the toolbar's width.
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        editFrame.setLayoutParams(layoutParams);
        return super.onCreateOptionsMenu(menu);
    }

    protected abstract void onQueryChanged(String query);

    protected abstract String getSearchHint();
}

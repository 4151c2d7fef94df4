package com.dd369.doying.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header and footer rows above and below the items, like ListView's.
 * Each header or footer takes a whole row: it sits in the row's first cell, drawn as wide as the
 * grid, and the other cells of the row are empty. Item clicks report the position in the
 * caller's adapter. Each scroll is also told to an OnScrollChangedlis.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private OnScrollListener userScrollListener;
    private OnScrollChangedlis onScrollChangedlis;

    public GridViewWithHeaderAndFooter(Context context) {
        this(context, null);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
                View top = getChildAt(0);
                if (onScrollChangedlis != null && top != null) {
                    onScrollChangedlis.onChangedlis(-top.getTop());
                }
            }
        });
    }

    public void addHeaderView(View v) {
        headers.add(v);
    }

    public void addFooterView(View v) {
        footers.add(v);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        footers.add(v);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public void setOnScrollChangedlis(OnScrollChangedlis l) {
        onScrollChangedlis = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderFooterAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - headers.size() * columns(), id);
            }
        });
    }

    @Override
    protected void layoutChildren() {
        // header, footer and filler cells take their size from the grid and their neighbours,
        // so they are measured anew on each pass
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FullWidthLayout || child instanceof Filler) {
                child.forceLayout();
            }
        }
        super.layoutChildren();
    }

    private int columns() {
        return Math.max(getNumColumns(), 1);
    }

    /** Cell of a header or footer row: as wide as the grid, placed in the row's first column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(View content) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridView grid = GridViewWithHeaderAndFooter.this;
            int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Empty cell of a header, footer or short last row, as tall as the cell left of it. */
    private class Filler extends View {
        Filler() {
            super(GridViewWithHeaderAndFooter.this.getContext());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup grid = (ViewGroup) getParent();
            int index = grid.indexOfChild(this);
            int height = index > 0 ? grid.getChildAt(index - 1).getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final ArrayList<FullWidthLayout> rows = new ArrayList<FullWidthLayout>();

        HeaderFooterAdapter(ListAdapter inner) {
            this.inner = inner;
            for (View v : headers) {
                rows.add(new FullWidthLayout(v));
            }
            for (View v : footers) {
                rows.add(new FullWidthLayout(v));
            }
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        private int itemCells() {
            int n = columns();
            return (inner.getCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        /** Position in the inner adapter, or -1 for a header, footer or filler cell. */
        private int innerPosition(int position) {
            int p = position - headerCells();
            return p >= 0 && p < inner.getCount() ? p : -1;
        }

        /** Header or footer row whose first cell this is, or null. */
        private FullWidthLayout rowAt(int position) {
            int n = columns();
            int afterItems = position - headerCells() - itemCells();
            if (position % n != 0 || (position >= headerCells() && afterItems < 0)) {
                return null;
            }
            View v = position < headerCells() ? headers.get(position / n) : footers.get(afterItems / n);
            if (v.getParent() instanceof FullWidthLayout) {
                return (FullWidthLayout) v.getParent();
            }
            FullWidthLayout row = new FullWidthLayout(v);
            rows.add(row);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = innerPosition(position);
            return p >= 0 && inner.isEnabled(p);
        }

        @Override
        public Object getItem(int position) {
            int p = innerPosition(position);
            return p >= 0 ? inner.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = innerPosition(position);
            return p >= 0 ? inner.getItemId(p) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = innerPosition(position);
            if (p >= 0) {
                return inner.getItemViewType(p);
            }
            // header and footer rows are kept here, not recycled; fillers are made anew
            return rowAt(position) != null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = innerPosition(position);
            if (p >= 0) {
                return inner.getView(p, convertView, parent);
            }
            FullWidthLayout row = rowAt(position);
            return row != null ? row : new Filler();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }
    }

    /** Told after each scroll of the grid, with how far its top row has moved up. */
    public interface OnScrollChangedlis {
        void onChangedlis(int scrollY);
    }
}

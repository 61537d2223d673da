// Stand-in for androidx.recyclerview's RecyclerView: a plain vertical list that builds one view
// holder per row (no recycling), with only the members the app calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private int pendingScrollPosition = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null manager throws NullPointerException here, whereas the library's setLayoutManager
        // accepts null.
        layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Makes a holder for every row of the adapter and binds it. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        rows.removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // Every row gets a newly created holder and view, with no recycling, so
            // onCreateViewHolder runs once per item on each rebuild, whereas the library creates
            // holders only for visible rows and reuses them.
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            rows.addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position < 0 || position >= holders.size() || holders.size() != adapter.getItemCount()) {
            rebuild();
            return;
        }
        // The row is rebound at once, on the calling thread, whereas the library defers the rebind
        // to its next layout pass.
        adapter.onBindViewHolder(holders.get(position), position);
    }

    void scrollToRow(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollPosition >= 0 && pendingScrollPosition < rows.getChildCount()) {
            scrollTo(0, rows.getChildAt(pendingScrollPosition).getTop());
            pendingScrollPosition = -1;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The row this holder shows, or -1 before it is bound. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void scrollToPosition(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToRow(position);
            }
        }
    }
}

// Stand-in for androidx.recyclerview's LinearLayoutManager: the stand-in RecyclerView always lays
// its rows out vertically, so this only carries scrollToPosition.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}

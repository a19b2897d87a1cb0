// Stands in for RecyclerView's package-private ViewInfoStore.InfoRecord: flags a, pre-layout info b,
// post-layout info c; a() takes a record from the pool d, d.k gives one back.
package h3;

import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayDeque;

public final class w1_2 {
    public static final Pool d = new Pool();
    public int a;
    public RecyclerView.ItemAnimator.ItemHolderInfo b;
    public RecyclerView.ItemAnimator.ItemHolderInfo c;

    public static w1_2 a() {
        w1_2 record = d.records.poll();
        return record == null ? new w1_2() : record;
    }

    public static final class Pool {
        private final ArrayDeque<w1_2> records = new ArrayDeque<>();

        public void k(w1_2 record) {
            if (records.size() < 20) {
                records.push(record);
            }
        }
    }
}

/*
 * Translates each WindowLayoutInfo it receives into a WindowLayoutState, keeps the latest one and
 * passes it to every registered listener, with all access to both under one lock.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutCollector implements ValueConsumer, Consumer {
    public WindowLayoutState latestInfo;
    public final Context context;
    public final ReentrantLock lock;
    /**
     * A LinkedHashSet ignores a listener added twice and notifies in order of first addition.
     */
    public final LinkedHashSet listeners;

    public WindowLayoutCollector(Context context) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.listeners = new LinkedHashSet<>();
    }

    public final void updateLayout(WindowLayoutInfo info) {
        lock.lock();
        try {
            this.latestInfo = LayoutTranslator.translate(this.context, info);
            // Listeners run while the lock is held, so an update and a new registration cannot
            // interleave.
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((ValueConsumer) iterator.next()).accept(this.latestInfo);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void accept(Object object) {
        updateLayout((WindowLayoutInfo) object);
    }

    public final void addListener(ValueConsumer listener) {
        lock.lock();
        try {
            WindowLayoutState latest = this.latestInfo;
            // A new listener first gets the latest state, if any, before joining the set, so it
            // sees each state once: here or through a later update.
            if (latest != null) {
                listener.accept(latest);
            }
            this.listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }
}

// Stand-in for the ad network's native ads manager: serves only the ads a caller put in the inventory.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class au {
    /** The ads the network would serve here; empty unless a caller adds some. */
    private static final List<ad> inventory = new ArrayList<ad>();
    private final LinkedList<ad> queue = new LinkedList<ad>();
    private final int count;

    public au(Context context, String placementId, int count) {
        this.count = count;
    }

    public static void add(ad nativeAd) {
        synchronized (inventory) {
            inventory.add(nativeAd);
        }
    }

    /** Loads: moves up to count ads from the inventory into this manager. */
    public void a() {
        synchronized (inventory) {
            while (queue.size() < count && !inventory.isEmpty()) {
                queue.add(inventory.remove(0));
            }
        }
    }

    public boolean c() {
        return !queue.isEmpty();
    }

    public ad b() {
        return queue.poll();
    }
}

/*
 * Stand-in for the Android runtime's page stack: show() makes a page's view the activity's
 * content, on the activity's thread; the page before hears onHide and the new one onShown.
 */
package org.briviro.core;

import android.view.View;

public final class ViewStack {
    private static Page current;

    private ViewStack() {
    }

    public interface Page {
        View getView();

        boolean onBack();

        void onHide();

        void onShown();
    }

    public static void show(final Page page) {
        ActivityHost.getActivity().runOnUiThread(() -> {
            if (current != null) {
                current.onHide();
            }
            current = page;
            ActivityHost.getActivity().setContentView(page.getView());
            page.onShown();
        });
    }
}

package com.syrefen.pager;

import android.content.Context;
import android.view.View;
import com.google.android.material.tabs.TabLayout;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * One page of a pager: its content view, the view of its tab, and where the tab's title and badge
 * come from. (Declared in Java so that Kotlin reads the tab view's getters and setters as
 * properties, e.g. {@code view.badgeValue = …}.)
 */
public interface PagerTab {

    /** The page's content. */
    View createView(Context context);

    /** The view shown in [tab]; implementations install it as the tab's custom view. */
    View createView(Context context, TabLayout.Tab tab);

    TitleSource createTitle(Context context);

    /** The badge of the tab; by default the tab shows none. */
    default BadgeSource tabPresenterOptions(Context context) {
        return () -> FlowKt.emptyFlow();
    }

    interface TitleSource {
        Flow<String> value();
    }

    /** Emits the badge text; an empty text hides the badge. */
    interface BadgeSource {
        Flow<String> value();
    }

    interface TabPresenter {
        void bindView(TabView view);

        void unbind();

        void updateBadge(boolean selected);
    }

    interface TabView {
        boolean isSelected();

        CharSequence getBadgeValue();

        void setBadgeValue(CharSequence value);

        void showBadge();

        void hideBadge();

        void setTitle(CharSequence title);
    }
}

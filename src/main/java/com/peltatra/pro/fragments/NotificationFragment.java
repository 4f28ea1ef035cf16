/*
 * Shows every stored notification in a list with dividers and, each time its view is created,
 * resets the stored unread notification count. The list is read from the database once per view
 * and is not refreshed while the fragment is shown.
 */
package com.peltatra.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.NotificationsAdapter;
import com.peltatra.pro.models.NotificationItem;

import java.util.List;

public class NotificationFragment extends Fragment {
    private RecyclerView recyclerViewNotification;
    private NotificationsAdapter notificationsAdapter;
    private List<NotificationItem> notificationItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initializeViews(view);
        // Runs after the notifications have been read, so the list is loaded before the unread
        // count is reset.
        resetUnreadCount();
        return view;
    }

    private void initializeViews(View view) {
        // Loaded once here; notifications stored while this view is shown do not appear until it
        // is created again.
        notificationItems = ApplicationEx.getInstance().getDatabaseHelper().getAllNotifications();
        recyclerViewNotification = view.findViewById(R.id.recyclerview_notifications);
        recyclerViewNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerViewNotification.addItemDecoration(itemDecoration);
        // The adapter is given the list read from the database and the host activity.
        notificationsAdapter = new NotificationsAdapter(notificationItems, getActivity());
        recyclerViewNotification.setAdapter(notificationsAdapter);
    }

    private void resetUnreadCount() {
        // Called on every onCreateView, so each time the screen is opened the unread count is
        // reset.
        ApplicationEx.getInstance().getDatabaseHelper().resetNotificationUnreadCount();
    }
}

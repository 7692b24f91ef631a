package ch.section11.tr;

import java.util.ArrayList;
import java.util.List;

/**
 * A Manager for tests that records the notifications instead of showing them. It lives in the
 * package of Manager because Manager loads its icons relative to getClass().
 */
public class RecordingManager extends Manager {

    public final List<String> notifications = new ArrayList<>();

    @Override
    public void showNotification(String title, String errorMessage, boolean isInfo) {
        notifications.add(title + ": " + errorMessage);
    }
}

package ch.section11.tr.carf;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Cached icon lookup helper keyed by owner class and resource path.
 */
public final class CarfIcons {
	/**
	 * Shared by all callers and threads. Failed loads are never stored, so the map holds only
	 * loaded images.
	 */
	private static final ConcurrentHashMap<String, Image> ICONS = new ConcurrentHashMap<String, Image>();

	private CarfIcons() {
	}

	/**
	 * Load a resource image relative to {@code owner}.
	 */
	public static Image image(Class<?> owner, String name) {
		if (Objects.isNull(owner) || Objects.isNull(name)) {
			return null;
		}

		// The owner is part of the key because getResourceAsStream resolves a relative name
		// against the owner's package. The same name under two owners can be two different files.
		String key = owner.getName() + "/" + name;
		Image cached = ICONS.get(key);
		if (Objects.nonNull(cached)) {
			return cached;
		}

		try (InputStream stream = owner.getResourceAsStream(name)) {
			if (Objects.isNull(stream)) {
				return null;
			}
			Image image = new Image(stream);
			if (image.isError()) {
				return null;
			}
			// When two threads load the same key at once, both return the first stored instance.
			Image previous = ICONS.putIfAbsent(key, image);
			return Objects.nonNull(previous) ? previous : image;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Create a fresh {@link ImageView}, empty if the image cannot be loaded.
	 */
	public static ImageView view(Class<?> owner, String name) {
		Image image = image(owner, name);
		// A new view is created on each call because a JavaFX node can have only one parent; the
		// Image itself is shared.
		return Objects.nonNull(image) ? new ImageView(image) : new ImageView();
	}
}

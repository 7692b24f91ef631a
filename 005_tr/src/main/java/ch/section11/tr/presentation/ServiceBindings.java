package ch.section11.tr.presentation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds JavaFX presentation properties (status text, progress, disabled state of controls) to
 * a {@link Service} while it runs and releases them again when the service succeeds, fails or
 * is cancelled.
 *
 * <p>
 * A property can be bound by several instances in turn: the most recent binder owns it. When
 * the owner releases, the property is bound to the previous binder that is still bound, or
 * unbound if there is none (disabled controls are enabled again).
 * </p>
 *
 * @param <T> result type of the wrapped service.
 */
public final class ServiceBindings<T> {

    static final Logger logger = LoggerFactory.getLogger(ServiceBindings.class);

    public static final String UNEXPECTED_ERROR =
            "Unexpected error occurred, check application log for further details: ";

    private final Service<T> service;

    private final List<StringProperty> messageTargets = new ArrayList<>();

    private final List<DoubleProperty> progressTargets = new ArrayList<>();

    private final List<Node> disableNodes = new ArrayList<>();

    private final List<Runnable> releaseActions = new ArrayList<>();

    /**
     * Guards against binding twice and releasing twice; release can be reached from both the bind
     * handlers and the onFailed or onCancelled handlers.
     */
    private boolean bound = false;

    private boolean handlersAdded = false;

    /**
     * Owners per property target across all {@code ServiceBindings} instances: a stack of
     * binders, the head is the current owner.
     */
    private static final Map<Object, Deque<ServiceBindings<?>>> OWNERS = new WeakHashMap<>();

    private ServiceBindings(Service<T> service) {
        this.service = Objects.requireNonNull(service, "service");
    }

    public static <T> ServiceBindings<T> of(Service<T> service) {
        return new ServiceBindings<>(service);
    }

    /** Binds the status text into the given properties;
     *  Null entries are omitted. */
    public ServiceBindings<T> message(StringProperty... targets) {
        messageTargets.addAll(nonNull(targets));
        return this;
    }

    /** Binds the progress into the given properties;
     *  Null entries are omitted. */
    public ServiceBindings<T> progress(DoubleProperty... targets) {
        progressTargets.addAll(nonNull(targets));
        return this;
    }

    /** Disables the given controls while the service is running;
     *  Null entries are omitted. */
    public ServiceBindings<T> disable(Node... nodes) {
        disableNodes.addAll(nonNull(nodes));
        return this;
    }

    /** Adds an action that is run on each release. */
    public ServiceBindings<T> onRelease(Runnable action) {
        if (Objects.nonNull(action)) {
            releaseActions.add(action);
        }
        return this;
    }

    /** Sets the failure handler of the service: releases, then passes the exception on. */
    public ServiceBindings<T> onFailed(Consumer<Throwable> reaction) {
        // setOnFailed holds a single handler, so calling this again replaces the previous
        // reaction. The second release call from the bind handler does nothing.
        service.setOnFailed(event -> {
            release();
            if (Objects.nonNull(reaction)) {
                reaction.accept(service.getException());
            }
        });
        return this;
    }

    /** Sets the cancel handler of the service: releases, then runs the reaction. */
    public ServiceBindings<T> onCancelled(Runnable reaction) {
        service.setOnCancelled(event -> {
            release();
            if (Objects.nonNull(reaction)) {
                reaction.run();
            }
        });
        return this;
    }

    /**
     * Activates the collected property bindings; this binder becomes the owner of each target.
     */
    public ServiceBindings<T> bind() {
        if (bound) {
            return this;
        }
        // The release handlers are added once per instance, even if bind() is called again.
        if (!handlersAdded) {
            handlersAdded = true;
            service.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
                    event -> release());
            service.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, event -> {
                logger.error("Unexpected error in background task", service.getException());
                release();
            });
            service.addEventHandler(WorkerStateEvent.WORKER_STATE_CANCELLED,
                    event -> release());
        }

        for (StringProperty target : messageTargets) {
            claim(target);
            target.bind(service.messageProperty());
        }
        for (DoubleProperty target : progressTargets) {
            claim(target);
            target.bind(service.progressProperty());
        }
        for (Node node : disableNodes) {
            claim(node.disableProperty());
            // Controls are disabled exactly while the service is running.
            node.disableProperty().bind(service.runningProperty());
        }

        bound = true;
        return this;
    }

    /**
     * Releases the bindings: targets owned by this binder are handed to the previous owner or
     * unbound (controls are enabled again); targets owned by another binder stay untouched.
     * Afterwards the release actions run; their runtime exceptions are logged.
     */
    public void release() {
        if (!bound) {
            return;
        }
        // This is reset before any work, so a nested release (for example from a release action)
        // returns at once.
        bound = false;
        for (StringProperty target : messageTargets) {
            ServiceBindings<?> next = yieldTarget(target);
            // Another binder owns this target; leave it bound to that binder.
            if (next == this) {
                continue;
            }
            target.unbind();
            if (Objects.nonNull(next)) {
                target.bind(next.service.messageProperty());
            }
        }
        for (DoubleProperty target : progressTargets) {
            ServiceBindings<?> next = yieldTarget(target);
            if (next == this) {
                continue;
            }
            target.unbind();
            if (Objects.nonNull(next)) {
                target.bind(next.service.progressProperty());
            }
        }
        for (Node node : disableNodes) {
            ServiceBindings<?> next = yieldTarget(node.disableProperty());
            if (next == this) {
                continue;
            }
            // The unbind must come first: setting a bound property throws.
            node.disableProperty().unbind();
            if (Objects.nonNull(next)) {
                node.disableProperty().bind(next.service.runningProperty());
            } else {
                node.setDisable(false);
            }
        }
        // Release actions run after all targets are handed back; one failing action does not stop
        // the others.
        for (Runnable action : releaseActions) {
            try {
                action.run();
            } catch (RuntimeException e) {
                logger.warn("Release action failed", e);
            }
        }
    }

    public boolean isBound() {
        return bound;
    }

    /** Makes this binder the current owner of the target. */
    private void claim(Object target) {
        // OWNERS is shared by all instances, so access to it is synchronized. The weak keys let
        // entries go once a property is no longer referenced.
        synchronized (OWNERS) {
            Deque<ServiceBindings<?>> owners =
                    OWNERS.computeIfAbsent(target, k -> new ArrayDeque<>());
            // Removing before pushing keeps each binder at most once per stack; claiming again
            // moves it to the top.
            owners.remove(this);
            owners.push(this);
        }
    }

    /**
     * Removes this binder from the owners of the target. Returns {@code this} if another binder
     * owns the target, otherwise the new owner, or {@code null} if there is none.
     */
    private ServiceBindings<?> yieldTarget(Object target) {
        synchronized (OWNERS) {
            Deque<ServiceBindings<?>> owners = OWNERS.get(target);
            if (Objects.isNull(owners) || owners.isEmpty()) {
                return null;
            }
            // Example: with stack [B, A] and B on top, a release by A only drops A and returns A,
            // so the target stays bound to B. A release by B then returns A, and the target is
            // rebound to A's service.
            boolean top = owners.peek() == this;
            owners.remove(this);
            if (!top) {
                // Not the owner: the target stays bound to the current owner.
                return this;
            }
            if (owners.isEmpty()) {
                OWNERS.remove(target);
                return null;
            }
            return owners.peek();
        }
    }

    /** Builds the error message text for a failure. */
    public static String failureText(Throwable error) {
        // A null error gives the text "unknown error" instead of "null".
        return UNEXPECTED_ERROR + (Objects.isNull(error) ? "unknown error" : error.toString());
    }

    @SafeVarargs
    private static <E> List<E> nonNull(E... values) {
        List<E> out = new ArrayList<>();
        // A null array gives an empty list instead of failing.
        if (Objects.nonNull(values)) {
            for (E v : Arrays.asList(values)) {
                if (Objects.nonNull(v)) {
                    out.add(v);
                }
            }
        }
        return out;
    }
}

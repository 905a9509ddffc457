package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless singleton. Each create() call makes a new HeartBeatController, but they all share the one
 * HeartBeatStorage.
 */
final class HeartBeatComponentFactory implements ComponentFactory {
    private final static HeartBeatComponentFactory instance = new HeartBeatComponentFactory();

    private HeartBeatComponentFactory() {
    }

    public static ComponentFactory getComponent() {
        return instance;
    }

    @Override
    public Object create(ComponentContainer container) {
        // The Context.class requested here must match the dependency declared in
        // HeartBeatController.component().
        return new HeartBeatController(container.get(Context.class));
    }
}

package app.heartbeat;

import android.content.Context;

import q7.f_2;
import q7.k_2;

/**
 * Stateless singleton. Each a() call makes a new HeartBeatController, but they all share the one
 * HeartBeatStorage.
 */
final class HeartBeatComponentFactory implements k_2 {
    private final static HeartBeatComponentFactory instance = new HeartBeatComponentFactory();

    private HeartBeatComponentFactory() {
    }

    public static k_2 getComponent() {
        return instance;
    }

    @Override
    public Object a(f_2 container) {
        // The Context.class requested here must match the dependency declared in
        // HeartBeatController.component().
        return new HeartBeatController((Context) container.a(Context.class));
    }
}

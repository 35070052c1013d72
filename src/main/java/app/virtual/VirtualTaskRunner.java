package app.virtual;

import android.content.Intent;

import com.xd.pisces.client.core.VirtualCore;

/**
 * Hands clone launches to the engine.
 */
public class VirtualTaskRunner {

    private static final VirtualTaskRunner INSTANCE = new VirtualTaskRunner();

    public static VirtualTaskRunner get() {
        return INSTANCE;
    }

    /**
     * The engine reports the outcome through the intent's UiCallback. Throws IllegalStateException
     * when the engine has not started, so the launch could not be handed over.
     */
    public void startActivity(Intent intent, int userId) {
        if (!VirtualCore.get().X()) {
            throw new IllegalStateException("engine not started");
        }
        // The engine is reached only after the check, so nothing is handed over before it has
        // started.
        VirtualCore.get().startActivity(intent, userId);
    }
}

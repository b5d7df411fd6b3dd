package app.hooks;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hook executed on startup.
 */
public interface StartupHook {
    /**
     * Executes the startup hook.
     */
    @Nullable
    Object execute(@NotNull Continuation<? super Unit> $completion);
}

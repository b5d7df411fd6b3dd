package app.hooks;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hook executed after an authorized response, to refresh the token when it is due.
 */
public interface RefreshHook {
    /**
     * Executes the refresh hook.
     */
    @Nullable
    Object execute(@NotNull Continuation<? super Unit> $completion);
}

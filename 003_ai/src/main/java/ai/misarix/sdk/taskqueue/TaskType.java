package ai.misarix.sdk.taskqueue;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * An enumeration representing the types of tasks that can be executed by the SDK.
 */
public enum TaskType {

    /**
     * A task used to load the local configuration.
     */
    LOCAL_CONFIGURATION,
    /**
     * A task used to request the configuration from the backend.
     */
    REMOTE_CONFIGURATION,
    /**
     * A task used to retrieve the previously saved configuration.
     */
    SAVED_CONFIGURATION,
    /**
     * A task used to identify the current user.
     */
    IDENTIFICATION,
    /**
     * A recording task.
     */
    RECORDING_TASK,

    /**
     * A task used to update the user.
     */
    UPDATE_USER,

    /**
     * A task used to register for push notifications.
     */
    REGISTER_PUSH_NOTIFICATIONS,

    /**
     * A task used to unregister push notifications.
     */
    UNREGISTER_PUSH_NOTIFICATIONS,

    /**
     * A task used to process an incoming push notification.
     */
    PROCESS_PUSH_NOTIFICATION;

    /**
     * Built once at class initialization from values(), in declaration order. Reordering or
     * inserting constants shifts both ordinals and entry positions, which matters wherever either
     * is stored or compared.
     */
    private static final EnumEntries<TaskType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<TaskType> getEntries() {
        return $ENTRIES;
    }
}

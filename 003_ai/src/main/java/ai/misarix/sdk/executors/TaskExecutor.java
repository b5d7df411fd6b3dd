package ai.misarix.sdk.executors;

/**
 * Marks an executor whose work runs as tasks of the task queue; declares no methods.
 */
public interface TaskExecutor {
}

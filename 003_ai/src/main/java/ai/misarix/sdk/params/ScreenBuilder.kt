package ai.misarix.sdk.params

/**
 * Builds the parameters of one screen; ParametersBuilder keys them by name.
 */
public class ScreenBuilder

/*
 * Declares a class whose only member is a private, mutable map from name strings to nullable
 * ScreenBuilder values.
 */
package ai.misarix.sdk.params

@Suppress("UNUSED")
public class ParametersBuilder {
    private val screenBuildersByName = mutableMapOf<String, ScreenBuilder?>()
}

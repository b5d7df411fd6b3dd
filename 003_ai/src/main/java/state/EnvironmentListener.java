/*
 * Callback that receives the OpenConversation command passed along with an environment change.
 */
package state;

import commands.ConversationCommands;
import org.jetbrains.annotations.NotNull;

public interface EnvironmentListener {
    void onEnvironmentChanged(@NotNull ConversationCommands.OpenConversation openingConversation);
}

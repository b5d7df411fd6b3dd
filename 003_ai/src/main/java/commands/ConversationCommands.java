package commands;

/**
 * Commands about conversations, handed to listeners such as state.EnvironmentListener.
 */
public final class ConversationCommands {
    private ConversationCommands() {
    }

    /** Opens the conversation with the given id. */
    public static final class OpenConversation {
        private final String conversationId;

        public OpenConversation(String conversationId) {
            this.conversationId = conversationId;
        }

        public String getConversationId() {
            return conversationId;
        }
    }
}

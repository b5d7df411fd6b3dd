/*
 * Turns an identify request into a queued task that runs only once a local configuration task
 * exists and the SDK state allows it. `identify` builds a task whose parent is the stored
 * LOCAL_CONFIGURATION task, stores it under IDENTIFICATION and hands it to the queue processor.
 * When the task runs, it sets the UserExperior identifier and passes the user context to the
 * handler for its variant. Each handler checks `isTransitionAllowed` and then overwrites
 * `InternalSDK.configuration.userContext`. Anonymous and identified users go through
 * `identifyRevUserAndStoreData`, while verified users have their data stored directly and move the
 * SDK to INITIALIZED.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.extensions.isTransitionAllowed
import ai.misarix.sdk.interfaces.State
import ai.misarix.sdk.interfaces.identifyRevUserAndStoreData
import ai.misarix.sdk.interfaces.storeExpireTime
import ai.misarix.sdk.interfaces.storeRevUserId
import ai.misarix.sdk.interfaces.updateRevUserDataInternal
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.className
import ai.misarix.sdk.model.toRevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.userIdentifier
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskStore

import android.util.Log

import com.userexperior.UserExperior

/**
 * The default implementation of the [IdentificationExecutor]. Adds an identification task to the
 * task queue.
 */
class DefaultIdentificationExecutor : IdentificationExecutor {

    /**
     * Identifies the user with the given [UserContext].
     *
     * @param userContext The user context to use for the identification.
     */
    override suspend fun identify(userContext: UserContext) {
        // Without a stored local configuration task, the identification task would have no parent,
        // so the call only logs and queues nothing.
        if (InternalSDK.taskStore.getTask(TaskStore.TaskType.LOCAL_CONFIGURATION) == null) {
            Log.e(
                "MISARIX SDK",
                "The SDK has not been configured yet! The identification call will not have any effect!"
            )
            return
        }

        // The task's precondition admits only the CONFIGURED, INITIALIZED and ERROR states, and
        // any other state keeps it from running.
        val identificationTask = Task(
            name = "identify-${userContext.className}",
            precondition = { state ->
                state == State.CONFIGURED ||
                        state == State.INITIALIZED ||
                        state == State.ERROR
            },
            parentTask = InternalSDK.taskStore.getTask(TaskStore.TaskType.LOCAL_CONFIGURATION),
            action = suspend {
                // The identifier is set before the branch, so it is applied even for
                // `UserContext.None`, which then only logs.
                UserExperior.setUserIdentifier(userContext.userIdentifier)
                when (userContext) {
                    is UserContext.Anonymous -> {
                        identifyAnonymousUser(userContext)
                    }

                    is UserContext.Identified -> {
                        identifyUnverifiedUser(userContext)
                    }

                    is UserContext.Verified -> {
                        identifyVerifiedUser(userContext)
                    }

                    is UserContext.None -> {
                        Log.e("MISARIX SDK", "Failed to identify, unknown user context")
                    }
                }
            }
        )
        // The task is stored under IDENTIFICATION before it is enqueued, so the store already
        // holds it when processing is triggered.
        InternalSDK.taskStore.storeTask(TaskStore.TaskType.IDENTIFICATION, identificationTask)
        InternalSDK.queueProcessor.enqueueAndProcess(identificationTask)
    }

    /**
     * Identifies the user with the given [UserContext.Anonymous].
     *
     * @param userContext The user context to use for the identification.
     */
    override suspend fun identifyAnonymousUser(userContext: UserContext.Anonymous) {
        if (!userContext.isTransitionAllowed()) {
            Log.e(
                "MISARIX SDK",
                "Transition not allowed from ${InternalSDK.configuration.userContext.className} to ${userContext.className}"
            )
            return
        }
        // The context is replaced only after the transition check passes, so a rejected call keeps
        // the previous context, which is the one named in the log message.
        InternalSDK.configuration.userContext = userContext
        // The anonymous request carries only `orgId`, taken from the app id, and `anonId`, taken
        // from the user id, and the trailing positional null fills the last parameter.
        val anonymousIdentification = RevUserIdentityRequestBodyApiModel(
            companyId = null,
            companyName = null,
            email = null,
            name = null,
            orgId = InternalSDK.configuration.appId,
            anonId = userContext.userId,
            null
        )
        // This call passes an explicit `false` third argument, which the identified-user path
        // leaves at its default.
        identifyRevUserAndStoreData(anonymousIdentification, true, false)
        InternalSDK.configuration.updateRevUserDataInternal()
    }

    /**
     * Identifies the user with the given [UserContext.Identified].
     *
     * @param userContext The user context to use for the identification.
     */
    override suspend fun identifyUnverifiedUser(userContext: UserContext.Identified) {
        // Repeating the current context while already INITIALIZED is rejected early, while a
        // different context, or the same one in another state, goes on to the transition check.
        if (MisaRix.state == State.INITIALIZED && userContext == InternalSDK.configuration.userContext) {
            Log.e("MISARIX SDK", "The SDK has already been initialized!")
            return
        } else if (!userContext.isTransitionAllowed()) {
            Log.e(
                "MISARIX SDK",
                "Transition not allowed from ${InternalSDK.configuration.userContext.className} to ${userContext.className}"
            )
            return
        }
        InternalSDK.configuration.userContext = userContext
        // The request body is built from the context's identification payload together with the
        // configured app id.
        val unverifiedIdentification =
            userContext.identification.toRevUserIdentityRequestBodyApiModel(InternalSDK.configuration.appId)
        identifyRevUserAndStoreData(unverifiedIdentification, true)
        InternalSDK.configuration.updateRevUserDataInternal()
    }

    /**
     * Identifies the user with the given [UserContext.Verified].
     *
     * @param userContext The user context to use for the identification.
     */
    override suspend fun identifyVerifiedUser(userContext: UserContext.Verified) {
        if (MisaRix.state == State.INITIALIZED && userContext == InternalSDK.configuration.userContext) {
            Log.e("MISARIX SDK", "The SDK has already been initialized!")
            return
        } else if (!userContext.isTransitionAllowed()) {
            Log.e(
                "MISARIX SDK",
                "Transition not allowed from ${InternalSDK.configuration.userContext.className} to ${userContext.className}"
            )
            return
        }
        InternalSDK.configuration.userContext = userContext
        // The token is saved only when the flag is set, and if `sessionTokenStore` is null nothing
        // is saved.
        if (userContext.saveSessionToken) {
            InternalSDK.sessionTokenStore?.saveToken(userContext.sessionToken)
        }
        // Verified users make no identity request here, and the expire time of -1 and the user id
        // are stored directly.
        storeExpireTime(-1)
        storeRevUserId(userContext.userId)

        InternalSDK.configuration.accessToken = userContext.sessionToken
        // The state is set on both `MisaRix` and the queue processor, so queued tasks are checked
        // against INITIALIZED from this point on.
        MisaRix.state = State.INITIALIZED
        InternalSDK.queueProcessor.updateState(State.INITIALIZED)
    }

}

/*
 * Describes one user record as exchanged in JSON, decoded and encoded with kotlinx.serialization.
 * Each property is bound to its snake_case JSON key by SerialName, so a Kotlin name can differ
 * from its key, as revOrgId does for rev_oid. Nested objects use the AssociationsMetaData,
 * UserMetaData and RevOrg types. Custom fields stay as raw JsonElement values keyed by field name,
 * so callers must read their shapes themselves.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id has no default, so decoding JSON that lacks "id" throws a missing-field error, while any
 * other absent key simply becomes null. On encoding, properties still equal to their null default
 * are left out unless the Json instance is set to encode defaults.
 */
@Serializable
data class RevUserApiModel(

    @SerialName("associations_metadata")
    val associationsMetadata: AssociationsMetaData? = null,

    @SerialName("browser")
    val browser: String? = null,

    @SerialName("browser_language")
    val browserLanguage: String? = null,

    @SerialName("created_by")
    val createdBy: UserMetaData? = null,

    @SerialName("created_date")
    val createdDate: String? = null,

    @SerialName("custom_fields")
    @Contextual val customFields: Map<String, JsonElement>? = null,

    @SerialName("custom_schema_fragments")
    val customSchemaFragments: List<String>? = null,

    @SerialName("display_handle")
    val displayHandle: String? = null,

    @SerialName("display_id")
    val displayId: String? = null,

    @SerialName("display_name")
    val displayName: String? = null,

    @SerialName("external_refs")
    val externalRefs: List<String>? = null,

    @SerialName("external_uid")
    val externalUid: String? = null,

    @SerialName("external_uid_issuer")
    val externalUidIssuer: String? = null,

    @SerialName("id")
    val id: String,

    @SerialName("id_v1")
    val idV1: String? = null,

    @SerialName("is_verified")
    val isVerified: Boolean? = null,

    @SerialName("modified_by")
    val modifiedBy: UserMetaData? = null,

    @SerialName("modified_date")
    val modifiedDate: String? = null,

    @SerialName("rev_oid")
    val revOrgId: String? = null,

    @SerialName("rev_org")
    val revOrg: RevOrg? = null,

    @SerialName("schema_fragment_ids")
    val schemaFragmentIds: List<String>? = null,

    @SerialName("state")
    val state: String? = null,

    @SerialName("stock_schema_fragment")
    val stockSchemaFragment: String? = null,

    @SerialName("thumbnail")
    val thumbnail: String? = null
)

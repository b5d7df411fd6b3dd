/*
 * Combines hashes as (value.hashCode() + hash) * baseHash; a null value throws.
 */
package ai.misarix.sdk.model;

public abstract class HashUtils {
    public static int combineHashes(String value, int hash, int baseHash) {
        return (value.hashCode() + hash) * baseHash;
    }
}

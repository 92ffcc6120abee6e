/*
 * Plain holder of one public key, null until assigned.
 */
package app.identity;

/**
 * One identity entry; {@link IdentitySource#load} keeps those whose key is its own.
 */
public final class IdentityEntry {

	public String key;
}
